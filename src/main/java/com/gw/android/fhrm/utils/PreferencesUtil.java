package com.gw.android.fhrm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the signed-in user's JSON, as the login page hands it over.
 */
public class PreferencesUtil {
    private static final String KEY_USER = "user";
    private final SharedPreferences preferences;

    private PreferencesUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("fhrm_user", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstatnce(Context context) {
        return new PreferencesUtil(context);
    }

    public void saveUser(String json) {
        preferences.edit().putString(KEY_USER, json).commit();
    }

    /**
     * @return the stored user, or null when none is stored
     */
    public JSONObject getUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : JSON.parseObject(json);
    }

    public void clearLoginUser() {
        preferences.edit().remove(KEY_USER).commit();
    }
}
