/*
 * Event that takes one string from a named builder's name and writes it as the only field of its
 * JSON data.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringEventSpec extends Event
{
    private final String key;

    public static NamedBuilder<?> create()
    {
        return new StringFieldBuilderImpl(EventContext.STRING);
    }

    protected StringEventSpec(NamedBuilder<?> sfb)
    {
        super(sfb);
        key = sfb.getName();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("", key);
    }
}
