package com.talratra.ionut.bizzy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppUtils {

    private static final String EVENTS_TAG = "CustomEvent";

    //region Analytics events
    /**
     * Records a named app event (the names match ConstantsHandler.CRASHLYTICS_EVENT_*). The event
     * is only logged.
     */
    public static void setCrashlyticsCustomEvent(String eventName) {
        Logging.info(EVENTS_TAG, eventName);
    }

    /**
     * Same as the one-argument form, with a free detail text appended.
     */
    public static void setCrashlyticsCustomEvent(String eventName, String details) {
        Logging.info(EVENTS_TAG, eventName + ": " + details);
    }
    //endregion

    //region Object encoding
    /**
     * Java-serialises the object and returns it as one line of Base64 text, the form kept in the
     * DetailsEncoded and OptionsUnlocked columns and in the Firebase "details" value. Every object
     * in the graph must be Serializable, otherwise NotSerializableException (an IOException) is
     * thrown.
     */
    public static String encodeToString(Serializable object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        try {
            objectOutputStream.writeObject(object);
        } finally {
            objectOutputStream.close();
        }
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses encodeToString. The caller casts the result to the type it expects.
     */
    public static Object decodeFromString(String text) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return objectInputStream.readObject();
        } finally {
            objectInputStream.close();
        }
    }
    //endregion

    //region Keyboard
    /**
     * Touching any view under root that is not an EditText hides the soft keyboard. ViewGroups are
     * walked recursively. The touch is not consumed, so clicks still work.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupKeyboardControl(View root) {
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hideSoftKeyboard(view);
                    return false;
                }
            });
        }

        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupKeyboardControl(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Hides the keyboard shown for the focused view of the activity; does nothing without focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            hideSoftKeyboard(focusedView);
        }
    }

    /**
     * Hides the keyboard of the window the view is attached to.
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forces the keyboard open, for example for a dialog whose input has just been shown.
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
    //endregion

    /**
     * Renders HTML markup (the titles' guidance texts) for a TextView.
     */
    @SuppressWarnings("deprecation")
    public static Spanned getHtmlText(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
