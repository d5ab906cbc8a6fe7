package com.zs.multiversionsbiblestatic;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
