/*
 * Task that, when run, passes its JSON message to PresenterManager.handleMessage together with the
 * manager held by its callback.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageRunnable extends FlagHolder {
    final JSONObject message;
    final LazyCallback callback;

    MessageRunnable(final LazyCallback callback, final JSONObject message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        PresenterManager.handleMessage(this.callback.manager, this.message);
    }
}
