/*
 * Reports which of five app-store packages are installed by looking each one up in the
 * PackageManager and joining the display names of the ones found with commas.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;

public class MarketDetector {
    public static String playStorePackage = "com.android.vending";
    public static String bazaarPackage = "com.farsitel.bazaar";
    public static String myketPackage = "ir.mservices.market";
    public static String candoPackage = "com.ada.market";
    public static String iranAppsPackage = "ir.tgbs.android.iranapp";

    public static String playStoreName = "PLAY_STORE";
    public static String bazaarName = "CAFFE_BAZZAR";
    public static String myketName = "MYKET";
    public static String candoName = "CANDO";
    public static String iranAppsName = "IRAN_APPS";

    String separator = ",";
    Context context;

    /**
     * Relies on context having been set already, which getInstalledStores does first. A
     * NameNotFoundException means the package is absent.
     */
    private Boolean isInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * The checks run in a fixed order that differs from the field order, so names come out in that
     * order. Each name except the one from the final check is followed by a comma. With only the
     * first two packages present the result ends in a comma; with none present it is an empty
     * string.
     */
    public String getInstalledStores(Context context) {
        this.context = context;
        String packageNames = "";
        if (isInstalled(playStorePackage))
            packageNames += playStoreName + separator;
        if (isInstalled(bazaarPackage))
            packageNames += bazaarName + separator;
        if (isInstalled(candoPackage))
            packageNames += candoName + separator;
        if (isInstalled(myketPackage))
            packageNames += myketName + separator;
        if (isInstalled(iranAppsPackage))
            packageNames += iranAppsName;
        return packageNames;
    }
}
