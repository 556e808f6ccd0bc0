/*
 * Gives callers a public static entry point that hands straight to Apptimize.startInternal.
 */
package com.apptimize;

public class ApptimizeStarter {

    public static void start() {
        Apptimize.startInternal();
    }

}
