/*
 * Builder for LongRangeEventSpec that adds start, end and step longs to the common fields. The
 * setters store each value as given and check no order between start and end.
 */
package com.apptimize;

public abstract class LongRangeBuilder<T extends LongRangeBuilder<T>> extends BaseBuilder<T, LongRangeEventSpec> {
    /**
     * All three stay 0 when unset, so a spec built without setters gets start, end and step of 0.
     */
    private long start;
    private long end;
    private long step;

    public LongRangeBuilder(EventContext context) {
        super(context);
    }

    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setEnd(long end) {
        this.end = end;
        return self();
    }

    public T setStep(long step) {
        this.step = step;
        return self();
    }

    /**
     * Package-private, so only code in this package reads these back.
     */
    long getStart() {
        return start;
    }

    long getEnd() {
        return end;
    }

    long getStep() {
        return step;
    }

    @Override
    public LongRangeEventSpec build() {
        return new LongRangeEventSpec(this);
    }
}
