package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

// FIFO of at most `capacity` items; the oldest is dropped when full.
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.pollFirst();
        }
        items.addLast(item);
    }

    synchronized Iterable<T> drainAll() {
        List<T> drained = new ArrayList<>(items);
        items.clear();
        return drained;
    }
}
