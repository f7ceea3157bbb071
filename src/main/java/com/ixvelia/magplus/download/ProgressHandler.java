/*
 * Moves progress reports onto the main thread: the handler is bound to the main Looper, each
 * message's obj must be a ProgressMessage, and it is passed to every registered listener in turn.
 */
package com.ixvelia.magplus.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each ProgressMessage to the manager's listeners on the main thread.
 */
final class ProgressHandler extends Handler {
	private final DownloadManager manager;

	ProgressHandler(DownloadManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		for (DownloadListener listener : manager.listeners) {
			listener.onDownloadProgress((ProgressMessage) message.obj);
		}
	}
}
