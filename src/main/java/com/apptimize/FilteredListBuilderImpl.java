/*
 * Closes the FilteredListBuilder self-type, so chained setters return this class and build yields
 * an ActionListEventSpec.
 */
package com.apptimize;

class FilteredListBuilderImpl extends FilteredListBuilder<FilteredListBuilderImpl> {

    protected FilteredListBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected FilteredListBuilderImpl self() {
        return this;
    }

}
