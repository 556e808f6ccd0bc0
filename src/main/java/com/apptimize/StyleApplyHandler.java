/*
 * Activity task that applies a style update only if the manager's matcher is still on the
 * generation the update was made for. It then pushes the updated matcher to the manager's
 * presenters.
 */
package com.apptimize;

import android.app.Activity;

class StyleApplyHandler extends ActivityTask {
    final StyleUpdateTask styleUpdateTask;

    StyleApplyHandler(StyleUpdateTask styleUpdateTask) {
        this.styleUpdateTask = styleUpdateTask;
    }

    @Override
    public void onActivity(Activity activity) {
        int guard = PresenterManager.debugFlag;
        // An update whose styleVersion no longer equals the matcher's first generation is stale
        // and is dropped without any change.
        if (!Utils.looseEquals(styleUpdateTask.manager.matcher.getFirstGeneration(), styleUpdateTask.styleVersion)) {
            return;
        }
        styleUpdateTask.manager.matcher.applyUpdates(styleUpdateTask.styles);
        for (ViewBinding presenter: styleUpdateTask.manager.getAllPresenters()) {
            presenter.updateMatcher(styleUpdateTask.manager.matcher);
            if (guard != 0) {
                break;
            }
        }
    }
}
