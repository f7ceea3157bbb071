/*
 * One layout image with its optional video; the orientation is read once, from the image's size,
 * when the layout is built.
 */
package com.ixvelia.magplus.model;

import android.graphics.BitmapFactory;

public final class PageLayout {
	private final String image;
	private final String video;
	private final int orientation;

	PageLayout(String image, String video) {
		this.image = image;
		this.video = video;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, bounds);
		// Only the bounds are decoded, so no pixels load; 768x1024 gives 1 and 1024x768 gives 2.
		this.orientation = (bounds.outHeight >= bounds.outWidth) ? 1 : 2;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Null when the layout has no video.
	 */
	public String getVideo() {
		return video;
	}

	/**
	 * 1 (portrait) when the image is at least as tall as wide, else 2.
	 */
	public int getOrientation() {
		return orientation;
	}
}
