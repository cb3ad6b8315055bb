// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node's plain data, converted on request with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // Map<String, Object>, List, String, Long, Double or Boolean; null for an absent node
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return convert(typeIndicator.getType());
    }

    private <T> T convert(Type type) {
        if (value == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }
}
