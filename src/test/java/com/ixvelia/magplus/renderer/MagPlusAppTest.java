/*
 * Robolectric tests that start the MagPlusApp activity over two copies of the sample issue,
 * unpacked before each test into the storage folders "a" and "b", and drive it with synthetic
 * touches, clicks and looper time. setUp only prepares files; each test calls startReader itself,
 * so a test can first copy or corrupt a file and the activity then loads the changed issue. swipe
 * builds gestures from event, runFrames advances the paused main looper and draws so that snap
 * animations progress, and dot reads the indicator bitmaps that tests compare by identity with the
 * HUD's own.
 */
package com.ixvelia.magplus.renderer;

import static com.ixvelia.magplus.TestSupport.SAMPLE;
import static com.ixvelia.magplus.TestSupport.resetDownloadManager;
import static com.ixvelia.magplus.TestSupport.unzip;
import static com.ixvelia.magplus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.download.DownloadManager;
import com.ixvelia.magplus.model.AppSession;
import com.ixvelia.magplus.model.Page;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Native graphics mode gives real Bitmap and Canvas drawing, which runFrames and the thumbnail
 * bitmap checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagPlusAppTest {
	private File issues;
	private MagPlusApp app;
	private IssueView issueView;
	private HudView hud;
	private LinearLayout dots;
	private ScrubberView scrubber;

	@Before
	public void setUp() throws Exception {
		// Runs before the storage folder is looked up and filled, so each test begins with only
		// these two issues unpacked.
		resetDownloadManager();
		issues = new File(DownloadManager.getStorageDir(RuntimeEnvironment.getApplication()), "issues");
		// The folder names become the issue guids that the tests check: "a" opens first and "b" is
		// the next issue.
		unzip(SAMPLE, new File(issues, "a"));
		unzip(SAMPLE, new File(issues, "b"));
	}

	private void startReader() {
		// setup() takes the activity through create, start and resume, so the views are laid out
		// and have sizes when the fields below are read.
		app = Robolectric.buildActivity(MagPlusApp.class).setup().get();
		issueView = (IssueView) app.findViewById(R.id.issue_view);
		hud = app.getHud();
		dots = (LinearLayout) app.findViewById(R.id.indicator_container);
		scrubber = (ScrubberView) app.findViewById(R.id.scrubber);
	}

	/** A gesture from (x, y) moved by (dx, dy) in eight steps of stepMillis, with one or two fingers. */
	private static void swipe(View view, float x, float y, float dx, float dy, long stepMillis, int fingers) {
		// Every event shares this down time, and the timestamps step by stepMillis, so the speed
		// is the distance over 8 * stepMillis: 60 px with 5 ms steps takes 40 ms (1.5 px/ms, a
		// fling), while 200 ms steps spread the drag over 1.6 s.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 1, x, y));
		if (fingers == 2) {
			// The second pointer's index 1 is shifted into the action bits, as ACTION_POINTER_DOWN
			// requires; one-finger gestures skip this event.
			view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y));
		}
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(event(down, down + i * stepMillis, MotionEvent.ACTION_MOVE, fingers, x + dx * i / 8, y + dy * i / 8));
		}
		// The up event carries one pointer at the end point, whatever the finger count.
		view.dispatchTouchEvent(event(down, down + 8 * stepMillis, MotionEvent.ACTION_UP, 1, x + dx, y + dy));
	}

	private static MotionEvent event(long down, long time, int action, int fingers, float x, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			// The second finger sits 60 px below the first at the same x, so both fingers move
			// together.
			coords[i].y = y + 60 * i;
		}
		// No meta state or buttons, precision 1, device 0, no edge flags, source 0 and flags 0.
		return MotionEvent.obtain(down, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Draws the screen every 20 ms, as the device does while a snap animates. */
	private void runFrames(int millis) {
		View root = app.getWindow().getDecorView();
		// One bitmap the size of the window is reused; at 20 ms a step, runFrames(500) gives 25
		// frames.
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int time = 0; time < millis; time += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(screen);
		}
	}

	private Bitmap dot(int index) {
		// Tests use assertSame on this bitmap, so the HUD has to put its shared activeDot and
		// inactiveDot bitmaps into the dots, not copies.
		return ((BitmapDrawable) ((ImageView) dots.getChildAt(index)).getDrawable()).getBitmap();
	}

	@Test
	public void startOpensTheFirstImportedIssue() {
		startReader();
		assertEquals("a", app.issue.getGuid());
		assertEquals(3, issueView.getChildCount());
		assertTrue(issueView.getChildAt(2) instanceof PageView);
		assertEquals(2, dots.getChildCount());
		assertSame(hud.activeDot, dot(0));
		assertSame(hud.inactiveDot, dot(1));
		assertEquals(3, scrubber.getChildCount());
	}

	@Test
	public void dragPastAQuarterPageAndFlingEachMoveToTheNextPage() {
		startReader();
		int width = issueView.getWidth();
		// A slow drag of a quarter of the width plus 20 px: at a width of 480 that is 140 px past
		// a 120 px quarter over 1.6 s, so the page change follows from distance, not speed.
		swipe(issueView, width - 10, 200, -(width / 4 + 20), 0, 200, 1);
		assertEquals(1, issueView.currentPage);
		assertEquals(0, dots.getChildCount());
		assertEquals(PageController.SETTLED, app.getPageState());
		// Only after the snap animation has run does scrollX reach one full page width.
		runFrames(500);
		assertEquals(width, issueView.getScrollX());

		// 60 px in 40 ms is under a quarter page, so this step checks that speed alone moves to
		// page 2.
		swipe(issueView, width - 10, 200, -60, 0, 5, 1);
		assertEquals(2, issueView.currentPage);
	}

	@Test
	public void twoFingerFlingOpensTheNextIssue() {
		startReader();
		// The same fast 60 px move as a one-finger page fling, but with two fingers it changes the
		// issue and starts again at page 0.
		swipe(issueView, issueView.getWidth() - 10, 100, -60, 0, 5, 2);
		assertEquals("b", app.issue.getGuid());
		assertEquals(0, issueView.currentPage);
	}

	@Test
	public void verticalFlingMovesToTheSecondLayout() {
		startReader();
		// An 80 px upward fling near the bottom edge moves the first page to layout 1, swaps the
		// two dots, and after the frames scrollY equals one layout height.
		swipe(issueView, 100, issueView.getHeight() - 20, 0, -80, 5, 1);
		assertEquals(1, app.getPageView(0).getActiveIndex());
		assertSame(hud.inactiveDot, dot(0));
		assertSame(hud.activeDot, dot(1));
		runFrames(500);
		assertEquals(app.getLayout().getHeight(), app.getPageView(0).getScrollY());
	}

	@Test
	public void aFlingThatHasDraggedPastALayoutOrAPageStepsOnFromWhereItHasReached() throws Exception {
		// Adds a third image to the first page's folder; the test expects it to appear as a third
		// layout.
		Files.copy(new File(issues, "a/01/02.png").toPath(), new File(issues, "a/01/03.png").toPath());
		startReader();
		int height = app.getLayout().getHeight();
		// The drag already passes layout 1 at one and a half heights, so the fling steps on from
		// there to index 2 rather than from 0 to 1; the horizontal swipe below does the same with
		// pages.
		swipe(issueView, 100, height - 20, 0, -height * 3 / 2, 5, 1);
		assertEquals(2, app.getPageView(0).getActiveIndex());

		int width = issueView.getWidth();
		swipe(issueView, width - 10, 200, -width * 3 / 2, 0, 5, 1);
		assertEquals(2, issueView.currentPage);
	}

	@Test
	public void thumbnailsReachTheRowsAnUnreadableOneStaysWhiteAndATapSnapsToItsPage() throws Exception {
		// Three bytes that can't be decoded as an image, so this row's thumbnail must fail.
		Files.write(new File(issues, "a/02/01.png").toPath(), new byte[] { 1, 2, 3 });
		startReader();
		Page first = AppSession.getInstance().getIssue("a").getPages().elementAt(0);
		final ImageView row0 = (ImageView) scrubber.findViewWithTag(first.getLayouts().getItems().elementAt(0).getImage());
		// Rows are found by their tag, the image's file path.
		final ImageView row1 = (ImageView) scrubber.findViewWithTag(new File(issues, "a/02/01.png").getPath());
		// Thumbnails load asynchronously, so the test polls until the good row has a bitmap and
		// the bad row has its white background.
		waitUntil(() -> ((BitmapDrawable) row0.getDrawable()).getBitmap() != null && row1.getBackground() != null);
		assertEquals(120 / 2, ((BitmapDrawable) row0.getDrawable()).getBitmap().getWidth());
		assertNull(((BitmapDrawable) row1.getDrawable()).getBitmap());
		assertEquals(Color.WHITE, ((ColorDrawable) row1.getBackground()).getColor());

		// Clicking row position 1 must snap the issue view to page 1.
		scrubber.performItemClick(row1, 1, 1);
		assertEquals(1, issueView.currentPage);
	}

	@Test
	public void tapOnALayoutWithAVideoPlaysItInADialog() {
		startReader();
		app.getPageView(0).getChildAt(0).performClick();
		// Idling the looper lets the click's fragment transaction run before the dialog is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		FullscreenVideoFrameController dialog = (FullscreenVideoFrameController) app.getFragmentManager().findFragmentByTag("video");
		assertTrue(dialog.getDialog().isShowing());
		VideoView video = (VideoView) dialog.getDialog().findViewById(R.id.fullscreen_video_view);
		assertTrue(shadowOf(video).getVideoPath().endsWith("a/01/01.mp4"));

		// The shadow never prepares media itself, so the test fires the listeners by hand: prepare
		// must start playback and completion must remove the "video" fragment after the looper
		// idles.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getFragmentManager().findFragmentByTag("video"));
	}
}
