/*
 * Base DialogFragment for popovers that sizes its window from screen metrics. onCreate picks the
 * theme, and onStart decides from screen density whether to keep the window's own size and works
 * out a width. Orientation changes reapply the size. inflateInto wraps subclass content in a
 * shared container layout.
 */
package com.ixvelia.magplus.renderer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvelia.magplus.R;

public abstract class PopOverDialog extends DialogFragment {
	/**
	 * Taken once when the class loads, so MagPlusApp's instance must exist before any popover is
	 * first used.
	 */
	public static final MagPlusApp app = MagPlusApp.getInstance();
	// when set, the dialog window keeps its own size
	protected boolean keepWindowSize;
	/**
	 * Static, so every new popover replaces the context held for all of them.
	 */
	protected static Context appContext;
	private int dialogWidth;
	
	public PopOverDialog(Context appContext){
		PopOverDialog.appContext = appContext;
	}
	
	/**
	 * Landscape uses the full screen height; other orientations use the app layout height. Skipped
	 * when keepWindowSize is set.
	 */
	private void updateDialogSize(int orientation) {
		if (!keepWindowSize) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				switch (orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:				
						dialog.getWindow().setLayout(dialogWidth, app.getScreenHeight());		
						break;
					default:
						dialog.getWindow().setLayout(dialogWidth, app.getLayout().getHeight());
						break;
				}
			}
		}
	}
	
	protected static View inflateInto(LayoutInflater inflater, ViewGroup container, View dialogContent) {
		// With a non-null container, the layout is attached to it and the container itself is
		// returned, so dialog_container is looked up beneath it.
		View fullScreenLayout = inflater.inflate(R.layout.o_dialog_container, container);
		RelativeLayout frameContainer = ((RelativeLayout)fullScreenLayout.findViewById(R.id.dialog_container));
		frameContainer.addView(dialogContent);
		
		return fullScreenLayout;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		int theme = 0;
		
		// Only this exact model name, ignoring case, gets the small theme. Theme 0 lets
		// DialogFragment use its default.
		if (Build.MODEL.equalsIgnoreCase("Kindle Fire"))
			theme = R.style.Theme_Breeze_Small;
		
		setStyle(STYLE_NORMAL, theme);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// High and extra-high densities set keepWindowSize, so updateDialogSize leaves their window
		// size untouched.
		switch (displaymetrics.densityDpi) {
	        case DisplayMetrics.DENSITY_HIGH:
	        case DisplayMetrics.DENSITY_XHIGH:
	            keepWindowSize = true;
	            break;
	        default:
	        	keepWindowSize = false;
	            break;
		}
		
		Resources r = getResources();
		dialogWidth = (int) r.getDimension(R.dimen.dialog_width);
		int screenWidth = app.getScreenWidth();
		// Width is capped at 90 percent of the screen: a 900 px dimension on an 800 px screen
		// becomes 720.
		if (dialogWidth > screenWidth) {
			dialogWidth = (int) (screenWidth * 0.9f);
		}
		// Runs after keepWindowSize is decided, so high-density screens skip the resize.
		updateDialogSize(r.getConfiguration().orientation);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies height for the new orientation with the width computed in onStart.
		updateDialogSize(newConfig.orientation);
	}
}
