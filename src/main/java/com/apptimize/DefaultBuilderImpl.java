/*
 * Closes the DefaultBuilder self-type, so each setter in a chain returns this concrete class.
 */
package com.apptimize;

class DefaultBuilderImpl extends DefaultBuilder<DefaultBuilderImpl> {

    protected DefaultBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected DefaultBuilderImpl self() {
        return this;
    }

}
