/*
 * Resolves a property name against a single view. The registry finds the binding of that name that
 * applies to the view; an entry in the override map wins over the live value, and otherwise the
 * binding reads the view's current value as JSON. A name with no binding, or a read that fails,
 * gives null, and the failure is logged.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/**
 * Looks up the bound properties of a view; overridden properties report their original value.
 */
class BindingContext implements ValueLookup {
    private final BindingRegistry registry;
    private final View view;
    private final Map<BindableProperty<?, ?, ?>, Object> overrides;

    BindingContext(BindingRegistry registry, View view, Map<BindableProperty<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object lookup(String name) {
        BindableProperty<?, ?, ?> binding = registry.find(view, name);
        if (binding == null) {
            return null;
        }
        // containsKey is used rather than a null check on get, so an override that stored null is
        // still returned instead of the live value.
        if (overrides.containsKey(binding)) {
            return overrides.get(binding);
        }
        try {
            return binding.read(view);
        } catch (SdkException | JSONException e) {
            Log2.logWarningGatedThrowable(ViewElement.logTag, name, e);
            return null;
        }
    }
}
