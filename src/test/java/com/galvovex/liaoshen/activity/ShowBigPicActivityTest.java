package com.galvovex.liaoshen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowBigPicActivityTest {
	/** Taps the picture link image://... in article 101's page and opens the screen that starts. */
	private Activity open(String image) throws Exception {
		TestSupport.startServer();
		Bundle b = new Bundle();
		b.putString("columnId", "&columnId=1");
		b.putInt("theNewsID", 101);
		b.putInt("thisParentColumnId", 1);
		Activity content = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(),
				DigitalNewsContentViewActivity.class).putExtras(b));
		WebView web = content.findViewById(R.id.content_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"image://http://127.0.0.1:" + TestSupport.PORT + "/pub/img/" + image);
		return TestSupport.launch(TestSupport.nextStartedActivity(2000));
	}

	private String download(Activity a) throws Exception {
		a.findViewById(R.id.download_button).performClick();
		// The loading indicator going away is taken as the end of the download, whatever its
		// outcome.
		TestSupport.waitFor(() -> a.findViewById(R.id.loadingpic).getVisibility() == View.GONE, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheLinkedPictureSavesItAndClosesOnTap() throws Exception {
		Activity a = open("p2.png");
		View picture = a.findViewById(R.id.bigpic_linearlayout);
		assertTrue(TestSupport.waitFor(() -> picture.getVisibility() == View.VISIBLE, 5000));
		assertEquals(64, ((android.widget.ImageView) a.findViewById(R.id.bigpic)).getDrawable().getIntrinsicWidth());
		// The 64 px picture gets no caption, while the 151 px one in the next test does.
		assertEquals(View.GONE, a.findViewById(R.id.bigpic_desc).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("图片下载成功！", download(a));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scanned path must be a non-empty saved file.
		assertTrue(new File(scan.getData().getPath()).length() > 0);
		// Tapping the picture finishes the screen.
		a.findViewById(R.id.bigpic).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void captionOnlyOverWidePicturesAndTheDownloadCodes() throws Exception {
		// missing.png is not on the server, so the later download with a mounted card fails.
		ShowBigPicActivity a = (ShowBigPicActivity) open("missing.png");
		// showImageInfo is called directly with a 151 by 10 bitmap so that the caption rule sees a
		// wide picture.
		a.showImageInfo(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(151, 10, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bigpic_desc).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("图片下载失败！", download(a));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("请装载手机SD卡！", download(a));
		// The card is still removed here, yet the message is the network error, so the network
		// check decides first.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(a.getString(R.string.network_error), download(a));
	}
}
