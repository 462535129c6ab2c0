/*
 * A single Robolectric test opens pushed article 104 through DigitalNewsContentViewActivityTest's
 * helpers and follows a link to an mp4 on the pub server. It then checks that the player gets the
 * article title as both its title and abstract, is given that URI, and is playing.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
	@Test
	public void aVideoArticlesLinkPlaysItsVideo() throws Exception {
		Activity article = DigitalNewsContentViewActivityTest.pushed(104, "视频：初雪中的老城");
		String video = ReaderApplication.pubServer + "video/snow.mp4";
		DigitalNewsContentViewActivityTest.link(article, video);
		Intent play = TestSupport.nextStartedActivity(1000);
		assertEquals("视频：初雪中的老城", play.getStringExtra("theTitle"));
		assertEquals("视频：初雪中的老城", play.getStringExtra("theAbstract"));
		// The launched player is checked for the same video URI that the link carried.
		VideoView view = (VideoView) TestSupport.launch(play).findViewById(R.id.show_video_view);
		assertEquals(video, shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}
}
