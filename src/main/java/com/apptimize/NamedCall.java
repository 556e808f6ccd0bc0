/*
 * Pairs a name with an argument array, and neither field is exposed or changed after construction.
 */
package com.apptimize;

class NamedCall {
    private String name;
    private Object[] args;

    public NamedCall(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }
}
