/*
 * Builder for StringEventSpec that adds a single name string to the common fields.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseBuilder<T, StringEventSpec> {
    private String name;

    public NamedBuilder(EventContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    /**
     * Returns null if setName was never called.
     */
    String getName() {
        return name;
    }

    @Override
    public StringEventSpec build() {
        return new StringEventSpec(this);
    }
}
