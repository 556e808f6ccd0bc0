package com.apptimize;

/**
 * A change whose payload runs when the matched view sees the event {@code type} (pause, destroy).
 */
public class FeatureChange extends PendingChange {
    private final String type;

    public FeatureChange(String type, Object payload) {
        super(payload);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
