package com.torverio.baabd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
