/*
 * Stand-in for the analytics tracker: logs each page view.
 */
package com.elex.chatservice.util;

import android.util.Log;

public class LogUtil {
    public static void trackPageView(String pageName) {
        Log.i("LogUtil", "trackPageView " + pageName);
    }
}
