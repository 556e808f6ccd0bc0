package com.apptimize;

// Named values that IS_NULL / EXISTS criteria look up
public interface Lookup {
    Object get(String name);

    boolean contains(String name);
}
