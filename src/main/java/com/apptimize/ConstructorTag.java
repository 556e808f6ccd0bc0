package com.apptimize;

// Tag parameter of the package constructors (only null is passed).
final class ConstructorTag {
    private ConstructorTag() {
    }
}
