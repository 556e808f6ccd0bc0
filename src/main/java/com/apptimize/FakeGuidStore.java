/*
 * Preferences writer that loads a generated identifier from shared preferences into a shared
 * atomic reference. When no identifier is found, it creates a random UUID and stages it in the
 * editor. Its key names are kept masked and are decoded once, at class load.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class FakeGuidStore implements PreferencesWriter {
    /**
     * Decoded once during class initialisation; index 0 is the key that is read and index 1 the
     * key that is written.
     */
    private static final String[] prefKeys = {decode(""), decode("")};
    final AtomicReference fakeGuid;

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
                return 49;
            case 1:
                return 106;
            case 2:
                return 81;
            case 3:
                return 12;
            default:
                return 40;
        }
    }

    FakeGuidStore(AtomicReference fakeGuid) {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void writePreferences(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // A missing key yields null, which selects the generation branch; the reference is
        // overwritten on every call, so any earlier value in it is lost.
        fakeGuid.set(prefs.getString(prefKeys[0], null));
        if (fakeGuid.get() == null) {
            fakeGuid.set(UUID.randomUUID().toString());
            // Only stages the value in the editor; this method neither commits nor applies the
            // editor.
            editor.putString(prefKeys[1], (String)fakeGuid.get());
        }
    }

}
