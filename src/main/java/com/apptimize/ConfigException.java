package com.apptimize;

// A config element or criterion that cannot be used
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}
