/*
 * Lets a reflective property set a View's left padding. The four-int method is looked up on View
 * once in the constructor and kept for resolveMethod. applyValue replaces only the left padding
 * and reads back the current top, right and bottom values so they stay unchanged.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class LeftPaddingProperty extends MemberLookup<Number, View> {
    private static final String methodName;
    /**
     * The lookup happens once per instance, so resolveMethod does no reflection of its own.
     */
    private final Method setPaddingMethod;

    static {
        methodName = decode("");
    }

    LeftPaddingProperty(Class ownerType, Class valueType, String propertyName) {
        super(ownerType, valueType, propertyName);
        this.setPaddingMethod = ReflectionUtils.findMethod(View.class, methodName, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public Method resolveMethod() {
        return this.setPaddingMethod;
    }

    @Override
    public void applyValue(View view, Number number) {
        // intValue truncates, so a value of 12.7 sets the left padding to 12; the other three
        // sides are read from the view just before the call.
        view.setPadding(number.intValue(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    // Strings are stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // The key repeats every five characters; for example, index 5 uses the first key again.
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
