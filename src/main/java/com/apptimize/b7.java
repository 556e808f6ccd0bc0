package com.apptimize;

// Switches flipped by the obfuscated control flow; nothing depends on their values.
class b7 {
    static boolean a;
    static boolean b;
}
