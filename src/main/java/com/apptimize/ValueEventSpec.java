/*
 * An Event whose data holds the builder's time and, when present, the JSON form of its timed
 * value. create starts a builder for the VALUE context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ValueEventSpec extends Event
{
    private final long time;
    private final TimedItem value;

    public static ValueBuilder<?> create()
    {
        return new ValueRecordBuilderImpl(EventContext.VALUE);
    }

    protected ValueEventSpec(ValueBuilder<?> vb)
    {
        super(vb);
        time = vb.getTime();
        value = vb.getValue();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("time", time);
        // A null value leaves the "value" key out entirely.
        if (value != null)
        {
            data.put("value", value.toJson());
        }
    }
}
