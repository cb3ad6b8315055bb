/*
 * Validates e-mail text against one pattern, compiled once and shared by every call.
 */
package com.talratra.ionut.bizzy.utils;

import java.util.regex.Pattern;

public class ValidationUtils {

    private static final Pattern EMAIL = Pattern.compile(ConstantsHandler.EMAIL_PATTERN);

    /**
     * True when the whole text matches ConstantsHandler.EMAIL_PATTERN.
     */
    public static boolean isEmailValid(String email) {
        // A null email makes matcher throw NullPointerException.
        return EMAIL.matcher(email).matches();
    }
}
