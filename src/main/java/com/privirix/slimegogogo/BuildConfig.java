package com.privirix.slimegogogo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
