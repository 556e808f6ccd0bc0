/*
 * An event that carries one int, taken from the builder at construction and written into the JSON
 * data under "value".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntEventSpec extends Event
{
    private final int value;

    public static IntValueBuilder<?> create()
    {
        return new SimpleBuilderImpl(EventContext.INT);
    }

    protected IntEventSpec(IntValueBuilder<?> ivb)
    {
        super(ivb);
        value = ivb.getValue();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("value", value);
    }
}
