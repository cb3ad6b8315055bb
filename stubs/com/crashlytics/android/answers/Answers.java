// Stand-in for Crashlytics Answers: logs the events it is given with android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";

    private static Answers instance;

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "Logged " + event);
    }
}
