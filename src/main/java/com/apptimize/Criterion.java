/*
 * Represents one node of a targeting rule tree parsed from JSON, and evaluates it against a
 * FilterState with three-valued logic, where null means indeterminate. fromJson picks a value
 * source (provider) and an operator, maps the operator to an OperatorType through operatorTypes,
 * and parses the operand into the shape that type's evaluator later casts it back to: list, set,
 * map, scalar or child criteria. evaluate dispatches on that type: comparison, list, set and map
 * nodes first fetch data from the provider, group nodes combine their children's results, and
 * lookup nodes query the state's source. toJson writes the same shapes back, and keysFor walks
 * groups to build URLs from key-provider templates, metadata and a version query parameter. Nodes
 * are immutable once constructed.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Criterion {
    // Messages and JSON keys, stored encoded and decoded when the class is loaded
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
    };

    /**
     * Log tag for every message this class writes.
     */
    static final String TAG = Criterion.class.getSimpleName();

    // XORs each character with a key that repeats every five characters
    private static String decode(String encoded) {
        // XOR with the same mask undoes itself, so running decode twice on a string gives back its
        // input. The result is interned, so equal decoded strings share one instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // Callers write "throw sneakyThrow(e)" only so the compiler sees that the statement ends.
        // No value is ever returned.
        throw (T) thrown;
    }

    /**
     * Creates a Criterion from a JSONObject
     */
    public static Criterion fromJson(final JSONObject criterionJson, final SessionManager context) throws JSONException {
        // Each provider key present in the JSON replaces whatever provider the checks above found,
        // so the last one present would win. The count check near the end rejects any object that
        // names more than one, so at most one provider survives into a returned node.
        Provider provider = null;
        final String providerLiteral = criterionJson.optString(strings[41], null);
        if (null != providerLiteral) {
            provider = new LiteralProvider(providerLiteral);
        }

        final String providerValue = criterionJson.optString(strings[49], null);
        if (null != providerValue) {
            provider = new AttributeProvider(providerValue);
        }

        final String providerConstant = criterionJson.optString(strings[47], null);
        if (null != providerConstant) {
            provider = new ConstantProvider(providerConstant);
        }

        final String providerContext = criterionJson.optString(strings[46], null);
        if (null != providerContext) {
            provider = new ContextProvider(providerContext, context);
        }

        final String providerKey = criterionJson.optString(strings[55], null);
        if (null != providerKey) {
            provider = new KeyProvider(providerKey);
        }

        Object value = null;
        // An unrecognised operator name parses to Operator.UNKNOWN. That operator is not
        // registered in operatorTypes, so typeOf yields OperatorType.UNKNOWN and the node later
        // evaluates as indeterminate.
        final Operator operator = parseOperator(criterionJson.optString(strings[50]));
        final OperatorType type = typeOf(operator);

        if (type == OperatorType.GROUP) {
            final JSONArray jGroup = criterionJson.optJSONArray(strings[44]);
            if (jGroup != null) {
                final List<Criterion> group = new ArrayList<Criterion>();
                // A child that fails to parse is kept as a null entry instead of failing the whole
                // group. This keeps positions intact, and evaluateGroup treats such an entry as
                // indeterminate.
                for(int i = 0; i != jGroup.length(); ++i) {
                    try {
                        group.add(Criterion.fromJson(jGroup.getJSONObject(i), context));
                    } catch (final Exception ignored) {
                        group.add(null);
                    }
                }
                value = Collections.unmodifiableList(group);
            }
        } else if (type == OperatorType.LIST) {
            final JSONArray arr = criterionJson.optJSONArray(strings[53]);
            if (arr != null) {
                final List<Object> list = new ArrayList<Object>();
                // Only strings and numbers survive. Any other element, such as a nested object or
                // a boolean, is stored as null, which evaluateList later reads as an indeterminate
                // entry.
                for(int i = 0; i != arr.length(); ++i) {
                    if (arr.isNull(i)) {
                        list.add(null);
                    } else {
                        Object e = arr.get(i);
                        if (e instanceof String || e instanceof Number) {
                            list.add(arr.get(i));
                        } else {
                            list.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableList(list);
            }
        } else if (type == OperatorType.SET && operator == Operator.INTERSECTS) {
            final JSONArray arr = criterionJson.optJSONArray(strings[42]);
            if (arr != null) {
                final Set<Object> list = new HashSet<Object>();
                // Numbers are stored in their toString form so they can meet the string elements
                // of the data set in evaluateSet's retainAll. For example, JSON 7 is read as an
                // Integer and stored as "7".
                for(int i = 0; i != arr.length(); ++i) {
                    if (arr.isNull(i)) {
                        list.add(null);
                    } else {
                        Object e = arr.get(i);
                        if (e instanceof String) {
                            list.add(arr.get(i));
                        } else if (e instanceof Integer
                                || e instanceof Number) {
                            list.add(arr.get(i).toString());
                        } else {
                            list.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableSet(list);
            }
        } else if (type == OperatorType.MAP && operator == Operator.CONTAINS_MAP) {
            final JSONObject map = criterionJson.optJSONObject(strings[52]);
            if (map != null) {
                // The unwrapped map is passed through Utils.filterByKeyType with String.class and
                // wrapped unmodifiable, matching the Map<String, Object> casts in evaluateMap and
                // toJson.
                value = Collections.unmodifiableMap(Utils.filterByKeyType(JsonUtils.unwrapMap(map), String.class));
            }
        } else if (type == OperatorType.COMPARISON
                || type == OperatorType.LOOKUP) {
            // org.json's get throws JSONException when its key is absent. That exception escapes
            // fromJson, and inside a group it turns this child into a null entry.
            if (!criterionJson.isNull(strings[45])) {
                value = criterionJson.get(strings[48]);
                // If the value is something other than a string or number, drop it
                if (!(value instanceof String || value instanceof Number)) {
                    value = null;
                }
            }
        } else {
            // Reached for OperatorType.UNKNOWN. The raw operand is kept only so toJson can write
            // it back; evaluate returns null for this type.
            Log2.logInfo(TAG, strings[51]);
            value = criterionJson.opt(strings[54]);
        }

        // Make sure we don't have more than 1 Provider types
        if (Utils.countNonNull(providerLiteral, providerValue, providerContext, providerConstant, providerKey) > 1) {
            throw new JSONException(strings[43]);
        }

        return new Criterion(type, provider, operator, value, context);
    }

    /**
     * Writes the provider's own key through provider.writeTo, then the operator name, then the
     * operand under a key chosen by type, with GROUP children written recursively. A null value
     * produces an object with no operand key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        if (null != provider) {
            provider.writeTo(out);
        }
        out.put(strings[63], operatorName(operator));
        if (null == value) {
            return out;
        } else if (type == OperatorType.GROUP) {
            List<Criterion> group = (List<Criterion>)value;
            JSONArray group2 = new JSONArray();
            for (Criterion criterion : group) {
                if (null == criterion) {
                    // Null children from failed parses are written as JSON null, so the array
                    // length and positions match the parsed group.
                    group2.put(JSONObject.NULL);
                } else {
                    group2.put(criterion.toJson());
                }
            }
            out.put(strings[66], group2);
        } else if (type == OperatorType.LIST) {
            List<Object> list = (List<Object>)value;
            JSONArray arr = new JSONArray();
            for(Object e : list) {
                arr.put(e);
            }
            out.put(strings[64], arr);
        } else if (type == OperatorType.SET) {
            Set<Object> list = (Set<Object>)value;
            JSONArray arr = new JSONArray();
            for(Object e : list) {
                arr.put(e);
            }
            out.put(strings[65], arr);
        } else if (type == OperatorType.MAP && operator == Operator.CONTAINS_MAP) {
            Map<String, Object> map = (Map<String, Object>)value;
            out.put(strings[67], new JSONObject(map));
        } else {
            out.put(strings[68], value);
        }

        return out;
    }

    // Parses an array of criteria (none when the array is absent)
    public static List<Criterion> listFromJson(JSONArray array, SessionManager context) throws JSONException {
        final List<Criterion> list = new ArrayList<Criterion>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.getJSONObject(i), context));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * The list must hold no null elements, since each element's toJson is called directly.
     */
    public static JSONArray toJsonArray(List<Criterion> list) throws JSONException {
        JSONArray jlist = new JSONArray();
        for (Criterion c : list) {
            jlist.put(c.toJson());
        }
        return jlist;
    }

    /**
     * Only COMPARISON and LIST nodes are reported; the others return null and are skipped by
     * toJsonArrayFor. Resolving the data calls the provider and may trigger its onValueMissing.
     * org.json's put removes the key when the data is null, so no null entry is stored.
     */
    public JSONObject toJsonFor(FilterState state) throws JSONException {
        if (type != OperatorType.COMPARISON && type != OperatorType.LIST) {
            return null;
        }
        JSONObject out = toJson();
        out.put(strings[69], provider == null ? null : resolveValue(state));
        return out;
    }

    /**
     * Only a definite TRUE counts; false and indeterminate results are both left out. Criterion
     * declares no equals or hashCode, so the set compares by identity, and a reference listed
     * twice appears once.
     */
    public static Set<Criterion> filterMatching(List<Criterion> criterions, FilterState state) {
        Set<Criterion> approved = new HashSet<Criterion>();
        for(Criterion c : criterions) {
            if (Boolean.TRUE.equals((c.evaluate(state)))) {
                approved.add(c);
            }
        }
        return approved;
    }

    /**
     * The complement includes indeterminate criteria as well as those evaluating to false. Each
     * criterion is evaluated once, inside filterMatching.
     */
    public static Set<Criterion> filterNotMatching(List<Criterion> criterions, FilterState state) {
        Set<Criterion> rejected = new HashSet<Criterion>(criterions);
        rejected.removeAll(filterMatching(criterions, state));
        return rejected;
    }

    /**
     * Output order follows the collection's iteration order. Nodes for which toJsonFor returns
     * null are omitted.
     */
    public static JSONArray toJsonArrayFor(Collection<Criterion> criterions, FilterState state) throws JSONException {
        JSONArray arr = new JSONArray();
        for(Criterion c : criterions) {
            JSONObject js = c.toJsonFor(state);
            if (null != js) {
                arr.put(js);
            }
        }
        return arr;
    }

    /**
     * Evaluate this criterion in the given filter context.
     *
     * @param context The context for evaluation
     * @return null for indeterminate,
     *            false means the criterion does not match,
     *            true means the criterion matches.
     */
    public Boolean evaluate(FilterState context) {
        if (type == OperatorType.UNKNOWN) {
            // trivial case; always indeterminate
            Log2.logInfo(TAG, strings[72]);
            return null;
        } else if (type == OperatorType.COMPARISON
                || type == OperatorType.LIST
                || type == OperatorType.MAP
                || type == OperatorType.SET) {
            if (null == provider) {
                // cannot evaluate if we don't know where the data came from
                Log2.logWarningGated(TAG, strings[74]);
                return null;
            }

            // The namespace flag is read before the value is resolved, and it decides how string
            // comparisons behave. Data from the default namespace is compared as versions; other
            // data is compared case-insensitively for equality only.
            boolean dataComesFromDefaultNamespace = provider.comesFromDefaultNamespace(context);
            Object data = resolveValue(context);
            // A missing value makes the node indeterminate; resolveValue has already notified the
            // provider by then.
            if (data == null) {
                return null;
            }
            if (type == OperatorType.COMPARISON) {
                return evaluateComparison(data, dataComesFromDefaultNamespace);
            } else if (type == OperatorType.LIST) {
                return evaluateList(data, dataComesFromDefaultNamespace);
            } else if (type == OperatorType.SET) {
                return evaluateSet(data);
            } else {
                return evaluateMap(data);
            }
        } else if (type == OperatorType.GROUP) {
            return evaluateGroup(context);
        } else if (type == OperatorType.LOOKUP) {
            // Lookup nodes ignore the provider and test the operand as an identifier in
            // context.getSource().
            return evaluateLookup(context.getSource());
        } else {
            Log2.logError(TAG, strings[73] + type);
            return null;
        }
    }

    /**
     * Matches when the operand set and the data share at least one element. For example, operand
     * {"a","7"} with data {"7","x"} gives true, while an empty data set gives false. The data must
     * be a Set or the cast throws ClassCastException. A copy of the operand is intersected, so the
     * stored set stays untouched.
     */
    private Boolean evaluateSet(Object data) {
        if (type != OperatorType.SET) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        final Set<Object> list = (Set<Object>)value;
        if (data == null) {
            Log2.logInfo(TAG, strings[56]);
            return null;
        }
        Log2.logVerboseGated(TAG, strings[58] + Criterion.operatorName(operator) + strings[59] + data + strings[57] + list);
        final Set<String> item = (Set<String>) data;
        final Set<Object> result = new HashSet<Object>(list);
        result.retainAll(item);
        return new Boolean(!result.isEmpty());
    }

    /**
     * Delegates to compareValues with the stored scalar operand. That operand may be null if
     * fromJson dropped a non-scalar, and compareValues then returns indeterminate for string and
     * number data.
     */
    private Boolean evaluateComparison(Object data, boolean dataComesFromDefaultNamespace) {
        if (type != OperatorType.COMPARISON) {
            throw new IllegalStateException();
        }
        if (data == null) {
            Log2.logInfo(TAG, strings[71]);
            return null;
        }
        return Criterion.compareValues(data, operator, value, dataComesFromDefaultNamespace);
    }

    private Boolean evaluateList(Object data, boolean dataComesFromDefaultNamespace) {
        if (type != OperatorType.LIST) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        final List<Object> list = (List<Object>)value;
        if (data == null) {
            Log2.logInfo(TAG, strings[89]);
            return null;
        }
        Log2.logVerboseGated(TAG, strings[88] + Criterion.operatorName(operator) + strings[87] + data + strings[84] + list);
        // Three-valued membership: an equal item ends the loop with true. A null item, or one that
        // cannot be compared, marks the result indeterminate but lets the scan continue, so a
        // later match still wins. For data "a" and items [null, "a"] the result is true; with
        // [null, "b"] it is null.
        Boolean match = false;
        for(Object item : list) {
            if (null == item) {
                match = null;
                Log2.logVerboseGated(TAG, strings[86] + data + strings[83]);
            } else if(data.equals(item)) {
                match = true;
                Log2.logVerboseGated(TAG, strings[82] + data + strings[85] + item);
                break;
            } else {
                // When exact equals fails, EQUALS through compareValues applies type coercion.
                // Integer 5 against item "5" compares 5.0 with 5.0 and matches, and string items
                // follow the namespace rule of compareStrings.
                Boolean result = Criterion.compareValues(data, Operator.EQUALS, item, dataComesFromDefaultNamespace);
                if (null == result) {
                    match = null;
                } else if (result) {
                    match = true;
                    break;
                }
            }
        }
        if (null == match) {
            return null;
        }
        // NOT_IN inverts only a definite result; an indeterminate membership was already returned
        // as null above.
        if (operator == Operator.NOT_IN) {
            return !match;
        } else if (operator == Operator.IN) {
            return match;
        } else {
            return null;
        }
    }

    private Boolean evaluateMap(Object data) {
        if (type != OperatorType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.CONTAINS_MAP) {
            Log2.logWarningGated(TAG, strings[28] + operator);
            return null;
        }
        if (value == null) {
            return null;
        }
        final Map<String, Object> criterionMap = (Map<String, Object>)value;
        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> dataMaps = (List<Map<String, Object>>)data;
        if (data == null) {
            Log2.logInfo(TAG, strings[32]);
            return null;
        }
        Log2.logVerboseGated(TAG, strings[30] + Criterion.operatorName(operator) + strings[31] + data + strings[29] + criterionMap);
        // matches if any map in the data compares at least equal to the criterion map
        Action action1 = new Action(criterionMap);
        // Each data map is wrapped in an Action and scored against the operand map using an
        // EmptyValueLookup. The first non-negative score gives true, and an empty data list gives
        // false. The data must be a List of maps at runtime.
        for(Map<String, Object> item : dataMaps) {
            Action action2 = new Action(item);
            if (action1.matchScore(action2, new EmptyValueLookup()) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static Boolean compareValues(final Object data, final Operator operator, final Object criterion, boolean dataComesFromDefaultNamespace) {
        if (null == data) {
            return null;
        }
        // Values are coerced across number and string before comparing. A string operand is parsed
        // with Double.valueOf when the data is a number, and string data is parsed the same way
        // when the operand is a number. For data "3.5" and operand 3, d2 becomes 3.5 and the
        // number branch compares 3.5 with 3.0. If parsing fails, the types stay mismatched and the
        // checks below return null.
        Object d2 = data, c2 = criterion;

        // Type adjustment
        if (data instanceof Number && criterion instanceof String) {
            try {
                c2 = Double.valueOf((String)criterion);
            } catch (NumberFormatException unused) {
                // nothing to do; we will not be able to compare successfully later
            }
        }
        if (data instanceof String && criterion instanceof Number) {
            try {
                d2 = Double.valueOf((String)data);
            } catch (NumberFormatException unused) {
                // nothing to do; we will not be able to compare successfully later
            }
        }

        // Compare
        if (d2 instanceof String) {
            if (c2 == null) {
                Log2.logWarning(TAG, strings[0]);
                return null;
            }
            if (!(c2 instanceof String)) {
                Log2.logWarning(TAG, strings[4] + c2+ strings[6] + c2.getClass() + strings[8]);
                return null;
            }
            return compareStrings((String)d2, operator, (String)c2, dataComesFromDefaultNamespace);
        } else if (d2 instanceof Number) {
            if (c2 == null) {
                Log2.logWarning(TAG, strings[5]);
                return null;
            }
            if (!(c2 instanceof Number)) {
                Log2.logWarning(TAG, strings[2] + c2+ strings[9] + c2.getClass() + strings[10]);
                return null;
            }
            final Number data1 = (Number)d2, criterion2 = (Number)c2;
            return compareDoubles(data1.doubleValue(), operator, criterion2.doubleValue());
        } else if (d2 instanceof Boolean && c2 == null && operator == Operator.IS_TRUE) {
            return (Boolean)d2;
        } else if (d2 instanceof Boolean) {
            if (!(c2 instanceof String)) {
                return null;
            }

            boolean criterionAsBool = false;
            if (((String)c2).equals(strings[7])) {
                criterionAsBool = true;
            } else if (((String)c2).equals(strings[3])) {
                criterionAsBool = false;
            } else {
                // Couldn't get a boolean from the criterion string
                Log2.logWarning(TAG, strings[1] + c2);
                return null;
            }
            return compareBooleans((Boolean)d2, operator, criterionAsBool);
        }

        // Data of any other type, such as a list or map, cannot be compared and yields
        // indeterminate.
        return null;
    }

    /**
     * Only EQUALS is defined for booleans; every other operator logs a warning and gives
     * indeterminate.
     */
    private static Boolean compareBooleans(boolean data, Operator operator, boolean criterion) {
        Log2.logVerboseGated(TAG, strings[40] + Criterion.operatorName(operator)
                + strings[37] + data + strings[39] + criterion);
        if (operator == Operator.EQUALS) {
            return (data == criterion);
        } else {
            Log2.logWarning(TAG, strings[38] + operator);
            return null;
        }
    }

    private static Boolean compareDoubles(double data, Operator operator, double criterion) {
        Log2.logVerboseGated(TAG, strings[81] + Criterion.operatorName(operator) + strings[80] + data + strings[79] + criterion);

        // Differences within epsilon count as equal. For data 2.0 and operand 2.00000000001 the
        // diff is about -1e-11, so EQUALS, GREATER_THAN_OR_EQUAL and LESS_THAN_OR_EQUAL are true,
        // while GREATER_THAN and LESS_THAN are false. Operators outside these six, such as
        // MATCHES, give null.
        final double diff = data - criterion;
        final double epsilon = 0.00000001;

        if (operator == Operator.EQUALS) {
            return Math.abs(diff) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(diff) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return diff > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return diff > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return diff < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return diff < epsilon;
        } else {
            return null;
        }
    }

    private static Boolean compareStrings(String data, Operator operator, String criterion, boolean dataComesFromDefaultNamespace) {
        Log2.logVerboseGated(TAG, strings[27] + Criterion.operatorName(operator) + strings[24] + data + strings[26] + criterion);
        // Regex operators are handled before the namespace split, so MATCHES and NOT_MATCHES
        // behave the same for every data source. A pattern that fails to compile stays
        // indeterminate under NOT_MATCHES too.
        if (operator == Operator.MATCHES) {
            // Return early since we can handle regex and return
            return matchesRegex(data, criterion);
        }

        if (operator == Operator.NOT_MATCHES) {
            // Return early since we can handle notmatch and return
            Boolean res = matchesRegex(data, criterion);
            return (null == res) ? null : !res;
        }

        // Outside the default namespace only equality is supported, and ordering operators return
        // null. toLowerCase uses the default locale.
        if (!dataComesFromDefaultNamespace) {
            if (operator == Operator.EQUALS) {
                // case-insensitive equality
                return data.toLowerCase().equals(criterion.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                // case-insensitive inequality
                return !data.toLowerCase().equals(criterion.toLowerCase());
            } else {
                return null;
            }
        } else {
            // Compare as version strings
            try {
                // Versions are compared part by part through compareVersions. A part that is too
                // large for int, or not parseable as one, raises NumberFormatException, which is
                // logged below and makes the comparison indeterminate.
                if (operator == Operator.EQUALS) {
                    return compareVersions(data, criterion) == 0;
                }

                if (operator == Operator.NOT_EQUALS) {
                    return compareVersions(data, criterion) != 0;
                }

                if (operator == Operator.GREATER_THAN) {
                    return compareVersions(data, criterion) > 0;
                }

                if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(data, criterion) >= 0;
                }

                if (operator == Operator.LESS_THAN) {
                    return compareVersions(data, criterion) < 0;
                }

                if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(data, criterion) <= 0;
                }

                return null;
            } catch (NumberFormatException e) {
                Log2.logErrorThrowable(TAG, strings[25], e);
                return null;
            }
        }
    }

    // Case-insensitive match of the whole string
    private static Boolean matchesRegex(String str, String regex) {
        try {
          // The pattern is compiled on every call. A PatternSyntaxException is logged and turned
          // into null, so the caller sees indeterminate rather than an exception.
          Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
          return pat.matcher(str).matches();
        } catch (final PatternSyntaxException e) {
          Log2.logErrorGated(TAG, strings[76] + regex);
          return null;
        }
    }

    /**
     * Group nodes contribute the keys of all their non-null children, recursively. Any other node
     * contributes the URL from resolveKey when it is non-empty; nodes whose provider is not a
     * KeyProvider get null there and add nothing. Duplicate URLs collapse in the set.
     */
    private void collectKeys(Set<String> keys, FilterState context) {
        if(null != value && type == OperatorType.GROUP) {
            final List<Criterion> group = (List<Criterion>)value;
            for(Criterion c : group) {
                if (c != null) {
                    c.collectKeys(keys, context);
                }
            }
            return;
        }
        final String key = resolveKey(context);
        if (null == key || "".compareTo(key) == 0) {
            return;
        }
        keys.add(key);
    }

    /**
     * The key provider names a settings attribute that holds a URL template. A missing template,
     * or a null name, throws ConfigException, which propagates out of keysFor. A template whose
     * placeholders cannot all be filled makes buildUrl return null, which collectKeys skips.
     */
    private String resolveKey(FilterState context) {
        if ( !(provider instanceof KeyProvider) ) {
            return null;
        }
        final KeyProvider keyProvider = (KeyProvider)provider;
        final String keyName = keyProvider.keyName;
        String template = null;
        if (keyName != null) {
            template = context.getSettings().getAttributes().get(keyName);
        }
        if (template == null) {
            throw new ConfigException(strings[60]);
        }
        return buildUrl(template, context.getMetadata(), context.getVersion());
    }

    /**
     * Expands placeholders from metadata, then appends the version as a query parameter under a
     * fixed key. A malformed expanded URL raises MalformedURLException, an IOException, which
     * sneakyThrow rethrows unchecked to the caller.
     */
    public static String buildUrl(final String template, final Map<String, Object> metadata, final int version) {
        final String expanded = expandTemplate(template, metadata);
        if (expanded == null) {
            return null;
        }
        try {
            final URL url = appendQuery(new URL(expanded), strings[70], Integer.toString(version));
            return url.toString();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each match of the placeholder pattern supplies its first capture group as a metadata key and
     * is replaced with the URL-encoded metadata value. If any key has no value, the whole
     * expansion is abandoned with null. The encoding name comes from the stored strings; an
     * unsupported one raises UnsupportedEncodingException, which is rethrown unchecked.
     */
    static String expandTemplate(String template, final Map<String, Object> metadata) {
        try {
            final Pattern pattern = Pattern.compile(strings[11]);
            Matcher matcher = pattern.matcher(template);
            while(matcher.find()) {
                final Object value = metadata.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                final String replacement = URLEncoder.encode(value.toString(), strings[12]);
                template = matcher.replaceFirst(replacement);
                // A new matcher is started with its region just past the inserted text, so encoded
                // replacement text is never scanned for placeholders. For a match starting at 10
                // with a 4-character replacement, the next search starts at 14.
                final int next = matcher.start(0) + replacement.length();
                // continue searching after the inserted replacement
                matcher = pattern.matcher(template);
                matcher.region(next, template.length());
            }
            return template;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Key and value are both URL-encoded, and the suffix is appended to the full text of base
     * before a new URL is built. MalformedURLException or UnsupportedEncodingException is rethrown
     * unchecked.
     */
    static URL appendQuery(URL base, String key, String value) {
        try {
            final String originalQuery = base.getQuery();
            final String separator = (originalQuery != null && originalQuery.length() != 0) ? "" : "";
            final String suffix = separator +
                                  URLEncoder.encode(key.toString(), strings[34]) +
                                  "" +
                                  URLEncoder.encode(value.toString(), strings[33]);
            return new URL(base.toString() + suffix);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a fresh mutable set on each call. A leaf without a KeyProvider, or a GROUP whose
     * value is null, yields an empty set.
     */
    public Set<String> keysFor(final FilterState state) {
        final Set<String> keys = new HashSet<String>();
        collectKeys(keys, state);
        return keys;
    }

    /**
     * Compiled once at class initialisation. In compareVersions, each successive match in a
     * version string is one numeric part.
     */
    private static final Pattern versionPattern = Pattern.compile(decode(""));

    // Return -1 if versionIsOld is lower than versionIsNew
    // Return  0 if versionIsOld equals   versionIsNew
    // Return  1 if versionIsOld is higher than versionIsNew
    static int compareVersions(String versionIsOld, String versionIsNew) {
        // Parts are compared pairwise in order, and the first difference decides. When one side
        // runs out of matches, its part counts as 0, so trailing zero parts do not change the
        // result. For parts [1,10] against [1,9] the result is 1; for [1,2] against [1,2,0] it is
        // 0. The loop ends once neither side has another match.
        boolean oldHasNext = true, newHasNext = true;
        Matcher oldMatch = versionPattern.matcher(versionIsOld);
        Matcher newMatch = versionPattern.matcher(versionIsNew);
        while(oldHasNext || newHasNext) {
        int oldVersionPart = 0, newVersionPart = 0;
        oldHasNext = oldMatch.find();
        if (oldHasNext) {
            oldVersionPart = Integer.parseInt(oldMatch.group());
        }
        newHasNext = newMatch.find();
        if (newHasNext) {
            newVersionPart = Integer.parseInt(newMatch.group());
        }
        if (oldVersionPart < newVersionPart) {
            return -1;
        }
        if (oldVersionPart > newVersionPart) {
            return 1;
        }
        }
        return 0;
    }

    private Boolean evaluateGroup(final FilterState context) {
        if (type != OperatorType.GROUP) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<Criterion> group = (List<Criterion>)this.value;

        // An empty group is indeterminate for every group operator; AND over no children is not
        // treated as true.
        if (group.size() < 1) {
            Log2.logDebugGated(TAG, strings[19]);
            return null;
        }

        // A false child ends the loop with false. An indeterminate or null child sets the result
        // to null but the scan continues, so a later false still wins. For children evaluating to
        // [true, null] the result is null; for [null, false] it is false.
        if (operator == Operator.AND) {
            Boolean result = true;
            for(Criterion c : group) {
                if (null == c) {
                    result = null;
                } else {
                    Boolean right = c.evaluate(context);
                    if (null == right) {
                        result = null;
                    } else if (!right) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        } else if (operator == Operator.OR) {
            // OR mirrors AND: the first true child ends the loop with true, and indeterminate
            // children only matter when no child is true.
            Boolean result = false;
            for(Criterion c : group) {
                if (null == c) {
                    result = null;
                } else {
                    Boolean right = c.evaluate(context);
                    if (null == right) {
                        result = null;
                    } else if (right) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one child and inverts only a definite result.
            if (group.size() == 1) {
                final Criterion c = group.get(0);
                if (null == c) {
                    return null;
                }
                final Boolean result = c.evaluate(context);
                if (null == result) {
                    return null;
                }
                return !result;
            } else {
                Log2.logError(TAG, strings[18]);
                return null;
            }
        } else if (operator == Operator.IS_INDETERMINATE || operator == Operator.IS_DETERMINATE) {
            // These report whether the single child is indeterminate. A null child or a null
            // result counts as indeterminate, giving true for IS_INDETERMINATE and false for
            // IS_DETERMINATE; a definite child gives the reverse. With exactly one child, neither
            // operator returns null.
            if (group.size() == 1) {
                final Criterion c = group.get(0);
                if (null == c) {
                    return operator == Operator.IS_INDETERMINATE;
                }
                final Boolean result = c.evaluate(context);
                if (null == result) {
                    return operator == Operator.IS_INDETERMINATE;
                }
                return operator != Operator.IS_INDETERMINATE;
            } else {
                Log2.logError(TAG, strings[20] + operatorName(operator) + strings[21]);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * With a string operand, IS_NULL and IS_NOT_NULL test the looked-up value, while EXISTS and
     * NOT_EXISTS only test presence. An identifier present with a null value therefore satisfies
     * both EXISTS and IS_NULL. The operator-name checks read the operand as an operator name, not
     * an identifier.
     */
    private Boolean evaluateLookup(final Lookup ctx) {
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_NULL) {
                return lookupValue((String)value, ctx) == null;
            } else if (operator == Operator.IS_NOT_NULL) {
                return lookupValue((String)value, ctx) != null;
            } else if (operator == Operator.EXISTS) {
                return hasValue((String)value, ctx);
            } else if (operator == Operator.NOT_EXISTS) {
                return !hasValue((String)value, ctx);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                return parseOperator((String)value) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String)value) == Operator.UNKNOWN;
            } else {
                Log2.logWarning(TAG, strings[35] + operatorName(operator));
                return null;
            }
        }

        // Without a string operand nothing can be found, so the absence operators are true and the
        // presence operators false.
        if (operator == Operator.IS_NULL || operator == Operator.NOT_EXISTS || operator == Operator.IS_UNKNOWN_OPERATOR) {
            return true;
        } else if (operator == Operator.IS_NOT_NULL || operator == Operator.EXISTS || operator == Operator.IS_KNOWN_OPERATOR) {
            return false;
        } else {
            Log2.logWarning(TAG, strings[36] + operatorName(operator));
            return null;
        }
    }

    /**
     * Valid only for provider-backed types, and the provider must be non-null; evaluate and
     * toJsonFor check both before calling. When the provider returns null, onValueMissing is
     * called before null is returned.
     */
    private Object resolveValue(FilterState context) {
        if (type == OperatorType.COMPARISON || type == OperatorType.LIST
         || type == OperatorType.MAP || type == OperatorType.SET) {
            Object data = provider.getValue(context);
            if (data == null) {
                provider.onValueMissing();
            }
            return data;
        }
        throw new IllegalStateException(strings[75]);
    }

    /**
     * Presence is checked first, so a missing identifier and a stored null both return null. A
     * RuntimeException from lookup.get is logged and also turned into null rather than
     * propagating.
     */
    private static Object lookupValue(final String identifier, final Lookup lookup) {
        if (!hasValue(identifier, lookup)) {
            return null;
        }
        try {
            final Object value = lookup.get(identifier);
            if (value == null) {
                Log2.logDebugGated(TAG, strings[17] + identifier);
            }
            return value;
        } catch (final RuntimeException exn) {
            Log2.logErrorThrowable(TAG, strings[16] + identifier, exn);
            Log2.logDebugGated(TAG, strings[15] + identifier);
            return null;
        }
    }

    /**
     * Delegates to lookup.contains and writes a debug line only when the identifier is absent.
     */
    private static boolean hasValue(final String identifier, final Lookup lookup) {
        final boolean value = lookup.contains(identifier);
        if (!value) {
            Log2.logDebugGated(TAG, strings[62] + identifier + strings[61]);
        }
        return value;
    }

    /**
     * Unrecognised names are logged and returned as Operator.UNKNOWN rather than thrown, so
     * callers can still build an indeterminate node.
     */
    static Operator parseOperator(final String name) {
        final Operator result = Operator.fromString(name);
        if (result == Operator.UNKNOWN) {
            Log2.logWarningGated(TAG, strings[22] + name + strings[23]);
        }
        return result;
    }

    static String operatorName(final Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Log2.logWarning(TAG, strings[14] + operator + strings[13]);
        }
        return operator.toString();
    }

    /**
     * Any operator not registered in operatorTypes, including Operator.UNKNOWN, maps to
     * OperatorType.UNKNOWN with a warning.
     */
    static OperatorType typeOf(final Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }
        Log2.logWarning(TAG, strings[78] + operator + strings[77]);
        return OperatorType.UNKNOWN;
    }

    /**
     * Filled once by the static block below. A new Operator must be registered here, or typeOf
     * reports it as UNKNOWN and evaluate returns indeterminate. SET holds only INTERSECTS and MAP
     * only CONTAINS_MAP, matching the operator checks in fromJson.
     */
    private static final Map<Operator, OperatorType> operatorTypes = new HashMap<Operator, OperatorType>();
    static {
        operatorTypes.put(Operator.EQUALS, OperatorType.COMPARISON);
        operatorTypes.put(Operator.NOT_EQUALS, OperatorType.COMPARISON);
        operatorTypes.put(Operator.MATCHES, OperatorType.COMPARISON);
        operatorTypes.put(Operator.NOT_MATCHES, OperatorType.COMPARISON);
        operatorTypes.put(Operator.GREATER_THAN, OperatorType.COMPARISON);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, OperatorType.COMPARISON);
        operatorTypes.put(Operator.LESS_THAN, OperatorType.COMPARISON);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, OperatorType.COMPARISON);
        operatorTypes.put(Operator.IS_TRUE, OperatorType.COMPARISON);
        operatorTypes.put(Operator.CONTAINS_MAP, OperatorType.MAP);
        operatorTypes.put(Operator.IN, OperatorType.LIST);
        operatorTypes.put(Operator.NOT_IN, OperatorType.LIST);
        operatorTypes.put(Operator.INTERSECTS, OperatorType.SET);
        operatorTypes.put(Operator.AND, OperatorType.GROUP);
        operatorTypes.put(Operator.OR, OperatorType.GROUP);
        operatorTypes.put(Operator.NOT, OperatorType.GROUP);
        operatorTypes.put(Operator.IS_INDETERMINATE, OperatorType.GROUP);
        operatorTypes.put(Operator.IS_DETERMINATE, OperatorType.GROUP);
        operatorTypes.put(Operator.IS_NULL, OperatorType.LOOKUP);
        operatorTypes.put(Operator.IS_NOT_NULL, OperatorType.LOOKUP);
        operatorTypes.put(Operator.EXISTS, OperatorType.LOOKUP);
        operatorTypes.put(Operator.NOT_EXISTS, OperatorType.LOOKUP);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, OperatorType.LOOKUP);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, OperatorType.LOOKUP);
    }

    /**
     * Private, so instances come only from fromJson, which shapes value to match type before
     * calling this.
     */
    private Criterion(final OperatorType type, final Provider provider, final Operator operator, final Object value, final SessionManager context) {
        this.type = type;
        this.provider = provider;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    final private SessionManager context;
    final private OperatorType type;
    final private Provider provider;
    final private Operator operator;
    /**
     * Operand whose runtime shape depends on type: an unmodifiable List of Criterion for GROUP, an
     * unmodifiable List for LIST, an unmodifiable Set of strings and nulls for SET, an
     * unmodifiable Map for MAP, and a String or Number for COMPARISON and LOOKUP. It is null when
     * the JSON had no usable operand.
     */
    final private Object value;

    public static boolean debugFlag = false;
}
