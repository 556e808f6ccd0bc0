/*
 * A callback that takes no arguments, returns nothing and has a single method, call.
 */
package com.apptimize;

public interface Callback {
    void call();
}
