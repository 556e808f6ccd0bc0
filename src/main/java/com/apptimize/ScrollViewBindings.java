/*
 * Registers a Boolean bindable property on ScrollView, found by boolean type and a name from a
 * table that is unmasked once at class load.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewBindings {

  public static void register(BindingRegistry registry) {
    registry.register(BindableProperty.create(bindings[1],
                    BindingMode.DEFAULT,
                    TypeAdapter.forType(Boolean.class),
                    MemberLookup.find( ScrollView.class,
                          boolean.class,
                          bindings[0])));
  }

  // Binding names, stored XOR-masked
  private static final String[] bindings;

  static {
    final String[] masked = { "", "" };
    final int[] key = { 67, 35, 104, 14, 79 };
    for (int n = 0; n < masked.length; n++) {
      final char[] chars = masked[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        // Character index 7 uses key[7 % 5] = key[2], so the five-value key repeats along the
        // string.
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      masked[n] = new String(chars).intern();
    }
    bindings = masked;
  }
}
