/*
 * Builder for LongPairEventSpec that adds two long values to the common fields. Each setter stores
 * its value and returns self() for chaining.
 */
package com.apptimize;

public abstract class LongPairBuilder<T extends LongPairBuilder<T>> extends BaseBuilder<T, LongPairEventSpec> {
    /**
     * Both values default to 0 when unset, and the setters place no order or range limit on them.
     */
    private long first;
    private long second;

    public LongPairBuilder(EventContext context) {
        super(context);
    }

    public T setFirst(long first) {
        this.first = first;
        return self();
    }

    public T setSecond(long second) {
        this.second = second;
        return self();
    }

    long getFirst() {
        return first;
    }

    long getSecond() {
        return second;
    }

    @Override
    public LongPairEventSpec build() {
        return new LongPairEventSpec(this);
    }
}
