/*
 * Drag state kept on the Activity; ScrollCheckRunnable only realigns pages while the state is
 * SETTLED.
 */
package com.ixvelia.magplus.renderer;

/**
 * Whether the user is dragging the issue: TRACKING from the first move until the finger lifts.
 */
public final class PageController {
	public static final int SETTLED = 0;
	public static final int TRACKING = 1;
	private int state = SETTLED;

	public final void track() {
		state = TRACKING;
	}

	public final void settle() {
		state = SETTLED;
	}

	public final int getState() {
		return state;
	}
}
