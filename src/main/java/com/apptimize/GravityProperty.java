package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Binds some bits of a view's gravity; the rest of the gravity is kept.
 */
abstract class GravityProperty<V extends View> extends MemberLookup<Integer, V> {

    GravityProperty() {
        super(null, Integer.class, null);
    }

    public abstract Class<V> getViewClass();

    public abstract Method getGravitySetter() throws NoSuchMethodException;

    public abstract void applyGravity(V view, Integer gravity);

    public abstract Integer readGravity(V view);

    @Override
    public Class getOwnerType() {
        return getViewClass();
    }

    @Override
    public Method resolveMethod() throws NoSuchMethodException {
        return getGravitySetter();
    }

    @Override
    public void applyValue(V owner, Integer value) throws SdkException {
        try {
            applyGravity(owner, value);
        } catch (UndeclaredThrowableException e) {
            throw new SdkException(getViewClass().getName(), e.getCause());
        }
    }

    @Override
    public Integer readValue(V owner) {
        return readGravity(owner);
    }

    /**
     * Replaces the bits of {@code mask} in the view's gravity by those of {@code gravity}; a failed write is thrown
     * as an {@link UndeclaredThrowableException}, which {@link #applyValue} reports as an {@link SdkException}.
     */
    protected void setGravityBits(V view, int gravity, int mask) {
        try {
            Method setter = getGravitySetter();
            // the getter has the setter's name with "get" for "set"
            Method getter = setter.getDeclaringClass().getMethod('g' + setter.getName().substring(1));
            int current = (Integer) getter.invoke(view);
            setter.invoke(view, (current & ~mask) | (gravity & mask));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new UndeclaredThrowableException(e);
        }
    }
}
