/*
 * Event with no payload of its own: it is built from a bare builder, and its writeData adds no
 * fields to the JSON data.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyEventSpec extends Event
{
    public static BareBuilder<?> create()
    {
        return new BasicBuilderImpl(EventContext.EMPTY);
    }

    protected EmptyEventSpec(BareBuilder<?> bb)
    {
        super(bb);
    }

    @Override
    protected void writeData(JSONObject data)
    {

    }
}
