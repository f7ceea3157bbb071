/*
 * Holds the app-wide session as a static singleton, together with the issues found on disk.
 * loadIssues rebuilds the list from the GUID folders under the storage issues directory. It runs
 * when a session is created and again in DownloadTask after each import. Callers look issues up by
 * GUID or hold the Vector itself, which changes in place on every reload.
 */
package com.ixvelia.magplus.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixvelia.magplus.download.DownloadManager;

import java.io.File;
import java.util.Vector;

/**
 * The app's one session. It keeps the imported issues, one folder per GUID under
 * <storage>/issues/, in name order.
 */
public final class AppSession {
	private static AppSession instance = null;
	private final Context context;
	private final Vector<Issue> issues = new Vector<Issue>();

	private AppSession(Context context) {
		this.context = context;
		loadIssues();
	}

	/**
	 * Replaces any earlier session.
	 */
	public static AppSession initialize(Context context) {
		// Each call builds a new session and rescans storage, so it drops the earlier instance.
		instance = new AppSession(context);
		return instance;
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	public static AppSession getInstance() {
		return instance;
	}

	public void loadIssues() {
		// Clearing first means a reload also drops issues whose folders are gone; plain files in
		// the issues folder are skipped.
		issues.clear();
		for (File folder : Issue.listSorted(new File(DownloadManager.getStorageDir(context), "issues"))) {
			if (folder.isDirectory()) {
				issues.add(new Issue(folder));
			}
		}
	}

	public Vector<Issue> getIssues() {
		return issues;
	}

	/**
	 * Null when no imported issue has this GUID.
	 */
	public Issue getIssue(String guid) {
		for (Issue issue : issues) {
			if (issue.getGuid().equals(guid)) {
				return issue;
			}
		}
		return null;
	}

	public String getUserAgent() {
		PackageManager packageManager = context.getPackageManager();
		// If the package lookup fails, the version stays empty and the agent reads as label, a
		// slash, then the Android release and model in brackets.
		String version = "";
		try {
			version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return context.getApplicationInfo().loadLabel(packageManager) + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
