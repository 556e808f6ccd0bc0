/*
 * Two load modes: asynchronous or synchronous.
 */
package com.apptimize;

public enum LoadMode {
    ASYNC, SYNC
}
