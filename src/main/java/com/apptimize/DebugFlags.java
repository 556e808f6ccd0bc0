package com.apptimize;

import android.app.Activity;
import android.view.View;

class DebugFlags {
    static int mode;

    /** @return the view holding the activity's content, or its window's decor view */
    static View getContentView(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content != null ? content : activity.getWindow().getDecorView();
    }
}
