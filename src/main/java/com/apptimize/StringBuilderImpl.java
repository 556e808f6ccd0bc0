package com.apptimize;

class StringBuilderImpl extends StringValueBuilder<StringBuilderImpl> {

    protected StringBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected StringBuilderImpl self() {
        return this;
    }

}
