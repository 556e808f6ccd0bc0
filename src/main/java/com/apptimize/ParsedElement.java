/*
 * Abstract parsed configuration element with a version, path updates, keys and a JSON form.
 * fromJson picks the concrete parser from an integer type field: type 4 goes to
 * ExperimentConfig.parse, type 3 goes to ContainerElement.parse, and any other value raises
 * ConfigException.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class ParsedElement {
    public abstract int getVersion();

    public abstract List<PathUpdate> getEntries();

    public abstract List<String> getKeys();

    /**
     * Any Throwable leaves unwrapped through rethrowUnchecked. This includes the ConfigException
     * thrown here and checked exceptions from getInt or the parsers.
     */
    public static ParsedElement fromJson(JSONObject json, SessionManager session) {
        try {
            int type = json.getInt(STRINGS[1]);
            if(type == 4) {
                return ExperimentConfig.parse(json, session);
            } else if(type == 3) {
                return ContainerElement.parse(json, session);
            } else {
                throw new ConfigException(STRINGS[0]);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    protected abstract JSONObject toJson();

    // the key fromJson reads the element type from
    static String typeKey() {
        return STRINGS[1];
    }

    /**
     * Throws thrown as it is. The cast to the type variable is unchecked, so checked exceptions
     * pass without a throws clause. It never returns; the RuntimeException return type only lets
     * callers write throw in front of the call.
     */
    private static  <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T)thrown;
    }

    private static final String[] STRINGS;
    // XOR-decodes the obfuscated literals in order, always touching each first character
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key cycles through five values by position, and the interned result is
                // stored at the same index.
                switch (position % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = (new String(chars)).intern();
        }
        STRINGS = decoded;
    }
}
