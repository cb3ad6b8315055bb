// Stand-in for Firebase Realtime Database's DatabaseError.
package com.google.firebase.database;

/**
 * Has no error code, unlike the library's DatabaseError.
 */
public class DatabaseError {

    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
