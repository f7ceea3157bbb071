/*
 * Callback through which ThumbnailLoader reports each thumbnail it decoded or failed to read, on
 * the main thread.
 */
package com.ixvelia.magplus.images.loader;

import android.graphics.Bitmap;

public interface ThumbnailLoadListener {
	/**
	 * state is 0 with the loaded bitmap, or 1 with null when the image can't be read.
	 */
	public void onThumbnailLoaded(String imageSrc, Bitmap bitmap, int state);
}
