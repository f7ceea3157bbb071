/*
 * Realigns the issue only when no drag is in progress and it sits between pages, reading the drag
 * state from the Activity's PageController.
 */
package com.ixvelia.magplus.renderer;

/**
 * Snaps the issue back onto its current page when no drag is under way and it was left between
 * pages.
 */
final class ScrollCheckRunnable implements Runnable {
	private final IssueView issueView;

	ScrollCheckRunnable(IssueView issueView) {
		this.issueView = issueView;
	}

	@Override
	public void run() {
		if (MagPlusApp.getInstance().getPageState() == PageController.SETTLED && !issueView.isAligned()) {
			issueView.snapToScreen(issueView.currentPage);
		}
	}
}
