package com.cylavan.banma;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
