package com.ixvelia.magplus;

/**
 * Boolean resource ids read by the download code.
 */
public final class BoolResourceIds {
	public static final int downloadAuthEnabled = R.bool.download_auth_enabled;
}
