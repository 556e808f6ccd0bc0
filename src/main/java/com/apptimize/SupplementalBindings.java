/*
 * Registers two integer properties, progress and max, on ProgressBar. Each uses the default
 * binding mode, an Integer type adapter and an int member looked up by name.
 */
package com.apptimize;

import android.widget.ProgressBar;

/** Registers the progress and maximum of progress bars. */
class SupplementalBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("progress", BindingMode.DEFAULT, TypeAdapter.forType(Integer.class), MemberLookup.find(ProgressBar.class, int.class, "progress")));
        registry.register(BindableProperty.create("max", BindingMode.DEFAULT, TypeAdapter.forType(Integer.class), MemberLookup.find(ProgressBar.class, int.class, "max")));
    }
}
