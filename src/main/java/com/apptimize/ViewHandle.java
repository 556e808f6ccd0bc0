package com.apptimize;

/**
 * Handle of a popup (dialog, popup window); handles of the same popup are equal.
 */
public class ViewHandle {
    private final Object target;

    public ViewHandle(Object target) {
        this.target = target;
    }

    public Object get() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewHandle && ((ViewHandle) o).target == target;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(target);
    }
}
