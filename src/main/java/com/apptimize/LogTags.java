/*
 * Holds a shared log tag and registers one TextView binding, compoundDrawablePadding, whose
 * numbers pass through a density converter.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

// Shared log tag; registers the TextView bindings measured in dp
public class LogTags {
    public static final String TAG = LogTags.class.getSimpleName();

    static void register(BindingRegistry registry, Resources resources) {
        // The converter is built from the given resources, so register needs the app's own
        // resources.
        TypeAdapter<Number> dp = TypeAdapter.forConverter(DensityConverter.forDensity(resources));
        registry.register(BindableProperty.create("compoundDrawablePadding", BindingMode.DEFAULT, dp,
                MemberLookup.find(TextView.class, int.class, "compoundDrawablePadding")));
    }
}
