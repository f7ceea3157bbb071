/*
 * Popover dialog that plays one video file in a VideoView, with a MediaController attached once
 * playback is prepared. The frame is wrapped in the shared dialog container from
 * PopOverDialog.inflateInto. When playback completes, the dialog either dismisses itself or
 * rewinds, depending on the flag passed to create. onStart turns the window into a dimmed, centred
 * box sized to its content.
 */
package com.ixvelia.magplus.renderer;

import android.content.Context;
import android.media.MediaPlayer;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvelia.magplus.R;

public class FullscreenVideoFrameController extends PopOverDialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	private VideoView videoView;
	private String videoPath;
	private boolean dismissOnComplete;
	
	/**
	 * Private, so instances come only from create.
	 */
	private FullscreenVideoFrameController(Context appContext, String videoPath, boolean dismissOnComplete) {
		super(appContext);
		this.videoPath = videoPath;
		this.dismissOnComplete = dismissOnComplete;
	}
	
	public static FullscreenVideoFrameController create(Context appContext, String videoPath, boolean dismissOnComplete) { 
		return new FullscreenVideoFrameController(appContext, videoPath, dismissOnComplete);
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View videoFrame = inflater.inflate(R.layout.o_fullscreen_video_frame, null);
		videoView = (VideoView) videoFrame.findViewById(R.id.fullscreen_video_view);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		// Places the video surface above its window so the picture is not hidden behind the
		// dialog's own drawing.
		videoView.setZOrderOnTop(true); 
		videoView.setVideoPath(videoPath);
		
		// Returns the container layout holding videoFrame. The frame is then found through that
		// layout's dialog_container.
		View videoParent = inflateInto(inflater, container, videoFrame);
		
		RelativeLayout frameContainer = ((RelativeLayout)videoParent.findViewById(R.id.dialog_container));
		// Makes the container wrap the video instead of using the layout's own size.
		frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return videoParent;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (dismissOnComplete) {
			dismiss();
		} else {
			// Rewinds for replay instead of closing, keeping the dialog open at the first frame.
			videoView.seekTo(0);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The controller is created only once the media is prepared, so its controls never appear
		// over a video that cannot play yet.
		MediaController mediaController = new MediaController(getActivity());
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.start();
		videoView.seekTo(0);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Set after super.onStart() so later updateDialogSize calls, for example on rotation, leave this
		// window alone. The wrap sizes below replace whatever the base applied.
		keepWindowSize = true;
		Dialog dialog = getDialog();  
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dims whatever lies behind the dialog to 70 percent.
		lp.dimAmount = 0.7f;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; 
		lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
		// Centring bits are ORed in, so any gravity already set on the window is kept.
		lp.gravity = lp.gravity|Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    dialog.getWindow().setAttributes(lp);
	}
}
