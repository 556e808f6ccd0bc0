package com.apptimize;

/** How a binding is applied. */
public enum BindingMode {
    DEFAULT
}
