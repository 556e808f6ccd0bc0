/*
 * Closes the self-type of BareBuilder, so chained setters return BasicBuilderImpl and build yields
 * an EmptyEventSpec.
 */
package com.apptimize;

public class BasicBuilderImpl extends BareBuilder<BasicBuilderImpl> {

    protected BasicBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    public BasicBuilderImpl self() {
        return this;
    }

}
