/*
 * An event built from a StringValueBuilder. It copies the builder's single value at construction
 * and writes it under "value" in the event's data object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringValueEventSpec extends Event
{
    private final String value;

    public static StringValueBuilder<?> create()
    {
        // Each call starts a new builder tied to the STRING_VALUE event context.
        return new StringValueBuilderImpl(EventContext.STRING_VALUE);
    }

    protected StringValueEventSpec(StringValueBuilder<?> svb)
    {
        super(svb);
        value = svb.getValue();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("value", value);
    }
}
