package com.apptimize;

import android.view.View;

class SetPropertyRunnable extends FlagHolder {
    final BindingFactory property;
    final View view;
    final Object value;
    final ViewElement element;

    SetPropertyRunnable(final ViewElement element, final BindingFactory property, final View view, final Object value) {
        this.element = element;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        this.property.write(this.view, this.value);
    }
}
