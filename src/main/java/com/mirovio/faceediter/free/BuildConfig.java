package com.mirovio.faceediter.free;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mirovio.faceediter.free";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "4.9";
}
