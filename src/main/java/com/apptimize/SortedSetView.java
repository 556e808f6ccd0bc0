/*
 * A raw, naturally ordered TreeSet that also keeps a reference to its IdOwner.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedSetView extends TreeSet {
    final IdOwner owner;

    SortedSetView(IdOwner owner) {
        super();

        this.owner = owner;
    }
}
