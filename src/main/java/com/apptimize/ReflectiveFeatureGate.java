/*
 * Looks up a class by name at run time and calls a static no-argument method on it that returns
 * Boolean. When that result is true, it dispatches FEATURE_ENABLED through the session's events.
 * isFeatureEnabled lets any failure escape unwrapped. reportFeature catches the four reflection
 * exceptions and logs each at debug level under the class's simple name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFeatureGate {
    public static Class<?> loadFeatureClass() throws ClassNotFoundException {
        // Uses the calling class's loader and initializes the class. ClassNotFoundException is
        // thrown when the class is absent.
        return Class.forName(STRINGS[0]);
    }

    public static boolean isFeatureEnabled() {
        try {
            // Passes a null receiver and an empty argument array, as for a static method with no
            // parameters. The result is cast to Boolean and unboxed.
            return ((Boolean) loadFeatureClass().getMethod(STRINGS[5], new Class[0]).invoke(
                    (Object) null, new Object[0])).booleanValue();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static void reportFeature(SessionManager session) {
        try {
            // never taken; they let the checked reflection exceptions be caught below
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            if (false) {
                throw (IllegalAccessException) null;
            }
            if (false) {
                throw (InvocationTargetException) null;
            }
            // Throwables other than the four caught below propagate to the caller, for example a
            // ClassCastException from the cast.
            if (isFeatureEnabled()) {
                session.getEvents().dispatch(EventKeys.FEATURE_ENABLED, null);
            }
        } catch (ClassNotFoundException e) {
            Log2.logDebugLocalThrowable(TAG, STRINGS[3], e);
        } catch (NoSuchMethodException e) {
            Log2.logDebugLocalThrowable(TAG, STRINGS[1], e);
        } catch (IllegalAccessException e) {
            Log2.logDebugLocalThrowable(TAG, STRINGS[4], e);
        } catch (InvocationTargetException e) {
            Log2.logDebugLocalThrowable(TAG, STRINGS[2], e);
        }

    }

    /**
     * The same unchecked rethrow: the exception leaves as it is and the method never returns.
     */
    private static  <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] STRINGS;
    private static final String TAG;
    // XOR-decodes the obfuscated literals in order
    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // Each character is combined with a key picked by its position modulo five.
                switch (position % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = (new String(chars)).intern();
        }
        STRINGS = decoded;
        // The simple class name, used as the log tag in all four catch branches.
        TAG = ReflectiveFeatureGate.class.getSimpleName();
    }
}
