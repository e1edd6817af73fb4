// The stub server standing in for the app's server (see README): its in-memory store. Every entity
// kind is a table of Jackson ObjectNodes keyed by that kind's id property; queries take the app's
// DbCriteria JSON ({userId, criteriaList:[{field, operator, value}], sort, sortOrder, limitStart,
// limitRange}). Callers hold the store's lock (StubServer runs each request under it).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    /** One kind of entity: its id property, its rows in creation order and its next id. */
    static final class Kind {
        final String idProp;
        final Map<Integer, ObjectNode> rows = new LinkedHashMap<>();
        Kind(String idProp) { this.idProp = idProp; }
    }

    private final Map<String, Kind> kinds = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    Store() {
        String[][] idProps = {
            {"clubs", "clubId"}, {"users", "userId"}, {"boats", "boatId"}, {"equipment", "id"},
            {"handicapSystems", "id"}, {"handicapBoats", "id"}, {"fixedMarkTypes", "id"},
            {"fixedMarks", "markId"}, {"courses", "courseId"}, {"races", "raceId"},
            {"raceManagers", "id"}, {"positions", "id"}, {"speeds", "id"}, {"results", "resultsId"},
            {"laps", "id"}, {"friends", "id"}, {"sprints", "id"}};
        for (String[] k : idProps) kinds.put(k[0], new Kind(k[1]));
    }

    Kind kind(String name) {
        Kind k = kinds.get(name);
        if (k == null) throw new IllegalArgumentException("no kind " + name);
        return k;
    }

    String idProp(String kind) { return kind(kind).idProp; }

    /** Next id of a counter; a kind's counter is its name. Ids start at 1. */
    int nextId(String counter) { return counters.merge(counter, 1, Integer::sum); }

    /** Makes sure nextId(counter) never hands out id or below (for rows that come with an id). */
    void seen(String counter, int id) { counters.merge(counter, id, Math::max); }

    /** Stores row; an id property missing or 0 gets a new id, a given one is kept. */
    ObjectNode create(String kind, ObjectNode row) {
        Kind k = kind(kind);
        int id = row.path(k.idProp).asInt(0);
        if (id <= 0) id = nextId(kind); else seen(kind, id);
        row.put(k.idProp, id);
        k.rows.put(id, row);
        return row;
    }

    /** Replaces the stored row of the same id; null when there is none. */
    ObjectNode replace(String kind, ObjectNode row) {
        Kind k = kind(kind);
        int id = row.path(k.idProp).asInt(0);
        if (!k.rows.containsKey(id)) return null;
        k.rows.put(id, row);
        return row;
    }

    ObjectNode get(String kind, int id) { return kind(kind).rows.get(id); }

    void remove(String kind, int id) { kind(kind).rows.remove(id); }

    List<ObjectNode> all(String kind) { return new ArrayList<>(kind(kind).rows.values()); }

    List<ObjectNode> where(String kind, Predicate<ObjectNode> p) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : kind(kind).rows.values()) if (p.test(n)) out.add(n);
        return out;
    }

    List<ObjectNode> query(String kind, JsonNode criteria) { return query(kind, criteria, n -> true); }

    /** The rows passing pre and every criterion, sorted, then paged (limitStart, limitRange). */
    List<ObjectNode> query(String kind, JsonNode dbc, Predicate<ObjectNode> pre) {
        String idProp = idProp(kind);
        List<ObjectNode> out = where(kind, pre.and(n -> matches(idProp, n, dbc)));
        String sort = dbc.path("sort").asText("");
        if (!sort.isEmpty()) {
            Comparator<ObjectNode> c = (a, b) -> compare(value(idProp, a, sort), value(idProp, b, sort));
            out.sort("desc".equalsIgnoreCase(dbc.path("sortOrder").asText("")) ? c.reversed() : c);
        }
        int start = Math.max(0, intOr(dbc.path("limitStart").asText(""), 0));
        int range = intOr(dbc.path("limitRange").asText(""), Integer.MAX_VALUE);
        if (start >= out.size()) return new ArrayList<>();
        return new ArrayList<>(out.subList(start, (int) Math.min(out.size(), (long) start + Math.max(0, range))));
    }

    /** True when row passes every criterion of dbc ("=" or "!=", compared as normalised text). */
    static boolean matches(String idProp, ObjectNode row, JsonNode dbc) {
        for (JsonNode c : dbc.path("criteriaList")) {
            String field = c.path("field").asText(""), op = c.path("operator").asText("=").trim();
            String want = c.path("value").isNull() ? "" : c.path("value").asText("");
            boolean equal;
            if (field.equals("raceDateMillis")) {
                equal = row.hasNonNull("raceDate") && !want.isEmpty() && isNumber(want)
                        && Math.floorDiv(row.path("raceDate").asLong(), DAY)
                           == Math.floorDiv(new BigDecimal(want).longValue(), DAY);
            } else {
                equal = text(value(idProp, row, field)).equals(norm(want));
            }
            if (op.equals("!=") || op.equals("<>") ? equal : !equal) return false;
        }
        return true;
    }

    static final long DAY = 24L * 60 * 60 * 1000;

    /** The property a criterion or sort field names, through the aliases the app uses. */
    static JsonNode value(String idProp, JsonNode row, String field) {
        switch (field) {
            case "id": field = idProp; break;
            case "courseStatus": field = "status"; break;
            case "timeAtPosition": field = "timeAtPositionMillis"; break;
            case "raceDateMillis": field = "raceDate"; break;
            default: break;
        }
        // A name without its "Millis" suffix means the millis property (e.g. Results.startTime).
        if (!row.has(field) && row.has(field + "Millis")) field = field + "Millis";
        return row.get(field);
    }

    /** Normalised text of a JSON value: booleans as 1/0, numbers without trailing zeros. */
    static String text(JsonNode v) {
        if (v == null || v.isNull() || v.isMissingNode()) return "";
        if (v.isBoolean()) return v.asBoolean() ? "1" : "0";
        if (v.isNumber()) return v.decimalValue().stripTrailingZeros().toPlainString();
        if (v.isTextual()) return norm(v.asText());
        return v.toString();
    }

    static String norm(String s) {
        String t = s.trim();
        if (t.equalsIgnoreCase("true")) return "1";
        if (t.equalsIgnoreCase("false")) return "0";
        return isNumber(t) ? new BigDecimal(t).stripTrailingZeros().toPlainString() : s;
    }

    static boolean isNumber(String s) { return s.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"); }

    /** Numbers compare as numbers, the rest as normalised text; missing values sort first. */
    static int compare(JsonNode a, JsonNode b) {
        String x = text(a), y = text(b);
        if (isNumber(x) && isNumber(y)) return new BigDecimal(x).compareTo(new BigDecimal(y));
        return x.compareToIgnoreCase(y);
    }

    static int intOr(String s, int dflt) {
        try { return s == null || s.isBlank() ? dflt : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return dflt; }
    }
}
