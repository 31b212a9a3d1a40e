package com.android.changshu.client.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
