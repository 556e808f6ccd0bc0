package com.apptimize;

import android.widget.TextView;

/** Registers the text and hint of text views. */
class CommonBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindingFactory.create("text", BindingMode.DEFAULT, TypeAdapter.forType(CharSequence.class), MemberLookup.find(TextView.class, CharSequence.class, "text")));
        registry.register(BindingFactory.create("hint", BindingMode.DEFAULT, TypeAdapter.forType(CharSequence.class), MemberLookup.find(TextView.class, CharSequence.class, "hint")));
    }
}
