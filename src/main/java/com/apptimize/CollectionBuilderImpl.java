/*
 * Concrete CollectionBuilder whose self() returns this instance, completing the builder's
 * self-typed generic chain.
 */
package com.apptimize;

class CollectionBuilderImpl extends CollectionBuilder<CollectionBuilderImpl> {

    protected CollectionBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected CollectionBuilderImpl self() {
        return this;
    }

}
