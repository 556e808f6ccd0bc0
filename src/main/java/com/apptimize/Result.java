package com.apptimize;

// A listener registered with a ResultListener (activity lifecycle callbacks, screen listeners).
public interface Result {
}
