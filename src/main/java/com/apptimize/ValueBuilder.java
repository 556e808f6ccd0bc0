package com.apptimize;

public abstract class ValueBuilder<T extends ValueBuilder<T>> extends BaseBuilder<T, ValueEventSpec> {
    private long time;
    private EventTarget value;

    public ValueBuilder(EventContext context) {
        super(context);
    }

    public T setTime(long time) {
        this.time = time;
        return self();
    }

    public T setValue(EventTarget value) {
        this.value = value;
        return self();
    }

    @Override
    public ValueEventSpec build() {
        return new ValueEventSpec(this);
    }
}
