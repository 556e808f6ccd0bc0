/*
 * Brings a view's bound properties in line with the element's property bindings. A first pass
 * resolves each binding key to a property and applies the set of those found. A second pass reads
 * each property, keeps the first value seen as the element's override, and writes the bound value
 * when it differs under JSON equality. A layout is requested only when some write happened and
 * overrides is not empty.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertySyncTask extends FlagHolder {
    final View view;
    final ViewElement element;
    private static final String[] strings;
    static {
        final String[] encoded = { "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a repeating five-value key
            while (position < chars.length) {
                final int key;
                switch (position % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ViewPropertySyncTask(final ViewElement element, final View view) {
        this.element = element;
        this.view = view;
    }

    @Override
    public void run() {
        // When Config.bindCount is nonzero, each loop stops after its first binding.
        final int bindCount = Config.bindCount;
        // A set, so keys that resolve to the same property are applied once.
        final Set<BindableProperty> factories = new HashSet<BindableProperty>();
        for (final PropertyBinding binding : this.element.state.getPropertyBindings()) {
            final BindableProperty factory = this.element.bindingLookup.find(this.view, binding.getKey());
            if (factory != null) {
                factories.add(factory);
            }
            if (bindCount != 0) {
                break;
            }
        }
        this.element.applyBindings(factories);
        int toLayout = 0;
        for (final PropertyBinding binding : this.element.state.getPropertyBindings()) {
            final BindableProperty factory = this.element.bindingLookup.find(this.view, binding.getKey());
            if (factory == null) {
                // The warning names the view and the binding key that did not resolve; with
                // bindCount zero the binding is then skipped.
                Log2.logWarning(ViewElement.logTag, String.format(ViewPropertySyncTask.strings[2], this.view.toString(), binding.getKey()));
                if (bindCount == 0) {
                    continue;
                }
            }
            // Updating stays set for the read and write and is restored in finally, even on
            // failure.
            final boolean oldUpdating = this.element.updating;
            this.element.updating = true;
            try {
                final Object before = factory.read(this.view);
                // Only the first value read is kept, so later syncs do not replace the recorded
                // override.
                if (!this.element.overrides.containsKey(factory)) {
                    this.element.overrides.put(factory, before);
                }
                if (!JsonUtils.jsonEquals(before, binding.getValue())) {
                    factory.write(this.view, binding.getValue());
                    // Nonzero only once at least one write has happened.
                    toLayout |= 0x1;
                }
            }
            catch (JSONException e) {
                // JSON and SDK failures are logged with the property name, and the sync goes on
                // with the next binding.
                Log2.logWarningGatedThrowable(ViewElement.logTag, ViewPropertySyncTask.strings[1] + factory.getName(), e);
            }
            catch (SdkException se) {
                Log2.logWarningGatedThrowable(ViewElement.logTag, ViewPropertySyncTask.strings[0] + factory.getName(), se);
            }
            finally {
                this.element.updating = oldUpdating;
            }
            if (bindCount != 0) {
                break;
            }
        }
        // For example two bindings whose values already match leave toLayout at 0, so no layout is
        // requested.
        if (this.element.overrides.isEmpty() || toLayout == 0) {
            return;
        }
        this.view.requestLayout();
    }
}
