// Stand-in for Firebase's DatabaseError: the in-process tree never cancels, so nothing creates one.
package com.google.firebase.database;

public class DatabaseError {
}
