/*
 * Event built from a PlainBuilder that carries no data of its own; writeData leaves the JSON
 * object unchanged.
 */
package com.apptimize;

import org.json.JSONObject;

class PlainEventSpec extends Event
{
    public static PlainBuilder<?> create()
    {
        return new PlainActionBuilder(EventContext.PLAIN);
    }

    protected PlainEventSpec(PlainBuilder<?> pb)
    {
        super(pb);
    }

    @Override
    protected void writeData(JSONObject data)
    {

    }
}
