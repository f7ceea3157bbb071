/*
 * Page-layout indicator overlay that shows one dot per alternative layout of the current page,
 * with the active layout's dot highlighted. bindIssue has to run first, because it looks up the
 * dot container among this view's children, decodes both dot bitmaps and stores the issue.
 * updateIndicators rebuilds the dots for a page index, taking the active layout from that page's
 * PageView. highlightDot only recolours the dots that already exist.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.model.Issue;
import com.ixvelia.magplus.model.Page;

public class HudView extends RelativeLayout {
	Bitmap inactiveDot;
	Bitmap activeDot;
	Animation fadeAnimation;
	LinearLayout indicatorContainer;
	private Context context;
	private Issue issue;

	public HudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

	public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HudView(Context context) {
        super(context);
        this.context = context;
    }
    
    public final void bindIssue(Issue issue) {
    	// Searches this view's children, so it must be called after the HUD layout has been
    	// inflated.
    	indicatorContainer = (LinearLayout) this.findViewById(R.id.indicator_container);
		inactiveDot = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pagination_dot);
		activeDot = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pagination_dot_orange);
		fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		this.issue = issue;
    }
    
    public final void updateIndicators(int pageIndex) {
    	indicatorContainer.removeAllViews();
    	// An index past the last page leaves the container empty and does not change visibility.
    	if (pageIndex < issue.getPages().size()) {
    		Page page = issue.getPages().elementAt(pageIndex);    		
    		int pageLayoutIndex = 0;
    		
    		PageView currentView = MagPlusApp.getInstance().getPageView(pageIndex);
			// With no PageView for the index, the first dot is marked active.
			if (currentView != null)
				pageLayoutIndex = currentView.getActiveIndex();
    		
	    	// Pages with zero or one layout get no dots, yet the HUD below is still made visible.
	    	if (page.getLayouts() != null && page.getLayouts().getItems().size() > 1) {
	    		int layoutCount = page.getLayouts().getItems().size();
	    		for (int i = 0; i < layoutCount; i++) {
	    			ImageView image = new ImageView(context);
	    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		   					 						ViewGroup.LayoutParams.WRAP_CONTENT, 
		   					 						ViewGroup.LayoutParams.WRAP_CONTENT);
		   			// Margins are raw pixel values, not scaled for screen density.
		   			layoutParams.topMargin = 7;
		   			layoutParams.bottomMargin = 7;
		   			layoutParams.leftMargin = 15;
	    			image.setLayoutParams(layoutParams);
	    			image.setImageBitmap((i == pageLayoutIndex) ? activeDot : inactiveDot);
	    			indicatorContainer.addView(image);
	    		}
	    	}
	    	
	    	// Shows the HUD itself as well as the dot container, in case either was hidden.
	    	this.setVisibility(View.VISIBLE);
	    	indicatorContainer.setVisibility(View.VISIBLE);
    	}
    }
    
    public final void showIndicators() {
    	if (indicatorContainer != null) {
    		indicatorContainer.setVisibility(View.VISIBLE);
    	}
    }
    
    public final void highlightDot(int index) {
    	// Hidden while the bitmaps are swapped, then shown again. An index with no dot leaves
    	// every dot inactive.
    	indicatorContainer.setVisibility(View.INVISIBLE);
    	for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
	    	ImageView image = (ImageView) indicatorContainer.getChildAt(i);
	    	if (i == index)
	    		image.setImageBitmap(activeDot);
	    	else
	    		image.setImageBitmap(inactiveDot);
    	}
    	indicatorContainer.setVisibility(View.VISIBLE);
    }
}
