/*
 * Adds two bindable properties: verticalGravity, an Integer handled by TextGravityProperty, and
 * backgroundTint, a ColorStateList found on View as the backgroundTintList member.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.view.View;

/** Registers the vertical text gravity and the background tint. */
class ExtendedBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("verticalGravity", BindingMode.DEFAULT, TypeAdapter.forType(Integer.class), new TextGravityProperty(null)));
        registry.register(BindableProperty.create("backgroundTint", BindingMode.DEFAULT, new ColorStateListType(), MemberLookup.find(View.class, ColorStateList.class, "backgroundTintList")));
    }
}
