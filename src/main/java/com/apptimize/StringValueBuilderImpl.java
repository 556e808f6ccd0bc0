/*
 * A concrete builder whose self returns this, typed as the subclass the generic builder is
 * parameterized with.
 */
package com.apptimize;

class StringValueBuilderImpl extends StringValueBuilder<StringValueBuilderImpl> {

    protected StringValueBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected StringValueBuilderImpl self() {
        return this;
    }

}
