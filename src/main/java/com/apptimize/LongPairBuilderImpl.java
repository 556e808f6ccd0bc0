/*
 * Closes the LongPairBuilder self-type, so chained setters return this class and build yields a
 * LongPairEventSpec.
 */
package com.apptimize;

class LongPairBuilderImpl extends LongPairBuilder<LongPairBuilderImpl> {

    protected LongPairBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected LongPairBuilderImpl self() {
        return this;
    }

}
