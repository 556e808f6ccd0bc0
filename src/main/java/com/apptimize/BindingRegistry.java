package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All registered bindable properties; finds those of a view and reports the setter calls the app makes.
 */
public class BindingRegistry {
    private final List<BindableProperty<?, ?, ?>> bindings = new ArrayList<>();
    private Config config;

    public void register(BindableProperty<?, ?, ?> binding) {
        bindings.add(binding);
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /** @return the binding named {@code name} that applies to the view, or null */
    public BindableProperty find(View view, String name) {
        for (BindableProperty<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.appliesTo(view)) {
                return binding;
            }
        }
        return null;
    }

    /** @return name and current value of every binding that applies to the view (keys as read by ViewElement) */
    public JSONArray listBindings(View view) throws JSONException {
        JSONArray result = new JSONArray();
        for (BindableProperty<?, ?, ?> binding : bindings) {
            if (!binding.appliesTo(view)) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put(ViewElement.strings[11], binding.getName());
            try {
                Object value = binding.read(view);
                json.put(ViewElement.strings[10], value != null ? value : JSONObject.NULL);
            } catch (SdkException e) {
                Log2.logWarningGatedThrowable(ViewElement.logTag, binding.getName(), e);
                continue;
            }
            result.put(json);
        }
        return result;
    }

    /** Called when the app invokes {@code method} on {@code view}: tells the view's element which binding changed. */
    public void onInvoke(View view, Method method) {
        ScopedLifecycle element = config.findBinding(view);
        if (element == null) {
            return;
        }
        for (BindableProperty binding : bindings) {
            try {
                if (binding.appliesTo(view) && method.equals(binding.getMethod())) {
                    element.onInvoke(binding, method);
                }
            } catch (NoSuchMethodException e) {
                Log2.logWarningGatedThrowable(ViewElement.logTag, binding.getName(), e);
            }
        }
    }
}
