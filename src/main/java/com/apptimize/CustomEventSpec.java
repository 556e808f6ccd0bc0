/*
 * Event that carries a key name and a map of extra properties, both taken from a keyed builder,
 * and writes them into the event's JSON data.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CustomEventSpec extends Event
{
    private final String name;
    private final Map<String, Object> properties;

    public static KeyedMapBuilder<?> create()
    {
        return new KeyedMapBuilderImpl(EventContext.CUSTOM);
    }

    protected CustomEventSpec(KeyedMapBuilder<?> kmb)
    {
        super(kmb);
        name = kmb.getKey();
        // The extras are copied before wrapping, so later changes to the builder's map never reach
        // this event, and the stored view rejects modification.
        properties = Collections.unmodifiableMap(new HashMap<String, Object>(kmb.getExtras()));
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("", name);
        // Properties are written as one nested JSON object rather than as top-level fields.
        data.put("", new JSONObject(properties));
    }
}
