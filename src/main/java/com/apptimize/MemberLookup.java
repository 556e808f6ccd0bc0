/*
 * Accessors are found on every call, never cached: the property name gets an upper-case first
 * letter and a set, get or is prefix, and the method is invoked reflectively. Lookup failures,
 * access errors and exceptions thrown by the accessor all come back as SdkException carrying the
 * property name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective accessor of the property {@code name} of an owner class:
 * read through get/is + Name, written through set + Name.
 *
 * @param <V> value type
 * @param <O> owner type
 */
public class MemberLookup<V, O> {
    private final Class ownerType;
    private final Class valueType;
    private final String name;

    public MemberLookup(Class ownerType, Class valueType, String name) {
        this.ownerType = ownerType;
        this.valueType = valueType;
        this.name = name;
    }

    public static <V, O> MemberLookup<V, O> find(Class ownerType, Class valueType, String name) {
        return new MemberLookup<V, O>(ownerType, valueType, name);
    }

    public Class getOwnerType() {
        return ownerType;
    }

    private String capitalized() {
        // "imageAlpha" becomes "ImageAlpha"; an empty name stays empty, giving bare "set", "get"
        // and "is".
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** @return the setter whose calls change this property */
    public Method resolveMethod() throws NoSuchMethodException {
        // getMethod finds only public methods and matches the parameter class exactly, so a
        // primitive property needs e.g. int.class, not Integer.class.
        return ownerType.getMethod("set" + capitalized(), valueType);
    }

    public void applyValue(O owner, V value) throws SdkException {
        try {
            resolveMethod().invoke(owner, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new SdkException(name, e);
        }
    }

    public V readValue(O owner) throws SdkException {
        try {
            Method getter;
            try {
                getter = ownerType.getMethod("get" + capitalized());
            } catch (NoSuchMethodException e) {
                // The is prefix is tried only when no public no-argument get method exists; if
                // both fail, the second exception is wrapped.
                getter = ownerType.getMethod("is" + capitalized());
            }
            // Unchecked cast: a wrong V shows up later as ClassCastException where the caller uses
            // the value, not as SdkException.
            return (V) getter.invoke(owner);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new SdkException(name, e);
        }
    }
}
