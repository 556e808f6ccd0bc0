/*
 * Tracks the child views an AdapterView currently has attached, as child nodes under this element.
 * buildChildren reads the adapter through a weak reference, keeps only the children the Config
 * accepts, and binds each one through Config.bindView with this object as parent and the child's
 * adapter position. getTraits gives clickable views a single tag string, which decode builds once
 * when the class loads.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Used to track the children of an {@link AdapterView}.
 */

public class AdapterChildrenTrigger extends ViewElement {

    /**
     * Weak, so this tracker does not keep the AdapterView alive; once the view is collected,
     * buildChildren returns an empty list.
     */
    private final WeakReference<AdapterView> adapterRef;
    /**
     * The same Config is passed to the superclass and kept here to filter and bind children.
     */
    private final Config matcher;

    /**
     * Built once at class load and shared by every instance; it is the only trait getTraits can
     * add.
     */
    private static final String clickableTag = decode("");

    public AdapterChildrenTrigger(AdapterView adapter, StateNode parentTracker, Integer position, Config matcher) {
        super(adapter, parentTracker, position, matcher);
        this.adapterRef = new WeakReference<AdapterView>(adapter);
        this.matcher = matcher;
    }

    @Override
    protected List<ScopedLifecycle> buildChildren() {
        List<ScopedLifecycle> tmpChildren = new ArrayList<ScopedLifecycle>();
        final AdapterView adapter = adapterRef.get();
        if (adapter == null) {
            // A fresh empty list rather than null, so callers can iterate it without a check.
            return tmpChildren;
        }
        // Counts only the child views the AdapterView currently has, not every adapter item, so a
        // long list with eight rows on screen yields at most eight children.
        int childCount = adapter.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (matcher.isSupported(adapter.getChildAt(i))) {
                View view = adapter.getChildAt(i);
                // Maps the view back to its adapter index, which differs from i once the list has
                // scrolled: with item 20 as the first visible row, child 0 gets position 20.
                int position = adapter.getPositionForView(view);
                tmpChildren.add(matcher.bindView(view, this, position));
            }
        }
        return tmpChildren;
    }

    @Override
    protected JSONArray getTraits(View view) {
        // Only clickable children get the trait
        JSONArray traits = new JSONArray();
        // A view that is not clickable gets an empty array, not null.
        if (view.isClickable()) {
            traits.put(clickableTag);
        }
        return traits;
    }

    // Reverses the XOR obfuscation of the string constant
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5 (124, 107, 82, 117, 38), so
        // index 7 uses 82, and applying the same keys twice gives back the input. intern returns
        // the pooled instance for equal strings.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
