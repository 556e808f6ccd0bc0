package com.apptimize;

// Prepares what a config element needs before it is applied, then runs the callback
public interface ElementLoader {
    void loadAsync(ParsedElement element, FlagHolder callback);

    void loadSync(ParsedElement element, FlagHolder callback);
}
