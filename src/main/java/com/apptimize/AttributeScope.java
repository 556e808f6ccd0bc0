package com.apptimize;

// Namespaces of the targeting attributes; ScopedAttributes prefixes each key with its scope.
public enum AttributeScope {
    DEFAULT, SYSTEM;

    public String getPrefix() {
        return name() + '.';
    }

    // The key without this scope's prefix, or null when the key is not in this scope.
    public String getUnqualifiedKey(String key) {
        String prefix = getPrefix();
        return key != null && key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
