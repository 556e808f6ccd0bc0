package com.apptimize;

class HandlerStateListener implements StateListener {
    final ListHandler handler;

    HandlerStateListener(ListHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(boolean anyChanged, ClientSession session) {
        handler.handleComplete(anyChanged, session);
    }

    @Override
    public void onStart() {
        this.handler.reset();
        this.handler.refresh();
    }

    @Override
    public void onChange(Attribute attrs, Attribute removedHandler, Context2 cacheState) {
        if (removedHandler != null) {
            if (cacheState == Context2.UPDATED) {
                handler.monitor.invalidate();
            }
        }

        if (removedHandler != null) {
            if (!removedHandler.isValid()) {
                return;
            }
        }
        if (cacheState == Context2.RESTORED) {
            return;
        }

        handler.handleChange(attrs, removedHandler);
    }
}
