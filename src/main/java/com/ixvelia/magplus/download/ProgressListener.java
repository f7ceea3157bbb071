/*
 * Receives count-based progress; importMib calls it once for each archive entry.
 */
package com.ixvelia.magplus.download;

public interface ProgressListener {
	public void onProgress(int current, int total);
}
