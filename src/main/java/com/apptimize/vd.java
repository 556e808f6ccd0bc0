package com.apptimize;

// Depth of hook dispatch on the current thread.
class vd {
    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    void a() {
        depth.get()[0]++;
    }

    void b() {
        depth.get()[0]--;
    }

    int c() {
        return depth.get()[0];
    }
}
