package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

class ChildLayout {

    /** @return the frame [left, top, width, height] of each child of the group, in child order */
    static JSONArray describe(ViewGroup group) {
        JSONArray frames = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            JSONArray frame = new JSONArray();
            frame.put(child.getLeft());
            frame.put(child.getTop());
            frame.put(child.getWidth());
            frame.put(child.getHeight());
            frames.put(frame);
        }
        return frames;
    }
}
