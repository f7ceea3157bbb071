/*
 * One imported issue built from its folder: the folder name becomes the GUID and each subfolder
 * becomes a Page, in sorted order.
 */
package com.ixvelia.magplus.model;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * An imported issue: its folder's subfolders are its pages, in name order.
 */
public final class Issue {
	private final String guid;
	private final Vector<Page> pages = new Vector<Page>();

	Issue(File folder) {
		this.guid = folder.getName();
		for (File page : listSorted(folder)) {
			if (page.isDirectory()) {
				pages.add(new Page(page));
			}
		}
	}

	/**
	 * Shared by AppSession, Issue and Page. A missing or unreadable folder gives an empty array,
	 * and File sorts by path name, so 10 comes before 2.
	 */
	static File[] listSorted(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	public String getGuid() {
		return guid;
	}

	public Vector<Page> getPages() {
		return pages;
	}
}
