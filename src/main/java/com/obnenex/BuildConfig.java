package com.obnenex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
