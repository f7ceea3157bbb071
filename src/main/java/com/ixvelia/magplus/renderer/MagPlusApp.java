/*
 * Ties the download layer to the reader's views. onCreate builds the session and the download
 * manager, registers itself as a listener, and then either starts a download from the intent's URL
 * or opens the first stored issue. openIssue rebuilds the page views, the thumbnail strip and the
 * HUD for one issue. Download events open an issue once its import finishes; every other event,
 * and each progress report, updates the status text. A static instance and a foreground flag let
 * other classes reach the Activity.
 */
package com.ixvelia.magplus.renderer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvelia.magplus.R;
import com.ixvelia.magplus.download.DownloadEvent;
import com.ixvelia.magplus.download.DownloadKind;
import com.ixvelia.magplus.download.DownloadListener;
import com.ixvelia.magplus.download.DownloadManager;
import com.ixvelia.magplus.download.DownloadPhase;
import com.ixvelia.magplus.download.ProgressMessage;
import com.ixvelia.magplus.images.loader.ThumbnailLoader;
import com.ixvelia.magplus.model.AppSession;
import com.ixvelia.magplus.model.Issue;
import com.ixvelia.magplus.model.Page;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The launcher Activity. Started with an issue file's URL as its data (extras guid and slug), it
 * downloads and imports that issue and opens it; otherwise it opens the first imported issue.
 */
public class MagPlusApp extends Activity implements DownloadListener, PageChangeListener {
	/**
	 * Assigned only in onCreate; PageView and ScrollCheckRunnable reach the Activity through
	 * getInstance.
	 */
	private static MagPlusApp instance = null;
	private static boolean readerActive = false;
	public Handler handler;
	private final PageController pageController = new PageController();
	private View layout;
	private IssueView issueView;
	private HudView hud;
	private ScrubberView scrubber;
	private TextView status;
	/**
	 * The issue currently shown, from which openIssueAt counts its steps.
	 */
	Issue issue;
	private int currentPage;

	public static MagPlusApp getInstance() {
		return instance;
	}

	/**
	 * True between onResume and onPause.
	 */
	public static boolean isReaderActive() {
		return readerActive;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// A main-thread Handler that other classes can use to post work.
		handler = new Handler(Looper.getMainLooper());
		layout = getLayoutInflater().inflate(R.layout.o_reader, null);
		setContentView(layout);
		issueView = (IssueView) layout.findViewById(R.id.issue_view);
		hud = (HudView) layout.findViewById(R.id.hud);
		scrubber = (ScrubberView) layout.findViewById(R.id.scrubber);
		status = (TextView) layout.findViewById(R.id.status);
		scrubber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				issueView.snapToScreen(position);
			}
		});

		// The session is created before the manager; the tests show that a new manager can resume
		// a saved download and import it as soon as it is initialized.
		AppSession.initialize(getApplicationContext());
		DownloadManager.initialize(getApplicationContext());
		// Registering before startDownload means the first progress report and event already reach
		// this Activity.
		DownloadManager.getInstance().addListener(this);

		Intent intent = getIntent();
		Uri url = intent.getData();
		if (url != null) {
			String name = url.getLastPathSegment();
			// Removes the extension from the last path segment, so issue7.mib gives issue7; a name
			// whose only dot is at index 0 stays whole.
			String base = (name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name;
			String guid = intent.hasExtra("guid") ? intent.getStringExtra("guid") : base;
			String slug = intent.hasExtra("slug") ? intent.getStringExtra("slug") : base;
			// Passes true as the resume flag; the issue opens later from onDownloadEvent, once its
			// import has finished.
			DownloadManager.getInstance().startDownload(url.toString(), true, guid, slug);
		} else if (!AppSession.getInstance().getIssues().isEmpty()) {
			openIssue(AppSession.getInstance().getIssues().firstElement());
		} else {
			status.setText(R.string.no_issue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		readerActive = true;
	}

	@Override
	protected void onPause() {
		readerActive = false;
		super.onPause();
	}

	/**
	 * A PageView per page, the HUD's dots for page 0 and a scrubber row per page, whose thumbnails
	 * load in the background.
	 */
	private void openIssue(final Issue issue) {
		// The field is set first so that later previousIssue and nextIssue calls count from this
		// issue.
		this.issue = issue;
		status.setText("");
		// Old pages are removed and the view jumps to page 0 without animation before the new
		// pages are added.
		issueView.removeAllViews();
		issueView.snapToScreenNoDelay(0);
		currentPage = 0;
		// One null slot per page is added in the loop below, so ThumbnailLoader has a slot for
		// every position it sets.
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ThumbnailAdapter adapter = new ThumbnailAdapter(this, bitmaps, scrubber);
		// Thumbnails are sampled against the portrait thumbnail size.
		final ThumbnailLoader loader = new ThumbnailLoader(adapter, bitmaps, (int) getResources().getDimension(R.dimen.scrubber_thumb_portrait_width), (int) getResources().getDimension(R.dimen.scrubber_thumb_portrait_height));
		for (Page page : issue.getPages()) {
			PageView pageView = new PageView(this, page);
			pageView.setPageListener(this);
			issueView.addView(pageView);
			bitmaps.add(null);
		}
		scrubber.setAdapter(adapter);
		adapter.setIssue(issue);
		// Posted, so the loads start after the scrubber has laid out the rows that their results find.
		scrubber.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < issue.getPages().size(); i++) {
					// Each thumbnail is the first layout's image, so every page needs at least one
					// PNG for elementAt(0).
					loader.load(i, issue.getPages().elementAt(i).getLayouts().getItems().elementAt(0).getImage());
				}
			}
		});
		hud.bindIssue(issue);
		hud.updateIndicators(0);
	}

	/**
	 * Opens the issue that far from the current one in AppSession's order, if there is one.
	 */
	private void openIssueAt(int step) {
		Vector<Issue> issues = AppSession.getInstance().getIssues();
		// The issue is looked up again by GUID because loadIssues replaces the Issue objects. If
		// it is gone, indexOf returns -1, so a step of 1 opens index 0 and a step of -1 does
		// nothing.
		int index = issues.indexOf(AppSession.getInstance().getIssue(issue.getGuid())) + step;
		// A step past either end does nothing; previousIssue on the first issue, for example,
		// leaves the reader as it is.
		if (index >= 0 && index < issues.size()) {
			openIssue(issues.elementAt(index));
		}
	}

	public final void previousIssue() {
		openIssueAt(-1);
	}

	public final void nextIssue() {
		openIssueAt(1);
	}

	@Override
	public void onDownloadEvent(DownloadEvent event, DownloadPhase phase, String guid, String slug, boolean isImport, DownloadKind kind) {
		Issue imported = AppSession.getInstance().getIssue(guid);
		// Only a finished issue import whose GUID is now in the session opens it. This relies on
		// DownloadTask reloading the session before it notifies listeners. Every other event only
		// changes the status line.
		if (kind == DownloadKind.DOWNLOAD && phase == DownloadPhase.IMPORT && event == DownloadEvent.FINISHED && imported != null) {
			openIssue(imported);
		} else {
			status.setText(getString(R.string.download_event, slug, phase, event));
		}
	}

	@Override
	public void onDownloadProgress(ProgressMessage message) {
		if (message.phase == DownloadPhase.DOWNLOAD) {
			status.setText(getString(R.string.downloading, message.slug, message.progress));
		} else if (message.total > 0) {
			status.setText(getString(R.string.importing, message.current, message.total));
		}
	}

	/**
	 * A deck of the current page snapped to another layout.
	 */
	@Override
	public void onPageChanged(int page) {
		hud.highlightDot(page);
	}

	public final void onPageSelected(int page, int state) {
		// state is not used; the HUD's indicators are rebuilt for the selected page.
		hud.updateIndicators(page);
	}

	public final void setCurrentPage(int page) {
		currentPage = page;
	}

	public final View getLayout() {
		return layout;
	}

	public final int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public final int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public final int getPageWidth() {
		// Zero until the IssueView has been laid out.
		return issueView.getWidth();
	}

	/**
	 * Null when the page has no view.
	 */
	public final PageView getPageView(int page) {
		// The index matches page order, because openIssue adds one PageView per page in order.
		return (PageView) issueView.getChildAt(page);
	}

	public final PageController getPageController() {
		return pageController;
	}

	public final int getPageState() {
		return pageController.getState();
	}

	public final HudView getHud() {
		return hud;
	}
}
