/*
 * Names the task behind an event: an issue download, a single asset, or a review.
 */
package com.ixvelia.magplus.download;

public enum DownloadKind {
	DOWNLOAD, ASSET, REVIEW
}
