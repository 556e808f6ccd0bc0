/*
 * Closes the KeyedMapBuilder self-type, so chained setters return this class and build yields a
 * CustomEventSpec.
 */
package com.apptimize;

class KeyedMapBuilderImpl extends KeyedMapBuilder<KeyedMapBuilderImpl> {

    protected KeyedMapBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected KeyedMapBuilderImpl self() {
        return this;
    }

}
