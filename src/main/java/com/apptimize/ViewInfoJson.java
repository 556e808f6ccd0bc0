package com.apptimize;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What identifies a view to the dashboard besides its selector: content description, text and element kind.
 */
class ViewInfoJson extends JSONObject {

    ViewInfoJson(ViewElement element, View view) {
        try {
            put("element", element.getClass().getSimpleName());
            if (view.getContentDescription() != null) {
                put("description", view.getContentDescription().toString());
            }
            if (view instanceof TextView) {
                put("text", String.valueOf(((TextView) view).getText()));
            }
        } catch (JSONException e) {
            Log2.logWarningGatedThrowable(ViewElement.logTag, view.getClass().getName(), e);
        }
    }
}
