package com.apptimize;

/** A bound property could not be read or written. */
public class SdkException extends Exception {
    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
