/*
 * Handles page-indexed callbacks for the presenter manager. When the container has a view binding,
 * it schedules a PageEvent through the thread checker and marks the screenshot reporter dirty.
 * Containers without a binding are ignored.
 */
package com.apptimize;

class PageEventHandler implements PageListener {

    final PresenterManager manager;

    private PageEventHandler(PresenterManager manager) {
        this.manager = manager;
    }

    PageEventHandler(PresenterManager manager, EmptyMarker marker) {
        this(manager);
    }

    @Override
    public void onPageIndexed(Object container, int index) {
        ViewBinding record = manager.objectPresenters.find(container);
        if (record != null) {
            manager.threadChecker.schedule(new PageEvent(this, container, index, record));
            manager.screenshotReporter.markDirty();
        }
    }

}
