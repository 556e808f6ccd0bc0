/*
 * Event carrying a name and an extras map taken from a ParamsBuilder, written under "name" and
 * "extras" into the JSON data.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ParamsEventSpec extends Event
{
    private final String name;
    private final Map<String, Object> extras;

    public static ParamsBuilder<?> create()
    {
        return new DefaultParamsBuilder(EventContext.PARAMS);
    }

    protected ParamsEventSpec(ParamsBuilder<?> pb)
    {
        super(pb);
        name = pb.getName();
        // A read-only copy, so later changes to the builder's map do not alter the event; a null
        // getExtras throws here.
        extras = Collections.unmodifiableMap(new HashMap<String, Object>(pb.getExtras()));
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("name", name);
        data.put("extras", new JSONObject(extras));
    }
}
