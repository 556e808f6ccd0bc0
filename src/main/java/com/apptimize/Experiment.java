/*
 * Parses an experiment definition from JSON into an immutable value and writes it back out.
 * fromJson hands the object and session settings to the private constructor, which checks the name
 * and type, reads either a control or a list of variants, checks variant weights, and collects
 * optional tags and filters, building filters through Criterion.fromJson with the settings. Any
 * Throwable raised while parsing, including ConfigException and JSONException, is rethrown
 * unchanged through sneakyThrow, so callers get checked exceptions without a throws clause. toJson
 * emits the same fields.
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

public class Experiment {

    private final String name;
    private final String type;
    private final Variant control;
    private final List<Variant> variants;
    /**
     * Held as unmodifiable HashSets, so duplicate tags or equal criteria collapse into one entry
     * and their input order is not kept.
     */
    private final Set<String> tags;
    private final Set<Criterion> filters;

    private static final String[] strings;

    // Strings are stored XOR-encoded with a five-character key.
    static {
        // Index modulo 5 selects the key value for each character, so index 12 takes the third
        // one, and each decoded result is interned.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    private Experiment(final JSONObject json, final SessionManager settings) {
        try {
            boolean debug = Variant.debug;
            this.name = json.getString(strings[2]);
            // An empty name is rejected with a ConfigException; a missing name key already fails
            // inside getString with a JSONException.
            if (this.name != null && !"".equals(this.name)) {
                type = json.getString(strings[4]);
                // Only the five type values held in the string table are accepted, and the type is
                // passed on to Variant.fromJson so variants are parsed for that type.
                if (!strings[9].equals(type) && !strings[16].equals(type) && !strings[14].equals(type) && !strings[5].equals(type) && !strings[0].equals(type)) {
                    throw new ConfigException(strings[11]);
                } else {
                    // A JSON null control leaves control null; otherwise the control object is
                    // parsed with the same type.
                    control = json.isNull(strings[1]) ? null : Variant.fromJson(json.getJSONObject(strings[7]), type);
                    final List<Variant> variants = new ArrayList<Variant>();
                    final JSONArray variantsJson = json.getJSONArray(strings[10]);
                    int i = 0;
                    while (i != variantsJson.length()) {
                        variants.add(Variant.fromJson(variantsJson.getJSONObject(i), type));
                        if (debug) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    // Control and variants are exclusive: a non-empty variant list together with a
                    // control fails, and an empty list requires a control.
                    if (variants.size() > 0) {
                        if (control != null) {
                            throw new ConfigException(strings[15]);
                        }
                        double weights = 0.0D;
                        for (Variant variant : variants) {
                            weights += variant.getWeight();
                            if (debug) {
                                break;
                            }
                        }
                        // The weight sum may exceed 100 by a small tolerance: weights 50 and
                        // 50.005 pass at 100.005, while 60 and 41 fail at 101.
                        if (weights > 100.01) {
                            throw new ConfigException(strings[6]);
                        }
                    }
                    else if (control == null) {
                        throw new ConfigException(strings[8]);
                    }
                    // Wrapped unmodifiable, so getVariants hands out a read-only view.
                    this.variants = Collections.unmodifiableList(variants);

                    for (final Variant variant : variants) {
                        checkVariant(variant);
                        if (debug) {
                            break;
                        }
                    }
                    if (control != null) {
                        checkVariant(control);
                    }
                    final Set<String> tags = new HashSet<String>();
                    // Tags and filters are optional: a missing or non-array key leaves the set
                    // empty.
                    final JSONArray tagsJson = json.optJSONArray(strings[3]);
                    if (tagsJson != null) {
                        final int tagsLen = tagsJson.length();
                        int j = 0;
                        while (j < tagsLen) {
                            tags.add(tagsJson.getString(j));
                            if (debug) {
                                break;
                            }
                            j++;
                        }
                    }
                    this.tags = Collections.unmodifiableSet(tags);
                    final Set<Criterion> filters = new HashSet<Criterion>();
                    final JSONArray filtersJson = json.optJSONArray(strings[12]);
                    if (filtersJson != null) {
                        final int filtersLen = filtersJson.length();
                        int z = 0;
                        while (z < filtersLen) {
                            filters.add(Criterion.fromJson(filtersJson.getJSONObject(z), settings));
                            if (debug) {
                                break;
                            }
                            z++;
                        }
                    }
                    this.filters = Collections.unmodifiableSet(filters);
                }
            } else {
                throw new ConfigException(strings[13]);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void checkVariant(Variant variant) {
        return;
    }

    /**
     * Each call builds a new Experiment; nothing is cached.
     */
    public static Experiment fromJson(JSONObject experimentJson, SessionManager settings) {
        return new Experiment(experimentJson, settings);
    }

    public JSONObject toJson() throws JSONException {
        boolean debug = Variant.debug;
        final JSONObject json = new JSONObject();
        json.put(strings[21], this.name);
        json.put(strings[19], this.type);
        // A null control is written as JSONObject.NULL so the key stays present in the output.
        if (control == null) {
            json.put(strings[22], JSONObject.NULL);
            if (debug) {
                FlagHolder.flag = !FlagHolder.flag;
                json.put(strings[18], Variant.toJson(control));
            }
        } else {
            json.put(strings[18], Variant.toJson(control));
        }
        final JSONArray variants = new JSONArray();

        for (final Variant variant : this.variants) {
            variants.put(Variant.toJson(variant));
            if (debug) {
                break;
            }
        }
        json.put(strings[23], variants);
        final JSONArray tags = new JSONArray();

        // Tags come out in HashSet iteration order, not the order they were read in.
        for (final String tag : this.tags) {
            tags.put(tag);
            if (debug) {
                break;
            }
        }
        json.put(strings[20], tags);
        final JSONArray filters = new JSONArray();

        for (final Criterion filter : this.filters) {
            filters.put(filter.toJson());
            if (debug) {
                break;
            }
        }
        json.put(strings[17], filters);

        return json;
    }

    public String getName() {
        return name;
    }

    public Variant getControl() {
        return control;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
