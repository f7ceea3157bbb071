/*
 * Decodes scaled-down thumbnails on AsyncTask's thread pool and reports each one on the main
 * thread. load first reads only the image's bounds, chooses a power-of-two sample size, then
 * decodes the pixels. onPostExecute stores the bitmap in the shared list at its position before it
 * calls the listener.
 */
package com.ixvelia.magplus.images.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.List;

/**
 * Decodes thumbnails off the main thread at about the given size. Each result is stored at its
 * position in the bitmap list, then handed to the listener.
 */
public final class ThumbnailLoader {
	private final ThumbnailLoadListener listener;
	private final List<Bitmap> bitmaps;
	private final int width;
	private final int height;

	public ThumbnailLoader(ThumbnailLoadListener listener, List<Bitmap> bitmaps, int width, int height) {
		this.listener = listener;
		this.bitmaps = bitmaps;
		this.width = width;
		this.height = height;
	}

	public final void load(final int position, final String imageSrc) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageSrc, options);
				options.inSampleSize = 1;
				// The sample size doubles while halving once more still keeps both sides at or
				// above the target; a 1600x1200 image with a 200x150 target ends at 8, which gives
				// 200x150.
				while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(imageSrc, options);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					// position must already be inside the list, because set does not grow it; a
					// failed decode leaves that slot as it was.
					bitmaps.set(position, bitmap);
				}
				listener.onThumbnailLoaded(imageSrc, bitmap, (bitmap != null) ? 0 : 1);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
