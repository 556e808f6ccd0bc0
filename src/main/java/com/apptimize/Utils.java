/*
 * Static helpers shared by the SDK: filtering a map by key type, counting non-null arguments,
 * turning an exception into text, deleting a directory tree, comparing values with null and number
 * handling, reading one token from a file, and loading a class by name. Messages and file-reading
 * parameters come from a static table of encoded strings decoded at class load.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Utils {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag = Utils.class.getSimpleName();
    private static Manager2 manager;

    // the SDK's cache manager, set at initialize
    public static synchronized void setManager(Manager2 aManager) {
        manager = aManager;
    }

    /**
     * Builds a new HashMap and leaves the input untouched. Keys that are not instances of keyType
     * are dropped, and null keys too, since isInstance(null) is false. For example, {1:"a",
     * "x":"b"} filtered by String.class gives {"x":"b"}.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> keyType) {
        Map<U, V> output = new HashMap<U, V>();

        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (keyType.isInstance(entry.getKey())) {
                output.put(keyType.cast(entry.getKey()), entry.getValue());
            }
        }

        return output;
    }

    public static String getName2() {
        return strings[1];
    }

    /**
     * Each argument is checked in order. countNonNull("a", null, 3) returns 2.
     */
    public static int countNonNull(Object... args) {
        int counter = 0;
        for (Object arg : args) {
            if (arg != null) {
                counter++;
            }
        }

        return counter;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter stackTraceOutputStream = new StringWriter();
        PrintWriter printer = new PrintWriter(stackTraceOutputStream);
        // The header line is the class name and message joined by strings[0]. printStackTrace then
        // adds the full trace, which begins with the exception's own toString line.
        printer.println(e.getClass().getName() + strings[0] + e.getMessage());
        e.printStackTrace(printer);

        return stackTraceOutputStream.toString();
    }

    /**
     * Recursively deletes the files in a directory, then deletes the container directory.
     */
    public static void deleteRecursively(File directory) {
        // Children are deleted before their parent because a directory can only be removed once
        // empty. listFiles returns null on an I/O error, which skips the children. Failed deletes
        // are not reported.
        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null) {
                        deleteRecursively(child);
                    }
                }
            }
        }
        directory.delete();
    }
    
    public static boolean equalsNullSafe(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static boolean looseEquals(Object a, Object b) {
        // Numbers go to CollectionUtil.numbersEqual because plain equals is false across boxed
        // types, for example Integer 1 versus Long 1L.
        if (a instanceof Number && b instanceof Number) {
            return CollectionUtil.numbersEqual((Number) a, (Number) b);
        }
        return equalsNullSafe(a, b);
    }

    /**
     * Reads a single token from a File and returns the token as a trimmed string,
     * or null if the file does not exist or cannot be read.
     */
    public static String readFileToken(final File tokenFile) {
        String tokenString = null;

        // permit disk reads on the calling thread
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            if (tokenFile.exists()) {
                Log2.logDebugLocal(logTag, strings[7] + tokenFile.getAbsolutePath());
                Scanner scanner = null;
                try {
                    // strings[4] is the charset name and strings[3] the delimiter. A file with no
                    // token returns "" rather than null, and a read error leaves null.
                    scanner = new Scanner(tokenFile, strings[4]).useDelimiter(strings[3]);
                    tokenString = scanner.hasNext() ? scanner.next().trim() : "";
                } catch (Exception e) {
                    Log2.logDebugLocalThrowable(logTag, strings[5] + tokenFile.getAbsolutePath(), e);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                Log2.logDebugLocal(logTag, strings[6] + tokenFile.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // Logged on every path, including when the result is null.
        Log2.logDebugLocal(logTag, strings[8] + tokenFile.getAbsolutePath() + strings[2] + tokenString + "");
        return tokenString;
    }

    /**
     * Static loading of a class from a class name. Returns null if the class cannot be found.
     */
    public static Class<?> loadClass(String className) {
        Class<?> klass = null;

        try {
            // Class.forName also initializes the class. Only ClassNotFoundException is caught, so
            // linkage or initializer errors still propagate.
            klass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Return null if we can't find the class.
        }

        return klass;
    }

    // XOR decoding of the class's string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Same five-position cycle as in the other classes, but with this class's own keys, so
            // constants do not decode across classes.
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
