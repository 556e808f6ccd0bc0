/*
 * Adapts ColorStateList to ValueConverter's color handling: createValue builds a single-color list
 * from red, green and blue, and toRgbArray reads it back as red, green, blue, alpha.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListType extends ValueConverter<ColorStateList> {

    @Override
    protected ColorStateList createValue(int r, int g, int b) {
        // Color.rgb always sets full alpha, so a round trip yields alpha 255.
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override
    protected int[] toRgbArray(ColorStateList value) {
        // Only the default color is read; colors for specific states are not reflected in the
        // array.
        final int color = value.getDefaultColor();
        return new int[]{
            Color.red(color),
            Color.green(color),
            Color.blue(color),
            Color.alpha(color)
        };
    }

    @Override
    public Class<ColorStateList> getValueType() {
        return ColorStateList.class;
    }

}
