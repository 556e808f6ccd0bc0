package com.apptimize;

/** Told when a paged container moves one of its tracked objects to a new page index. */
public interface PageListener {
    void onPageIndexed(Object container, int index);
}
