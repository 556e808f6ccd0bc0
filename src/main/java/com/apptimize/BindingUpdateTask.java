package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * The app wrote an overridden property: keep the value it wrote as the one to restore later.
 */
class BindingUpdateTask extends FlagHolder {
    final ViewElement element;
    final BindableProperty binding;
    final View view;

    BindingUpdateTask(ViewElement element, BindableProperty binding, View view) {
        this.element = element;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        if (!element.overrides.containsKey(binding)) {
            return;
        }
        try {
            element.overrides.put(binding, binding.read(view));
        } catch (SdkException | JSONException e) {
            Log2.logWarningGatedThrowable(ViewElement.logTag, binding.getName(), e);
        }
    }
}
