// Stand-in for Firebase's Query: selects the children of a path of the in-process tree, calling back on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Query {
    // Firebase key order: 32-bit integer keys first, by value, then the other keys as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final String path;
    private final String orderChild;
    private final Object start;
    private final int limit;

    Query(String path, String orderChild, Object start, int limit) {
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.limit = limit;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByKey() {
        return new Query(path, null, start, limit);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, limit);
    }

    public Query startAt(String value) {
        return new Query(path, orderChild, value, limit);
    }

    /**
     * A limit of 0 or less means no limit here, as select shows, where Firebase throws
     * IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderChild, start, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (FirebaseDatabase.LOCK) {
            snapshot = new DataSnapshot(getRef(), select());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    // Delivers the children present now, then every child that enters the selection later.
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (FirebaseDatabase.LOCK) {
            ChildRegistration registration = new ChildRegistration(this, listener);
            FirebaseDatabase.childListeners.add(registration);
            registration.fire();
        }
        return listener;
    }

    // Stops the listener's registrations on this query's path, order, start and limit.
    public void removeEventListener(ChildEventListener listener) {
        synchronized (FirebaseDatabase.LOCK) {
            for (Iterator<ChildRegistration> it = FirebaseDatabase.childListeners.iterator(); it.hasNext(); ) {
                ChildRegistration registration = it.next();
                Query query = registration.query;
                if (registration.listener == listener && query.path.equals(path) && String.valueOf(query.orderChild).equals(String.valueOf(orderChild))
                        && String.valueOf(query.start).equals(String.valueOf(start)) && query.limit == limit) {
                    it.remove();
                }
            }
        }
    }

    // The selected value: a copy of a leaf, or of the children in query order (null when none).
    @SuppressWarnings("unchecked")
    Object select() {
        Object node = FirebaseDatabase.root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        if (!(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (start == null || compare(e, start) >= 0) {
                entries.add(e);
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderChild == null ? 0 : compareValues(childOf(a.getValue()), childOf(b.getValue()));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && entries.size() > limit) {
            entries = entries.subList(entries.size() - limit, entries.size());
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : entries) {
            result.put(e.getKey(), copy(e.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private int compare(Map.Entry<String, Object> entry, Object value) {
        if (orderChild == null) {
            return KEY_ORDER.compare(entry.getKey(), String.valueOf(value));
        }
        return compareValues(childOf(entry.getValue()), value);
    }

    @SuppressWarnings("unchecked")
    private Object childOf(Object node) {
        return node instanceof Map ? ((Map<String, Object>) node).get(orderChild) : null;
    }

    // Firebase value order: null, false, true, numbers, strings, objects.
    private static int compareValues(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        try {
            Integer value = Integer.valueOf(key);
            return value.toString().equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static class ChildRegistration {
        private final Query query;
        private final ChildEventListener listener;
        private final Set<String> delivered = new HashSet<String>();

        ChildRegistration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        // Posts onChildAdded for each selected child not delivered yet; called under the lock after every write.
        @SuppressWarnings("unchecked")
        void fire() {
            Object selection = query.select();
            Map<String, Object> children = selection instanceof Map ? (Map<String, Object>) selection : new LinkedHashMap<String, Object>();
            // Only onChildAdded is ever posted. A child that leaves the selection, whether removed
            // or pushed out of a limit window, is simply forgotten here and posted again if it
            // returns. Firebase would call onChildRemoved instead, and onChildChanged and
            // onChildMoved never fire here.
            delivered.retainAll(children.keySet());
            String previous = null;
            for (Map.Entry<String, Object> e : children.entrySet()) {
                if (delivered.add(e.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(e.getKey()), e.getValue());
                    final String previousKey = previous;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildAdded(snapshot, previousKey);
                        }
                    });
                }
                previous = e.getKey();
            }
        }
    }
}
