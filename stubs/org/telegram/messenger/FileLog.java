/*
 * Stand-in for the messenger's file log: writes through android.util.Log.
 */
package org.telegram.messenger;

import android.util.Log;

public class FileLog {
    private static final String TAG = "FileLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
