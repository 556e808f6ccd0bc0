/*
 * Base for the value suppliers; each records a name from TraceLogger.resolveCaller when
 * constructed.
 */
package com.apptimize;

public abstract class ValueProvider<E> implements ValueSupplier<E> {
    private String name = TraceLogger.resolveCaller(this);
    public static boolean debug;

    public ValueProvider() {
    }

    public String getName() {
        return name;
    }
}
