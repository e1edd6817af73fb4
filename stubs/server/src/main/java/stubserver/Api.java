// The stub server standing in for the app's server (see README): the REST endpoints under
// /liveserver/, one entry per path of the app's Retrofit interfaces (GetRaceService, GetUserService,
// GetFriendsService, GetCourseService, GetLapsService, GetTrackingService, GetBeatCreateService) and
// BaseConn's subscription check. Every answer is computed from the Store and the request. Rows are
// stored as posted; answers re-embed the related rows (sailor, boat, course, race, results) from the
// store. Not thread-safe on its own: StubServer calls it under one lock.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Keeps the endpoint table, the Store and the pending websocket messages. A request runs one route
 * function through call, and the caller then collects any messages with drainPushes.
 */
final class Api {
    /**
     * In this class it only creates empty object and array nodes for answers.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    /** An answer other than 200: HTTP status and message (sent as {"status", "error"}). */
    static final class Fail extends RuntimeException {
        /**
         * The HTTP status to send. In this class it is 400 for a body of the wrong shape or
         * missing criteria, and 404 for an unknown path or id.
         */
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** A websocket message to send once the request is done: channel and message JSON. */
    record Push(String channel, String message) { }

    /**
     * The rows live in the Store. Most answers are built from deep copies of them, but several
     * endpoints change stored rows in place, e.g. updateRaceParents, finishRace and
     * updateEquipment.
     */
    final Store s = new Store();
    /**
     * A TreeMap, so paths() lists the endpoint names in sorted order.
     */
    private final Map<String, Function<JsonNode, JsonNode>> routes = new TreeMap<>();
    /**
     * Only finishRace adds to this list, and drainPushes empties it.
     */
    private final List<Push> outbox = new ArrayList<>();

    /**
     * Registers every endpoint. Each route takes the parsed request body and returns the answer
     * JSON.
     */
    Api() {
        // Plain queries: filter, sort and page one kind, answer the rows (enriched where noted).
        query("getSailors", "users", this::userOut);
        // Rows of these kinds are answered as plain copies, with nothing embedded.
        query("getEquipment", "equipment", ObjectNode::deepCopy);
        query("getHandicapBoats", "handicapBoats", ObjectNode::deepCopy);
        query("getHandicapSystems", "handicapSystems", ObjectNode::deepCopy);
        query("getFixedMarkTypes", "fixedMarkTypes", ObjectNode::deepCopy);
        query("getFixedMarks", "fixedMarks", ObjectNode::deepCopy);
        query("getCourses", "courses", this::courseOut);
        query("getRaces", "races", this::raceOut);
        query("getSprints", "sprints", ObjectNode::deepCopy);
        query("getLaps", "laps", this::lapOut);
        query("getRaceManagers", "raceManagers", this::managerOut);
        // Both of these query the same kind. The only difference is whether each result's laps are
        // filled in or left as an empty array.
        query("getResults", "results", r -> resultsOut(r, true));
        query("getResultsMinusLaps", "results", r -> resultsOut(r, false));
        // Answers only the club names. For example, two matching club rows named A and B give
        // ["A","B"].
        routes.put("getHomeClubs", b -> array(s.query("clubs", criteria(b)), c -> c.get("clubName")));
        routes.put("getRacesWithResults", b -> {
            // The ids of races that have at least one result. The set is built once per request,
            // before the races are filtered.
            Set<Integer> withResults = new HashSet<>();
            for (ObjectNode r : s.all("results")) withResults.add(r.path("raceId").asInt());
            return array(s.query("races", criteria(b), r -> withResults.contains(id(r, "raceId"))), this::raceOut);
        });
        // The races a multi-entry race can take competitors from: not parents, with an entry.
        routes.put("getPossibleRaceCompetitors", b -> array(s.query("races", criteria(b),
                r -> !isParent(r) && r.path("raceEntries").size() > 0), this::raceOut));
        // people starts with the asking user. Accepted rows where that user is userId add their
        // friendId, so friendships still at Requested are left out.
        routes.put("getMineAndFriendsResults", b -> {
            JsonNode c = criteria(b);
            // With no userId in the criteria this is -1.
            int user = c.path("userId").asInt(-1);
            Set<Integer> people = new HashSet<>(Set.of(user));
            for (ObjectNode f : s.where("friends", f -> id(f, "userId") == user && "Accepted".equals(f.path("status").asText())))
                people.add(id(f, "friendId"));
            // Results of the user and those friends, without laps.
            return array(s.query("results", c, r -> people.contains(id(r, "sailorId"))), r -> resultsOut(r, false));
        });
        // RouteOverview {route:[RouteDef]} from the posted positions, oldest first unless sorted.
        routes.put("getRoute", b -> {
            // The criteria are copied so that adding a default sort leaves the posted body
            // unchanged. A missing or empty sort both read as "".
            ObjectNode c = criteria(b).deepCopy();
            if (c.path("sort").asText("").isEmpty()) c.put("sort", "timeAtPositionMillis");
            ObjectNode overview = JSON.createObjectNode();
            // Each position is cut down to the routeDef fields.
            overview.set("route", array(s.query("positions", c), this::routeDef));
            return overview;
        });

        // Users, boats, friends.
        routes.put("register", b -> userOut(s.create("users", copyWithout(b, "userId"))));
        routes.put("addUser", b -> userOut(s.create("users", copyWithout(b, "userId"))));
        // replace answers 404 when no stored row has the posted id.
        routes.put("updateUser", b -> userOut(replace("users", b)));
        routes.put("addBoatDetails", b -> boatOut(s.create("boats", copyWithout(b, "boatId"))));
        routes.put("updateBoatDetails", b -> boatOut(replace("boats", b)));
        routes.put("getFriends", b -> {
            JsonNode c = criteria(b);
            int user = c.path("userId").asInt(-1);
            // A userId that is missing or not positive lets every friend row that matches the
            // criteria through. Otherwise only rows where that user is userId are kept.
            return array(s.query("friends", c, f -> user <= 0 || id(f, "userId") == user), ObjectNode::deepCopy);
        });
        routes.put("requestAppFriend", this::requestAppFriend);
        routes.put("acceptFriendRequest", this::acceptFriendRequest);

        // Courses and fixed marks.
        routes.put("createNewCourseDef", b -> {
            ObjectNode c = copyWithout(b, "courseId");
            // A dateCreated that is missing or 0 is stamped with the current time.
            if (c.path("dateCreated").asLong(0) == 0) c.put("dateCreated", System.currentTimeMillis());
            s.create("courses", c);
            // withPointIds runs after create and copies the row's courseId, as it stands then,
            // into every point.
            return courseOut(withPointIds(c));
        });
        routes.put("updateCourseDef", b -> {
            ObjectNode c = object(b).deepCopy();
            // The stored course is read only to check that it exists and to keep its dateCreated.
            ObjectNode old = s.get("courses", id(c, "courseId"));
            if (old == null) throw new Fail(404, "no course " + id(c, "courseId"));
            // A posted dateCreated of 0 or none keeps the stored value.
            if (c.path("dateCreated").asLong(0) == 0) c.set("dateCreated", old.get("dateCreated"));
            // The posted points are the course's points: new ones get ids, missing ones are gone.
            return courseOut(s.replace("courses", withPointIds(c)));
        });
        routes.put("addFixedMark", b -> {
            ObjectNode m = object(b).deepCopy();
            // Works as an upsert. A markId that matches a stored mark replaces that mark;
            // otherwise a new mark is created without the posted markId.
            return s.get("fixedMarks", id(m, "markId")) != null ? s.replace("fixedMarks", m)
                    : s.create("fixedMarks", copyWithout(m, "markId"));
        });

        // Races, positions, results.
        routes.put("createRace", b -> raceOut(s.create("races", withEntryIds(copyWithout(b, "raceId")))));
        routes.put("updateRace", b -> raceOut(replace("races", withEntryIds(object(b).deepCopy()))));
        // The body is an array of races with just raceId and parentId. Each stored race gets that
        // parentId directly. A missing race fails with 404 after the races before it in the list
        // were already changed.
        routes.put("updateRaceParents", b -> {
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode slim : list(b)) {
                ObjectNode race = s.get("races", id(slim, "raceId"));
                if (race == null) throw new Fail(404, "no race " + id(slim, "raceId"));
                race.put("parentId", id(slim, "parentId"));
                out.add(raceOut(race));
            }
            return out;
        });
        // The posted id is removed before the row is created.
        routes.put("addPosition", b -> s.create("positions", copyWithout(b, "id")).deepCopy());
        routes.put("addSpeedAndCourse", b -> s.create("speeds", copyWithout(b, "id")).deepCopy());
        // Every element of the array must be an object, otherwise list answers 400. Answers come
        // back in the order posted.
        routes.put("addBatchPositions", b -> array(list(b), p -> s.create("positions", copyWithout(p, "id")).deepCopy()));
        routes.put("addBatchSpeedAndCourse", b -> array(list(b), p -> s.create("speeds", copyWithout(p, "id")).deepCopy()));
        routes.put("finishRace", this::finishRace);
        // lapsCompleted counts the lap rows of the race across all sailors and boats.
        routes.put("checkForLapsCompleted", b -> {
            int raceId = id(object(b), "raceId");
            ObjectNode w = JSON.createObjectNode().put("raceId", raceId)
                    .put("lapsCompleted", s.where("laps", l -> id(l, "raceId") == raceId).size());
            w.set("results", array(s.where("results", r -> id(r, "raceId") == raceId), r -> resultsOut(r, true)));
            return w;
        });
        routes.put("deleteDiscardedAttempt", b -> {
            JsonNode c = criteria(b);
            // Refuses a body whose criteriaList is missing or empty.
            if (c.path("criteriaList").size() == 0) throw new Fail(400, "deleteDiscardedAttempt needs criteria");
            int deleted = 0;
            // The same criteria run against each of the five kinds, and every row removed is
            // counted. For example, 1 race, 30 positions, 30 speeds, 1 result and 1 lap give
            // deleted 63.
            for (String kind : List.of("races", "positions", "speeds", "results", "laps"))
                for (ObjectNode row : s.query(kind, c)) { s.remove(kind, id(row, s.idProp(kind))); deleted++; }
            return JSON.createObjectNode().put("deleted", deleted);
        });
        routes.put("updateEquipmentAndResult", this::updateEquipment);

        // Race managers (multi-entry races).
        routes.put("createMultiEntryRace", this::createMultiEntryRace);

        // BaseConn.VerifySubscription: a billing stand-in that always answers unpaid.
        routes.put("verifySubscription", b -> object(b).deepCopy().put("paid", false));
    }

    /**
     * A view of the route table's keys, in sorted order.
     */
    Set<String> paths() { return routes.keySet(); }

    /** Answers POST /liveserver/<path>; throws Fail for an unknown path or a bad body. */
    JsonNode call(String path, JsonNode body) {
        // The body is passed on unchecked. Each route checks its own shape and throws Fail when it
        // does not fit.
        Function<JsonNode, JsonNode> route = routes.get(path);
        if (route == null) throw new Fail(404, "no endpoint " + path);
        return route.apply(body);
    }

    /** The websocket messages the last calls made, to be sent by the caller. */
    List<Push> drainPushes() {
        // The list is copied and then cleared, so each message is handed over only once.
        List<Push> out = new ArrayList<>(outbox);
        outbox.clear();
        return out;
    }

    /** Loads the reference data: {kind: [rows]} with the kinds' own ids ("_" keys are comments). */
    void seed(JsonNode seed) {
        // Each key not starting with "_" names a kind, and its array elements are that kind's
        // rows. They are deep-copied, so the seed tree is not changed. An element that is not an
        // object fails the cast.
        seed.fields().forEachRemaining(e -> {
            if (!e.getKey().startsWith("_")) for (JsonNode row : e.getValue()) s.create(e.getKey(), ((ObjectNode) row).deepCopy());
        });
    }

    // ---- endpoints with more to them ------------------------------------------------------------

    /**
     * Results for a race from its posted positions: one per (race, sailor, boat) track among the race
     * itself, its entries' races, its child races and its race managers' group races. Elapsed time is
     * first to last position; corrected time applies the boat's handicap rating. Each result and its
     * one lap replace earlier ones of the same track, and each is pushed as a ResultUpdate to the race
     * managers holding the race.
     */
    private JsonNode finishRace(JsonNode body) {
        // The body must be an object holding the raceId of a stored race.
        int raceId = id(object(body), "raceId");
        ObjectNode race = s.get("races", raceId);
        if (race == null) throw new Fail(404, "no race " + raceId);
        // The posted race's non-null properties (course, entries gathered from child races) win.
        body.fields().forEachRemaining(f -> { if (!f.getValue().isNull()) race.set(f.getKey(), f.getValue().deepCopy()); });
        // Entries that came with the post get ids here, before their raceIds are gathered as
        // sources.
        withEntryIds(race).put("finished", true);
        // A LinkedHashSet keeps the finishing race first and drops duplicate ids, e.g. an entry
        // whose raceId is the race itself.
        Set<Integer> sources = new LinkedHashSet<>(List.of(raceId));
        for (JsonNode e : race.path("raceEntries")) sources.add(id(e, "raceId"));
        for (ObjectNode child : s.where("races", r -> id(r, "parentId") == raceId)) sources.add(id(child, "raceId"));
        for (ObjectNode m : s.where("raceManagers", m -> id(m, "parentRaceId") == raceId))
            for (JsonNode g : m.path("groupRaces")) sources.add(id(g, "raceId"));
        // The key is "raceId/sailorId/boatId", e.g. "7/3/12". A sailor who sailed in two source
        // races, or on two boats, gets two tracks and so two results.
        Map<String, List<ObjectNode>> tracks = new LinkedHashMap<>();
        for (ObjectNode p : s.where("positions", p -> sources.contains(id(p, "raceId"))))
            tracks.computeIfAbsent(id(p, "raceId") + "/" + id(p, "sailorId") + "/" + id(p, "boatId"), k -> new ArrayList<>()).add(p);
        List<ObjectNode> made = new ArrayList<>();
        // Every track holds at least one position, because a list is only made when a position is
        // added to it.
        for (List<ObjectNode> track : tracks.values()) made.add(makeResult(race, track));
        // Ascending corrected time, so the fastest result comes first in the answer.
        made.sort(Comparator.comparingLong(r -> r.path("correctedTimeMillis").asLong()));
        ArrayNode out = JSON.createArrayNode();
        for (ObjectNode r : made) {
            ObjectNode answer = resultsOut(r, true);
            out.add(answer);
            // The finishing race plus the race the result belongs to. A manager gets the message
            // when its parent race or any of its group races is in this set.
            Set<Integer> of = new HashSet<>(List.of(raceId, id(r, "raceId")));
            // A manager that matches several results gets one message per result. Channel and
            // command are both "RaceUpdates_" plus the manager id; value is the full result JSON
            // as a string, and key is its resultsId.
            for (ObjectNode m : s.where("raceManagers", m -> of.contains(id(m, "parentRaceId")) || groupRaceIds(m).stream().anyMatch(of::contains)))
                outbox.add(new Push("RaceUpdates_" + id(m, "id"), JSON.createObjectNode()
                        .put("command", "RaceUpdates_" + id(m, "id")).put("type", "ResultUpdate")
                        .put("value", answer.toString()).put("key", String.valueOf(id(r, "resultsId"))).toString()));
        }
        return out;
    }

    /**
     * Only the first position's ids are read, because every position in a track shares raceId,
     * sailorId and boatId.
     */
    private ObjectNode makeResult(ObjectNode race, List<ObjectNode> track) {
        // Sorts the list in place by time, so first and last below are the start and the finish.
        track.sort(Comparator.comparingLong(p -> p.path("timeAtPositionMillis").asLong()));
        ObjectNode first = track.get(0);
        int raceId = id(first, "raceId"), sailorId = id(first, "sailorId"), boatId = id(first, "boatId");
        long start = first.path("timeAtPositionMillis").asLong(), end = track.get(track.size() - 1).path("timeAtPositionMillis").asLong();
        double metres = 0, maxSpeed = 0;
        // Adds up the great-circle distances between consecutive positions. Speed is metres over
        // milliseconds, times 1000, giving m/s. For example, 50 m in 10000 ms gives 5 m/s. A pair
        // with the same time still adds its distance, but no speed.
        for (int i = 1; i < track.size(); i++) {
            double d = metres(track.get(i - 1), track.get(i));
            long dt = track.get(i).path("timeAtPositionMillis").asLong() - track.get(i - 1).path("timeAtPositionMillis").asLong();
            metres += d;
            if (dt > 0) maxSpeed = Math.max(maxSpeed, d * 1000 / dt);
        }
        // A track with one position gives elapsed 0 and distance 0.
        long elapsed = end - start, corrected = corrected(elapsed, boatId);
        ObjectNode source = s.get("races", raceId);
        // Uses the finishing race's courseId when it is positive. Otherwise it takes the course of
        // the track's own stored race, e.g. a child race's course when the parent has none.
        int courseId = id(race, "courseId") > 0 || source == null ? id(race, "courseId") : id(source, "courseId");
        Predicate<ObjectNode> same = sameTrack(first);

        // Reuses the first stored lap of the same track, or creates an empty one. The same fields
        // are then written either way, so a repeated finish overwrites the lap rather than adding
        // another.
        ObjectNode lap = s.where("laps", same).stream().findFirst().orElseGet(() -> s.create("laps", JSON.createObjectNode()));
        lap.put("raceId", raceId).put("courseId", courseId).put("sailorId", sailorId).put("boatId", boatId)
           .put("lapNumber", 1).put("lapDuration", elapsed).put("lapElapsed", elapsed).put("lapCorrected", corrected)
           .put("formattedElapsedTime", hms(elapsed)).put("formattedCorrectedTime", hms(corrected))
           .put("startTime", start).put("endTime", end).put("lapDistance", metres).put("maxSpeed", maxSpeed)
           .put("lapAveSpeed", elapsed > 0 ? metres * 1000 / elapsed : 0).put("raceDate", race.path("raceDate").asLong(start));

        // Upserted like the lap. numLaps counts after the lap above was ensured, so it is at least
        // 1, and averageLapTime is the whole elapsed time.
        ObjectNode result = s.where("results", same).stream().findFirst().orElseGet(() -> s.create("results", JSON.createObjectNode()));
        return result.put("raceId", raceId).put("courseId", courseId).put("sailorId", sailorId).put("boatId", boatId)
                .put("elapsedTimeMillis", elapsed).put("correctedTimeMillis", corrected)
                .put("formattedElapsedTime", hms(elapsed)).put("formattedCorrectedTime", hms(corrected))
                .put("numLaps", s.where("laps", same).size()).put("averageLapTime", elapsed)
                .put("maxSpeed", maxSpeed).put("startTimeMillis", start).put("endTimeMillis", end);
    }

    /** Moves a sailor's race to another boat (entries, positions, laps, result) and recomputes it. */
    private JsonNode updateEquipment(JsonNode body) {
        ObjectNode req = object(body).deepCopy();
        int raceId = id(req, "raceId"), sailorId = id(req, "sailorId"), boatId = id(req, "boatId");
        // The target boat must be stored, else 404.
        if (s.get("boats", boatId) == null) throw new Fail(404, "no boat " + boatId);
        // Matches on race and sailor only, so the sailor's rows on any boat in that race move to
        // the new boat.
        Predicate<JsonNode> his = r -> id(r, "raceId") == raceId && id(r, "sailorId") == sailorId;
        // Changes the stored positions, laps and results themselves.
        for (String kind : List.of("positions", "laps", "results")) for (ObjectNode row : s.where(kind, his::test)) row.put("boatId", boatId);
        ObjectNode race = s.get("races", raceId);
        // Entries inside the stored race object are changed in place too.
        if (race != null) for (JsonNode e : race.path("raceEntries")) if (his.test(e)) ((ObjectNode) e).put("boatId", boatId);
        // result stays null when the sailor has no result in the race. With several results, the
        // last one visited is the one answered.
        req.putNull("result");
        for (ObjectNode r : s.where("results", his::test)) {
            // Only the corrected time is recomputed, with the new boat's rating. The elapsed time
            // is unchanged.
            long corrected = corrected(r.path("elapsedTimeMillis").asLong(), boatId);
            r.put("correctedTimeMillis", corrected).put("formattedCorrectedTime", hms(corrected));
            req.set("result", resultsOut(r, true));
        }
        return req;
    }

    /**
     * Stores a race manager (a new id when its id is 0, else it replaces the stored one) with its
     * parent race (created when it has no id) and its group races (deduplicated; each group race's
     * race gets the parent as parentId).
     */
    private JsonNode createMultiEntryRace(JsonNode body) {
        ObjectNode m = object(body).deepCopy();
        // Works on a copy of the body, so the embedded parentRace can be changed and stored. With
        // no object there, a new empty race is used.
        ObjectNode parent = m.path("parentRace").isObject() ? (ObjectNode) m.get("parentRace") : JSON.createObjectNode();
        // A parent without a raceId takes the manager's parentRaceId, but only when that race is
        // stored.
        if (id(parent, "raceId") == 0 && s.get("races", id(m, "parentRaceId")) != null) parent.put("raceId", id(m, "parentRaceId"));
        boolean stored = s.get("races", id(parent, "raceId")) != null;
        // An unknown raceId is zeroed so withEntryIds gives the parent a fresh id. For example, a
        // posted raceId 99 with no stored race 99 becomes a new race.
        if (!stored) parent.put("raceId", 0);
        withEntryIds(parent);
        if (stored) s.replace("races", parent); else s.create("races", parent);
        int parentId = id(parent, "raceId");
        ArrayNode groups = JSON.createArrayNode();
        Set<String> seen = new HashSet<>();
        for (JsonNode g : m.path("groupRaces")) {
            // The key is race/sailor/boat. Later copies of a group already seen are dropped.
            if (!seen.add(id(g, "raceId") + "/" + id(g, "sailorId") + "/" + id(g, "boatId"))) continue;
            ObjectNode group = ((ObjectNode) g).deepCopy();
            // The embedded race is removed before storing, and managerOut embeds it again from the
            // store.
            group.remove("race");
            groups.add(group);
            ObjectNode child = s.get("races", id(g, "raceId"));
            // Stored group races become children of the parent. A group race that is the parent
            // itself is not made its own child.
            if (child != null && id(child, "raceId") != parentId) child.put("parentId", parentId);
        }
        m.set("groupRaces", groups);
        m.put("parentRaceId", parentId);
        // The manager's courseId defaults to the parent race's course.
        if (id(m, "courseId") == 0) m.put("courseId", id(parent, "courseId"));
        // Both are derived again by managerOut, so they are not stored.
        m.remove(List.of("parentRace", "results"));
        // The 404 below comes after the parent race and the children's parentIds were already
        // written.
        if (id(m, "id") == 0) s.create("raceManagers", m);
        else if (s.replace("raceManagers", m) == null) throw new Fail(404, "no race manager " + id(m, "id"));
        return managerOut(m);
    }

    /** Friend requests from the criteria's userId to each user the criteria select (friendId = userId). */
    private JsonNode requestAppFriend(JsonNode body) {
        ObjectNode c = criteria(body).deepCopy();
        // A missing userId reads as -1.
        int from = c.path("userId").asInt(-1);
        if (s.get("users", from) == null) throw new Fail(400, "requestAppFriend needs the requesting userId");
        // Criteria on friendId are rewritten to userId, so they pick users by id. Other criteria
        // pick users by any user field.
        for (JsonNode crit : c.path("criteriaList")) if ("friendId".equals(crit.path("field").asText())) ((ObjectNode) crit).put("field", "userId");
        // Sort and paging are removed, so every matching user gets a request.
        c.remove(List.of("sort", "limitStart", "limitRange"));
        ArrayNode out = JSON.createArrayNode();
        // The requester is left out of the targets.
        for (ObjectNode to : s.query("users", c, u -> id(u, "userId") != from)) {
            int toId = id(to, "userId");
            // An existing request from this user to the target is returned as stored, keeping its
            // status. Otherwise a Requested row is created, carrying the target's full name.
            ObjectNode f = s.where("friends", x -> id(x, "userId") == from && id(x, "friendId") == toId).stream().findFirst()
                    .orElseGet(() -> s.create("friends", JSON.createObjectNode().put("userId", from).put("friendId", toId)
                            .put("friendName", fullName(to)).put("status", "Requested")));
            out.add(f.deepCopy());
        }
        // 404 when the criteria matched no other user.
        if (out.isEmpty()) throw new Fail(404, "no user matches the friend request");
        return out;
    }

    /** Accepts a stored request (by id, else by userId and friendId) and adds the friendship back. */
    private JsonNode acceptFriendRequest(JsonNode body) {
        ObjectNode f = object(body);
        // Looks up by id first; a missing id reads as 0.
        ObjectNode stored = s.get("friends", id(f, "id"));
        // Falls back to the userId and friendId pair, and answers 404 when that matches nothing
        // too.
        if (stored == null) stored = s.where("friends", x -> id(x, "userId") == id(f, "userId") && id(x, "friendId") == id(f, "friendId"))
                .stream().findFirst().orElseThrow(() -> new Fail(404, "no friend request"));
        stored.put("status", "Accepted");
        int a = id(stored, "userId"), b = id(stored, "friendId");
        // The reverse row is reused or created, then set to Accepted. Its friendName is the
        // requester's full name, or "" when the requester is not stored.
        ObjectNode back = s.where("friends", x -> id(x, "userId") == b && id(x, "friendId") == a).stream().findFirst()
                .orElseGet(() -> s.create("friends", JSON.createObjectNode().put("userId", b).put("friendId", a)
                        .put("friendName", s.get("users", a) == null ? "" : fullName(s.get("users", a)))));
        back.put("status", "Accepted");
        // Answers the request that was accepted, not the reverse row.
        return stored.deepCopy();
    }

    // ---- answers: copies with the related rows embedded from the store ------------------------------

    private ObjectNode userOut(ObjectNode u) {
        ObjectNode out = u.deepCopy();
        ArrayNode clubs = JSON.createArrayNode();
        // Each club entry is replaced by the stored club with that clubId, or kept as posted when
        // there is none.
        for (JsonNode c : u.path("clubList")) clubs.add(orElse(s.get("clubs", id(c, "clubId")), c).deepCopy());
        out.set("clubList", clubs);
        return out;
    }

    private ObjectNode boatOut(ObjectNode b) {
        ObjectNode out = b.deepCopy();
        // Both are set to JSON null when the row is not stored.
        out.set("handicapDef", copyOrNull(s.get("handicapBoats", id(b, "handicapDefId"))));
        out.set("handicapSystemDef", copyOrNull(s.get("handicapSystems", id(b, "handicapSystem"))));
        return out;
    }

    /** The course with its champion (best corrected time) and attempts counted from the results. */
    private ObjectNode courseOut(ObjectNode c) {
        ObjectNode out = c.deepCopy();
        // Matches results to the course by courseId. With no results, the posted courseChamp and
        // numAttempts are left as they are.
        List<ObjectNode> results = s.where("results", r -> id(r, "courseId") == id(c, "courseId"));
        if (!results.isEmpty()) {
            ObjectNode best = results.stream().min(Comparator.comparingLong(r -> r.path("correctedTimeMillis").asLong())).get();
            ObjectNode sailor = s.get("users", id(best, "sailorId"));
            out.putObject("courseChamp").put("userId", id(best, "sailorId")).put("fullName", sailor == null ? "" : fullName(sailor))
                    .put("timeMillis", best.path("correctedTimeMillis").asLong());
            out.put("numAttempts", results.size());
        }
        return out;
    }

    private ObjectNode raceOut(ObjectNode r) {
        ObjectNode out = r.deepCopy();
        ObjectNode course = s.get("courses", id(r, "courseId"));
        // The embedded course carries its champion and attempt count.
        if (course != null) out.set("course", courseOut(course));
        // Enriches the entries of the copy; the stored race is not changed.
        for (JsonNode e : out.path("raceEntries")) {
            ObjectNode entry = (ObjectNode) e;
            ObjectNode sailor = s.get("users", id(e, "sailorId")), boat = s.get("boats", id(e, "boatId"));
            if (sailor != null) entry.set("sailor", userOut(sailor));
            if (boat != null) entry.set("boat", boatOut(boat));
        }
        return out;
    }

    private ObjectNode resultsOut(ObjectNode r, boolean withLaps) {
        ObjectNode out = r.deepCopy();
        embed(out, "sailor", s.get("users", id(r, "sailorId")), this::userOut);
        embed(out, "sailorsBoat", s.get("boats", id(r, "boatId")), this::boatOut);
        embed(out, "race", s.get("races", id(r, "raceId")), this::raceOut);
        embed(out, "course", s.get("courses", id(r, "courseId")), this::courseOut);
        // laps is always present, and empty when withLaps is false.
        out.set("laps", withLaps ? array(s.where("laps", sameTrack(r)), this::lapOut) : JSON.createArrayNode());
        return out;
    }

    private ObjectNode lapOut(ObjectNode l) {
        ObjectNode out = l.deepCopy();
        embed(out, "sailor", s.get("users", id(l, "sailorId")), this::userOut);
        embed(out, "boat", s.get("boats", id(l, "boatId")), this::boatOut);
        // The track's positions, oldest first.
        out.set("lapRouteDef", array(s.where("positions", sameTrack(l)).stream()
                .sorted(Comparator.comparingLong(p -> p.path("timeAtPositionMillis").asLong())).toList(), this::routeDef));
        return out;
    }

    private ObjectNode managerOut(ObjectNode m) {
        ObjectNode out = m.deepCopy();
        ObjectNode parent = s.get("races", id(m, "parentRaceId"));
        // parentRace becomes JSON null when the parent race is not stored.
        out.set("parentRace", parent == null ? null : raceOut(parent));
        for (JsonNode g : out.path("groupRaces")) {
            ObjectNode race = s.get("races", id(g, "raceId"));
            ((ObjectNode) g).set("race", race == null ? null : raceOut(race));
        }
        // Results of the parent race and every group race, fastest corrected time first, with
        // laps.
        Set<Integer> races = new HashSet<>(groupRaceIds(m));
        races.add(id(m, "parentRaceId"));
        out.set("results", array(s.where("results", r -> races.contains(id(r, "raceId"))).stream()
                .sorted(Comparator.comparingLong(r -> r.path("correctedTimeMillis").asLong())).toList(), r -> resultsOut(r, true)));
        return out;
    }

    private ObjectNode routeDef(ObjectNode p) {
        ObjectNode d = JSON.createObjectNode();
        // Fields missing from the position are copied as JSON null.
        for (String f : List.of("id", "raceId", "sailorId", "boatId", "lat", "lng", "timeAtPositionMillis")) d.set(f, p.get(f));
        return d;
    }

    // ---- small helpers --------------------------------------------------------------------------

    private void query(String path, String kind, Function<ObjectNode, ? extends JsonNode> out) {
        // The kind's rows that match the criteria, each passed through out.
        routes.put(path, b -> array(s.query(kind, criteria(b)), out));
    }

    private ObjectNode replace(String kind, JsonNode body) {
        ObjectNode row = s.replace(kind, object(body).deepCopy());
        // The 404 message names the kind's id property, e.g. "no boats row 5".
        if (row == null) throw new Fail(404, "no " + kind + " row " + id(body, s.idProp(kind)));
        return row;
    }

    /** Gives ids to a course's points that have none, and the course id to all. */
    private ObjectNode withPointIds(ObjectNode course) {
        for (JsonNode p : arrayProp(course, "coursePoints")) {
            ObjectNode point = (ObjectNode) p;
            // Points with id 0 get a new id from the store's coursePoints sequence. Points with an
            // id have it passed to s.seen.
            if (id(point, "id") == 0) point.put("id", s.nextId("coursePoints")); else s.seen("coursePoints", id(point, "id"));
            point.put("courseId", id(course, "courseId"));
        }
        return course;
    }

    /** Gives ids to a race's entries that have none, and the race id to entries without one. */
    private ObjectNode withEntryIds(ObjectNode race) {
        // The race gets its id first, so entries without a raceId can take it.
        if (id(race, "raceId") == 0) race.put("raceId", s.nextId("races"));
        for (JsonNode e : arrayProp(race, "raceEntries")) {
            ObjectNode entry = (ObjectNode) e;
            if (id(entry, "entryId") == 0) entry.put("entryId", s.nextId("raceEntries")); else s.seen("raceEntries", id(entry, "entryId"));
            if (id(entry, "raceId") == 0) entry.put("raceId", id(race, "raceId"));
        }
        return race;
    }

    /** Rows of the same track as row: the same race, sailor and boat. */
    private static Predicate<ObjectNode> sameTrack(JsonNode row) {
        // The three ids are read once, when the predicate is made.
        int raceId = id(row, "raceId"), sailorId = id(row, "sailorId"), boatId = id(row, "boatId");
        return r -> id(r, "raceId") == raceId && id(r, "sailorId") == sailorId && id(r, "boatId") == boatId;
    }

    private List<Integer> groupRaceIds(ObjectNode m) {
        List<Integer> ids = new ArrayList<>();
        for (JsonNode g : m.path("groupRaces")) ids.add(id(g, "raceId"));
        return ids;
    }

    /** Elapsed time corrected by the boat's handicap rating: Portsmouth-style numbers (>= 100) divide
     *  by rating/1000, time-correction factors (< 100) multiply; no rating leaves it as it is. */
    private long corrected(long elapsed, int boatId) {
        ObjectNode boat = s.get("boats", boatId);
        ObjectNode def = boat == null ? null : s.get("handicapBoats", id(boat, "handicapDefId"));
        double rating = def == null ? 0 : def.path("rating").asDouble();
        // A rating of 1100 turns 3,300,000 ms into 3,300,000 * 1000 / 1100 = 3,000,000 ms. A
        // rating of 0.9 turns it into 2,970,000 ms.
        return rating >= 100 ? Math.round(elapsed * 1000 / rating) : rating > 0 ? Math.round(elapsed * rating) : elapsed;
    }

    static String hms(long millis) {
        long sec = millis / 1000;
        // Sub-second parts are dropped and hours are not capped. For example, 3,725,999 ms gives
        // "01:02:05", and 90,000 s gives "25:00:00".
        return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /** Great-circle distance between two positions (lat/lng), in metres. */
    static double metres(JsonNode a, JsonNode b) {
        double la1 = Math.toRadians(a.path("lat").asDouble()), la2 = Math.toRadians(b.path("lat").asDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(b.path("lng").asDouble() - a.path("lng").asDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        // Haversine with an Earth radius of 6,371,000 m. Math.min keeps rounding from pushing
        // asin's argument above 1.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String fullName(JsonNode u) {
        // trim removes the space when a part is missing, and both missing give "".
        return (u.path("firstName").asText("") + " " + u.path("lastName").asText("")).trim();
    }

    static boolean isParent(JsonNode race) {
        // Either property marks a parent race.
        return race.path("isParent").asBoolean(false) || race.path("parent").asBoolean(false);
    }

    /**
     * A missing or non-numeric property reads as 0, which is why 0 stands for "no id" throughout.
     */
    static int id(JsonNode n, String prop) { return n.path(prop).asInt(0); }

    static ObjectNode object(JsonNode body) {
        if (body == null || !body.isObject()) throw new Fail(400, "a JSON object body is expected");
        return (ObjectNode) body;
    }

    /**
     * Criteria bodies are only checked to be objects.
     */
    static JsonNode criteria(JsonNode body) { return object(body); }

    static List<ObjectNode> list(JsonNode body) {
        // Every element must be an object too, else 400.
        if (body == null || !body.isArray()) throw new Fail(400, "a JSON array body is expected");
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : body) out.add(object(n));
        return out;
    }

    static ObjectNode copyWithout(JsonNode body, String idProp) {
        ObjectNode copy = object(body).deepCopy();
        copy.remove(idProp);
        return copy;
    }

    static <T> ArrayNode array(List<T> rows, Function<T, ? extends JsonNode> f) {
        ArrayNode a = JSON.createArrayNode();
        for (T row : rows) a.add(f.apply(row));
        return a;
    }

    static void embed(ObjectNode into, String prop, ObjectNode row, Function<ObjectNode, ObjectNode> out) {
        // When the row is null the property is left as posted, unlike managerOut, which writes
        // JSON null.
        if (row != null) into.set(prop, out.apply(row));
    }

    /** The array property name of node, made an empty array when it is missing or not an array. */
    static ArrayNode arrayProp(ObjectNode node, String name) {
        // A property that is missing or not an array is replaced by a new empty array, so callers
        // can always iterate it and add to it.
        return node.path(name).isArray() ? (ArrayNode) node.get(name) : node.putArray(name);
    }

    static JsonNode copyOrNull(ObjectNode row) { return row == null ? null : row.deepCopy(); }

    static JsonNode orElse(JsonNode a, JsonNode b) { return a != null ? a : b; }
}
