package com.apptimize;

/** Tells every state listener that a new state was applied. */
class PublishTask extends FlagHolder {
    final StateSyncManager manager;
    final ClientSession session;

    PublishTask(StateSyncManager manager, ClientSession session) {
        this.manager = manager;
        this.session = session;
    }

    @Override
    public void run() {
        for (StateListener listener : manager.listeners) {
            listener.onComplete(true, session);
        }
    }
}
