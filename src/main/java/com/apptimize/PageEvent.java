/*
 * Task that builds an indexed Action from the container's class and its new page index, then
 * rebinds the given ViewBinding with the handler's manager matcher.
 */
package com.apptimize;

/** Rebinds a tracked object's presenter to its new page index. */
class PageEvent extends FlagHolder {
    final PageEventHandler handler;
    final Object container;
    final int index;
    final ViewBinding record;

    PageEvent(PageEventHandler handler, Object container, int index, ViewBinding record) {
        this.handler = handler;
        this.container = container;
        this.index = index;
        this.record = record;
    }

    @Override
    public void run() {
        // The action name is entry 1 of PresenterManager.strings; the argument after the class is
        // null.
        Action action = ActionFactory.createIndexed(PresenterManager.strings[1], container.getClass(), null, index);
        record.rebind(action, handler.manager.matcher);
    }
}
