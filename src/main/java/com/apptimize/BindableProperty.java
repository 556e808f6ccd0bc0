package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * One bindable property of a view class: its name, its accessor and the conversion of its value to JSON.
 *
 * @param <S> owner (view) type
 * @param <T> JSON type
 * @param <V> value type
 */
public class BindableProperty<S, T, V> {
    private final String name;
    private final BindingMode mode;
    private final TypeAdapter<V> adapter;
    private final MemberLookup<V, S> member;

    private BindableProperty(String name, BindingMode mode, TypeAdapter<V> adapter, MemberLookup<V, S> member) {
        this.name = name;
        this.mode = mode;
        this.adapter = adapter;
        this.member = member;
    }

    public static <S, T, V> BindableProperty<S, T, V> create(String name, BindingMode mode, TypeAdapter<V> adapter, MemberLookup<V, S> member) {
        return new BindableProperty<S, T, V>(name, mode, adapter, member);
    }

    public String getName() {
        return name;
    }


    public boolean appliesTo(View view) {
        return member.getOwnerType().isInstance(view);
    }

    /** @return the setter whose calls change this property */
    public Method getMethod() throws NoSuchMethodException {
        return member.resolveMethod();
    }

    /** @return the JSON form of the view's current value */
    public Object read(View view) throws SdkException, JSONException {
        return adapter.toJson(member.readValue((S) view));
    }

    /** Writes a JSON value to the view. */
    public void write(View view, Object json) throws SdkException, JSONException {
        member.applyValue((S) view, adapter.fromJson(json));
    }
}
