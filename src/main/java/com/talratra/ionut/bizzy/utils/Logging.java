/*
 * Sends messages to logcat at debug, info, warn or error priority through methods that share one
 * tag-normalising sequence, and infoInChunks splits long info messages into numbered pieces. No
 * state is kept between calls.
 */
package com.talratra.ionut.bizzy.utils;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps android.util.Log. A blank message logs a fixed placeholder under LOG_TAG and ignores tag.
 * A blank tag falls back to LOG_TAG.
 */
public class Logging {

    private static final String LOG_TAG = "DAS Debugging";
    private static final String LOG_MISSING = "Missing Message.";

    /**
     * A message of 4000 characters or fewer goes out in one call. Longer ones are cut into
     * 4000-character slices labelled from zero: 9000 characters gives chunkCount 2 and slices
     * 0-4000, 4000-8000 and 8000-9000, labelled "Chunk 0 of 2" through "Chunk 2 of 2".
     */
    public static void infoInChunks(final String tag, final String message) {
        if (StringUtils.isBlank(message)) {
            Log.i(LOG_TAG, LOG_MISSING);
        } else {
            String logTag;
            if (StringUtils.isBlank(tag)) {
                logTag = LOG_TAG;
            } else {
                logTag = tag;
            }
            // Cuts tags to 23 characters, the length older Android releases allow for log tags.
            if (logTag.length() > 23) {
                logTag = logTag.substring(0, 23);
            }
            if (message.length() > 4000) {
                int chunkCount = message.length() / 4000;
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    // The last slice runs to the end of the message instead of a full 4000, which
                    // avoids reading past the string.
                    if (max >= message.length()) {
                        Log.i(logTag, "Chunk " + i + " of " + chunkCount + ": " + message.substring(4000 * i));
                    } else {
                        Log.i(logTag, "Chunk " + i + " of " + chunkCount + ": " + message.substring(4000 * i, max));
                    }
                }
            } else {
                Log.i(logTag, message);
            }
        }
    }

    /**
     * Same tag handling as info, logged at debug priority.
     */
    public static void debug(final String tag, final String message) {
        if (StringUtils.isBlank(message)) {
            Log.d(LOG_TAG, LOG_MISSING);
        } else {
            String logTag;
            if (StringUtils.isBlank(tag)) {
                logTag = LOG_TAG;
            } else {
                logTag = tag;
            }
            if (logTag.length() > 23) {
                logTag = logTag.substring(0, 23);
            }
            Log.d(logTag, message);
        }
    }

    public static void info(final String tag, final String message) {
        if (StringUtils.isBlank(message)) {
            Log.i(LOG_TAG, LOG_MISSING);
        } else {
            String logTag;
            if (StringUtils.isBlank(tag)) {
                logTag = LOG_TAG;
            } else {
                logTag = tag;
            }
            if (logTag.length() > 23) {
                logTag = logTag.substring(0, 23);
            }
            Log.i(logTag, message);
        }
    }

    /**
     * Same tag handling, logged at warn priority.
     */
    public static void warn(final String tag, final String message) {
        if (StringUtils.isBlank(message)) {
            Log.w(LOG_TAG, LOG_MISSING);
        } else {
            String logTag;
            if (StringUtils.isBlank(tag)) {
                logTag = LOG_TAG;
            } else {
                logTag = tag;
            }
            if (logTag.length() > 23) {
                logTag = logTag.substring(0, 23);
            }
            Log.w(logTag, message);
        }
    }

    /**
     * Same tag handling, logged at error priority.
     */
    public static void error(final String tag, final String message) {
        if (StringUtils.isBlank(message)) {
            Log.e(LOG_TAG, LOG_MISSING);
        } else {
            String logTag;
            if (StringUtils.isBlank(tag)) {
                logTag = LOG_TAG;
            } else {
                logTag = tag;
            }
            if (logTag.length() > 23) {
                logTag = logTag.substring(0, 23);
            }
            Log.e(logTag, message);
        }
    }
}
