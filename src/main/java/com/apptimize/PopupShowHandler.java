package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupShowHandler extends NameSource {
    final PresenterManager presenterManager;
    final ViewHandle popup;
    final View root;

    PopupShowHandler(PresenterManager presenterManager, ViewHandle popup, View root) {
        this.presenterManager = presenterManager;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void onActivity(Activity activity) {
        if (presenterManager.isVisible(activity)) {
            PresenterManager.access$1500(presenterManager, PresenterManager.access$2200(presenterManager, activity, popup, root), root);
            if (PresenterManager.debugFlag == 0) {
                return;
            }
        }
        PresenterManager.access$1500(presenterManager, null, root);
    }
}
