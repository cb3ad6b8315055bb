// Stand-in for Firebase Realtime Database's DatabaseReference: a slash path into the in-memory FirebaseDatabase tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys are not checked for the characters . # $ [ ], which the library rejects.
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, toPlain(value));
        complete(listener);
    }

    public void removeValue(final CompletionListener listener) {
        database.write(path, null);
        complete(listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : path) {
            builder.append('/').append(key);
        }
        // Gives only the path, where the library's toString gives the reference's full URL.
        return builder.length() == 0 ? "/" : builder.toString();
    }

    private void complete(final CompletionListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error is always null here, where the library reports failed writes, such as
                // ones denied by rules, through it.
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    static List<String> split(String pathString) {
        List<String> keys = new ArrayList<>();
        if (pathString != null) {
            for (String key : pathString.split("/")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    // the value as plain data: models by their bean properties, numbers as Long or Double
    private static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Characters and arrays are converted, where the library's mapper rejects both.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toPlain(entry.getValue());
                if (!FirebaseDatabase.isEmpty(child)) {
                    // Non-string keys become strings, where the library refuses maps with keys
                    // that are not strings.
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) value);
            return toPlain(list);
        }
        Map<String, Object> properties = new TreeMap<>();
        // Only public getters are read; public fields and the library's Exclude and PropertyName
        // annotations are ignored.
        for (Method method : value.getClass().getMethods()) {
            String property = propertyName(method);
            if (property == null || properties.containsKey(property)) {
                continue;
            }
            try {
                Object child = toPlain(method.invoke(value));
                if (!FirebaseDatabase.isEmpty(child)) {
                    properties.put(property, child);
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not read property " + property + " of " + value.getClass().getName(), e);
            }
        }
        return properties;
    }

    // getX() -> x and isX() -> x for public, non-static getters without parameters
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getName().equals("getClass")) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
