package com.mivanix.android.barcode;

public final class BuildConfig {

  public static final boolean DEBUG = true;

}
