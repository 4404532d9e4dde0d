/*
 * One shared object over the forum_preference SharedPreferences, which it fetches through
 * MyApplication on every call, so it works only after the application's onCreate. It holds the
 * user key and two location flags.
 */
package com.zenvavan.forum.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvavan.forum.MyApplication;

public class PreferenceHelper {

    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("forum_preference", Context.MODE_PRIVATE);
    }

    public String getUserKey() {
        return getPreferences().getString("user_key", "");
    }

    public void setLocationSucceeded(boolean succeeded) {
        // apply updates memory at once and writes to disk in the background.
        getPreferences().edit().putBoolean("location_succeeded", succeeded).apply();
    }

    /**
     * 用户是否允许定位权限，拒绝过后不再申请
     */
    public boolean getLocationPermission() {
        // The default is true, so the permission is asked for on first use.
        return getPreferences().getBoolean("location_permission", true);
    }

    public void setLocationPermission(boolean permission) {
        getPreferences().edit().putBoolean("location_permission", permission).apply();
    }
}
