/*
 * Gravity property for TextView. It looks up an int setter by reflection and reads and writes just
 * the vertical part of the view's gravity.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class TextGravityProperty extends GravityProperty<TextView> {

    private static final String SETTER_NAME;
    // XOR-decodes the obfuscated literal
    static {
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }

        SETTER_NAME = (new String(chars)).intern();
    }

    private TextGravityProperty() {}

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getGravitySetter() throws NoSuchMethodException {
        // Finds a public method with one int parameter, inherited ones included.
        // NoSuchMethodException is thrown if none has that name.
        return TextView.class.getMethod(SETTER_NAME, new Class[]{Integer.TYPE});
    }

    // only the vertical gravity bits are bound
    @Override
    public void applyGravity(TextView view, Integer gravity) {
        // The Integer is unboxed, so a null gravity throws NullPointerException.
        setGravityBits(view, gravity.intValue(), Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer readGravity(TextView view) {
        // Masking drops the horizontal bits: a gravity of Gravity.CENTER, 0x11, reads back as
        // 0x10, the CENTER_VERTICAL value.
        return Integer.valueOf(view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

     TextGravityProperty(EmptyMarker marker) {
        this();
    }
}
