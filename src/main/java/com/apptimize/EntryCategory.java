/*
 * Category of a store entry; CONFIG is its only constant.
 */
package com.apptimize;

public enum EntryCategory {
    CONFIG
}
