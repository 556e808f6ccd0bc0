/*
 * Four kinds of rendered element; these constants carry no data.
 */
package com.apptimize;

enum RenderKind {
    GROUP, TEXT, IMAGE, VIEW
}
