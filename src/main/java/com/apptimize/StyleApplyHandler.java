package com.apptimize;

import android.app.Activity;

class StyleApplyHandler extends NameSource {
    final StyleUpdateTask styleUpdateTask;

    StyleApplyHandler(StyleUpdateTask styleUpdateTask) {
        this.styleUpdateTask = styleUpdateTask;
    }

    @Override
    public void onActivity(Activity activity) {
        int guard = PresenterManager.guard;
        if (!NumberUtils.areEqual((Object) styleUpdateTask.presenterManager.settings.getStyleVersion(), (Object) styleUpdateTask.styleVersion)) {
            return;
        }
        styleUpdateTask.presenterManager.settings.setStyles(styleUpdateTask.styles);
        for (ViewBinding presenter: styleUpdateTask.presenterManager.getAllPresenters()) {
            presenter.applyStyles(styleUpdateTask.presenterManager.settings);
            if (guard != 0) {
                break;
            }
        }
    }
}
