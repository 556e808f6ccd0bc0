/*
 * Tracks the children of a ViewGroup as child nodes under this element. The constructor accepts
 * only views that GroupHelper.isGroup approves and holds them weakly. buildChildren keeps the
 * children the Config accepts, finds each child's position through a method looked up by
 * reflection on the group's runtime class, and binds the child with that position. Reflection
 * failures are logged and skip only the affected child.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to track the children of a {@link ViewGroup}.
 */

public class ViewGroupChildrenTrigger extends ViewElement {

    /**
     * Built once at class load: index 0 is the constructor's exception message, 1, 2 and 5 are
     * warning messages, and 3 and 4 are the two method names tried for the position lookup.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Weak, so this tracker does not keep the ViewGroup alive; once it is collected, buildChildren
     * returns an empty list.
     */
    private final WeakReference<ViewGroup> groupRef;
    private final Config matcher;
    /**
     * Per instance and filled on first use, so the reflective lookup runs once per tracker rather
     * than once per child.
     */
    private Method cachedMethod = null;

    public ViewGroupChildrenTrigger(ViewGroup view, StateNode parentTracker, Integer position, Config matcher) {
        super(view, parentTracker, position, matcher);

        // The check runs before the field is assigned, so a rejected view throws and no instance
        // is ever created for it.
        if (GroupHelper.isGroup(view)) {
            groupRef = new WeakReference<ViewGroup>(view);
        } else {
            throw new IllegalArgumentException(strings[0]);
        }
        this.matcher = matcher;
    }

    @Override
    protected List<ScopedLifecycle> buildChildren() {
        List<ScopedLifecycle> tmpChildren = new ArrayList<ScopedLifecycle>();
        final ViewGroup viewGroup = groupRef.get();
        if (viewGroup == null) {
            return tmpChildren;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            // Children the Config rejects are skipped before any reflection, so they never trigger
            // the method lookup.
            if (!matcher.isSupported(child)) {
                continue;
            }

            try {
                // The lookup uses the group's runtime class, so a subclass's public method is
                // found through getMethod.
                if (cachedMethod == null) {
                    // Looks up the position method once, falling back to a second name
                    try {
                        cachedMethod = viewGroup.getClass().getMethod(strings[4], View.class);
                    } catch (NoSuchMethodException ex) {
                        // If this second name is also missing, its NoSuchMethodException goes to
                        // the outer catch, cachedMethod stays null, and the lookup and warning
                        // repeat for each remaining child.
                        cachedMethod = viewGroup.getClass().getMethod(strings[3], View.class);
                    }
                }

                // The Object result is cast to Integer and unboxed to int before binding.
                int position = (Integer) cachedMethod.invoke(viewGroup, child);
                tmpChildren.add(matcher.bindView(child, this, position));
            } catch (NoSuchMethodException ex) {
                Log2.logWarningGated(className, strings[5]);
            } catch (IllegalAccessException ex) {
                Log2.logWarningGatedThrowable(className, strings[2], ex);
            } catch (InvocationTargetException ex) {
                Log2.logWarningGatedThrowable(className, strings[1], ex);
            }
        }
        return tmpChildren;
    }

    /**
     * Used as the log tag for the warnings above.
     */
    private static final String className = ViewGroupChildrenTrigger.class.getSimpleName();

    // Reverses the XOR obfuscation of the string constants
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5 (38, 121, 8, 30, 101), so
        // index 6 uses 121, and applying the same keys twice gives back the input. intern returns
        // the pooled instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
