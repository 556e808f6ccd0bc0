/*
 * Builder for StringValueEventSpec that adds one string value to the common fields; it stays null
 * until setValue is called.
 */
package com.apptimize;

public abstract class StringValueBuilder<T extends StringValueBuilder<T>> extends BaseBuilder<T, StringValueEventSpec> {
    private String value;

    public StringValueBuilder(EventContext context) {
        super(context);
    }

    public T setValue(String value) {
        this.value = value;
        return self();
    }

    String getValue() {
        return value;
    }

    @Override
    public StringValueEventSpec build() {
        return new StringValueEventSpec(this);
    }
}
