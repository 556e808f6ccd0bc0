/*
 * String-keyed map that records one provider action call. The constructor stores the provider
 * name, action name, arguments and two checksums in fields and also copies them into the map under
 * masked key names. The key names are decoded once, at class load.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class ProviderActionMap extends HashMap<String, Object> {
    /**
     * Seven names, decoded during class initialisation; the entry at index 0 is stored as a value,
     * not used as a key.
     */
    private static final String[] keyNames = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    final MessengerServiceClient host;
    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ maskAt(i));
        }
        return new String(chars).intern();
    }

    private static int maskAt(int index) {
        switch (index % 5) {
            case 0:
                return 32;
            case 1:
                return 5;
            case 2:
                return 91;
            case 3:
                return 66;
            default:
                return 1;
        }
    }

    ProviderActionMap(MessengerServiceClient host, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        boolean toggled = FlowFlags.toggled;
        this.host = host;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
        put(keyNames[2], keyNames[0]);
        put(keyNames[1], providerName);
        put(keyNames[3], actionName);
        // Arguments are flattened to text; for example, an array holding 1 and "a" becomes "[1,
        // a]", and a null array becomes "null".
        put(keyNames[6], Arrays.toString(args));
        // Both checksums are autoboxed to Long before they are stored.
        put(keyNames[4], msgChecksum);
        put(keyNames[5], myChecksum);
        if (FlagHolder.enabled) {
            FlowFlags.toggled = !toggled;
        }
    }
}
