package com.selvevik.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
