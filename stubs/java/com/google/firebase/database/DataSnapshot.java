// Stand-in for Firebase's DataSnapshot: a copy of a node of the in-process tree; getValue(Class) fills beans through their setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * Unlike Firebase, a node with keys 0, 1, 2 stays a Map here and never becomes a List.
     */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /**
     * Unlike Firebase, which throws DatabaseException and also fills public fields, this throws
     * RuntimeException and fills beans only through setters.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) {
                return n.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return n.intValue();
            }
            if (type == Double.class || type == double.class) {
                return n.doubleValue();
            }
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            try {
                Object bean = type.getDeclaredConstructor().newInstance();
                Map<?, ?> map = (Map<?, ?>) value;
                for (Method m : type.getMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && map.containsKey(propertyName(m.getName()))) {
                        m.invoke(bean, convert(map.get(propertyName(m.getName())), m.getParameterTypes()[0]));
                    }
                }
                return bean;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    // getPhotoURL / setPhotoURL -> "photoURL", getURL -> "url" (leading capitals lowered, as Firebase names properties).
    static String propertyName(String methodName) {
        char[] chars = methodName.substring(3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
