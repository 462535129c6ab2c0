/*
 * Shows every article of a digital-newspaper column, across all its pages, in one list. onCreate
 * reads the column id and journal name from the fragment arguments. onCreateView inflates the list
 * and starts MixedArticlesTask. The task's result replaces the articles field and the list's
 * adapter, and item clicks pass that same field and the clicked position to
 * DigitalUtils.openArticle.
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

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数字报样式三：混排列表，所有版面的稿件(带图片)排在一个列表中
 */
public class Fragment3 extends Fragment {

	private static final String TAG = "Fragment3";

	private ListView listView;

	private TextView emptyView;

	// 数字报栏目
	private int originalStyleColumnID;

	private String journalName;

	/**
	 * Starts empty and is replaced by the task's result in onPostExecute. The click listener reads
	 * the field at click time, so it uses the same list the adapter was built from.
	 */
	private ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null, so the fragment has to be created with a Bundle. getInt
		// gives 0 when "originalStyleColumnID" is missing.
		Bundle args = getArguments();
		originalStyleColumnID = args.getInt("originalStyleColumnID");
		journalName = args.getString("journalName");
		Log.i(TAG, "originalStyleColumnID===" + originalStyleColumnID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.digital_fragment3, container, false);
		listView = (ListView) view.findViewById(R.id.digital_mixed_list);
		emptyView = (TextView) view.findViewById(R.id.digital_mixed_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DigitalUtils.openArticle(getActivity(), articles, position, originalStyleColumnID, journalName);
			}
		});
		// The application context is handed to the loading calls instead of the activity. A new
		// task starts on every onCreateView, so recreating the view reloads the list.
		new MixedArticlesTask(getActivity().getApplicationContext()).execute(originalStyleColumnID);
		return view;
	}

	/**
	 * 读取所有版面及其稿件，按版面顺序合成一个列表
	 */
	private class MixedArticlesTask extends AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>> {
		private Context context;

		MixedArticlesTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {
			// Page list for the column id passed to execute. A null result yields an empty list,
			// so onPostExecute never receives null from here.
			ArrayList<DigitalColumn> pages = DigitalUtils.getDigitalColumns(context, ReaderApplication.siteid,
					params[0]);
			if (pages == null) {
				return new ArrayList<HashMap<String, String>>();
			}
			return DigitalUtils.getPagesArticles(context, pages, params[0], false);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// The fragment may have been detached while loading, and getActivity would then be
			// null for the adapter, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			articles = result;
			listView.setAdapter(new DigitalUtils.ArticleAdapter(getActivity(), articles, true));
			// With articles the empty view is hidden; otherwise it stays visible and shows the
			// no-content text.
			if (articles.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setText(R.string.digital_no_content);
			}
		}
	}
}
