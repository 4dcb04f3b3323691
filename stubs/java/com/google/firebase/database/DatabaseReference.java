// Stand-in for Firebase's DatabaseReference: a path in the in-process tree; setValue writes maps, strings, numbers and beans.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(String path) {
        super(path, null, null, 0);
    }

    /**
     * Unlike Firebase, which throws on keys containing '.', '#', '$', '[' or ']', this accepts any
     * string.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * At the root this returns the root again, where Firebase returns null.
     */
    public DatabaseReference getParent() {
        return new DatabaseReference(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    // A new unique key: "-" and 17 digits (millis * 10000 plus a counter), so string order is creation order.
    public DatabaseReference push() {
        synchronized (FirebaseDatabase.LOCK) {
            lastPushId = Math.max(System.currentTimeMillis() * 10000, lastPushId + 1);
            return child(String.format("-%017d", lastPushId));
        }
    }

    public void setValue(Object value) {
        synchronized (FirebaseDatabase.LOCK) {
            FirebaseDatabase.root = put(FirebaseDatabase.root, path.isEmpty() ? new String[0] : path.split("/"), 0, toTree(value));
            for (ChildRegistration registration : FirebaseDatabase.childListeners) {
                registration.fire();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // Strings and booleans as they are, whole numbers as Long, maps and beans (public getX -> "x") as maps.
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) value).longValue() : (Object) d;
        }
        Map<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    Object child = toTree(e.getValue());
                    if (child != null) {
                        map.put(String.valueOf(e.getKey()), child);
                    }
                }
            } else {
                // Unlike Firebase, public fields and isX boolean getters are skipped. A List has
                // no zero-argument getter of its own, so it is written as nothing rather than
                // under keys 0, 1, 2.
                for (Method m : value.getClass().getMethods()) {
                    if (m.getName().startsWith("get") && m.getName().length() > 3 && m.getParameterTypes().length == 0
                            && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
                        Object child = toTree(m.invoke(value));
                        if (child != null) {
                            map.put(DataSnapshot.propertyName(m.getName()), child);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map.isEmpty() ? null : map;
    }
}
