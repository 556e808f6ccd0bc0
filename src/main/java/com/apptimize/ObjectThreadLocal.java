/*
 * Per-thread holder whose first get on a thread creates a new ThreadState with null.
 */
package com.apptimize;

class ObjectThreadLocal extends ThreadLocal<ThreadState> {
    final EventRouter eventRouter;

    ObjectThreadLocal(EventRouter router) {
        this.eventRouter = router;
    }

    @Override
    public ThreadState initialValue() {
        return new ThreadState(null);
    }
}
