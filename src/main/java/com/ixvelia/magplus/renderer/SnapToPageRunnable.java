/*
 * Retries a deck's snap only if the deck still targets the same page and is not aligned, so a
 * newer snap to another page is never undone.
 */
package com.ixvelia.magplus.renderer;

/**
 * Posted 300 ms after a deck's snap: a deck still on that page but not aligned snaps to it again.
 */
final class SnapToPageRunnable implements Runnable {
	private final DeckView deck;
	private final int page;

	SnapToPageRunnable(DeckView deck, int page) {
		this.deck = deck;
		this.page = page;
	}

	@Override
	public void run() {
		if (deck.currentPage == page && !deck.isAligned()) {
			deck.snapToScreen(page);
		}
	}
}
