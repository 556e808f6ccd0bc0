/*
 * Builder for IntEventSpec that adds one int value to the common fields.
 */
package com.apptimize;

public abstract class IntValueBuilder<T extends IntValueBuilder<T>> extends BaseBuilder<T, IntEventSpec> {
    /**
     * Stays 0 if setValue is never called, so an unset value looks the same as an explicit 0.
     */
    private int value;

    public IntValueBuilder(EventContext context) {
        super(context);
    }

    public T setValue(int value) {
        this.value = value;
        return self();
    }

    int getValue() {
        return value;
    }

    @Override
    public IntEventSpec build() {
        return new IntEventSpec(this);
    }
}
