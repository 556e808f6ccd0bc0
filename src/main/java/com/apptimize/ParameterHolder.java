package com.apptimize;

// A node carrying SDK parameters.
public interface ParameterHolder {
    RemoteSettings getParameters();
}
