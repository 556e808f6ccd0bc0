/*
 * Closes the ParamsBuilder self-type, so chained setters return DefaultParamsBuilder and build
 * yields a ParamsEventSpec.
 */
package com.apptimize;

class DefaultParamsBuilder extends ParamsBuilder<DefaultParamsBuilder> {

    protected DefaultParamsBuilder(EventContext context) {
        super(context);
    }

    @Override
    protected DefaultParamsBuilder self() {
        return this;
    }

}
