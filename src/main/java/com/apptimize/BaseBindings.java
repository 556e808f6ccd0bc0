/*
 * Adds two bindable properties that apply to any View: alpha as a Float and visibility as an
 * Integer, each reached through the float or int member of that name.
 */
package com.apptimize;

import android.view.View;

/** Registers the alpha and visibility of every view. */
class BaseBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("alpha", BindingMode.DEFAULT, TypeAdapter.forType(Float.class), MemberLookup.find(View.class, float.class, "alpha")));
        registry.register(BindableProperty.create("visibility", BindingMode.DEFAULT, TypeAdapter.forType(Integer.class), MemberLookup.find(View.class, int.class, "visibility")));
    }
}
