package com.nordetia.android.ike.full;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
