package com.apptimize;

// A setup property that is not allowed or not valid.
public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
