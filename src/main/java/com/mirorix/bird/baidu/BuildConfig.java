package com.mirorix.bird.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
