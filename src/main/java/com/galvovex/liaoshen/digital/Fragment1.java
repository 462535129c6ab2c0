/*
 * Shows the chosen page of the digital newspaper as one list: an optional headline row for the
 * chosen article, then articles loaded in the background. When sub-columns of the chosen page are
 * passed in, it loads each sub-column's articles and labels the first of each; otherwise it loads
 * the chosen page's own articles. headerCount joins the two parts by shifting click positions so
 * rows map to indexes in articles.
 */
package com.galvovex.liaoshen.digital;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数字报样式一：精选版面(头条稿件和精选版面各栏目的稿件)
 */
public class Fragment1 extends Fragment {

	private static final String TAG = "Fragment1";

	private ListView listView;

	private TextView emptyView;

	// 头条稿件
	private Article chosenAticle;

	// 精选版面下的栏目
	private ArrayList<DigitalColumn> chosenColumn;

	private int chosenColumnId;

	private int thisParentColumnId;

	private String journalName;

	// 列表中头条的行数(0或1)
	private int headerCount = 0;

	private ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required; all five values are read from them.
		Bundle args = getArguments();
		chosenAticle = args.getParcelable("chosenAticle");
		chosenColumn = args.getParcelableArrayList("chosenColumn");
		chosenColumnId = args.getInt("chosenColumnId");
		thisParentColumnId = args.getInt("thisParentColumnId");
		journalName = args.getString("journalName");
		Log.i(TAG, "chosenColumnId===" + chosenColumnId + "===thisParentColumnId===" + thisParentColumnId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.digital_fragment1, container, false);
		listView = (ListView) view.findViewById(R.id.digital_chosen_list);
		emptyView = (TextView) view.findViewById(R.id.digital_chosen_empty);
		if (chosenAticle != null) {
			// The header is added before any adapter is set, which older ListView versions
			// require.
			listView.addHeaderView(headlineView(inflater));
			headerCount = 1;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// With a headline, position 0 opens it and position 3 opens articles index 2;
				// without one, positions map directly.
				if (position < headerCount) {
					openHeadline();
				} else {
					DigitalUtils.openArticle(getActivity(), articles, position - headerCount, chosenColumnId,
							journalName);
				}
			}
		});
		// No adapter is set until this task finishes, so before then the only row that can be
		// clicked is the headline.
		new ArticlesTask(getActivity().getApplicationContext()).execute();
		return view;
	}

	/**
	 * 头条稿件的显示
	 */
	private View headlineView(LayoutInflater inflater) {
		// Reuses the article row layout, with the page label showing the headline text.
		View headline = inflater.inflate(R.layout.digital_article_item, null);
		TextView pageView = (TextView) headline.findViewById(R.id.digital_item_page);
		pageView.setText(R.string.digital_headline);
		pageView.setVisibility(View.VISIBLE);
		((TextView) headline.findViewById(R.id.digital_item_title)).setText(chosenAticle.getTitle());
		((TextView) headline.findViewById(R.id.digital_item_abstract)).setText(chosenAticle.getAttAbstract());
		return headline;
	}

	/**
	 * 打开头条稿件
	 */
	private void openHeadline() {
		// Rebuilds the article with the same keys the article lists use, so openArticle can treat
		// it as a one-item list.
		HashMap<String, String> thisMap = new HashMap<String, String>();
		thisMap.put("fileId", String.valueOf(chosenAticle.getFileId()));
		thisMap.put("title", chosenAticle.getTitle());
		thisMap.put("attAbstract", chosenAticle.getAttAbstract());
		thisMap.put("imageUrl", chosenAticle.getImageUrl());
		thisMap.put("contentUrl", chosenAticle.getContentUrl());
		ArrayList<HashMap<String, String>> headlineList = new ArrayList<HashMap<String, String>>();
		headlineList.add(thisMap);
		// The headline opens under thisParentColumnId, while list articles open under
		// chosenColumnId.
		DigitalUtils.openArticle(getActivity(), headlineList, 0, thisParentColumnId, journalName);
	}

	/**
	 * 读取精选版面下各栏目的稿件；没有栏目时读取精选版面自己的稿件
	 */
	private class ArticlesTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private Context context;

		ArticlesTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// Both paths may download, so they run here off the main thread; each returns a
			// non-null list.
			if (chosenColumn != null && chosenColumn.size() > 0) {
				// 每个栏目的第一篇稿件上显示栏目名
				return DigitalUtils.getPagesArticles(context, chosenColumn, chosenColumnId, true);
			}
			return DigitalUtils.getColumnArticles(context, chosenColumnId, thisParentColumnId);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// The fragment may have left its activity while loading; the result is then dropped.
			if (!isAdded()) {
				return;
			}
			articles = result;
			listView.setAdapter(new DigitalUtils.ArticleAdapter(getActivity(), articles, false));
			// The empty text is hidden when there is a headline or any article; otherwise it gets
			// the no-content text and keeps its current visibility.
			if (articles.size() > 0 || headerCount > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setText(R.string.digital_no_content);
			}
		}
	}
}
