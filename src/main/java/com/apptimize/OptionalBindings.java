package com.apptimize;

import android.widget.ImageView;

/** Registers the image alpha of image views. */
class OptionalBindings {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("imageAlpha", BindingMode.DEFAULT, TypeAdapter.forType(Integer.class), MemberLookup.find(ImageView.class, int.class, "imageAlpha")));
    }
}
