/*
 * Supplies a FilterState on request through a single method.
 */
package com.apptimize;

public interface StateProvider {
    public FilterState getState();
}
