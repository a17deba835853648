package com.gw.android.fhrm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user has accepted the service agreement.
 */
public class PreferencesUtil2 {
    private static final String KEY_AGREE = "agree";
    private final SharedPreferences preferences;

    private PreferencesUtil2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("fhrm_settings", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil2 getInstatnce(Context context) {
        return new PreferencesUtil2(context);
    }

    public void saveAgree(boolean agree) {
        preferences.edit().putBoolean(KEY_AGREE, agree).commit();
    }

    public boolean getAgree() {
        return preferences.getBoolean(KEY_AGREE, false);
    }
}
