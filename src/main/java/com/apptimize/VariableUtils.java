/*
 * Static accessors that read the fields of an ApptimizeVar and build its lookup key from type,
 * nested type and name.
 */
package com.apptimize;

public class VariableUtils {
    public static <T> T getDefaultValue(ApptimizeVar<T> apptimizeVar) {
        return apptimizeVar.defaultValue;
    }

    public static String getName(ApptimizeVar<?> apptimizeVar) {
        return apptimizeVar.name;
    }

    public static String getType(ApptimizeVar<?> apptimizeVar) {
        return apptimizeVar.type;
    }

    public static String getNestedType(ApptimizeVar<?> apptimizeVar) {
        return apptimizeVar.nestedType;
    }

    public static String buildKey(ApptimizeVar<?> apptimizeVar) {
        // The parts are passed in the order type, nested type, name; changing that order would
        // produce different keys for the same variable.
        return StoreEntry.combine(apptimizeVar.type, apptimizeVar.nestedType, apptimizeVar.name);
    }
}
