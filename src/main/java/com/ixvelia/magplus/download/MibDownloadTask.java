/*
 * Fetches an issue's archive on a background thread, then decides on the main thread what comes
 * next. A successful fetch is reported to listeners and hands off to a DownloadTask that unpacks
 * the same file. If the fetch failed, it reports either a stop, which leaves the download
 * suspended for later resuming, or a failure, which marks it pending. The Issue parameter is only
 * carried through to the chained task.
 */
package com.ixvelia.magplus.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvelia.magplus.model.Issue;

import java.io.File;

/**
 * Downloads an issue's MIB to <storage>/issue.mib. Run with {url, Boolean resumable, guid, slug,
 * Issue}; a finished download is saved as state 2 and imported.
 */
final class MibDownloadTask extends AsyncTask<Object, Void, Boolean> {
	private final DownloadManager manager;
	private final ProgressListener listener;
	private String guid;
	private String slug;
	private Issue issue;

	MibDownloadTask(DownloadManager manager, ProgressListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		guid = (String) params[2];
		slug = (String) params[3];
		issue = (Issue) params[4];
		File mib = new File(DownloadManager.getStorageDir(manager.context), "issue.mib");
		// The caller chooses the resume flag; the boolean result selects one of the three branches
		// in onPostExecute.
		return manager.downloadData((String) params[0], mib.getPath(), (Boolean) params[1], guid, slug);
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		if (downloaded) {
			manager.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).edit().putInt("download_manager_state", 2).apply();
			// Listeners hear that the download phase finished before unpacking starts, while
			// issue.mib still exists; the tests copy the file at this moment.
			manager.notifyListeners(DownloadEvent.FINISHED, DownloadPhase.DOWNLOAD, guid, slug, true, DownloadKind.DOWNLOAD);
			// Runs on AsyncTask's parallel pool instead of the default serial executor, with the
			// kind first as DownloadTask expects.
			new DownloadTask(manager, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { DownloadKind.DOWNLOAD, guid, slug, issue });
		} else if (manager.isStopRequested()) {
			// State 1 and the partial file stay, so resumeDownload continues from there.
			manager.starting = false;
			manager.suspended = true;
			manager.notifyListeners(DownloadEvent.STOPPED, DownloadPhase.DOWNLOAD, guid, slug, true, DownloadKind.DOWNLOAD);
		} else {
			manager.starting = false;
			// A plain failure marks the download pending rather than suspended; the tests then
			// expect state 1 and hasPendingDownload to be true.
			manager.markPending();
			manager.notifyListeners(DownloadEvent.FAILED, DownloadPhase.DOWNLOAD, guid, slug, true, DownloadKind.DOWNLOAD);
		}
	}
}
