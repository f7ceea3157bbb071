/*
 * Callback pair through which DownloadManager reports each task's outcome and its progress; each
 * event also gives the phase and the kind of task that ended.
 */
package com.ixvelia.magplus.download;

/**
 * Registered with DownloadManager.addListener. Both calls arrive on the main thread.
 */
public interface DownloadListener {
	public void onDownloadEvent(DownloadEvent event, DownloadPhase phase, String guid, String slug, boolean isImport, DownloadKind kind);
	public void onDownloadProgress(ProgressMessage message);
}
