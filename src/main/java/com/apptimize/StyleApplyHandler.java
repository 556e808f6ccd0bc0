package com.apptimize;

import android.app.Activity;

class StyleApplyHandler extends NameSource {
    final StyleUpdateTask styleUpdateTask;

    StyleApplyHandler(StyleUpdateTask styleUpdateTask) {
        this.styleUpdateTask = styleUpdateTask;
    }

    @Override
    public void onActivity(Activity activity) {
        int guard = PresenterManager.debugFlag;
        if (!Utils.looseEquals(styleUpdateTask.manager.settings.getFirstScore(), styleUpdateTask.styleVersion)) {
            return;
        }
        styleUpdateTask.manager.settings.applyUpdates(styleUpdateTask.styles);
        for (ViewBinding presenter: styleUpdateTask.manager.getAllPresenters()) {
            presenter.updateMatcher(styleUpdateTask.manager.settings);
            if (guard != 0) {
                break;
            }
        }
    }
}
