package com.apptimize;

// Owner of the SDK parameter traversal.
class ParametersManager {
    static int state;
}
