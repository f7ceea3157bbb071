/*
 * Immutable progress snapshot that ProgressHandler delivers to listeners on the main thread.
 */
package com.ixvelia.magplus.download;

/**
 * Download progress fills progress (percent), filesize and downloaded; import progress fills
 * current and total.
 */
public final class ProgressMessage {
	public final DownloadManager manager;
	public final DownloadPhase phase;
	public final String guid;
	public final String slug;
	/**
	 * A percentage from 0 to 100; the tests expect 100 once downloaded equals the file's length.
	 */
	public final long progress;
	public final long filesize;
	public final long downloaded;
	/**
	 * For an import, the number of archive entries done so far, out of total.
	 */
	public final long current;
	public final long total;

	public ProgressMessage(DownloadManager manager, DownloadPhase phase, String guid, String slug, long progress, long filesize, long downloaded, long current, long total) {
		this.manager = manager;
		this.phase = phase;
		this.guid = guid;
		this.slug = slug;
		this.progress = progress;
		this.filesize = filesize;
		this.downloaded = downloaded;
		this.current = current;
		this.total = total;
	}
}
