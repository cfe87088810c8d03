/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.melverel;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.melverel.permission.JPUSH_MESSAGE";
  }
}
