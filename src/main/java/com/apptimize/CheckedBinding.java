/*
 * Registers one bindable Boolean property for CompoundButton with the given registry. The property
 * name and the looked-up member name are both entries in a static table of encoded strings, which
 * decode() turns back into text when the class loads.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CheckedBinding {
    private static final String[] strings = {
            decode(""), decode("")
    };

    public static void registerBindings(BindingRegistry bindingRegistry) {
        // strings[0] names the property and strings[1] names the boolean member found on
        // CompoundButton. The property uses the default binding mode and a Boolean type adapter.
        bindingRegistry.register(BindableProperty.create(strings[0], BindingMode.DEFAULT, TypeAdapter.forType(Boolean.class), MemberLookup.find(CompoundButton.class, boolean.class, strings[1])));
    }

    // XOR decoding of the class's string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five characters, so index 7 uses the key for 7 % 5 = 2. Since XOR
            // undoes itself, encoding and decoding are the same operation.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
