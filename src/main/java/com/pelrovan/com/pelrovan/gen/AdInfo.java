package com.pelrovan.com.pelrovan.gen;

/**
 * The ad SDK's version that the requests send, and the ad provider's link and title: the list's
 * as AdStore reads them, the splash's as AdConfig reads them.
 */
public class AdInfo {
    /**
     * Version "1.0" is the pv=1.0 that the banner test expects in the page address.
     */
    public static String version = "1.0";
    public static String providerLink = "";
    public static String providerTitle = "";
    /**
     * AdConfig.reset() does not clear these two, so they keep the last infos element parsed.
     */
    public static String providerUrl = "";
    public static String providerText = "";
}
