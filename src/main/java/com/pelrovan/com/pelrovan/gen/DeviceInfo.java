/*
 * Static helpers that take any Context: one reads the app's version name from the package manager,
 * and one gives the display's pixel size as a "WxH" string.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives "" here rather than an exception.
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, so a display 720 wide and 1280 high gives "720x1280".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
