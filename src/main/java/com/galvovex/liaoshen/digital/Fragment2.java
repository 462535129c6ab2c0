/*
 * Shows the digital newspaper's pages in a left list and the selected page's articles in a right
 * list. Selecting a page stores it in selectedPage, redraws the page list, clears the article list
 * and starts a background load tagged with that page index. A finished load is shown only if its
 * page is still selected. Clicking an article opens it with the selected page's id and name as the
 * parent column.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数字报样式二：版面列表，左侧为版面，右侧为选中版面的稿件
 */
public class Fragment2 extends Fragment {

	private static final String TAG = "Fragment2";

	private ListView pageListView;

	private ListView articleListView;

	private TextView emptyView;

	// 所有版面
	private ArrayList<DigitalColumn> currentColumns;

	private int thisContentParentColumnId;

	// 选中的版面
	private int selectedPage = 0;

	private PageAdapter pageAdapter;

	private ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		currentColumns = args.getParcelableArrayList("currentColumns");
		// A missing list becomes empty, so the adapters and size checks below never see null.
		if (currentColumns == null) {
			currentColumns = new ArrayList<DigitalColumn>();
		}
		thisContentParentColumnId = args.getInt("thisContentParentColumnId");
		Log.i(TAG, "currentColumns.size()===" + currentColumns.size());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.digital_fragment2, container, false);
		pageListView = (ListView) view.findViewById(R.id.digital_page_list);
		articleListView = (ListView) view.findViewById(R.id.digital_page_article_list);
		emptyView = (TextView) view.findViewById(R.id.digital_page_empty);
		pageAdapter = new PageAdapter();
		pageListView.setAdapter(pageAdapter);
		pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showPage(position);
			}
		});
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// articles is either empty or the list loaded for selectedPage, so position
				// indexes that page's articles.
				DigitalColumn page = currentColumns.get(selectedPage);
				DigitalUtils.openArticle(getActivity(), articles, position, page.getColumnID(),
						page.getColumnName());
			}
		});
		// The first page loads at once; with no pages, the empty text shows the no-content
		// message.
		if (currentColumns.size() > 0) {
			showPage(0);
		} else {
			emptyView.setText(R.string.digital_no_content);
		}
		return view;
	}

	/**
	 * 显示第position个版面的稿件
	 */
	private void showPage(int position) {
		// selectedPage is set before notifyDataSetChanged so the highlight moves, and before the
		// task starts so its stale-result check compares against the new page.
		selectedPage = position;
		pageAdapter.notifyDataSetChanged();
		// A fresh empty list replaces the old one, so a click during loading cannot open an
		// article from the previous page.
		articles = new ArrayList<HashMap<String, String>>();
		articleListView.setAdapter(new DigitalUtils.ArticleAdapter(getActivity(), articles, false));
		emptyView.setText(R.string.digital_loading);
		emptyView.setVisibility(View.VISIBLE);
		new PageArticlesTask(getActivity().getApplicationContext(), position).execute(currentColumns.get(position)
				.getColumnID());
	}

	private class PageArticlesTask extends AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>> {
		private Context context;

		/**
		 * Index of the page this load was started for, compared with selectedPage when it
		 * completes.
		 */
		private int page;

		PageArticlesTask(Context context, int page) {
			this.context = context;
			this.page = page;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Integer... params) {
			return DigitalUtils.getColumnArticles(context, params[0], thisContentParentColumnId);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// 已经切换到别的版面时丢弃结果
			if (!isAdded() || page != selectedPage) {
				return;
			}
			articles = result;
			articleListView.setAdapter(new DigitalUtils.ArticleAdapter(getActivity(), articles, false));
			if (articles.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setText(R.string.digital_no_content);
			}
		}
	}

	/**
	 * 版面列表的适配器，选中的版面高亮
	 */
	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentColumns.size();
		}

		@Override
		public Object getItem(int position) {
			return currentColumns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.digital_page_item, null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.digital_page_name);
			nameView.setText(currentColumns.get(position).getColumnName());
			// Colours are set in both branches because rows are recycled and would otherwise keep
			// another page's highlight.
			if (position == selectedPage) {
				nameView.setBackgroundColor(getResources().getColor(R.color.digital_page_selected_bg));
				nameView.setTextColor(getResources().getColor(R.color.digital_page_label));
			} else {
				nameView.setBackgroundColor(getResources().getColor(R.color.digital_page_bg));
				nameView.setTextColor(getResources().getColor(R.color.digital_title_text));
			}
			return convertView;
		}
	}
}
