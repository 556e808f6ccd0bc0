/*
 * Event holding two long values read once from a LongPairBuilder at construction; writeData puts
 * them into the JSON data object under "first" and "second".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LongPairEventSpec extends Event
{
    private final long first;
    private final long second;

    /**
     * The returned builder is started with EventContext.LONG_PAIR.
     */
    public static LongPairBuilder<?> create()
    {
        return new LongPairBuilderImpl(EventContext.LONG_PAIR);
    }

    protected LongPairEventSpec(LongPairBuilder<?> lpb)
    {
        super(lpb);
        first = lpb.getFirst();
        second = lpb.getSecond();
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("first", first);
        data.put("second", second);
    }
}
