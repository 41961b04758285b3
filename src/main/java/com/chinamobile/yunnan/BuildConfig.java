package com.chinamobile.yunnan;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
