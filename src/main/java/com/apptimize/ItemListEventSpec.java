/*
 * Event built from a collection builder that holds a count, a set of ids and a list of timed
 * items. When written as JSON, it emits the count, the ids as an array, and an array of only those
 * items whose start and end times are both set. The item array is added under a masked key, which
 * is decoded once at class load.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ItemListEventSpec extends Event
{
    private final int count;
    private final Set<Long> ids;
    private final List<TimedItem> items;

    public static CollectionBuilder<?> create()
    {
        return new CollectionBuilderImpl(EventContext.ITEM_LIST);
    }

    protected ItemListEventSpec(CollectionBuilder<?> cb)
    {
        super(cb);
        count = cb.getCount();
        // The ids are copied into a new set, so duplicate ids from the builder collapse into one,
        // and later builder changes are not seen.
        ids = Collections.unmodifiableSet(new HashSet<>(cb.getIds()));
        // The items are copied into a fresh list for the same reason, but this list stays mutable.
        items = new ArrayList<>(cb.getTargets());
    }

    private static final String arrayKey = decode("");

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ maskAt(i));
        }
        return new String(chars).intern();
    }

    private static int maskAt(int index)
    {
        switch (index % 5)
        {
            case 0:
                return 11;
            case 1:
                return 46;
            case 2:
                return 30;
            case 3:
                return 5;
            default:
                return 41;
        }
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        int guard = Event.guard;
        data.put("", count);
        data.put("", new JSONArray(ids));
        JSONArray arr = new JSONArray();
        for (TimedItem ti : items)
        {
            // A time of -1 means unset. An item with start 100 and end -1 is skipped, while one
            // with start 100 and end 250 is serialised.
            if (ti.getStartTime() != -1L && ti.getEndTime() != -1L)
            {
                arr.put(ti.toJson());
            }
            if (guard != 0)
            {
                break;
            }
        }
        // When no item qualifies, the array key is left out entirely rather than written as an
        // empty array.
        if (arr.length() > 0)
        {
            data.put(arrayKey, arr);
        }
    }
}
