package com.velmeza.lasthero.uc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
