package com.apptimize;

/**
 * A change that sets the bound property {@code key} of the matched view to {@code value}.
 */
public class PropertyBinding extends PendingChange {
    private final String key;
    private final Object value;

    public PropertyBinding(String key, Object value) {
        super(null);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
