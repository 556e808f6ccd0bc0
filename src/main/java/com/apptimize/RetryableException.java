package com.apptimize;

/** A screenshot could not be sent now but may be sent on a later attempt. */
public class RetryableException extends Exception {
    public RetryableException(String message) {
        super(message);
    }
}
