package com.ixsatia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
