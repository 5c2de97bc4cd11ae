package com.pririra.launcher;

import app.glue.StringDecoder;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = StringDecoder.decode("");
    public static final String BUILD_TYPE = StringDecoder.decode("");
}
