/*
 * Converts values from S to T and back, and reports both types.
 */
package com.apptimize;

public interface BidirectionalConverter<S, T> {
    T convert(S s);

    Class<S> getSourceType();

    Class<? extends T> getTargetType();

    S reverse(T t);
}
