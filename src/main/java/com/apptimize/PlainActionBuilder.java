/*
 * Closes the PlainBuilder self-type, so chained setters return PlainActionBuilder and build yields
 * a PlainEventSpec.
 */
package com.apptimize;

public class PlainActionBuilder extends PlainBuilder<PlainActionBuilder> {

    protected PlainActionBuilder(EventContext context) {
        super(context);
    }

    @Override
    public PlainActionBuilder self() {
        return this;
    }

}
