/*
 * Activity task that passes the activity and the stored wysiwygData object to the presenter
 * manager held by its lazy callback; that manager is read each time the task runs.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygDataHandler extends ActivityTask {
    final LazyCallback lazyCallback;
    final JSONObject wysiwygData;

    WysiwygDataHandler(LazyCallback lazyCallback, JSONObject wysiwygData) {
        this.lazyCallback = lazyCallback;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void onActivity(Activity activity) {
        PresenterManager.applyWysiwygData(lazyCallback.manager, activity, wysiwygData);
    }
}
