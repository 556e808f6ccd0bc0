/*
 * Registers "textSize", whose member lookup reads and writes TextView sizes in pixels, passing
 * values through a converter built from the app's scaled density.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

/** Registers the text size of text views, in sp. */
class AppBindings {
    static void register(BindingRegistry registry, AppInfo appInfo) {
        MemberLookup<Number, TextView> textSize = new MemberLookup<Number, TextView>(TextView.class, float.class, "textSize") {
            @Override
            public void applyValue(TextView view, Number px) {
                // Writing with COMPLEX_UNIT_PX uses the same unit that getTextSize returns, so
                // reading a size and writing it back leaves it unchanged.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.floatValue());
            }

            @Override
            public Number readValue(TextView view) {
                return view.getTextSize();
            }
        };
        registry.register(BindableProperty.create("textSize", BindingMode.DEFAULT, TypeAdapter.forConverter(DensityConverter.forScaledDensity(appInfo.getResources())), textSize));
    }
}
