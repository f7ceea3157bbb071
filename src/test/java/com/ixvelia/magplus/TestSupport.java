/*
 * Helpers shared by the tests: the sample archive paths, a reflective reset of the DownloadManager
 * singleton, a wait that runs Robolectric's main looper, and a plain unzip. Tests call
 * resetDownloadManager before initialize so that each one gets a fresh manager, and they call
 * waitUntil to let results from background tasks be delivered.
 */
package com.ixvelia.magplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvelia.magplus.download.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class TestSupport {
	public static final File SAMPLE_FOLDER = new File("stubs/server/contentserver");
	public static final File SAMPLE = new File(SAMPLE_FOLDER, "sample.mib");

	/** DownloadManager keeps its first instance; each test starts with none. */
	public static void resetDownloadManager() throws Exception {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field to null lets the next DownloadManager.initialize build a new
		// manager.
		instance.set(null, null);
	}

	/** Runs the main looper, where background tasks post their results, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds and polls about every 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Background work runs on real threads, but onPostExecute and handler messages run
			// only when the main looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static void unzip(File zip, File folder) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = new File(folder, entry.getName());
				// Creates each entry's parent folder before writing its bytes.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
			}
		}
	}
}
