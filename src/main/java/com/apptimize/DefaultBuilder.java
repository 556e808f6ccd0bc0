package com.apptimize;

// Builder of a plain event (no fields beyond the common ones).
public abstract class DefaultBuilder<T extends DefaultBuilder<T>> extends PlainBuilder<T> {

    public DefaultBuilder(EventContext context) {
        super(context);
    }

}
