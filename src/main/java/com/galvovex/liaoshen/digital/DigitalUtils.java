/*
 * Reads the digital newspaper's pages and article lists from the files ReaderHelper stores and
 * turns them into DigitalColumn objects or article maps. When nothing is stored and the network is
 * up, getColumnArticles and getDigitalColumns first download through ReaderHelper. The shown
 * callers run those from AsyncTask.doInBackground. It also builds absolute image addresses, opens
 * the article screen with the whole list for paging, and supplies the list adapter the digital
 * fragments use.
 */
package com.galvovex.liaoshen.digital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.mobile.common.InfoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数字报的数据读取工具：栏目(版面)和稿件列表都从ReaderHelper保存的文件中读取
 */
public class DigitalUtils {
	private static final String TAG = "DigitalUtils";

	// 每个版面读取的稿件数
	public static final int ARTICLE_COUNT = 20;

	/**
	 * 读取columnId下的子栏目(由ReaderHelper.columnsDocGenerate保存)
	 * 
	 * @return 本地没有保存时返回null
	 */
	public static ArrayList<Column> getNewCoverFlowColumns(Context context, int siteId, int columnId) {
		// Passes through to ReaderHelper and only adds a log line when nothing is stored.
		ArrayList<Column> columns = ReaderHelper.getColumnsByAttId(context, siteId, columnId);
		if (columns == null) {
			Log.i(TAG, "getNewCoverFlowColumns===没有栏目信息===" + columnId);
		}
		return columns;
	}

	/**
	 * 读取数字报栏目columnId下的版面(由ReaderHelper.columnsDocGenerate保存)
	 * 
	 * @return 本地没有保存时返回null
	 */
	public static ArrayList<DigitalColumn> getNewCoverFlowDigitalColumns(Context context, int siteId, int columnId) {
		ArrayList<HashMap<String, String>> columnsList = ReaderHelper.getColumnsList(context, siteId, columnId);
		if (columnsList == null) {
			Log.i(TAG, "getNewCoverFlowDigitalColumns===没有版面信息===" + columnId);
			return null;
		}
		ArrayList<DigitalColumn> columns = new ArrayList<DigitalColumn>();
		// Builds one DigitalColumn per stored map, in stored order, from columnID, columnName and
		// imageUrl.
		for (int i = 0; i < columnsList.size(); i++) {
			HashMap<String, String> thisMap = columnsList.get(i);
			DigitalColumn column = new DigitalColumn();
			column.setColumnID(MapUtils.getInteger(thisMap, "columnID"));
			column.setColumnName(MapUtils.getString(thisMap, "columnName"));
			column.setImageUrl(MapUtils.getString(thisMap, "imageUrl"));
			columns.add(column);
		}
		return columns;
	}

	/**
	 * 读取版面columnId的稿件列表(所属父栏目parentColumnId)；本地没有且有网络时先从服务器下载
	 * 
	 * @return 永不为null
	 */
	public static ArrayList<HashMap<String, String>> getColumnArticles(Context context, int columnId,
			int parentColumnId) {
		ArrayList<HashMap<String, String>> articles = readColumnArticles(context, columnId, parentColumnId);
		// Downloads only when nothing was read (null or empty) and the network is up, asking for
		// at most ARTICLE_COUNT articles, then reads storage again.
		if ((articles == null || articles.size() == 0) && InfoHelper.checkNetWork(context)) {
			ReaderHelper.columnTextFilesDocGenerate(context, ReaderApplication.columnServer, columnId, 0, 0, 0,
					ARTICLE_COUNT, parentColumnId);
			articles = readColumnArticles(context, columnId, parentColumnId);
		}
		// Offline with nothing stored still gives an empty list, so callers can call size()
		// without a null check.
		if (articles == null) {
			articles = new ArrayList<HashMap<String, String>>();
		}
		return articles;
	}

	/**
	 * The articles of the pages, page after page; every article, or with nameFirstOnly each page's
	 * first, carries its page's name under ArticleAdapter.PAGE_NAME.
	 */
	public static ArrayList<HashMap<String, String>> getPagesArticles(Context context, ArrayList<DigitalColumn> pages,
			int parentColumnId, boolean nameFirstOnly) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// Example: page A with 3 articles and page B with 2, nameFirstOnly true, give 5 maps, with
		// A's name on index 0 and B's on index 3; with false, all 5 get a name.
		for (DigitalColumn page : pages) {
			ArrayList<HashMap<String, String>> list = getColumnArticles(context, page.getColumnID(), parentColumnId);
			for (int j = 0; j < list.size(); j++) {
				if (j == 0 || !nameFirstOnly) {
					// The name is put into the maps of the list getColumnArticles returned.
					list.get(j).put(ArticleAdapter.PAGE_NAME, page.getColumnName());
				}
				result.add(list.get(j));
			}
		}
		return result;
	}

	private static ArrayList<HashMap<String, String>> readColumnArticles(Context context, int columnId,
			int parentColumnId) {
		// Reads up to ARTICLE_COUNT articles from offset 0 in the store FileUtils.getStorePlace
		// picks; null when ReaderHelper gives no table.
		HashMap<String, Object> tableList = ReaderHelper.getColumnAtricalsMap(context, columnId, 0, ARTICLE_COUNT,
				FileUtils.getStorePlace(), parentColumnId);
		if (tableList == null) {
			return null;
		}
		return ReaderHelper.getColumnArticalsList(tableList);
	}

	/**
	 * 读取数字报的版面；本地没有且有网络时先从服务器下载
	 */
	public static ArrayList<DigitalColumn> getDigitalColumns(Context context, int siteId, int columnId) {
		ArrayList<DigitalColumn> columns = getNewCoverFlowDigitalColumns(context, siteId, columnId);
		// Same fallback as getColumnArticles, but the result can still be null when offline with
		// nothing saved.
		if ((columns == null || columns.size() == 0) && InfoHelper.checkNetWork(context)) {
			ReaderHelper.columnsDocGenerate(context, ReaderApplication.columnServer, siteId, columnId, 0);
			columns = getNewCoverFlowDigitalColumns(context, siteId, columnId);
		}
		return columns;
	}

	/**
	 * 图片地址：相对地址加上pubServer
	 */
	public static String getImageUrl(Context context, String imageName) {
		// A null or empty name gives null, which ArticleAdapter uses to hide the image.
		if (imageName == null || imageName.length() == 0) {
			return null;
		}
		// An address containing "http" anywhere is kept as is; any other gets pubServer prepended,
		// so "img/1.jpg" becomes pubServer + "img/1.jpg".
		if (imageName.indexOf("http") < 0) {
			ReaderApplication readApp = (ReaderApplication) context.getApplicationContext();
			return readApp.pubServer + imageName;
		}
		return imageName;
	}

	/**
	 * 打开稿件：稿件列表以parentColumnId存入DataAdapterFactory，内容页可以翻看上一篇、下一篇
	 */
	public static void openArticle(Activity activity, ArrayList<HashMap<String, String>> articles, int position,
			int parentColumnId, String parentColumnName) {
		HashMap<String, String> thisMap = articles.get(position);
		// The whole list is registered under parentColumnId so the content screen can page through
		// it; position must be a valid index into articles.
		DataAdapterFactory.setDataList(activity, articles, parentColumnId);
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", MapUtils.getString(thisMap, "imageUrl"));
		// columnId carries the parent id as a string, while thisParentColumnId carries the same
		// value as an int.
		bundle.putString("columnId", String.valueOf(parentColumnId));
		bundle.putInt("totalCounter", articles.size());
		// currentID is the position in the list; theNewsID is the article's fileId.
		bundle.putInt("currentID", position);
		bundle.putInt("theNewsID", MapUtils.getInteger(thisMap, "fileId"));
		bundle.putInt("thisParentColumnId", parentColumnId);
		bundle.putString("thisParentColumnName", parentColumnName);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, DigitalNewsContentViewActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 数字报稿件列表的适配器：标题、摘要，可选显示所属版面(PAGE_NAME)和图片
	 */
	public static class ArticleAdapter extends BaseAdapter {
		// 稿件所属版面名称的key
		public static final String PAGE_NAME = "digitalPageName";

		private Context context;

		private ArrayList<HashMap<String, String>> articles;

		private boolean showImage;

		public ArticleAdapter(Context context, ArrayList<HashMap<String, String>> articles, boolean showImage) {
			this.context = context;
			this.articles = articles;
			this.showImage = showImage;
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets visibility both ways, or a reused row
			// would keep the label or image of an earlier article.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.digital_article_item, null);
			}
			HashMap<String, String> thisMap = articles.get(position);
			TextView pageView = (TextView) convertView.findViewById(R.id.digital_item_page);
			TextView titleView = (TextView) convertView.findViewById(R.id.digital_item_title);
			TextView abstractView = (TextView) convertView.findViewById(R.id.digital_item_abstract);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.digital_item_image);
			String pageName = MapUtils.getString(thisMap, PAGE_NAME);
			// An empty page name hides the label, which is how only the first article of a page
			// shows its name when nameFirstOnly was used.
			if (pageName.length() > 0) {
				pageView.setText(pageName);
				pageView.setVisibility(View.VISIBLE);
			} else {
				pageView.setVisibility(View.GONE);
			}
			titleView.setText(MapUtils.getString(thisMap, "title"));
			String abs = MapUtils.getString(thisMap, "attAbstract");
			abstractView.setText(abs);
			abstractView.setVisibility(abs.length() > 0 ? View.VISIBLE : View.GONE);
			String imageUrl = getImageUrl(context, MapUtils.getString(thisMap, "imageUrl"));
			// The image shows only when the adapter was built with showImage and the item has an
			// image address.
			if (showImage && imageUrl != null) {
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUrl, imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
