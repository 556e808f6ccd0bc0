/*
 * Sorted set seeded with its owner's id and the current provider id; equal ids collapse into one
 * entry.
 */
package com.apptimize;

import java.util.TreeSet;

class IdSet extends TreeSet {
    final IdOwner owner;

    IdSet(IdOwner idOwner) {
        this.owner = idOwner;
        add(idOwner.getId());
        add(IdProvider.currentId());
    }
}
