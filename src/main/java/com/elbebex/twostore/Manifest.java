package com.elbebex.twostore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the permission name string for cloud messaging; it carries the application id, not the
   * Java package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.elbebex.nox.permission.C2D_MESSAGE";
  }
}
