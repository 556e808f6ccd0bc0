/*
 * Event holding start, end and step longs read from a LongRangeBuilder when constructed, and
 * written unchanged into the JSON data under the same three names.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LongRangeEventSpec extends Event
{
    private final long start;
    private final long end;
    private final long step;

    protected LongRangeEventSpec(LongRangeBuilder<?> lrb)
    {
        super(lrb);
        start = lrb.getStart();
        end = lrb.getEnd();
        step = lrb.getStep();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("start", start);
        data.put("end", end);
        data.put("step", step);
    }
}
