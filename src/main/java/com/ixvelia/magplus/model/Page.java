/*
 * Builds a page from its folder and turns each PNG file into one layout.
 */
package com.ixvelia.magplus.model;

import java.io.File;

/**
 * One page: each <layout>.png in its folder is a layout, with <layout>.mp4 as its video when present.
 */
public final class Page {
	private final Layouts layouts = new Layouts();

	Page(File folder) {
		for (File file : Issue.listSorted(folder)) {
			String name = file.getName();
			if (name.endsWith(".png")) {
				// Cutting the four characters of .png finds the matching video, so 01.png looks
				// for 01.mp4.
				File video = new File(folder, name.substring(0, name.length() - 4) + ".mp4");
				layouts.getItems().add(new PageLayout(file.getPath(), video.exists() ? video.getPath() : null));
			}
		}
	}

	public Layouts getLayouts() {
		return layouts;
	}
}
