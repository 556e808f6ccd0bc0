package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CustomEventSpec extends Event
{
    private final String name;
    private final Map<String, Object> properties;

    public static KeyedMapBuilder<?> create()
    {
        return new KeyedMapBuilderImpl(EventKinds.CUSTOM);
    }

    protected CustomEventSpec(KeyedMapBuilder<?> kmb)
    {
        super(kmb);
        name = KeyedMapBuilder._access$1100(kmb);
        properties = Collections.unmodifiableMap(new HashMap<String, Object>(KeyedMapBuilder._access$1200(kmb)));
    }

    @Override
    protected void writeData(JSONObject data)
    {
        data.put("", name);
        data.put("", new JSONObject(properties));
    }
}
