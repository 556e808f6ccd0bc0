/*
 * Declares lifecycle callbacks for a StateNode, plus hooks for child changes and reflected method
 * invocations.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ScopedLifecycle extends StateNode {
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    void onStart();

    void onStop();

    void onChildChanged(StateNode region, Integer position);

    <S, T, V> void onInvoke(BindableProperty<S, T, V> factory, Method code);
}
