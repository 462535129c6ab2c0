/*
 * Robolectric tests for NewsAdapter. home() launches the app's launcher screen and then the screen
 * it starts. column() clicks an entry in the home list and waits until the column list has more
 * than one item. headline() builds one page of the header pager, and tap() clicks a view and
 * returns the intent it started. The first test walks a served column's row types and what each
 * row opens. The second builds adapters from hand-made maps to check the headline limit, the view
 * types, and whether an activity is shown as running.
 */
package com.galvovex.liaoshen.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivityTest;
import com.galvovex.liaoshen.firstissue.HomeSideShowView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {
	public static Activity home() throws Exception {
		TestSupport.startServer();
		Context c = RuntimeEnvironment.getApplication();
		TestSupport.launch(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		return TestSupport.launch(TestSupport.nextStartedActivity(10000));
	}

	public static ListView column(Activity home, final int id) throws Exception {
		ListView entries = (ListView) home.findViewById(R.id.home_page_list);
		// Column ids count from 1 after the header views, so id 2 is at position headers + 1.
		entries.performItemClick(null, entries.getHeaderViewsCount() + id - 1, 0);
		final ListView list = (ListView) home.findViewById(R.id.home_column_list);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
		return list;
	}

	public static View headline(ListView list, int n) {
		// The header pager sits in the view for position 0, and instantiateItem builds page n
		// without any swipe.
		ViewPager pager = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.header_pager);
		return (View) pager.getAdapter().instantiateItem(pager, n);
	}

	static Intent tap(View v) throws Exception {
		v.performClick();
		return TestSupport.nextStartedActivity(1000);
	}

	@Test
	public void columnDrawsEveryRowTypeAndEachRowOpensWhatItChooses() throws Exception {
		Activity home = home();
		ListView list = column(home, 2);
		NewsAdapter a = (NewsAdapter) list.getAdapter();
		// Column 2's fixture holds exactly one row of each type, in this order, so the count must
		// equal the number of types.
		int[] types = { a.TYPE_HEADER, a.TYPE_ACTIVITY, a.TYPE_FOOD, a.TYPE_COUPON, a.TYPE_NEWS, a.TYPE_SPECIAL };
		View[] rows = new View[types.length];
		assertEquals(types.length, a.getCount());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], a.getItemViewType(i));
			rows[i] = a.getView(i, null, list);
		}
		String activity = TestSupport.shownTexts(rows[1]);
		// The activity row shows its start time, and because its time has passed it ends as ended.
		assertTrue(activity.startsWith("社区冬季长跑报名\n活动时间:2026-11-01 08:00\n") && activity.endsWith("已结束\n"));
		assertEquals("羊肉汤馆\n电话：0998-7654321\n地址：新华路8号\n", TestSupport.shownTexts(rows[2]));
		assertEquals("菜价平稳供应充足\n12-10 09:00\n", TestSupport.shownTexts(rows[4]));
		assertTrue(TestSupport.shownTexts(rows[5]).endsWith("专题\n"));

		assertEquals(201, tap(headline(list, 0)).getIntExtra("theNewsID", 0));
		Intent open = tap(rows[1]);
		// The activity opens article 204 as item 3 of 8.
		assertEquals("204 3 8", open.getIntExtra("theNewsID", 0) + " " + open.getIntExtra("currentID", 0) + " "
				+ open.getIntExtra("totalCounter", 0));
		DigitalNewsContentViewActivityTest.link(TestSupport.launch(open), "join://204");
		Intent join = TestSupport.nextStartedActivity(1000);
		assertEquals(".activity.JoinActivity", join.getComponent().getShortClassName());
		assertEquals("204 社区冬季长跑报名 生活", join.getIntExtra("articleId", 0) + " " + join.getStringExtra("articleTitle")
				+ " " + join.getStringExtra("columnSource"));
		// Once opened, the row's title is drawn in grey #a7a7a7 when it is built again.
		TextView title = (TextView) a.getView(1, null, list).findViewById(R.id.news_item_title);
		assertEquals(Color.parseColor("#a7a7a7"), title.getCurrentTextColor());

		ReaderApplication app = (ReaderApplication) home.getApplication();
		// The news row passes its image URL with size, resolution and column parameters appended.
		assertEquals(app.pubServer + "img/life1.png&size=2&size=160&resolution=" + app.screenResolution + "&columnId=2",
				tap(rows[4]).getStringExtra("imageUrl"));
		Activity coupon = TestSupport.launch(tap(rows[3]));
		assertTrue(TestSupport.waitFor(() -> TestSupport.shownTexts(coupon).contains("1/2\n年货满减券\n"), 5000));
		Activity special = TestSupport.launch(tap(rows[5]));
		assertTrue(TestSupport.waitFor(() -> TestSupport.shownTexts(special).contains("雪天驾车注意事项"), 5000));

		// In column 1, row 2 opens the image viewer, and headline 2 is a video started as
		// ACTION_VIEW on its mp4.
		list = column(home, 1);
		assertEquals(".activity.ImageViewActivity", tap(list.getAdapter().getView(2, null, list)).getComponent().getShortClassName());
		Intent video = tap(headline(list, 2));
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(app.pubServer + "video/snow.mp4", video.getDataString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("市民服务中心延长办公时间", ((TextView) row.findViewById(R.id.video_item_title)).getText());
		// Column 4 draws its rows with the fixed-list layout.
		list = column(home, 4);
		row = list.getAdapter().getView(1, null, list);
		assertEquals("道路结冰预警发布", ((TextView) row.findViewById(R.id.fix_listview_title)).getText());
	}

	@Test
	public void headlinesLeaveTheListAndTypesFollowArticleType() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, String>> d = new ArrayList<HashMap<String, String>>();
		String[] images = { "a.png", "", "b.png", "c.png", "" }, types = { "64", "65", "", "61", "66" };
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("title", "t" + i);
			m.put("imageUrl", images[i]);
			m.put("articleType", types[i]);
			m.put("contentUrl", "HTTP://site/" + i);
			m.put("extproperty", "[{\"stratTime\":\"s\",\"endTime\":\"2099-01-01 00:00\"}]");
			d.add(m);
		}
		// With a headline limit of 2, the five maps give 4 rows and the first row is a header of
		// type 0. getItemViewType still answers for position 4, which is past the count.
		NewsAdapter capped = new NewsAdapter(act, d, 9, "n", 2, 9);
		assertEquals(4, capped.getCount());
		String shown = "";
		for (int i = 0; i < 5; i++) {
			shown += capped.getItemViewType(i);
		}
		assertEquals("03541", shown);
		// Without the limit there is no header row, so all 5 maps are rows, and articleType 64
		// comes first as type 2.
		NewsAdapter plain = new NewsAdapter(act, d, 9, "n", 9);
		assertEquals(5, plain.getCount());
		assertEquals(2, plain.getItemViewType(0));
		// An empty list gives 0 rows, even when a headline limit is set.
		assertEquals(0, new NewsAdapter(act, new ArrayList<HashMap<String, String>>(), 9, "n", 3, 9).getCount());

		plain.setMyMoveView(new HomeSideShowView(act));
		View row = plain.getView(0, null, new ListView(act));
		// The end time in 2099 has not passed, so the activity shows as running.
		assertTrue(TestSupport.shownTexts(row).endsWith("进行中\n"));
		// The upper-case scheme in contentUrl comes out lower-cased in the URL extra.
		assertEquals("http://site/0", tap(row).getStringExtra("URL"));

		// an activity that gives no times, and two specials that each open their own
		ArrayList<HashMap<String, String>> e = new ArrayList<HashMap<String, String>>();
		// The activity has an empty extproperty and so shows as ended, and each special carries
		// its own node id.
		String[][] rows = { { "64", "" }, { "67", "{\"specialnodeid\":\"6\"}" }, { "67", "{\"specialnodeid\":\"7\"}" } };
		for (String[] r : rows) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("title", "t");
			m.put("articleType", r[0]);
			m.put("extproperty", r[1]);
			e.add(m);
		}
		NewsAdapter more = new NewsAdapter(act, e, 9, "n", 9);
		ListView list = new ListView(act);
		assertTrue(TestSupport.shownTexts(more.getView(0, null, list)).endsWith("已结束\n"));
		// Building row 2 after row 1 must leave row 1 opening its own node, 6.
		View special = more.getView(1, null, list);
		more.getView(2, null, list);
		assertEquals("6", tap(special).getStringExtra("specialnodeid"));
	}
}
