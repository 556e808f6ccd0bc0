/*
 * Adds one bindable property, "enabled", read and written as a Boolean through View's boolean
 * member of that name.
 */
package com.apptimize;

import android.view.View;

/** Registers whether views are enabled. */
class AdditionalBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("enabled", BindingMode.DEFAULT, TypeAdapter.forType(Boolean.class), MemberLookup.find(View.class, boolean.class, "enabled")));
    }
}
