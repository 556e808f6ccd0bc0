/*
 * Holds capture state for an ApptimizeRoot: scale starts at 1.0, active starts false, and the
 * buffer and bounds are left null; the counter is shared by all instances.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ScreenSnapshot
{
    public ScreenSnapshot(ApptimizeRoot root)
    {
        this.root = root;
        active = false;
        scale = 1.0;
    }

    final ApptimizeRoot root;

    public double scale;
    public boolean active;
    public ByteArrayOutputStream buffer;
    public Rect bounds;

    public static int counter = 0;

}
