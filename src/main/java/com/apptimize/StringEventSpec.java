package com.apptimize;

import org.json.JSONObject;

class StringEventSpec extends Event
{
    private final String key;

    public static NamedBuilder<?> create()
    {
        return new StringFieldBuilderImpl(EventKinds.STRING);
    }

    protected StringEventSpec(NamedBuilder<?> sfb)
    {
        super(sfb);
        key = NamedBuilder._access$3000(sfb);
    }

    @Override
    protected void writeData(JSONObject eventWrapper)
    {
        eventWrapper.put("", key);
    }
}
