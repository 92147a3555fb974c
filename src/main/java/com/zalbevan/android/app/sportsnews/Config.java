/*
 * Both constants copy the generated BuildConfig.DEBUG flag, so debug and info logging always
 * switch on and off together with the build type.
 */
package com.zalbevan.android.app.sportsnews;

/** Log switches: debug and info logging follow the build's debug flag. */
public final class Config {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	public static final boolean INFO = BuildConfig.DEBUG;
}
