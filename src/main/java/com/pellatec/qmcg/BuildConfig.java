package com.pellatec.qmcg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
