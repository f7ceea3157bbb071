/*
 * Robolectric tests that drive DownloadManager end to end against local HTTP servers. A shared
 * listener records each event as one string of kind, phase, event, GUID and slug, and keeps every
 * progress message. It also copies issue.mib when its download finishes, because the import
 * deletes the file afterwards. Each test starts a download, waits for an expected event string,
 * then checks the saved state, files on disk and the issues in AppSession. setUp gives every test
 * a fresh AppSession and no manager, so nothing carries over between tests.
 */
package com.ixvelia.magplus.download;

import static com.ixvelia.magplus.TestSupport.SAMPLE;
import static com.ixvelia.magplus.TestSupport.SAMPLE_FOLDER;
import static com.ixvelia.magplus.TestSupport.resetDownloadManager;
import static com.ixvelia.magplus.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.model.AppSession;
import com.ixvelia.magplus.model.Issue;
import com.ixvelia.magplus.model.Page;
import com.ixvelia.magplus.model.PageLayout;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final List<String> events = new ArrayList<String>();
	private final List<ProgressMessage> progress = new ArrayList<ProgressMessage>();
	private Application app;
	private ContentServer server;
	private File storage;
	/**
	 * Copy of issue.mib taken inside the download-phase FINISHED event, before DownloadTask
	 * unpacks and deletes the file.
	 */
	private byte[] downloadedMib;

	private final DownloadListener listener = new DownloadListener() {
		@Override
		public void onDownloadEvent(DownloadEvent event, DownloadPhase phase, String guid, String slug, boolean isImport, DownloadKind kind) {
			// For example DOWNLOAD IMPORT FINISHED g1 first; the strings the tests wait for must
			// match this format exactly.
			events.add(kind + " " + phase + " " + event + " " + guid + " " + slug);
			if (phase == DownloadPhase.DOWNLOAD && event == DownloadEvent.FINISHED) {
				try {
					// This runs before the import task exists, because MibDownloadTask notifies
					// listeners before it starts that task.
					downloadedMib = Files.readAllBytes(new File(storage, "issue.mib").toPath());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}

		@Override
		public void onDownloadProgress(ProgressMessage message) {
			progress.add(message);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		storage = DownloadManager.getStorageDir(app);
		// Port 0 lets the server choose a free port, which url reads back through getPort.
		server = new ContentServer(0, SAMPLE_FOLDER, "reader:secret");
		// A fresh session for each test; resetDownloadManager then clears the singleton so that
		// start builds a new manager.
		AppSession.initialize(app);
		resetDownloadManager();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private DownloadManager start(Context context) {
		DownloadManager.initialize(context);
		DownloadManager.getInstance().addListener(listener);
		return DownloadManager.getInstance();
	}

	private String url(ContentServer contentServer, String path) {
		return "http://127.0.0.1:" + contentServer.getPort() + "/" + path;
	}

	private int savedState() {
		// -1 means the key has never been written.
		return app.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).getInt("download_manager_state", -1);
	}

	@Test
	public void issueDownloadsAndImports() throws Exception {
		DownloadManager manager = start(app);
		// true asks for a resumable download; startDownload accepts the request, and the manager
		// stays busy until the import ends.
		assertTrue(manager.startDownload(url(server, "sample.mib"), true, "g1", "first"));
		assertTrue(manager.isBusy());
		waitUntil(() -> events.contains("DOWNLOAD IMPORT FINISHED g1 first"));

		// The download-phase event arrives first, and the saved bytes equal the served file.
		assertEquals("DOWNLOAD DOWNLOAD FINISHED g1 first", events.get(0));
		assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), downloadedMib);
		ProgressMessage last = progress.get(progress.size() - 1);
		assertEquals(DownloadPhase.IMPORT, last.phase);
		// The sample archive has 5 entries, so the last import report is 5 of 5.
		assertEquals(5, last.current);
		assertEquals(5, last.total);
		assertTrue(progress.stream().anyMatch(m -> m.phase == DownloadPhase.DOWNLOAD && m.progress == 100 && m.downloaded == SAMPLE.length()));
		// After a finished import the saved state is 0, the manager is idle and issue.mib has been
		// deleted.
		assertEquals(0, savedState());
		assertFalse(manager.isBusy());
		assertFalse(new File(storage, "issue.mib").exists());

		Issue issue = AppSession.getInstance().getIssue("g1");
		// The sample unpacks to 3 page folders; the first page has two layouts, and only the first
		// of them has a video beside it.
		assertEquals(3, issue.getPages().size());
		Page first = issue.getPages().elementAt(0);
		assertEquals(2, first.getLayouts().getItems().size());
		PageLayout video = first.getLayouts().getItems().elementAt(0);
		assertTrue(video.getVideo().endsWith("01/01.mp4"));
		assertNull(first.getLayouts().getItems().elementAt(1).getVideo());
		// The first layout is a portrait image (1) and page two's first layout a landscape one
		// (2).
		assertEquals(1, video.getOrientation());
		assertEquals(2, issue.getPages().elementAt(1).getLayouts().getItems().elementAt(0).getOrientation());
	}

	@Test
	public void stoppedDownloadResumesFromItsPartialFile() throws Exception {
		File folder = Files.createTempDirectory("big").toFile();
		// 3,000,000 bytes from a seeded Random, so the resumed file can be compared byte for byte.
		byte[] data = new byte[3000000];
		new Random(7).nextBytes(data);
		Files.write(new File(folder, "big.mib").toPath(), data);
		ContentServer big = new ContentServer(0, folder, null);
		try {
			DownloadManager manager = start(app);
			// The stop is requested before the download starts, and the test expects a STOPPED
			// event instead of a finish.
			manager.requestStop();
			assertTrue(manager.startDownload(url(big, "big.mib"), true, "g2", "big"));
			waitUntil(() -> events.contains("DOWNLOAD DOWNLOAD STOPPED g2 big"));
			assertTrue(manager.isSuspended());
			// A stop keeps state 1 and a non-empty issue.mib.tmp, which resumeDownload then
			// continues.
			assertEquals(1, savedState());
			assertTrue(new File(storage, "issue.mib.tmp").length() > 0);

			manager.resumeDownload();
			waitUntil(() -> events.contains("DOWNLOAD DOWNLOAD FINISHED g2 big"));
			// The resumed file has to equal the served bytes exactly, with no data lost or
			// repeated across the stop.
			assertArrayEquals(data, downloadedMib);
		} finally {
			big.stop();
		}
	}

	@Test
	public void savedDownloadRestartsWithANewManager() throws Exception {
		// Writes the state, URL, GUID and slug that an unfinished download leaves behind; commit
		// writes them synchronously, before the manager starts.
		app.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE).edit().putInt("download_manager_state", 1)
				.putString("download_manager_lasturl", url(server, "sample.mib"))
				.putString("download_manager_lastGuid", "g3").putString("download_manager_lastSlug", "saved").commit();
		// Only initializing the manager, with no startDownload call, must pick up the saved
		// download and import it.
		start(app);
		waitUntil(() -> events.contains("DOWNLOAD IMPORT FINISHED g3 saved"));
		assertEquals(3, AppSession.getInstance().getIssue("g3").getPages().size());
	}

	@Test
	public void assetDownloadsToItsPath() throws Exception {
		String path = new File(storage, "asset.png").getPath();
		// Any file works as an asset; the sample archive is copied to path byte for byte and not
		// unpacked.
		start(app).downloadAsset(url(server, "sample.mib"), path, "g4");
		// Asset events carry the file path in the slug's place and report the IMPORT phase.
		waitUntil(() -> events.contains("ASSET IMPORT FINISHED g4 " + path));
		assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void reviewDownloadsAndImports() throws Exception {
		start(app).downloadReview(url(server, "sample.mib"), "g5", "review");
		// A review goes through the same import as an issue, so the 3 sample pages appear under
		// g5.
		waitUntil(() -> events.contains("REVIEW IMPORT FINISHED g5 review"));
		assertEquals(3, AppSession.getInstance().getIssue("g5").getPages().size());
	}

	@Test
	public void authenticatedDownloadFollowsTheRedirect() throws Exception {
		// Resources that report download_auth_enabled as true and supply the basic-auth user and
		// password strings, leaving every other lookup to the app's own resources.
		final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.download_auth_enabled || super.getBoolean(id);
			}

			@Override
			public String getString(int id) {
				return (id == R.string.basic_auth_user) ? "reader" : (id == R.string.basic_auth_password) ? "secret" : super.getString(id);
			}
		};
		// The wrapping context gives the manager these Resources in place of the app's own.
		DownloadManager manager = start(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		manager.startDownload(url(server, "auth/sample.mib"), true, "g6", "auth");
		waitUntil(() -> events.contains("DOWNLOAD IMPORT FINISHED g6 auth"));
		assertNotNull(AppSession.getInstance().getIssue("g6"));
	}

	@Test
	public void serverIgnoringRangesFailsAndLeavesTheDownloadPending() throws Exception {
		// A bare server that always answers 200 with the same three bytes, whatever Range header
		// it receives.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		plain.start();
		try {
			DownloadManager manager = start(app);
			manager.startDownload("http://127.0.0.1:" + plain.getAddress().getPort() + "/sample.mib", true, "g7", "plain");
			waitUntil(() -> events.contains("DOWNLOAD DOWNLOAD FAILED g7 plain"));
			// The failure leaves the manager idle but keeps state 1, so the download is still
			// pending.
			assertFalse(manager.isBusy());
			assertEquals(1, savedState());
			assertTrue(manager.hasPendingDownload());
		} finally {
			plain.stop(0);
		}
	}
}
