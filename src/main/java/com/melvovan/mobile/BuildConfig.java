package com.melvovan.mobile;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
