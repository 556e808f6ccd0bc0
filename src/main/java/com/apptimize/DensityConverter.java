/*
 * Converts whole pixel values to density-independent units and back by dividing or multiplying by
 * a fixed display density, rounding to the nearest int.
 */
package com.apptimize;

import android.content.res.Resources;

/**
 * BidirectionalConverter between px and dp dimensions given a display density as reported by resources
 */
public class DensityConverter implements BidirectionalConverter<Number, Number> {

    private float density;

    public static DensityConverter forDensity(Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().density);
    }

    /**
     * Uses the scaled density, which also includes the user's font size setting, so it suits text
     * sizes.
     */
    public static DensityConverter forScaledDensity(Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
    }

    public DensityConverter(float density) {
        this.density = density;
    }

    @Override
    public Number convert(Number source) {
        // The input is truncated to int first, then adding 0.5 before the cast rounds positive
        // results half up; e.g. 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, so 67.
        return (int)(source.intValue() / density + 0.5f);
    }

    @Override
    public Number reverse(Number source) {
        // For example, 67 at density 1.5 gives 100.5 + 0.5 = 101, so a round trip from 100 px can
        // come back off by one.
        return (int)(source.intValue() * density + 0.5f);
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Number> getTargetType() {
        return Number.class;
    }
}
