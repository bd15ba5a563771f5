package com.dortelio.hubei.shiyan.jiaojing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
