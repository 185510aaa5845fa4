/*
 * Stand-in for DataSnapshot: a copy of one node of the in-process database, taken when it was
 * read. A missing node has a null value and no children. Children come in key order, or in the
 * query's order for a query.
 */
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The node as plain Java values (Long, Double, String, Boolean, HashMap, ArrayList).
     */
    public Object getValue() {
        return FirebaseDatabase.toJava(value);
    }

    /**
     * Maps the node onto the class through its public fields, or null for a missing node.
     */
    public <T> T getValue(Class<T> valueType) {
        // Only public fields are mapped here; Firebase's mapping also uses public getters and
        // setters.
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        return children();
    }

    private List<DataSnapshot> children() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> child : ((JsonObject) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
                }
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return children().size();
    }
}
