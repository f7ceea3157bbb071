/*
 * Horizontal pager that lays the issue's pages side by side and lets the user drag between them,
 * settling on one page per gesture. Touch handling mirrors a vertical deck but runs along the X
 * axis. Each move also feeds the app's page controller through track(), and each lift or cancel
 * calls settle(). A gesture with two pointers changes the whole issue through the app instead of
 * snapping to a page. snapToScreen animates the Scroller and reports the new page to MagPlusApp.
 * computeScroll advances the animation and, once it is idle while the reader is active, keeps
 * scheduling scrollCheckTask.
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

public class IssueView extends ViewGroup {	
	/**
	 * Set on each move from the live pointer count and cleared on lift or cancel in intercept. It
	 * decides whether a release pages or changes issue.
	 */
	private boolean multiTouch;
	/**
	 * Mirrors getScrollX(); it is updated after each touch event and each scroller step.
	 */
	int scrollOffset = 0;
	int currentPage = 0;
	private int dragging = 0;
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private final Runnable scrollCheckTask = new ScrollCheckRunnable(this);
	private int touchSlop;
	
	public IssueView(Context context){
		super(context);
		initScroller(context);
	}
	
	public IssueView(Context context, AttributeSet attrs){
		super(context, attrs);
		initScroller(context);
	}
	
	private void initScroller(final Context context){
		this.scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// A drag already claimed keeps all following moves.
		if ((action == MotionEvent.ACTION_MOVE) && (dragging != 0)) return true;
		final float x = event.getX();
		final float y = event.getY();		
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x; 
			downY = y;
			// A touch during a running snap animation is claimed at once.
			dragging = (scroller.isFinished() ? 0 : 1);
			break;
		case MotionEvent.ACTION_MOVE:
			final int xMove = (int)Math.abs(x - downX);
			final int yMove = (int)Math.abs(downY - y);
			// Example with touchSlop 16: 40 px across and 10 down claims the drag; any move more
			// than 100 px down, or more down than across, releases it to the children.
			if (yMove > xMove || yMove > 100) 
                dragging = 0;
			else if (xMove > touchSlop)
                    dragging = 1;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			multiTouch = false;
			dragging = 0;
		break;
		}
		return (dragging != 0);
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		MagPlusApp app = MagPlusApp.getInstance();
		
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
			
			// track() runs on each move and settle() on lift or cancel, so every drag ends with settle().
			app.getPageController().track();
			
			// Only an exact count of two counts as multi-touch; one finger or three or more clear
			// the flag.
			if (event.getPointerCount() == 2)
				multiTouch = true;
			else
				multiTouch = false;
			
			final int deltaX = (int)(downX - x);
			final int deltaY = (int)(downY - y);
            downX = x; 
            downY = y;
            // Only mostly horizontal moves scroll. The offset is clamped between 0 and the right
            // edge of the last child minus the view width.
            if (Math.abs(deltaY) < Math.abs(deltaX)) {
            	if (deltaX < 0) {
		        	if (scrollOffset > 0) {
	    				scrollBy(Math.max(-scrollOffset, deltaX), 0);
		        	}
		        } else if (deltaX > 0) {
		    		int rightEdge = 0;
		    		final int childCount = getChildCount();
		    		if (childCount > 0) {
		    			// Example: last child right 5000, offset 3700, width 1000 gives 300 px of
		    			// room to the right.
		    			rightEdge = (getChildAt(getChildCount() - 1).getRight() - scrollOffset - getWidth());
		    		}
		    		if (rightEdge > 0) {
            			scrollBy(Math.min(rightEdge, deltaX), 0);
		    		}		        	
		        }
            	// Brings the layout dots back into view whenever the user drags horizontally.
            	if (app.getHud() != null)
            		app.getHud().showIndicators();
            }
			break;
		case MotionEvent.ACTION_CANCEL:
			app.getPageController().settle();
			dragging = 0;
			break;
		case MotionEvent.ACTION_UP:
			app.getPageController().settle();
			final VelocityTracker velocity = velocityTracker;
            velocity.computeCurrentVelocity(1000);
            
            // Pixels per second. A positive X velocity means the finger moved right, which goes to
            // the previous page or issue.
            final int initialVelocity = (int)velocity.getXVelocity();
            final int pageWidth = getWidth();
            // One drag can carry the view past whole pages, so its fling steps on from the page
            // the drag has reached when that lies further in its direction than currentPage.
            final int pageBefore = Math.min(currentPage, (scrollOffset + pageWidth - 1) / pageWidth);
            final int pageAfter = Math.max(currentPage, scrollOffset / pageWidth);
            // Flings need more than 500 px/s. Example with width 1000, currentPage 2, offset 3300:
            // pageAfter is 3, so a fast leftward fling snaps to page 4.
            if (initialVelocity > 500 && pageBefore > 0) {
            	//user flings left        	
            	if (!multiTouch)
            		snapToScreen(pageBefore - 1);
            	else
            		app.previousIssue();
 	        } else if (initialVelocity < -500 && pageAfter < getChildCount() - 1) {
 	            //user flings right
 	        	if (!multiTouch)
 	        		snapToScreen(pageAfter + 1);
 	        	else
 	        		app.nextIssue();
 	        } else {
 	        	//compare a pre-defined percentage of the screen width once user lifts their finger to decide how to page
 	        	final boolean changeIssue = multiTouch; 
 	        	// Signed distance of the drag from the resting offset of currentPage.
 	        	final int pageOffset = scrollOffset - (currentPage * pageWidth);
 	        	double scrollThreshold = (pageOffset < 0 ? 0.25 : 0.75);
 	        	// Either threshold turns a 25 percent drag into a page change. Example with width
 	        	// 1000, currentPage 2: offset 1700 gives 1950, so page 1; offset 2200 gives 2950,
 	        	// so it stays on page 2; offset 2300 gives 3050, so page 3.
 	        	int targetOffset = (int)(scrollOffset + ((pageWidth) * scrollThreshold));
 	        	int page = targetOffset / pageWidth;
 	        	
 	        	// Two fingers that crossed the threshold change issue. Otherwise the view snaps,
 	        	// including back onto currentPage.
 	        	if (changeIssue && page != currentPage) {
 	        		if (page < currentPage) {
 	        			app.previousIssue();
 	        		} else {
 	        			app.nextIssue();
 	        		}
 	        	} else {
            		snapToScreen(page);
 	        	}
 	        }
            
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			dragging = 0;
			break;
		}		
		scrollOffset = getScrollX();
		return true;
	}
	
	public final void snapToScreen(int page) {
		currentPage = page;
		int screenWidth = MagPlusApp.getInstance().getScreenWidth();
		int pageWidth = MagPlusApp.getInstance().getPageWidth();
		// The step per page is the smaller of screen width and page width, so offsets stay within
		// one screen per page.
		int newOffset = (screenWidth < pageWidth ? screenWidth : pageWidth) * page;
		Log.d("IssueView", "snapToScreen " + page + ", " + screenWidth + ", " + pageWidth + ", " + newOffset);
		if (newOffset != scrollOffset) {
			int delta = newOffset - scrollOffset;
			scroller.startScroll(scrollOffset, 0, delta, 0, 300);
			
			MagPlusApp.getInstance().setCurrentPage(page);
			// Reports the page to the app only when the offset actually changes; a snap onto the
			// current position is silent.
			MagPlusApp.getInstance().onPageSelected(page, MagPlusApp.getInstance().getPageState());
			invalidate();	
		}
	}
	
	public final void snapToScreenNoDelay(int page) {
		currentPage = page;
		int screenWidth = MagPlusApp.getInstance().getScreenWidth();
		int pageWidth = MagPlusApp.getInstance().getPageWidth();
		int newOffset = (screenWidth < pageWidth ? screenWidth : pageWidth) * page;
		Log.d("IssueView", "snapToScreenNoDelay " + page + ", " + screenWidth + ", " + pageWidth + ", " + newOffset);
		if (newOffset != scrollOffset) {
			int delta = newOffset - scrollOffset;
			// Zero duration makes the next computeScroll jump straight to the target. Unlike
			// snapToScreen, it does not call onPageSelected.
			scroller.startScroll(scrollOffset, 0, delta, 0, 0);
			
			MagPlusApp.getInstance().setCurrentPage(page);
			invalidate();	
		}
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {	
		final int childCount = getChildCount();
		int childLeft = 0;
		
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be exact because each child is sized to the full view; any other
		// mode throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			// Every page gets this view's exact width and height, so page i starts at i times the
			// width in onLayout.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override 
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrX();
			
			scrollTo(scrollOffset, 0);
			postInvalidate();
		} else {
			// computeScroll runs on each draw, so while the scroller is idle and the reader is
			// active, every draw posts the check again after 400 ms.
			if (MagPlusApp.isReaderActive()) {
				MagPlusApp.getInstance().handler.postDelayed(scrollCheckTask, 400);
			}
		}
	}
	
	public final boolean isAligned() {
		int pageWidth = getWidth();
		// Uses the view width, while snapToScreen steps by the smaller of screen and page width.
		return ((currentPage * pageWidth) == scrollOffset);
	}
}
