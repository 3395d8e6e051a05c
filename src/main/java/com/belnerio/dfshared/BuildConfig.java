package com.belnerio.dfshared;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
