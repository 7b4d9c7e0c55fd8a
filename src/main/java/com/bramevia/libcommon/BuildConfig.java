package com.bramevia.libcommon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_DEBUG = false;
  public static final boolean LOG_DEBUG = true;
  public static final boolean HTTP_DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.bramevia.libcommon";
  public static final String BUILD_TYPE = "release";
  public static final int APP_VERSION_CODE = 1;
  public static final String APP_VERSION_NAME = "1.0";
}
