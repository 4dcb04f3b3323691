// Stand-in for the Firebase Realtime Database: one in-process tree shared by every getInstance() call.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final Object LOCK = new Object();
    static Object root;
    static final List<Query.ChildRegistration> childListeners = new ArrayList<Query.ChildRegistration>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    // Empties the tree and drops every child listener (for tests).
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            childListeners.clear();
        }
    }
}
