/*
 * Outcome values that DownloadListener.onDownloadEvent receives when a task ends.
 */
package com.ixvelia.magplus.download;

/**
 * How a download or import task ended.
 */
public enum DownloadEvent {
	FINISHED, FAILED, STOPPED
}
