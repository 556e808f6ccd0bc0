/*
 * Plain holder pairing a name and a value string, each with a length. The constructor stores all
 * four public, mutable fields as given.
 */
package com.apptimize;

class KeyRange {
    public KeyRange(String name, int nameLength, String value, int valueLength) {
        this.name = name;
        this.nameLength = nameLength;
        this.value = value;
        this.valueLength = valueLength;
    }

    public String name;
    public int nameLength;
    public String value;
    public int valueLength;

}
