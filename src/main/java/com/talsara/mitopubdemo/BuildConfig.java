package com.talsara.mitopubdemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
