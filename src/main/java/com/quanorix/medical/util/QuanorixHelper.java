package com.quanorix.medical.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Class helper for getting unique device id
 */
public final class QuanorixHelper {

    /**
     * The value can differ across app signing keys and factory resets.
     */
    public static String getAndroidId(Context _context) {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
