/*
 * Lets a reflective property set a View's right padding. Unlike the left-padding property, it
 * looks up the four-int method on View on every resolveMethod call. applyValue changes only the
 * right side and keeps left, top and bottom at their current values.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class RightPaddingProperty extends MemberLookup<Number, View> {
    private static final String methodName;

    static {
        methodName = decode("");
    }

    RightPaddingProperty(Class ownerType, Class valueType, String propertyName) {
        super(ownerType, valueType, propertyName);
    }

    @Override
    public Method resolveMethod() throws NoSuchMethodException {
        // getMethod throws NoSuchMethodException when no public method with that name and four int
        // parameters exists, and the exception reaches the caller.
        return View.class.getMethod(methodName, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public void applyValue(View view, Number number) {
        // The value is truncated by intValue, so 8.9 becomes 8; the left, top and bottom padding
        // are read back from the view.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), number.intValue(), view.getPaddingBottom());
    }

    // Strings are stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // The key repeats every five characters; for example, index 6 uses the second key.
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
