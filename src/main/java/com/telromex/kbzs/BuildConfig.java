package com.telromex.kbzs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
