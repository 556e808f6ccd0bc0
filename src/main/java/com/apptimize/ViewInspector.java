package com.apptimize;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

import org.json.JSONException;
import org.json.JSONObject;

class ViewInspector {

    /** @return where the view's parent puts its children, in the coordinates of the root view */
    static Point getOffset(View view) {
        Point offset = new Point();
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View ancestor = (View) parent;
            offset.x += ancestor.getLeft() - ancestor.getScrollX();
            offset.y += ancestor.getTop() - ancestor.getScrollY();
        }
        return offset;
    }

    /** @return the id, visibility and alpha of the view */
    static JSONObject inspect(View view) throws JSONException {
        JSONObject json = new JSONObject();
        if (view.getId() != View.NO_ID) {
            try {
                json.put("id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                json.put("id", view.getId());
            }
        }
        json.put("visibility", view.getVisibility());
        json.put("alpha", (double) view.getAlpha());
        return json;
    }
}
