/*
 * Builder for ActionListEventSpec that adds a list of Action items to the common fields; build
 * passes the whole builder to the spec.
 */
package com.apptimize;

import java.util.List;

public abstract class FilteredListBuilder<T extends FilteredListBuilder<T>> extends BaseBuilder<T, ActionListEventSpec> {
    /**
     * Stored by reference and null until setItems is called.
     */
    private List<Action> items;

    public FilteredListBuilder(EventContext context) {
        super(context);
    }

    public T setItems(List<Action> items) {
        this.items = items;
        return self();
    }

    List<Action> getItems() {
        return items;
    }

    @Override
    public ActionListEventSpec build() {
        return new ActionListEventSpec(this);
    }
}
