/*
 * A single test drives the reader end to end: it waits first until the issue view holds pages,
 * then for one more fixed second, renders the whole window into a PNG and prints the counts of
 * pages, layouts, dots and scrubber rows.
 */
package com.ixvelia.magplus.renderer;

import static com.ixvelia.magplus.TestSupport.SAMPLE_FOLDER;
import static com.ixvelia.magplus.TestSupport.waitUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.ixvelia.magplus.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as its host: the ContentServer stand-in serves the sample
 * issue, MagPlusApp is started with its URL, and once the issue shows, a picture of the screen goes
 * to target/reader.png. Run by `mvn -q test -Dtest=StartReader`, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartReader {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort for the URL; null
		// credentials leave /auth/ out of use.
		ContentServer server = new ContentServer(0, SAMPLE_FOLDER, null);
		try {
			// The issue reaches the activity only through this VIEW intent's URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.getPort() + "/sample.mib"));
			MagPlusApp app = Robolectric.buildActivity(MagPlusApp.class, intent).setup().get();
			IssueView issueView = (IssueView) app.findViewById(R.id.issue_view);
			waitUntil(() -> issueView.getChildCount() > 0);
			// The deadline is fixed once, so this wait ends a second later whatever the app does;
			// it gives thumbnails time to load before the picture.
			long thumbnails = System.currentTimeMillis() + 1000;
			waitUntil(() -> System.currentTimeMillis() > thumbnails);

			View root = app.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			File picture = new File("target/reader.png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				// PNG is lossless, so Android ignores the quality value.
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Issue " + app.issue.getGuid() + ": " + issueView.getChildCount() + " pages, page 0 shown with "
					+ app.getPageView(0).getChildCount() + " layouts; HUD dots: " + app.getHud().indicatorContainer.getChildCount()
					+ "; scrubber rows: " + ((ScrubberView) app.findViewById(R.id.scrubber)).getChildCount() + "; screen picture: " + picture);
		} finally {
			// Stopping in finally frees the port even when a wait or an assertion fails.
			server.stop();
		}
	}
}
