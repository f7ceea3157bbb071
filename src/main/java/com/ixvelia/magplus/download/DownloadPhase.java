/*
 * Tells whether an event or progress message is about fetching the file or unpacking it.
 */
package com.ixvelia.magplus.download;

public enum DownloadPhase {
	DOWNLOAD, IMPORT
}
