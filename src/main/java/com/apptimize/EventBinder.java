package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Binds named methods of a target so calls made in one process can be replayed on the target elsewhere.
public class EventBinder implements Invoker {
    private static final String TAG = EventBinder.class.getSimpleName();

    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private StateStore store;

    public EventBinder(Object target) {
        this.target = target;
    }

    public EventBinder bind(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    // registers the bindings with the store; the returned Invoker broadcasts calls through it
    public Invoker bind(StateStore store) {
        this.store = store;
        store.register(this);
        return this;
    }

    @Override
    public void invoke(String name, long timestamp, Object... args) {
        store.broadcast(name, timestamp, args);
    }

    // a name it binds: the other processes find it by that name
    public String getName() {
        return methods.keySet().iterator().next();
    }

    public boolean binds(String name) {
        return methods.containsKey(name);
    }

    public Object getTarget() {
        return target;
    }

    // replays a received call on the target; false when the name is not bound here
    public boolean dispatch(String name, Object[] args) {
        Method method = methods.get(name);
        if (method == null) {
            return false;
        }
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Log2.logErrorThrowable(TAG, name, e);
        } catch (InvocationTargetException e) {
            Log2.logErrorThrowable(TAG, name, e.getCause());
        }
        return true;
    }
}
