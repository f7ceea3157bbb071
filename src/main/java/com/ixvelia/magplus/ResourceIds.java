package com.ixvelia.magplus;

/**
 * String resource ids read by the download code.
 */
public final class ResourceIds {
	public static final int basicAuthUser = R.string.basic_auth_user;
	public static final int basicAuthPassword = R.string.basic_auth_password;
}
