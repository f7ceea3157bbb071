/*
 * Callback for a deck's layout changes, which the reader Activity implements.
 */
package com.ixvelia.magplus.renderer;

/**
 * Told by a DeckView which of its layouts it snaps to.
 */
public interface PageChangeListener {
	public void onPageChanged(int page);
}
