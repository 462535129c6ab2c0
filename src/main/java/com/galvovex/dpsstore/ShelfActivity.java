/*
 * Shows the PDF issue shelf. onCreate resets edit mode, wires the edit and delete buttons, and
 * starts loading the issue list on a worker thread. The result is posted back through mHandler and
 * handed to a new ShelfViewPagerAdapter sized to the pager. While resumed, the activity is
 * DownloadManager's listener and forwards state changes and progress to the adapter. Edit mode and
 * delete marks live in the adapter's static state, and setEditModel keeps the buttons and the
 * pages in step with it.
 */
package com.galvovex.dpsstore;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galvovex.download.DownloadManager;
import com.galvovex.dpsstore.view.ShelfViewPagerAdapter;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.bean.PdfDownloadListInfo;

import java.util.ArrayList;

/**
 * The PDF issue shelf: loads the issue list (server pdf/issues, the stored copy when offline) and
 * shows it in pages of four through ShelfViewPagerAdapter. "编辑" switches edit mode, in which
 * "删除" deletes the files of the marked issues. Download progress comes from DownloadManager.
 */
public class ShelfActivity extends Activity implements DownloadManager.OnIssueChangeListener {

	private static final String TAG = "ShelfActivity";

	private ViewPager mPager;
	private Button mEditButton;
	private Button mDeleteButton;
	private ShelfViewPagerAdapter mAdapter;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelf_activity);
		mPager = (ViewPager) findViewById(R.id.shelf_pager);
		mEditButton = (Button) findViewById(R.id.shelf_edit);
		mDeleteButton = (Button) findViewById(R.id.shelf_delete);
		// Edit mode is static in the adapter and outlives this screen, so it is reset here.
		// Passing false also clears any delete marks left on issues in isuueMap and empties the
		// shared delete list.
		ShelfViewPagerAdapter.setEditModel(false);

		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditModel(!ShelfViewPagerAdapter.IsEditModel());
			}
		});
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDeleteList returns a copy, so deleteIssue calls in the loop leave the
				// iterated list alone. setEditModel(false) afterwards clears the marks and the
				// shared list.
				ArrayList<String> ids = ShelfViewPagerAdapter.getDeleteList();
				for (String id : ids) {
					DbCrudServer.deleteIssue(ShelfActivity.this, id);
				}
				Toast.makeText(ShelfActivity.this, getString(R.string.shelf_deleted, ids.size()), Toast.LENGTH_SHORT).show();
				setEditModel(false);
			}
		});
		loadIssues();
	}

	private void setEditModel(boolean edit) {
		ShelfViewPagerAdapter.setEditModel(edit);
		mEditButton.setText(edit ? R.string.shelf_edit_done : R.string.shelf_edit);
		mDeleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
		// mAdapter stays null until the list has arrived. refresh only redraws pages that are
		// currently instantiated.
		if (mAdapter != null) {
			mAdapter.refresh();
		}
	}

	/** Reads the issue list off the main thread, then shows it. */
	private void loadIssues() {
		final String listUrl = getString(R.string.server_base_url) + "pdf/issues";
		new Thread() {
			@Override
			public void run() {
				// loadIssues may do a network request and a file write, which is why it runs on
				// this worker thread. Because it is synchronized, overlapping loads run one after
				// another.
				final ArrayList<PdfDownloadListInfo> issues = DbCrudServer.loadIssues(ShelfActivity.this, listUrl);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showIssues(issues);
					}
				});
			}
		}.start();
	}

	private void showIssues(ArrayList<PdfDownloadListInfo> issues) {
		// The worker's result can arrive after the screen has been closed, and drawing is skipped
		// in that case.
		if (isFinishing()) {
			return;
		}
		if (issues.isEmpty()) {
			Toast.makeText(this, R.string.shelf_empty, Toast.LENGTH_SHORT).show();
		}
		// Before the first layout the pager reports 0. Example fallback: a 1080x1920 screen at
		// density 3 gives 1080 x (1920 - 144) = 1776, so each cell is 540x888.
		int width = mPager.getWidth();
		int height = mPager.getHeight();
		if (width <= 0 || height <= 0) {
			// not laid out yet: the screen less the title bar
			DisplayMetrics dm = getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels - (int) (48 * dm.density);
		}
		Log.i(TAG, "showIssues " + issues.size() + " in " + width + "x" + height);
		mAdapter = new ShelfViewPagerAdapter(this, issues, width, height);
		mPager.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set only while the screen is resumed and removed in onPause. refresh
		// then shows any state that changed while the screen was paused.
		DownloadManager.getInstance(this).setOnIssueChangeListener(this);
		if (mAdapter != null) {
			mAdapter.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstance(this).setOnIssueChangeListener(null);
	}

	@Override
	public void onIssueStateChanged(PdfDownloadListInfo issue) {
		// Callbacks that arrive before the adapter exists are dropped. The adapter itself skips
		// issues that are not in its list.
		if (mAdapter != null) {
			mAdapter.refreshIssue(issue);
		}
	}

	@Override
	public void onIssueProgress(PdfDownloadListInfo issue) {
		if (mAdapter != null) {
			mAdapter.updateProgress(issue);
		}
	}
}
