/*
 * List adapter for the scrubber's page thumbnails. setIssue fixes the row count and refreshes the
 * list. getView builds one row per page and tags its ImageView with the source of the page's first
 * layout image. When a thumbnail finishes loading, onThumbnailLoaded finds the row's ImageView in
 * the scrubber by that tag and fills it, so asynchronous loads reach rows that are already on
 * screen.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.images.loader.ThumbnailLoadListener;
import com.ixvelia.magplus.model.Issue;
import com.ixvelia.magplus.model.Page;
import com.ixvelia.magplus.model.PageLayout;

import java.util.ArrayList;

public final class ThumbnailAdapter extends BaseAdapter implements ThumbnailLoadListener {
	/**
	 * Static and replaced by each new adapter, so all instances share the most recently created
	 * inflater.
	 */
	private static LayoutInflater inflater = null;
	private final Context context;
	private final ArrayList<Bitmap> bitmaps;
	private final ScrubberView scrubber;
	private Issue issue;
	/**
	 * Stays 0 until setIssue runs, so the list shows no rows before an issue is bound.
	 */
	private int count;
	
	public ThumbnailAdapter(Context context, ArrayList<Bitmap> bitmaps, ScrubberView scrubber) {
		this.context = context;
		this.scrubber = scrubber;
		inflater = LayoutInflater.from(this.context);
		this.bitmaps = bitmaps;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object getItem(int position) {
		Object page = null;
		
		if (position >= 0 && position <= count) {
			page = issue.getPages().elementAt(position);
		} 

		return page;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// Every page gets a row. Positions the bitmap list does not yet cover show no bitmap until
		// their thumbnail is loaded.
		if (position < count) {
			final Page page = (Page)getItem(position);
			// A null or short list gives a null bitmap, which clears any image left in a recycled
			// row.
			final Bitmap bitmap = (bitmaps != null && position < bitmaps.size()) ? bitmaps.get(position) : null;
			ThumbnailViewHolder holder;
			
			// Recycled rows reuse their holder, which avoids another inflate and findViewById.
			if (convertView == null) {
				view = inflater.inflate(R.layout.o_scrubber_item, null);
				holder = new ThumbnailViewHolder();
				holder.imageView = (ImageView)view.findViewById(R.id.scrubber_item_image);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ThumbnailViewHolder)convertView.getTag();
			}
			
			final PageLayout layout = page.getLayouts().getItems().elementAt(0);
			// The tag is the lookup key for onThumbnailLoaded. Rows whose pages share an image
			// source therefore also share a key.
			holder.imageView.setTag(layout.getImage());
			holder.imageView.setImageBitmap(bitmap);
			Resources r = context.getResources();
			ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			// Orientation 1 gets the portrait size; any other value swaps width and height for
			// landscape.
			if (layout.getOrientation() == 1) {
				params.width = (int)r.getDimension(R.dimen.scrubber_thumb_portrait_width);
				params.height = (int)r.getDimension(R.dimen.scrubber_thumb_portrait_height);
			} else {
				params.width = (int)r.getDimension(R.dimen.scrubber_thumb_portrait_height);
				params.height = (int)r.getDimension(R.dimen.scrubber_thumb_portrait_width);
			}
		}

		// Null for positions at or past count.
		return view;
	}
	
	public final void setIssue(Issue issue) {
		this.issue = issue;
		// Needs a non-null issue; the page count is read once here, so later changes to the page
		// list need another call.
		this.count = this.issue.getPages().size();
		notifyDataSetChanged();
	}

	@Override
	public final void onThumbnailLoaded(String imageSrc, Bitmap bitmap, int state) {
		if (imageSrc != null) {
			final ImageView imageView = (ImageView) scrubber.findViewWithTag(imageSrc);
			if (imageView != null) {
				// State 0 with a bitmap counts as success. Any other result leaves the image
				// unchanged and paints a white background.
				if (state == 0 && bitmap != null) {
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setImageBitmap(bitmap);
					imageView.startAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
				} else {
					imageView.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}
}
