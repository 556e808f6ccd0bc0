/*
 * Holds the fields shared by every event builder and implements the fluent setters through the
 * self-type T, so each setter returns the concrete subclass and a chain keeps access to that
 * subclass's own setters. Subclasses add their own fields, implement self() to return this, and
 * implement build() to produce the matching spec type E from the builder. Numeric fields that are
 * never set stay 0, while label and properties stay null.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends Event> implements Serializable {
    private static final long serialVersionUID = 0;

    /**
     * Fixed at construction; it is the only field with no fluent setter.
     */
    private final EventContext context;

    private String label;
    private long delay;
    private long timeout;
    private long startTime;
    private long endTime;
    private long interval;

    /**
     * The setter stores the caller's map reference, so later changes to that map show through
     * getProperties.
     */
    private Map<String, Object> properties;

    public BaseBuilder(EventContext context) {
        this.context = context;
    }

    /**
     * Must return this as T; each setter returns its result, and that is what lets chained calls
     * keep the subclass type.
     */
    protected abstract T self();

    public EventContext getContext() {
        return context;
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getLabel() {
        return label;
    }

    public long getDelay() {
        return delay;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Each subclass passes itself to a spec constructor of the matching type E, so the setters
     * must be called before build.
     */
    public abstract E build();

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The base builder has no filter and returns null; ParamsBuilder overrides this to return the
     * filter that was set.
     */
    public Permission getFilter() {
        return null;
    }

}
