package com.apptimize;

import java.util.List;

/** Immutable singly linked list node; fromList returns null for an empty list. */
class LinkedNode<T> {
    final T value;
    final LinkedNode<T> next;

    LinkedNode(T value, LinkedNode<T> next) {
        this.value = value;
        this.next = next;
    }

    static <T> LinkedNode<T> fromList(List<T> list) {
        LinkedNode<T> head = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            head = new LinkedNode<T>(list.get(i), head);
        }
        return head;
    }
}
