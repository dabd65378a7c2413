package com.garlenia.wcat.qh360;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
