package com.apptimize;

// A response body that is not the expected JSON.
class JsonParseException extends Exception {
    JsonParseException(Throwable cause) {
        super(cause);
    }
}
