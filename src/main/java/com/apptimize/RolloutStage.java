package com.apptimize;

// Stages of the staged SDK rollout: the stored value and the fraction of installs sampled into it
public enum RolloutStage {
    UNSET(-1, 0.0), BASELINE(0, 0.0), ENABLED(1, 0.5), DISABLED(2, 0.0), FIRST(3, 0.01), LAST(4, 0.1);

    private final int value;
    private final double fraction;

    RolloutStage(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
