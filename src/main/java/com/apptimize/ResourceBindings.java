/*
 * Registers left and right padding on View as bindable properties, both sharing one adapter built
 * from the density converter of the given resources.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/** Registers the left and right padding, in dp. */
class ResourceBindings {
    static void register(BindingRegistry registry, Resources resources, AppInfo appInfo) {
        // One adapter serves both registrations and is built anew on each call.
        TypeAdapter<Number> dp = TypeAdapter.forConverter(DensityConverter.forDensity(resources));
        registry.register(BindableProperty.create("paddingLeft", BindingMode.DEFAULT, dp, new LeftPaddingProperty(View.class, int.class, "paddingLeft")));
        registry.register(BindableProperty.create("paddingRight", BindingMode.DEFAULT, dp, new RightPaddingProperty(View.class, int.class, "paddingRight")));
    }
}
