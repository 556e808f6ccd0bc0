/*
 * Keeps a session and tests by reflection whether a view is a recycling group.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

// Recycling groups (RecyclerView-like) that report a child's adapter position
class GroupHelper {
    final SessionManager session;

    GroupHelper(SessionManager session) {
        this.session = session;
    }

    /**
     * A view counts only if it is a ViewGroup whose class has a public
     * getChildAdapterPosition(View) or getChildPosition(View) returning int. getMethod also finds
     * inherited public methods, and a missing name just moves the loop on to the next name.
     */
    static boolean isGroup(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        for (String name : new String[] {"getChildAdapterPosition", "getChildPosition"}) {
            try {
                if (view.getClass().getMethod(name, View.class).getReturnType() == int.class) {
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        return false;
    }
}
