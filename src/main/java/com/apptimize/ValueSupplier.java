/*
 * Supplies a value of type E each time it is asked.
 */
package com.apptimize;

public interface ValueSupplier<E> {
    E getValue();
}
