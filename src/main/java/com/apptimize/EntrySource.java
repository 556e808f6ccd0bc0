package com.apptimize;

// Where an entry's value comes from: the caller's default, or the variant of the config.
public enum EntrySource {
    DEFAULT, VARIANT
}
