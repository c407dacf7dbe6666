package com.talrimex.mytv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrimex.mytv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tn";
  public static final int VERSION_CODE = 11154;
  public static final String VERSION_NAME = "1.1.154";
}
