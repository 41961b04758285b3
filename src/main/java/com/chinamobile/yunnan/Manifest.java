/*
 * Holds the app's custom permission name as a string constant.
 */
package com.chinamobile.yunnan;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.chinamobile.yunnan.permission.JPUSH_MESSAGE";
  }
}
