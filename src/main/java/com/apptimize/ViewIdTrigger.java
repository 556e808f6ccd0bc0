/*
 * Tracks a single view and selects it by its runtime class, a fixed key string and a position. The
 * position is kept here rather than passed to the superclass, and onStop is called after
 * construction and again each time setPosition changes it. createSelector passes the view's class,
 * the key and the current position to SelectorFactory.create.
 */
package com.apptimize;

import android.view.View;

public class ViewIdTrigger extends ViewElement {

    // Position of particular view
    private Integer position;

    /**
     * Built once at class load and used as the key for every selector this class creates.
     */
    private static final String selectorKey = decode("");

    public ViewIdTrigger(View item, StateNode parentTracker, Integer position, Config matcher) {
        // Gives the superclass a null position, so only this class's own field carries the
        // position.
        super(item, parentTracker, null, matcher);
        this.position = position;
        // Called only after the position field is set, so any work it triggers sees the
        // constructor's position.
        onStop();
    }

    public void setPosition(Integer value) {
        position = value;
        // Runs onStop again after the new position is stored, as the constructor does.
        onStop();
    }

    @Override
    protected Action createSelector(View view) {
        final Class<?> klass = view.getClass();
        // The view's runtime class is used, so a subclass of a widget gets a selector for that
        // subclass.
        return SelectorFactory.create(klass, selectorKey, position);
    }

    // Reverses the XOR obfuscation of the string constant
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5 (46, 53, 77, 57, 39), so
        // index 5 uses 46 again, and applying the same keys twice gives back the input. intern
        // returns the pooled instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
