/*
 * Builds a deck of full-size image views for one page, one per layout in order. A layout that has
 * a video gets a click handler, which opens the video in a fullscreen dialog through the
 * Activity's fragment manager. Layouts without a video get no handler.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvelia.magplus.model.Page;
import com.ixvelia.magplus.model.PageLayout;

/**
 * One page of the issue: its layouts stacked top to bottom, each at the page's full size. A tap on a
 * layout with a video plays it in a dialog.
 */
public class PageView extends DeckView {
	public PageView(Context context, Page page) {
		super(context);
		for (final PageLayout layout : page.getLayouts().getItems()) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Each image is decoded at full resolution on the calling thread while the page is
			// being built.
			image.setImageBitmap(BitmapFactory.decodeFile(layout.getImage()));
			if (layout.getVideo() != null) {
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The Activity is found at tap time through the static instance.
						FullscreenVideoFrameController.create(getContext(), layout.getVideo(), true).show(MagPlusApp.getInstance().getFragmentManager(), "video");
					}
				});
			}
			addView(image);
		}
	}

	public final int getActiveIndex() {
		// Returns the deck's currentPage, the same field SnapToPageRunnable compares.
		return currentPage;
	}
}
