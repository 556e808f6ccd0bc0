/*
 * Closes the NamedBuilder self-type, so chained setters return this class and build yields a
 * StringEventSpec.
 */
package com.apptimize;

class StringFieldBuilderImpl extends NamedBuilder<StringFieldBuilderImpl> {

    protected StringFieldBuilderImpl(EventContext context) {
        super(context);
    }

    @Override
    protected StringFieldBuilderImpl self() {
        return this;
    }

}
