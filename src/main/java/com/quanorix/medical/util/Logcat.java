package com.quanorix.medical.util;

import android.util.Log;

/**
 * Thin wrapper over {@link Log}, so the app logs through one place.
 */
public final class Logcat {

    /**
     * Only info and error levels exist here; tag and message pass through unchanged.
     */
    public static void i(String _tag, String _message) {
        Log.i(_tag, _message);
    }

    public static void e(String _tag, String _message, Throwable _throwable) {
        Log.e(_tag, _message, _throwable);
    }
}
