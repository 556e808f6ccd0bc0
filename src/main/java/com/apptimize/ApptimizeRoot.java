package com.apptimize;

/** Owner of a ScreenSnapshot. */
public class ApptimizeRoot {
}
