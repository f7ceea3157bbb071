/*
 * Callbacks for a page's item changes, resets and completion.
 */
package com.ixvelia.magplus.renderer;

public interface PageEventListener {
	public void onItemChanged(String itemId, boolean autoplay);
	public void onReset();
	public void onFinished();
}
