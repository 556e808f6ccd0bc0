/*
 * Declares a class with no members, state or behaviour.
 */
package com.apptimize;

class EmptyMarker {
}
