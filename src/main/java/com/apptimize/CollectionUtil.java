/*
 * Equality helpers that compare boxed numbers by value and maps by their keys and loosely compared
 * values.
 */
package com.apptimize;

import java.util.Map;

public class CollectionUtil {
    // numeric equality across boxed types (1 == 1L == 1.0)
    public static boolean numbersEqual(Number a, Number b) {
        // Two integral boxes compare as longs, so Integer 1 equals Long 1; any other pair compares
        // as doubles, so 1 equals 1.0, NaN equals NaN under Double.compare, and 0.0 differs from
        // -0.0.
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() == b.longValue();
        }
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    // maps with the same keys whose values are loosely equal (see Utils.looseEquals)
    public static boolean mapsEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a == b) {
            return true;
        }
        // Equal sizes, together with every key of a being found in b, prove the key sets match;
        // containsKey is needed because a stored value may itself be null.
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : a.entrySet()) {
            if (!b.containsKey(entry.getKey()) || !Utils.looseEquals(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
