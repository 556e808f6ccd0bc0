/*
 * Writes one value to a property of a view while the element is marked as updating.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class SetPropertyRunnable extends FlagHolder {
    final BindableProperty property;
    final View view;
    final Object value;
    final ViewElement element;

    SetPropertyRunnable(final ViewElement element, final BindableProperty property, final View view, final Object value) {
        this.element = element;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        // Restoring the saved flag instead of setting false keeps an enclosing update still
        // marked, and the finally restores it even when write throws.
        final boolean oldUpdating = this.element.updating;
        this.element.updating = true;
        try {
            this.property.write(this.view, this.value);
        } catch (SdkException | JSONException e) {
            // Failures are logged under the property's name and not rethrown.
            Log2.logWarningGatedThrowable(ViewElement.logTag, this.property.getName(), e);
        } finally {
            this.element.updating = oldUpdating;
        }
    }
}
