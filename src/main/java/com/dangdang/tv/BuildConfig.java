package com.dangdang.tv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
