/*
 * Holder for a thumbnail row's ImageView.
 */
package com.ixvelia.magplus.renderer;

import android.widget.ImageView;

final class ThumbnailViewHolder {
	ImageView imageView;
}
