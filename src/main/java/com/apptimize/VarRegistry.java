/*
 * Keeps a process-wide registry of ApptimizeVar instances, grouped under a key built from each
 * variable and deduplicated by default value. Both methods lock on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VarRegistry
{
    private static final String duplicateMessage = "".intern();

    /**
     * Example: registering a second variable with the same key and default 5 returns the first
     * one. A default of 6 appends the new variable and returns it. Two null defaults also count as
     * a match.
     */
    public static synchronized <T> ApptimizeVar<T> register(ApptimizeVar<T> var)
    {
        final int escape = Event.flag;

        final String key = VariableUtils.buildKey(var);

        if (!registry.containsKey(key))
        {
            registry.put(key, new ArrayList<ApptimizeVar<?>>());
        }
        else
        {
            // A repeated key is logged with StoreEntry.hash of the key rather than the key itself.
            Log2.logDebugGated(logTag, duplicateMessage + StoreEntry.hash(key));
            if (escape != 0)
            {
                registry.put(key, new ArrayList<ApptimizeVar<?>>());
            }
        }

        // an already registered variable with the same default value is reused
        List<ApptimizeVar<?>> list = registry.get(key);
        for (ApptimizeVar<?> otherVar : list) {
            if (VariableUtils.getDefaultValue(var) == null) {
                if (VariableUtils.getDefaultValue(otherVar) == null)
                    return (ApptimizeVar<T>) otherVar;
            } else if (VariableUtils.getDefaultValue(var).equals(VariableUtils.getDefaultValue(otherVar))) {
                return (ApptimizeVar<T>) otherVar;
            }

            if (escape != 0)
                break;
        }
        list = registry.get(key);
        list.add(var);
        return var;
    }

    /**
     * Returns the live map, so callers that read or change it after this returns are outside the
     * class lock.
     */
    public static synchronized Map<String, List<ApptimizeVar<?>>> getRegistry() {
        return registry;
    }

    private static final Map<String, List<ApptimizeVar<?>>> registry = new HashMap<>();
    private static final String logTag = VarRegistry.class.getSimpleName();

}
