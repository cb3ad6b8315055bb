// Stand-in for Firebase Realtime Database's GenericTypeIndicator: subclassed anonymously to name a generic type.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {

    // T as written in the anonymous subclass, e.g. HashMap<String, GoalModel>
    Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
