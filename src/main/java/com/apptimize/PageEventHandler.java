package com.apptimize;

class PageEventHandler implements PageListener {

    final PresenterManager manager;

    private PageEventHandler(PresenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPageIndexed(Object container, int index) {
        ViewBinding record = manager.objectPresenters.find(container);
        if (record != null) {
            manager.threadChecker.post(new PageEvent(this, container, index, record));
            manager.sessionState.markDirty();
        }
    }

}
