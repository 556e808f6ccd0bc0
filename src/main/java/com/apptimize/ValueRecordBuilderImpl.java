/*
 * Closes the ValueBuilder self-type, so chained setters return this class and build yields a
 * ValueEventSpec.
 */
package com.apptimize;

class ValueRecordBuilderImpl extends ValueBuilder<ValueRecordBuilderImpl> {

    protected ValueRecordBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected ValueRecordBuilderImpl self() {
        return this;
    }

}
