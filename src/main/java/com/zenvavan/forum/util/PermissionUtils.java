/*
 * Checks for fine location. When it is missing, asks through the fragment for both fine and coarse
 * location, unless the user has refused before.
 */
package com.zenvavan.forum.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * 已有定位权限返回 true；否则（用户没有拒绝过时）通过 fragment 申请，请求码 124，返回 false
     */
    public static boolean checkLocationPermission(Context context, Fragment fragment) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (PreferenceHelper.getInstance().getLocationPermission()) {
            // The request goes through the fragment, so its onRequestPermissionsResult receives
            // code 124, and the result handler must match that number.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 124);
        }
        return false;
    }
}
