package com.ixvelia.magplus.renderer;

/**
 * Animation resource ids used by the renderer.
 */
public final class AnimationIds {
	public static final int fadeIn = android.R.anim.fade_in;
}
