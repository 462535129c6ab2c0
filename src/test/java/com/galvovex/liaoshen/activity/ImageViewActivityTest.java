/*
 * Robolectric tests for the image-set viewer. open() starts the local server and launches the
 * viewer with the extras that an image-set row of the list passes, then waits until the first
 * picture's counter, title and caption are shown. The field a holds that viewer, and shown() and
 * download() read it. The tests cover paging with the comment count, a column-list mode reached by
 * blanking the hasAttach string, picking from the thumbnail grid, downloading and sharing, and the
 * sample-size helper.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.imagecontrol.HackyViewPager;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
	private Activity a;

	/** As an image-set row of the list (NewsAdapter.dealImageItemClick) opens it. */
	private void open() throws Exception {
		TestSupport.startServer();
		Bundle b = new Bundle();
		b.putString("shareUrl", "http://s/share/article?articleId=301");
		b.putString("fileId", "301");
		b.putString("columnId", "&columnId=3");
		b.putInt("theParentColumnId", 3);
		b.putString("theParentColumnName", "图片");
		a = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtras(b));
		// The counter reads current position over picture count, here 1 of 4.
		assertTrue(shown("1/4\n胡杨一\n初雪后的胡杨林。"));
	}

	private boolean shown(String text) throws Exception {
		// Polls the viewer's shown text for up to 5000 ms.
		return TestSupport.waitFor(() -> TestSupport.shownTexts(a).contains(text), 5000);
	}

	private String download() throws Exception {
		// Resetting first keeps an earlier toast from being read as this click's answer, and the
		// wait skips the start message to reach the final result.
		ShadowToast.reset();
		a.findViewById(R.id.image_photo_switch_download).performClick();
		TestSupport.waitFor(() -> !"开始下载".equals(ShadowToast.getTextOfLatestToast()), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Writes a comment on news 301 and returns how many it now has. */
	private static int comment301() throws Exception {
		TestSupport.startServer();
		// The comment is posted before the viewer opens, so the count it shows has to include this
		// comment.
		HttpUtils.postForm(ReaderApplication.commentServer + "commitComment",
				Arrays.asList(new BasicNameValuePair("newsId", "301"), new BasicNameValuePair("content", "美")));
		return ReaderHelper.getCommentCountOfNews(ReaderApplication.commentServer, 301, 0, 0, 1);
	}

	@Test
	public void pagesThroughTheImageSetWithItsCommentCount() throws Exception {
		int count = comment301();
		open();
		assertTrue(shown(count + "跟帖"));
		// The loading text must be gone before the pager's pictures are checked.
		assertTrue(TestSupport.waitFor(() -> !TestSupport.shownTexts(a).contains("正在加载"), 5000));
		HackyViewPager pager = a.findViewById(R.id.image_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// The fixture pictures are 64 px wide, so an intrinsic width of 64 means the real picture
		// has replaced any placeholder.
		assertTrue(TestSupport.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth() == 64, 5000));
		pager.setCurrentItem(2);
		assertTrue(shown("3/4\n胡杨三\n夕阳下的胡杨。"));
		// out of range: back to the first picture's text
		((ImageViewActivity) a).loadImageInfo(4);
		assertTrue(shown("胡杨一"));
		((ImageViewActivity) a).loadImageInfo(-1);
		assertTrue(shown("胡杨一"));
	}

	/**
	 * Blanking the hasAttach string makes the viewer page through the column's article list
	 * instead of a single set's pictures.
	 */
	public static class ListMode extends ImageViewActivity {
		Resources res;

		@Override
		public Resources getResources() {
			// The wrapped resources are built once and reused, so every lookup sees the same
			// blanked string.
			if (res == null) {
				res = TestSupport.withString(super.getResources(), R.string.hasAttach, "");
			}
			return res;
		}
	}

	@Test
	public void withoutAttachmentItPagesTheColumnList() throws Exception {
		TestSupport.startServer();
		Context c = RuntimeEnvironment.getApplication();
		// Column 3's files are generated and its articles are put into DataAdapterFactory, which
		// supplies the list that ListMode pages through; the counter 1/2 shows two entries.
		ReaderHelper.columnTextFilesDocGenerate(c, ReaderApplication.columnServer, 3, 0, 0, 0, 20, 0);
		DataAdapterFactory.setDataList(c, ReaderHelper.getColumnArticalsList(
				ReaderHelper.getColumnAtricalsMap(c, 3, 0, 20, FileUtils.getStorePlace(), 0)), 3);
		int count = comment301();
		// The subclass is built directly by Robolectric, with only the column id as an extra.
		a = Robolectric.buildActivity(ListMode.class, new Intent(c, ListMode.class).putExtra("theParentColumnId", 3)).setup().get();
		assertTrue(shown("1/2\n组图：胡杨林的冬天"));
		assertTrue(shown(count + "跟帖"));
		HackyViewPager pager = a.findViewById(R.id.image_vp);
		pager.setCurrentItem(1);
		assertTrue(shown("2/2\n组图：夜市烟火\n组图：夜市烟火。"));
		assertTrue(TestSupport.waitFor(() -> ((ImageView) pager.getChildAt(1)).getDrawable().getIntrinsicWidth() == 64, 5000));
	}

	@Test
	public void thumbnailTapShowsThatPicture() throws Exception {
		open();
		a.findViewById(R.id.image_button_thumb).performClick();
		// The thumbnail grid is started for a result, so its intent is taken from the viewer's
		// shadow.
		Intent thumbs = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity t = TestSupport.launch(thumbs);
		GridView grid = t.findViewById(R.id.thumb_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(3).findViewById(R.id.thumb_imageview))
				.getDrawable() instanceof BitmapDrawable, 5000));
		// Tapping cell 3 finishes the grid, and its result is handed back to the viewer by hand,
		// which moves it to picture 4 of 4.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertTrue(t.isFinishing());
		shadowOf(a).receiveResult(thumbs, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertTrue(shown("4/4\n胡杨四\n远眺沙漠。"));
	}

	@Test
	public void downloadNeedsCardAndNetworkAndAnnouncesTheFile() throws Exception {
		open();
		// With the card removed, the download stops with the no-card message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(a.getString(R.string.sdcard_no_mounted), download());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("图片下载成功！", download());
		// A successful save broadcasts a media scan, and the scanned file decodes to the 64 px
		// picture.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(64, BitmapFactory.decodeFile(scan.getData().getPath()).getWidth());

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// A resolver is registered so that ACTION_SEND has a handler and the chooser can start.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
		a.findViewById(R.id.image_photo_switch_share).performClick();
		Intent chooser = TestSupport.nextStartedActivity(2000);
		// The shared text is the picture's title, a newline, then the share URL from the extras.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("胡杨一\nhttp://s/share/article?articleId=301"));
		assertTrue(TestSupport.waitFor(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()), 2000));

		// With no active network, the download reports the network error even though the card is
		// mounted.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(a.getString(R.string.network_error), download());
	}

	@Test
	public void sampleSizeIsAPowerOfTwoUpTo8ThenAMultipleOf8() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// 4000 by 3000 is 12,000,000 pixels. With no limits the sample size is 1. A
		// 1,000,000-pixel cap needs about 3.46, which rounds up to 4. A minimum side of 1000 needs
		// 3, which also gives 4. A side of 100 needs 30, which rounds up to the next multiple of
		// 8, 32. Using both 1000 and 100000 needs about 10.95, which gives 16.
		o.outWidth = 4000;
		o.outHeight = 3000;
		assertEquals(1, ImageViewActivity.computeSampleSize(o, -1, -1));
		assertEquals(4, ImageViewActivity.computeSampleSize(o, -1, 1000000));
		assertEquals(4, ImageViewActivity.computeSampleSize(o, 1000, -1));
		assertEquals(32, ImageViewActivity.computeSampleSize(o, 100, -1));
		assertEquals(16, ImageViewActivity.computeSampleSize(o, 1000, 100000));
	}
}
