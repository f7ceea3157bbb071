/*
 * Mutable list of a page's layouts, which Page fills in name order.
 */
package com.ixvelia.magplus.model;

import java.util.Vector;

/**
 * A page's layouts, top to bottom.
 */
public final class Layouts {
	private final Vector<PageLayout> items = new Vector<PageLayout>();

	public Vector<PageLayout> getItems() {
		return items;
	}
}
