/*
 * Writes one user id string into SharedPreferences under a fixed key. writePreferences only puts
 * the value into the editor it is given, so saving depends on the caller committing or applying
 * that editor. The key is built once at class load by decode.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Writes the user ID to SharedPreferences.
 */
final class UserIdPreferenceWriter implements PreferencesWriter {

    /**
     * Set once in the constructor; a null id is passed straight to putString.
     */
    final String userId;

    UserIdPreferenceWriter(String userId) {
        this.userId = userId;
    }

    /**
     * Built once at class load; every instance writes under this same key.
     */
    private static final String userIdKey = decode("");

    @Override
    public void writePreferences(SharedPreferences originalPreferences, SharedPreferences.Editor preferencesEditor) {
        // Only stages the value in the editor; the caller owns the commit or apply, and the
        // original preferences argument is not read.
        preferencesEditor.putString(userIdKey, userId);

    }

    // Reverses the XOR obfuscation of the string constant
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5 (27, 39, 10, 106, 17), so
        // index 3 uses 106, and applying the same keys again restores the input. intern returns
        // the shared pooled instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
