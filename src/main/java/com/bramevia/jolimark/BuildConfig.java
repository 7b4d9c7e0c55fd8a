package com.bramevia.jolimark;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bramevia.jolimark";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean HTTP_DEBUG = true;
  public static final boolean IS_DEBUG = false;
  public static final boolean LOG_DEBUG = true;
}
