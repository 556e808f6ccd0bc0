/*
 * Base for builders whose build wraps only the common BaseBuilder fields in a PlainEventSpec;
 * subclasses supply self().
 */
package com.apptimize;

public abstract class PlainBuilder<T extends PlainBuilder<T>> extends BaseBuilder<T, PlainEventSpec> {

    public PlainBuilder(EventContext context) {
        super(context);
    }

    @Override
    public PlainEventSpec build() {
        return new PlainEventSpec(this);
    }

}
