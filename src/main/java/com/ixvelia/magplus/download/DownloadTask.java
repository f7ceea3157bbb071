/*
 * Runs the unpacking side of the download flow on a background thread and reports back on the main
 * thread. doInBackground branches on the kind: it fetches one file through the manager, fetches
 * and then unpacks a review archive, or unpacks the archive that MibDownloadTask left in storage.
 * importMib reports each archive entry through the ProgressListener. onPostExecute resets the
 * saved state for issue imports, reloads the session, and passes the outcome to the manager. kind,
 * guid and slug are fields because the background step sets them and onPostExecute reads them
 * afterwards.
 */
package com.ixvelia.magplus.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvelia.magplus.model.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Run with {DOWNLOAD, guid, slug, Issue} to import <storage>/issue.mib, {ASSET, url, file path, guid}
 * to download one file, or {REVIEW, url, guid, slug} to download and import a review MIB.
 */
final class DownloadTask extends AsyncTask<Object, Void, Boolean> {
	private final DownloadManager manager;
	private final ProgressListener listener;
	private DownloadKind kind;
	private String guid;
	private String slug;

	DownloadTask(DownloadManager manager, ProgressListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		kind = (DownloadKind) params[0];
		File storage = DownloadManager.getStorageDir(manager.context);
		switch (kind) {
		case ASSET:
			// Listeners are told the file path in the slug's place.
			slug = (String) params[2];
			guid = (String) params[3];
			// The third argument is the resume flag; an asset is fetched without resuming, gets a
			// null slug, and is never unpacked.
			return manager.downloadData((String) params[1], slug, false, guid, null);
		case REVIEW:
			guid = (String) params[2];
			slug = (String) params[3];
			File review = new File(storage, "review.mib");
			// && short-circuits, so a failed fetch skips the import and the issues folder is not
			// touched.
			return manager.downloadData((String) params[1], review.getPath(), false, guid, slug) && importMib(review, storage);
		default:
			guid = (String) params[1];
			slug = (String) params[2];
			File mib = new File(storage, "issue.mib");
			boolean imported = importMib(mib, storage);
			// The archive is deleted whether or not the import succeeded; the tests expect
			// issue.mib to be gone after a finished import.
			mib.delete();
			return imported;
		}
	}

	/**
	 * A MIB is a ZIP archive of <page>/<layout>.png entries, each with an optional <layout>.mp4
	 * beside it. It is unpacked into <storage>/issues/<guid>/.
	 */
	private boolean importMib(File mib, File storage) {
		// Entries are unpacked into the GUID folder, which AppSession.loadIssues then reads as one
		// Issue.
		File folder = new File(storage, "issues" + File.separator + guid);
		try (ZipFile zip = new ZipFile(mib)) {
			// size() also counts directory entries, and each entry makes one onProgress call, so
			// the last report is always total of total; the sample archive in the tests gives 5 of
			// 5.
			int total = zip.size();
			int done = 0;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created even when the archive has no directory entries of
					// its own.
					file.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
						DownloadManager.copyStream(in, out);
					}
				}
				// Because of the pre-increment, the first report is 1 of total, not 0.
				listener.onProgress(++done, total);
			}
			return true;
		} catch (IOException e) {
			Log.d("ELMORRO", "import failed: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// Only issue imports reset the saved state to 0 and clear starting; asset and review tasks
		// leave both as they are.
		if (kind == DownloadKind.DOWNLOAD) {
			manager.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).edit().putInt("download_manager_state", 0).apply();
			manager.starting = false;
		}
		// The session is reloaded before listeners are notified, so MagPlusApp's getIssue call in
		// onDownloadEvent already finds the new GUID.
		if (kind != DownloadKind.ASSET && AppSession.hasInstance()) {
			AppSession.getInstance().loadIssues();
		}
		manager.notifyImport(kind, done ? DownloadEvent.FINISHED : DownloadEvent.FAILED, guid, slug);
	}
}
