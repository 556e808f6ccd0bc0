/*
 * Closes the IntValueBuilder self-type, so chained setters return this class and build yields an
 * IntEventSpec.
 */
package com.apptimize;

class SimpleBuilderImpl extends IntValueBuilder<SimpleBuilderImpl> {

    protected SimpleBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected SimpleBuilderImpl self() {
        return this;
    }

}
