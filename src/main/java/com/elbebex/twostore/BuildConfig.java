package com.elbebex.twostore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elbebex.nox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nox";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.4.11";
}
