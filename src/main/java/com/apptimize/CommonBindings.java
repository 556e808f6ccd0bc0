/*
 * Adds text and hint as bindable properties, each a CharSequence read and written through the
 * TextView member of the same name.
 */
package com.apptimize;

import android.widget.TextView;

/** Registers the text and hint of text views. */
class CommonBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("text", BindingMode.DEFAULT, TypeAdapter.forType(CharSequence.class), MemberLookup.find(TextView.class, CharSequence.class, "text")));
        registry.register(BindableProperty.create("hint", BindingMode.DEFAULT, TypeAdapter.forType(CharSequence.class), MemberLookup.find(TextView.class, CharSequence.class, "hint")));
    }
}
