package com.apptimize;

// A code-block test: the app subclasses it with one public no-arg method per variant.
public abstract class ApptimizeTest {
    public abstract void baseline();
}
