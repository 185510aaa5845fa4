/*
 * Stand-in for FirebaseDatabase, the Realtime Database client, with the database itself: one JSON
 * tree kept in this process, started from the server's own data in Seed. Values are stored as
 * Firebase stores them (lists as index-keyed children, no nulls, no empty nodes,
 * ServerValue.TIMESTAMP replaced by the time) and objects are mapped through their public fields
 * by Gson. Listeners are called later on the main thread, in the order of the requests. It also
 * does the server's work for the leader board: each read of /LeaderBoard first ranks the members
 * into its tabs.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.FirebaseApp;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /**
     * Maps objects through their public fields that are not @Exclude; nulls are not written, keys
     * without a field are skipped, Maps are made as HashMaps and Map<String, Object> values as
     * plain Java values (see toJava).
     */
    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Only public fields count here; Firebase's own mapping also reads public
                    // getters and writes through setters.
                    return !field.hasModifier(Modifier.PUBLIC) || field.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            })
            .registerTypeAdapter(Map.class, (InstanceCreator<Map<?, ?>>) type -> new LinkedHashMap<>())
            .registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(),
                    (JsonDeserializer<Object>) (json, type, context) -> toJava(json))
            .create();

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JsonElement root;
    private long lastPushTime;
    private long pushCount;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        root = store(JsonParser.parseString(Seed.JSON), System.currentTimeMillis());
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    /**
     * The root.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    void post(Runnable callback) {
        mainHandler.post(callback);
    }

    /**
     * A push id: 8 characters of time and 12 of a counter, so later keys sort after earlier ones.
     */
    String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // Firebase fills the last 12 characters randomly and steps them within one millisecond; a
        // counter here keeps the same order.
        return encode(lastPushTime, 8) + encode(pushCount++, 12);
    }

    private static String encode(long number, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (number % 64));
            number /= 64;
        }
        return new String(chars);
    }

    void write(String path, Object value) {
        JsonElement stored = store(GSON.toJsonTree(value), System.currentTimeMillis());
        root = put(root, segments(path), 0, stored);
    }

    /**
     * Sets the value under node at the path from index on; returns the new node, or null when it
     * became empty, so emptied parents go too.
     */
    private static JsonElement put(JsonElement node, String[] segments, int index, JsonElement value) {
        if (index == segments.length) {
            return value;
        }
        if (value == null && !(node instanceof JsonObject)) {
            return node;
        }
        JsonObject object = node instanceof JsonObject ? (JsonObject) node : new JsonObject();
        JsonElement child = put(object.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            object.remove(segments[index]);
        } else {
            object.add(segments[index], child);
        }
        return object.size() == 0 ? null : object;
    }

    DataSnapshot read(Query query) {
        String[] segments = segments(query.path);
        if (segments.length > 0 && segments[0].equals("LeaderBoard")) {
            rankLeaderBoard();
        }
        String key = segments.length == 0 ? null : segments[segments.length - 1];
        JsonElement node = root;
        for (String segment : segments) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(segment) : null;
        }
        if (query.isPlainRead()) {
            return new DataSnapshot(key, export(node));
        }
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
        if (node instanceof JsonObject) {
            children.addAll(((JsonObject) node).entrySet());
        }
        children.sort((first, second) -> {
            int order = query.orderByChild == null ? 0
                    : compareValues(childAt(first.getValue(), query.orderByChild), childAt(second.getValue(), query.orderByChild));
            return order != 0 ? order : compareKeys(first.getKey(), second.getKey());
        });
        children.removeIf(child -> (query.endAt != null && compareToBound(query, child, query.endAt) > 0)
                || (query.equalTo != null && compareToBound(query, child, query.equalTo) != 0));
        int first = query.limitToLast > 0 ? Math.max(0, children.size() - query.limitToLast) : 0;
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : children.subList(first, children.size())) {
            result.add(child.getKey(), export(child.getValue()));
        }
        return new DataSnapshot(key, result.size() == 0 ? null : result);
    }

    /**
     * The server's ranking: each tab lists the members (User) by the likes their posts (Post)
     * hold, for TYPE_LIKE, or by their followers, highest first, at most LITMIT_SIZE, dated now.
     */
    private void rankLeaderBoard() {
        Map<String, Long> likes = new HashMap<>();
        for (DataSnapshot post : new DataSnapshot(null, export(childAt(root, "Post"))).getChildren()) {
            Post value = post.getValue(Post.class);
            likes.merge(value.authorId, (long) value.likedList.size(), Long::sum);
        }
        List<UserForLeaderBoard> members = new ArrayList<>();
        for (DataSnapshot user : new DataSnapshot(null, export(childAt(root, "User"))).getChildren()) {
            User value = user.getValue(User.class);
            UserForLeaderBoard member = new UserForLeaderBoard();
            member.userId = value.userId;
            member.displayName = value.displayName;
            member.avatarUrl = value.avatarUrl;
            member.likeTotal = likes.getOrDefault(value.userId, 0L);
            member.followerTotal = value.followerList.size();
            members.add(member);
        }
        LeaderBoard board = GSON.fromJson(export(childAt(root, "LeaderBoard")), LeaderBoard.class);
        for (LeaderBoardTab tab : board.list) {
            Comparator<UserForLeaderBoard> byTotal = Comparator.comparingLong(
                    member -> tab.type == LeaderBoardTab.TYPE_LIKE ? member.likeTotal : member.followerTotal);
            members.sort(byTotal.reversed());
            tab.list = new ArrayList<>(members.subList(0, Math.min(LeaderBoard.LITMIT_SIZE, members.size())));
            tab.dateTime.put("value", ServerValue.TIMESTAMP);
        }
        write("LeaderBoard", board);
    }

    private static int compareToBound(Query query, Map.Entry<String, JsonElement> child, String bound) {
        return query.orderByChild == null ? compareKeys(child.getKey(), bound)
                : compareValues(childAt(child.getValue(), query.orderByChild), new JsonPrimitive(bound));
    }

    private static JsonElement childAt(JsonElement node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(segment) : null;
        }
        return node;
    }

    static String joinPath(String base, String child) {
        // No key is checked here; Firebase throws DatabaseException for a path holding '.', '#',
        // '$', '[' or ']'.
        return (base + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static String[] segments(String path) {
        String joined = joinPath("", path);
        return joined.isEmpty() ? new String[0] : joined.split("/");
    }

    /**
     * A written value in stored form: lists become index-keyed children, nulls and empty nodes
     * are dropped and each {".sv": "timestamp"} becomes the time.
     */
    private static JsonElement store(JsonElement value, long now) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            return value;
        }
        JsonObject node = new JsonObject();
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = store(array.get(i), now);
                if (child != null) {
                    node.add(String.valueOf(i), child);
                }
            }
        } else {
            JsonObject object = value.getAsJsonObject();
            if (object.size() == 1 && new JsonPrimitive("timestamp").equals(object.get(".sv"))) {
                return new JsonPrimitive(now);
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement child = store(entry.getValue(), now);
                if (child != null) {
                    node.add(entry.getKey(), child);
                }
            }
        }
        return node.size() == 0 ? null : node;
    }

    /**
     * A stored node as it is read: a copy with children in key order, and children keyed
     * 0, 1, 2... (at least half of the indexes present) read as a list.
     */
    private static JsonElement export(JsonElement node) {
        if (!(node instanceof JsonObject)) {
            return node;
        }
        JsonObject object = (JsonObject) node;
        List<String> keys = new ArrayList<>(object.keySet());
        keys.sort(FirebaseDatabase::compareKeys);
        Integer firstIndex = keys.isEmpty() ? null : intKey(keys.get(0));
        Integer lastIndex = keys.isEmpty() ? null : intKey(keys.get(keys.size() - 1));
        if (firstIndex != null && firstIndex >= 0 && lastIndex != null && lastIndex < 2 * keys.size()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i <= lastIndex; i++) {
                JsonElement child = object.get(String.valueOf(i));
                array.add(child == null ? JsonNull.INSTANCE : export(child));
            }
            return array;
        }
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, export(object.get(key)));
        }
        return copy;
    }

    /**
     * Firebase's key order: keys that are 32-bit integers first, by value, then the others as
     * strings.
     */
    static int compareKeys(String first, String second) {
        Integer firstIndex = intKey(first);
        Integer secondIndex = intKey(second);
        if (firstIndex != null && secondIndex != null) {
            return Integer.compare(firstIndex, secondIndex);
        }
        if (firstIndex != null || secondIndex != null) {
            return firstIndex != null ? -1 : 1;
        }
        return first.compareTo(second);
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /**
     * Firebase's value order: missing, false, true, numbers, strings, then objects.
     */
    private static int compareValues(JsonElement first, JsonElement second) {
        int firstRank = rank(first);
        int secondRank = rank(second);
        if (firstRank != secondRank) {
            return Integer.compare(firstRank, secondRank);
        }
        if (firstRank == 3) {
            return first.getAsBigDecimal().compareTo(second.getAsBigDecimal());
        }
        if (firstRank == 4) {
            return first.getAsString().compareTo(second.getAsString());
        }
        return 0;
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 5;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? 2 : 1;
        }
        return primitive.isNumber() ? 3 : 4;
    }

    /**
     * A read node as plain Java values: whole numbers as Long, other numbers as Double, objects
     * as HashMaps and lists as ArrayLists.
     */
    static Object toJava(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (value.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException notWhole) {
            return number.doubleValue();
        }
    }
}
