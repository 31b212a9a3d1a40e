/*
 * Declares the application's custom message permission name as a compile-time string constant.
 */
package com.android.changshu.client.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.android.changshu.client.activity.permission.JPUSH_MESSAGE";
    }
}
