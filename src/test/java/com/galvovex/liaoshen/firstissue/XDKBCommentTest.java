package com.galvovex.liaoshen.firstissue;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.activity.CommentCommitActivity;
import com.galvovex.liaoshen.bean.Comment;
import com.galvovex.liaoshen.common.ReaderHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XDKBCommentTest {
	/** The comment list as the article screen opens it. */
	private ListView list(int newsId) throws Exception {
		TestSupport.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XDKBCommentListActivity.class);
		intent.putExtra("newsid", newsId).putExtra("newsTitle", "T").putExtra("commentCount", 2);
		final ListView view = (ListView) TestSupport.launch(intent).findViewById(R.id.comment_list_view);
		assertTrue(TestSupport.waitFor(() -> view.getAdapter().getCount() > 0, 5000));
		view.layout(0, 0, 480, 4000);
		return view;
	}

	private static Comment comment(int id, int great) {
		Comment c = new Comment();
		c.setCommentId(id);
		c.setGreat(great);
		return c;
	}

	@Test
	public void listShowsHotAndNewComments() throws Exception {
		String shown = TestSupport.shownTexts(list(101));
		assertTrue(shown, shown.matches("(?s)热门跟帖\n.*新区变化真大！.*最新跟帖\n.*期待早日建成。.*新区变化真大！.*"));
	}

	@Test
	public void likeRaisesTheRowsCountOnlyWhenTheServerAccepts() throws Exception {
		ListView view = list(101);
		TextView count = (TextView) view.getChildAt(1).findViewById(R.id.hotcomment_great_text);
		int before = Integer.parseInt(count.getText().toString());
		view.getChildAt(1).findViewById(R.id.hotcomment_great_image).performClick();
		assertTrue(TestSupport.waitFor(() -> count.getText().toString().equals("" + (before + 1)), 5000));
		assertEquals(before + 1, ((Comment) view.getAdapter().getItem(1)).getGreat());

		XDKBCommentAdapter adapter = (XDKBCommentAdapter) view.getAdapter();
		adapter.setData(new ArrayList<Comment>(Arrays.asList(comment(999, 4))),
				new ArrayList<Comment>(Arrays.asList(comment(998, 2))));
		adapter.notifyDataSetChanged();
		view.layout(0, 0, 480, 4000);
		view.getChildAt(3).findViewById(R.id.newcomment_great_image).performClick();
		assertTrue(TestSupport.waitFor(() -> "操作失败！请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(4, ((Comment) adapter.getItem(3)).getGreat());
	}

	@Test
	public void writtenCommentIsListedAndCounted() throws Exception {
		TestSupport.startServer();
		int before = ReaderHelper.getCommentCountOfNews(ReaderApplication.commentServer, 102, 0, 0, 1);
		// the comment form as the article screen opens it
		Intent write = new Intent(RuntimeEnvironment.getApplication(), CommentCommitActivity.class);
		Activity form = TestSupport.launch(write.putExtra("newsid", 102).putExtra("newsTitle", "T"));
		form.findViewById(R.id.comment_commit_btn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		String text = "写跟帖" + System.nanoTime();
		((EditText) form.findViewById(R.id.comment_commit_content)).setText(text);
		form.findViewById(R.id.comment_commit_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> form.isFinishing(), 5000));
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ReaderHelper.getCommentCountOfNews(ReaderApplication.commentServer, 102, 0, 0, 1));
		assertTrue(TestSupport.shownTexts(list(102)).contains(text));
	}

	@Test
	public void rowsAreHotHeaderHotNewHeaderNew() throws Exception {
		Activity a = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), XDKBCommentListActivity.class));
		XDKBCommentAdapter adapter = new XDKBCommentAdapter(a);
		Comment h1 = comment(1, 0), h2 = comment(2, 0), n1 = comment(3, 0);
		adapter.setData(new ArrayList<Comment>(Arrays.asList(n1)), new ArrayList<Comment>());
		assertEquals(3, adapter.getCount());
		ListView list = new ListView(a);
		assertEquals("热门跟帖\n最新跟帖\n", TestSupport.shownTexts(adapter.getView(0, null, list))
				+ TestSupport.shownTexts(adapter.getView(1, null, list)));
		assertEquals(n1, adapter.getItem(2));
		adapter.setData(new ArrayList<Comment>(), new ArrayList<Comment>());
		assertEquals(0, adapter.getCount());
		adapter.setData(new ArrayList<Comment>(Arrays.asList(n1)), new ArrayList<Comment>(Arrays.asList(h1, h2)));
		assertEquals(5, adapter.getCount());
		assertEquals(Arrays.asList(null, h1, h2, null, n1), Arrays.asList(adapter.getItem(0), adapter.getItem(1),
				adapter.getItem(2), adapter.getItem(3), adapter.getItem(4)));
	}
}
