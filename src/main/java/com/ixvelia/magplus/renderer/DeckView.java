/*
 * Vertical paging container that stacks its children top to bottom and lets the user drag through
 * them, then settles on one page per gesture. onInterceptTouchEvent takes over vertical drags from
 * the children. onTouchEvent scrolls the view and, on lift, picks a target page from fling
 * velocity or the nearest page. snapToScreen then animates the Scroller, which computeScroll
 * advances frame by frame. The snap also notifies the PageChangeListener and posts a
 * SnapToPageRunnable. Page height comes from the app layout height, so every child is expected to
 * be that tall for offsets to line up with pages.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DeckView extends ViewGroup {
	/**
	 * Mirrors getScrollY(). It is refreshed at the end of every touch event and on every scroller
	 * step, and it is the base for all clamping and page maths.
	 */
	private int scrollOffset = 0;
	int currentPage = 0;
	/**
	 * Nonzero while this view owns the current gesture, which makes intercept return true and
	 * keeps touches away from the children.
	 */
	private int dragging = 0;
	private float downX;
	private float downY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop = 0;
	/**
	 * Horizontal drift in pixels beyond which a gesture is left to the children, even if it is
	 * mostly vertical.
	 */
	private int maxOffAxisDrift = 100;
	PageChangeListener pageListener = null;
	
	public DeckView(Context context){
		super(context);
		this.scroller = new Scroller(context);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public DeckView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.scroller = new Scroller(context);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public final void setPageListener(PageChangeListener listener){
    	pageListener = listener;
    }
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Once a drag is claimed, further moves are stolen straight away without rechecking the
		// axis.
		if ((action == MotionEvent.ACTION_MOVE) && (dragging != 0)) return true;
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x; downY = y;
			// A touch that lands while a snap animation is still running is claimed at once, so
			// the user can catch the moving deck.
			dragging = (scroller.isFinished() ? 0 : 1);
			break;
		case MotionEvent.ACTION_MOVE:
            final int yMove = (int)Math.abs(y - downY);
            final int xMove = (int)Math.abs(downX - x);
            // Example with touchSlop 16: a move of 30 px down and 10 px across claims the drag; 10
            // down and 30 across releases it, as does any move more than 100 px across.
            if (xMove > yMove || xMove > maxOffAxisDrift) {
                dragging = 0;
            } else if (yMove > touchSlop) {
	            dragging = 1; 
	        }
            break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = 0;
		break;
		}
		return (dragging != 0);
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) 
			velocityTracker = VelocityTracker.obtain();
		
		velocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();		
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) 
				scroller.abortAnimation();		
			downX = x; 
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final int deltaX = (int)(downX - x);
			final int deltaY = (int)(downY - y);
            downX = x; 
            downY = y;
            // Only moves that are mostly vertical scroll. Each step is clamped so the offset stays
            // between 0 and the bottom of the last child minus the view height.
            if (Math.abs(deltaX) < Math.abs(deltaY)) {
            	if (deltaY < 0) {
		        	//user swipes toward top
		    		if (scrollOffset > 0) 
	    				scrollBy(0, Math.max(-scrollOffset, deltaY));
		        } else if (deltaY > 0) {
		        	//user swipes toward bottom
			    	final View bottomView = getChildAt(getChildCount() - 1);
			    	if (bottomView != null) {
				    	// Remaining room to scroll down. Example: last child bottom 5000, offset
				    	// 3800, height 1000 gives 200, so a 300 px step is cut to 200.
				    	final int bottomEdge = (bottomView.getBottom() - scrollOffset - getHeight());
				    	if (bottomEdge > 0) {
	            			scrollBy(0, Math.min(bottomEdge, deltaY));
				    	}
			    	}
		        }
            }
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = 0;
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocity = velocityTracker;
            // Velocity in pixels per second. A positive Y value means the finger moved down, which
            // pages toward the top.
            velocity.computeCurrentVelocity(1000);
            
            final int initialVelocity = (int)velocity.getYVelocity();
            int pageHeight = MagPlusApp.getInstance().getLayout().getHeight();
            // One drag can carry the deck past whole pages, so its fling steps on from the page
            // the drag has reached when that lies further in its direction than currentPage.
            final int pageBefore = Math.min(currentPage, (scrollOffset + pageHeight - 1) / pageHeight);
            final int pageAfter = Math.max(currentPage, scrollOffset / pageHeight);
            if (initialVelocity > 1000 && pageBefore > 0) {
                 //user flings toward top
 				snapToScreen(pageBefore - 1);
 	        } else if (initialVelocity < -1000 && pageAfter < getChildCount() - 1) {
 	            //user flings toward bottom
 	        	snapToScreen(pageAfter + 1);
 	        } else {
 	        	// Rounds to the nearest page: offset 3400 plus 500 gives page 3, while 3600 plus
 	        	// 500 gives page 4.
 	        	int page = (scrollOffset + (pageHeight / 2)) / pageHeight;
 	        	Log.d("DeckView", "snapToDestination " + pageHeight + ", " + scrollOffset + ", " + page);
 	        	snapToScreen(page);
 	        }
            
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			dragging = 0;
			break;
		}
		
		// Resynchronise after scrollBy or abortAnimation so the next event clamps against the real
		// position.
		scrollOffset = getScrollY();
		
		return true;
	}
	
	public final void snapToScreen(int page) {
		currentPage = page;
		int screenHeight = MagPlusApp.getInstance().getScreenHeight();
		int pageHeight = MagPlusApp.getInstance().getLayout().getHeight();
		int newOffset = page * pageHeight;
		Log.d("DeckView", "snapToScreen " + page + ", " + screenHeight + ", " + pageHeight + ", " + newOffset);
		// When the deck is already at the target, nothing animates and neither the listener nor
		// the runnable is triggered.
		if (newOffset != scrollOffset) {
			int delta = newOffset - scrollOffset;
			// The 300 ms duration matches the delay of the runnable posted below, so that runnable
			// runs as the animation ends.
			scroller.startScroll(0, scrollOffset, 0, delta, 300);		
			invalidate();	
			
			// Called without a null check whenever the offset changes, so setPageListener has to
			// run before any such snap.
			pageListener.onPageChanged(page);
			
			MagPlusApp.getInstance().handler.postDelayed(new SnapToPageRunnable(this, page), 300L);
		}
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {	
		final int childCount = getChildCount();
		int childTop = 0;
		
		// Pages are laid out one below another at their measured heights; GONE children take no
		// space and shift later pages up.
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childHeight = child.getMeasuredHeight();
				child.layout(0, childTop, child.getMeasuredWidth(), childTop + childHeight);
				childTop += childHeight;
			}
		}
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured with this view's own specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override 
	public void computeScroll() {
		// Returns true while the animation runs; postInvalidate asks for another frame, which
		// calls this method again until the scroll is finished.
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrY();
			scrollTo(0, scrollOffset);
			postInvalidate();
		}
	}
	
	@Override
	public void addView(View v) {	
		super.addView(v);
	}
	
	public final boolean isAligned() {
		int pageHeight = MagPlusApp.getInstance().getLayout().getHeight();
		// True only when the deck rests exactly on currentPage's offset, not in mid-drag or
		// mid-animation.
		return ((currentPage * pageHeight) == scrollOffset);
	}
}
