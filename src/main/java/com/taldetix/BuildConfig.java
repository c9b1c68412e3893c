package com.taldetix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
