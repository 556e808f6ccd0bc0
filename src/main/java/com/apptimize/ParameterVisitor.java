package com.apptimize;

// Visits the parameter holders of a traversal; returns whether to go on.
public abstract class ParameterVisitor {
    public abstract boolean accept(ParameterHolder holder);
}
