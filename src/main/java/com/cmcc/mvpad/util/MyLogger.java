/*
 * Wraps android.util.Log with a tag fixed at creation; getLogger() with no argument uses the
 * app-wide default tag. The message methods pass text through String.valueOf, so a null message is
 * logged as "null".
 */
package com.cmcc.mvpad.util;

import android.util.Log;

public class MyLogger {

    private static final String DEFAULT_TAG = "mvpad";

    private String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger() {
        return new MyLogger(DEFAULT_TAG);
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void w(Throwable t) {
        Log.w(tag, t);
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(Throwable t) {
        // An empty message goes with the throwable, so the log entry carries its stack trace.
        Log.e(tag, "", t);
    }
}
