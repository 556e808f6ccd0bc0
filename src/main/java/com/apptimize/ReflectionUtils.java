package com.apptimize;

import java.lang.reflect.Method;

class ReflectionUtils {
    /** @return the public method, or null if the class has none of that signature */
    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log2.logWarningGatedThrowable(ReflectionUtils.class.getSimpleName(), name, e);
            return null;
        }
    }
}
