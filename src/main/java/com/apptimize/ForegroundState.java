/*
 * Four states of the app's foreground status, from not started to background.
 */
package com.apptimize;

enum ForegroundState {
    NOT_STARTED, FOREGROUND, BACKGROUND_PENDING, BACKGROUND
}
