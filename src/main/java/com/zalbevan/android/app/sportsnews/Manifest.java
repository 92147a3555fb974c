package com.zalbevan.android.app.sportsnews;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name is prefixed with the application ID in BuildConfig.APPLICATION_ID.
     */
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.zalbevan.android.app.nfl.giantsnews.permission.C2D_MESSAGE";
    }
}
