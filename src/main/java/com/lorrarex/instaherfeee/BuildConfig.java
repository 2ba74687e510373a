package com.lorrarex.instaherfeee;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
