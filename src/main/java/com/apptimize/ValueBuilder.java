/*
 * Builder for ValueEventSpec that adds a long time and a TimedItem value to the common fields.
 */
package com.apptimize;

public abstract class ValueBuilder<T extends ValueBuilder<T>> extends BaseBuilder<T, ValueEventSpec> {
    /**
     * Time defaults to 0 and value to null when their setters are never called.
     */
    private long time;
    private TimedItem value;

    public ValueBuilder(EventContext context) {
        super(context);
    }

    public T setTime(long time) {
        this.time = time;
        return self();
    }

    public T setValue(TimedItem value) {
        this.value = value;
        return self();
    }

    long getTime() {
        return time;
    }

    TimedItem getValue() {
        return value;
    }

    @Override
    public ValueEventSpec build() {
        return new ValueEventSpec(this);
    }
}
