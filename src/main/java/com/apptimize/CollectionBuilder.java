/*
 * Builder for ItemListEventSpec that adds a count, a set of ids and a list of TimedItem targets to
 * the common fields. Each setter stores its value and returns self() for chaining. The getters are
 * package-private, so only code in this package reads the values back.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class CollectionBuilder<T extends CollectionBuilder<T>> extends BaseBuilder<T, ItemListEventSpec> {
    /**
     * Stays 0 if setCount is never called.
     */
    private int count;
    /**
     * The caller's set and list are stored by reference, not copied, and stay null if never set.
     */
    private Set<Long> ids;
    private List<TimedItem> targets;

    public CollectionBuilder(EventContext context) {
        super(context);
    }

    public T setCount(int count) {
        this.count = count;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setTargets(List<TimedItem> targets) {
        this.targets = targets;
        return self();
    }

    int getCount() {
        return count;
    }

    Set<Long> getIds() {
        return ids;
    }

    List<TimedItem> getTargets() {
        return targets;
    }

    @Override
    public ItemListEventSpec build() {
        return new ItemListEventSpec(this);
    }
}
