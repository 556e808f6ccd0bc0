package com.apptimize;

// Control-flow flag read and flipped by ProviderActionMap.
class FlowFlags {
    static boolean toggled;
}
