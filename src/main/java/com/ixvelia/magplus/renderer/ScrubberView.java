/*
 * Gallery subclass with only the constructor used when inflating from XML, so it is built from a
 * layout file.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The strip of page thumbnails along the bottom of the reader.
 */
public class ScrubberView extends Gallery {
	public ScrubberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
