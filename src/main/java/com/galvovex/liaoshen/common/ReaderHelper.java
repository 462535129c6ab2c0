package com.galvovex.liaoshen.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.bean.VotesBean;
import com.galvovex.mobile.common.InfoHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器交换数据的入口。
 * "DocGenerate" / "FromWeb" / "downLoad" 方法从服务器取数据并存成本地文件；get/parse 方法只读本地文件（离线可用）。
 * 本地文件（都在 FileUtils 的存储位置下）：
 * FounderReader/columns/site_S_column_P.json 栏目P的子栏目；FounderReader/C/articles_L.json 栏目C的稿件列表；
 * FounderReader/A/N/article.json 稿件内容，同目录下是它的图片和 fileMapping.js；FounderReader/A/N/attachment.json 稿件的组图；
 * FounderReader/localClientTemplate/ 稿件模板和 attId_A_newsId_N_articleJson.js。
 */
public class ReaderHelper {
	private static final String TAG = "ReaderHelper";

	public static final String ROOT_FOLDER = "FounderReader";
	public static final String TEMPLATE_FOLDER = ROOT_FOLDER + File.separator + "localClientTemplate";
	/** 模板在 assets 中的目录 */
	private static final String TEMPLATE_ASSETS = "localClientTemplate";

	// ---------------------------------------------------------------- 网络

	/**
	 * 检查网络，没有网络时提示用户。需在主线程调用。
	 */
	public static boolean netWorkCheck(Context context) {
		boolean connected = InfoHelper.checkNetWork(context);
		if (!connected) {
			Toast.makeText(context, "网络不可用，将显示已下载的内容", Toast.LENGTH_SHORT).show();
		}
		Log.i(TAG, "netWorkCheck===" + connected);
		return connected;
	}

	private static JSONObject getJson(String url) {
		String text = new HttpUtils().doRequestGet2(url);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Log.e(TAG, "not JSON from " + url + ": " + text);
			return null;
		}
	}

	private static JSONObject readJsonFile(Context context, String folder, String name, int storePlace) {
		String text = FileUtils.readFile(context, folder, name, storePlace);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Log.e(TAG, "bad local file " + folder + "/" + name);
			return null;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** JSON对象的每一项转为字符串 */
	private static HashMap<String, String> toStringMap(JSONObject obj) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			Object value = obj.opt(key);
			map.put(key, (value == null || value == JSONObject.NULL) ? "" : value.toString());
		}
		return map;
	}

	private static ArrayList<HashMap<String, String>> toMapList(JSONArray array, int max) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length() && (max <= 0 || list.size() < max); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				list.add(toStringMap(obj));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- 栏目

	private static String columnsFileName(int siteId, int parentColumnId) {
		return "site_" + siteId + "_column_" + parentColumnId + ".json";
	}

	/**
	 * 从服务器取栏目 parentColumnId 的子栏目（0为站点的顶层栏目）并保存。
	 * 
	 * @return 子栏目个数，失败返回-1
	 */
	public static int columnsDocGenerate(Context context, String columnServer, int siteId, int parentColumnId,
			int version) {
		String url = columnServer + "getColumns?siteId=" + siteId + "&parentColumnId=" + parentColumnId
				+ "&version=" + version;
		JSONObject json = getJson(url);
		if (json == null || json.optJSONArray("columns") == null) {
			return -1;
		}
		boolean saved = FileUtils.writeFile(context, ROOT_FOLDER + File.separator + "columns",
				columnsFileName(siteId, parentColumnId), json.toString().getBytes(), FileUtils.getStorePlace());
		Log.i(TAG, "columnsDocGenerate parent=" + parentColumnId + " saved=" + saved);
		return saved ? json.optJSONArray("columns").length() : -1;
	}

	/**
	 * 本地保存的子栏目（columnID、columnName、imageUrl ...），没有保存过时返回null。
	 */
	public static ArrayList<HashMap<String, String>> getColumnsList(Context context, int siteId, int parentColumnId) {
		JSONObject json = readJsonFile(context, ROOT_FOLDER + File.separator + "columns",
				columnsFileName(siteId, parentColumnId), FileUtils.getStorePlace());
		if (json == null) {
			return null;
		}
		return toMapList(json.optJSONArray("columns"), 0);
	}

	/**
	 * 本地保存的子栏目，转为Column，没有保存过时返回null。
	 */
	public static ArrayList<Column> getColumnsByAttId(Context context, int siteId, int parentColumnId) {
		ArrayList<HashMap<String, String>> maps = getColumnsList(context, siteId, parentColumnId);
		if (maps == null) {
			return null;
		}
		ArrayList<Column> columns = new ArrayList<Column>();
		for (HashMap<String, String> map : maps) {
			Column column = new Column();
			column.setColumnID(parseInt(map.get("columnID")));
			column.setColumnName(map.get("columnName"));
			column.setColumnStyle(map.get("columnStyle"));
			columns.add(column);
		}
		return columns;
	}

	// ---------------------------------------------------------------- 稿件列表

	private static String articlesFileName(int lastFileId) {
		return "articles_" + lastFileId + ".json";
	}

	/**
	 * 从服务器取栏目的稿件列表（从 lastFileId 之后的 count 篇，lastFileId 为0时从头开始）并保存。
	 * 
	 * @return 取到的稿件篇数，失败返回-1
	 */
	public static int columnTextFilesDocGenerate(Context context, String columnServer, int columnId, int lastFileId,
			int rowNumber, int version, int count, int parentColumnId) {
		String url = columnServer + "getArticles?columnId=" + columnId + "&lastFileId=" + lastFileId + "&rowNumber="
				+ rowNumber + "&version=" + version + "&count=" + count + "&parentColumnId=" + parentColumnId;
		JSONObject json = getJson(url);
		if (json == null || json.optJSONArray("list") == null) {
			return -1;
		}
		boolean saved = FileUtils.writeFile(context, ROOT_FOLDER + File.separator + columnId,
				articlesFileName(lastFileId), json.toString().getBytes(), FileUtils.getStorePlace());
		Log.i(TAG, "columnTextFilesDocGenerate column=" + columnId + " saved=" + saved);
		return saved ? json.optJSONArray("list").length() : -1;
	}

	/**
	 * 本地保存的稿件列表：map中 "version"(Integer)、"columnId"(Integer)、"list"(稿件map的列表，最多count篇)；
	 * 没有保存过时返回null。
	 */
	public static HashMap<String, Object> getColumnAtricalsMap(Context context, int columnId, int lastFileId,
			int count, int storePlace, int parentColumnId) {
		JSONObject json = readJsonFile(context, ROOT_FOLDER + File.separator + columnId, articlesFileName(lastFileId),
				storePlace);
		if (json == null) {
			return null;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", json.optInt("version"));
		map.put("columnId", columnId);
		map.put("list", toMapList(json.optJSONArray("list"), count));
		return map;
	}

	/**
	 * getColumnAtricalsMap 结果中的稿件列表（没有时为空列表）。
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, String>> getColumnArticalsList(HashMap<String, Object> map) {
		if (map != null && map.get("list") instanceof ArrayList) {
			return (ArrayList<HashMap<String, String>>) map.get("list");
		}
		return new ArrayList<HashMap<String, String>>();
	}

	// ---------------------------------------------------------------- 稿件内容

	public static String getNewsFileName(int attId, int newsId) {
		return "attId_" + attId + "_newsId_" + newsId;
	}

	private static String newsFolder(int attId, int newsId) {
		return ROOT_FOLDER + File.separator + attId + File.separator + newsId;
	}

	/**
	 * 从 contentUrl 取稿件内容，加上 mapAddToContent 中的项，保存原文（article.json）并在模板目录生成
	 * attId_A_newsId_N_articleJson.js（"var articleJson = {"fileId":"N", ...};"，模板页面读它显示稿件）。
	 */
	public static boolean downLoadNewsContent(Context context, int attId, int newsId, String contentUrl,
			Map<String, String> mapAddToContent) {
		JSONObject json = getJson(contentUrl);
		if (json == null) {
			return false;
		}
		try {
			if (mapAddToContent != null) {
				for (Map.Entry<String, String> entry : mapAddToContent.entrySet()) {
					if (entry.getValue() != null && !json.has(entry.getKey())) {
						json.put(entry.getKey(), entry.getValue());
					}
				}
			}
			int storePlace = FileUtils.getStorePlace();
			boolean saved = FileUtils.writeFile(context, newsFolder(attId, newsId), "article.json",
					json.toString().getBytes("UTF-8"), storePlace);
			// fileId 放在最前面，阅读页面从文件开头解析它
			json.remove("fileId");
			String rest = json.toString().substring(1);
			String js = "var articleJson = {\"fileId\":\"" + newsId + "\"" + (rest.equals("}") ? "" : ",") + rest
					+ ";";
			saved &= FileUtils.writeFile(context, TEMPLATE_FOLDER, getNewsFileName(attId, newsId) + "_articleJson.js",
					js.getBytes("UTF-8"), storePlace);
			return saved;
		} catch (JSONException e) {
			return false;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	/**
	 * 本地保存的稿件内容（JSON文本），没有时返回null。
	 */
	public static String getNewsContentJson(Context context, int attId, int newsId, int storePlace) {
		return FileUtils.readFile(context, newsFolder(attId, newsId), "article.json", storePlace);
	}

	/**
	 * 稿件内容中的图片地址（"images" 中每项的 "url"）。
	 */
	public static ArrayList<String> parseImageUrls(String contentJson) {
		ArrayList<String> urls = new ArrayList<String>();
		if (contentJson == null || contentJson.length() == 0) {
			return urls;
		}
		try {
			JSONArray images = new JSONObject(contentJson).optJSONArray("images");
			if (images != null) {
				for (int i = 0; i < images.length(); i++) {
					JSONObject image = images.optJSONObject(i);
					String url = image == null ? "" : image.optString("url");
					if (url.length() > 0) {
						urls.add(url);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseImageUrls: " + e);
		}
		return urls;
	}

	/** 图片在本地的文件名：由地址得出，扩展名取自地址 */
	private static String imageFileName(String url) {
		String path = url;
		int cut = path.length();
		for (char c : new char[] { '?', '&' }) {
			int i = path.indexOf(c);
			if (i >= 0 && i < cut) {
				cut = i;
			}
		}
		path = path.substring(0, cut);
		String ext = ".jpg";
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
			ext = path.substring(dot);
		}
		return "img_" + Integer.toHexString(url.hashCode()) + ext;
	}

	/**
	 * 下载稿件的图片到稿件目录，返回本地路径；失败返回""。已下载过的不再下载。
	 */
	public static String downLoadImageInfo(Context context, int attId, int newsId, String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return "";
		}
		int storePlace = FileUtils.getStorePlace();
		File file = FileUtils.getFile(context, newsFolder(attId, newsId), imageFileName(imageUrl), storePlace);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		byte[] data = HttpUtils.getBytes(imageUrl);
		if (data == null || data.length == 0) {
			return "";
		}
		if (!FileUtils.writeFile(context, newsFolder(attId, newsId), file.getName(), data, storePlace)) {
			return "";
		}
		return file.getAbsolutePath();
	}

	/**
	 * 图片缓存（AsyncImageLoader/CacheUtils 存的）中这张图片的本地路径，没有缓存时返回""。
	 */
	public static String getImageInfoByLoad(Context context, int attId, int newsId, String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return "";
		}
		return CacheUtils.getCacheImageFileName(context, attId, newsId, imageUrl);
	}

	// ---------------------------------------------------------------- 组图（附件）

	/**
	 * 从服务器取稿件 fileId 的组图并保存。
	 * 
	 * @return 图片张数，失败返回-1
	 */
	public static int getAttachmentFromWeb(Context context, String columnServer, int fileId, int parentColumnId) {
		JSONObject json = getJson(columnServer + "getAttachments?fileId=" + fileId);
		if (json == null || json.optJSONArray("list") == null) {
			return -1;
		}
		boolean saved = FileUtils.writeFile(context, newsFolder(parentColumnId, fileId), "attachment.json",
				json.toString().getBytes(), FileUtils.getStorePlace());
		return saved ? json.optJSONArray("list").length() : -1;
	}

	/**
	 * 本地保存的组图：map中 "picCount"(Integer) 和 "list"(每张图 attId、path、title、description)；
	 * 没有保存过时返回空map（没有 "picCount"）。
	 */
	public static HashMap<String, Object> getColumnAttachmentMap(Context context, int fileId, int storePlace,
			int parentColumnId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = readJsonFile(context, newsFolder(parentColumnId, fileId), "attachment.json", storePlace);
		if (json != null) {
			ArrayList<HashMap<String, String>> list = toMapList(json.optJSONArray("list"), 0);
			map.put("picCount", list.size());
			map.put("list", list);
		}
		return map;
	}

	/**
	 * getColumnAttachmentMap 结果中的图片列表（没有时为空列表）；和稿件列表一样存在 "list" 中。
	 */
	public static ArrayList<HashMap<String, String>> parseAttachment(HashMap<String, Object> map) {
		return getColumnArticalsList(map);
	}

	// ---------------------------------------------------------------- 评论

	/**
	 * 稿件的评论数，失败返回0。
	 */
	public static int getCommentCountOfNews(String commentServer, int newsId, int source, int articleType,
			int status) {
		JSONObject json = getJson(commentServer + "count?newsId=" + newsId + "&source=" + source + "&articleType="
				+ articleType + "&status=" + status);
		return json == null ? 0 : json.optInt("count", 0);
	}

	// ---------------------------------------------------------------- 投票

	private static VotesBean toVotesBean(JSONObject obj) {
		VotesBean bean = new VotesBean();
		bean.setVoteId(obj.optInt("voteId"));
		bean.setVoteTitle(obj.optString("voteTitle"));
		bean.setVoteDescripttion(obj.optString("voteDescription"));
		bean.setVoteCount(obj.optInt("voteCount"));
		bean.setVoteIsMulti(obj.optBoolean("isMulti"));
		bean.setVoteFinish(obj.optBoolean("voted"));
		// isPast 为true表示投票仍在进行
		bean.setPast(obj.optBoolean("open"));
		bean.setArticleId(obj.optInt("articleId"));
		bean.setArticleUrl(obj.optString("articleUrl"));
		bean.setShareUrl(obj.optString("shareUrl"));
		bean.setVoteImageUrl(obj.optString("imageUrl"));
		bean.setArticleColumnName(obj.optString("columnName"));
		JSONArray options = obj.optJSONArray("options");
		bean.setVoteOptions(options == null ? "[]" : options.toString());
		return bean;
	}

	/**
	 * 投票列表（按 params 分页），失败返回null。
	 */
	public static ArrayList<VotesBean> getAllItems(String voteServer, HashMap<String, String> params) {
		StringBuilder url = new StringBuilder(voteServer).append("getVotes?");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(enc(entry.getKey())).append('=').append(enc(entry.getValue())).append('&');
			}
		}
		JSONObject json = getJson(url.toString());
		if (json == null || json.optJSONArray("list") == null) {
			return null;
		}
		JSONArray list = json.optJSONArray("list");
		ArrayList<VotesBean> votes = new ArrayList<VotesBean>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			if (obj != null) {
				votes.add(toVotesBean(obj));
			}
		}
		return votes;
	}

	/**
	 * 一个投票的当前结果，失败返回null。
	 */
	public static VotesBean getVoteItemInfo(String voteServer, int voteId) {
		JSONObject json = getJson(voteServer + "getVote?voteId=" + voteId);
		if (json == null || !json.has("voteId")) {
			return null;
		}
		return toVotesBean(json);
	}

	/**
	 * 提交投票（voteId、optionIds...、deviceId、customerId），服务器接受时返回true。
	 */
	public static boolean subBallotInfo(String voteServer, ArrayList<NameValuePair> data) {
		String reply = HttpUtils.postForm(voteServer + "submit", data);
		if (reply == null) {
			return false;
		}
		try {
			return new JSONObject(reply).optBoolean("success");
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 投票选项：optionId、optionDescription、defaultValue(该项票数)、value(总票数)。
	 */
	public static ArrayList<HashMap<String, String>> getItemInfo(String voteOptions) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		if (voteOptions == null || voteOptions.length() == 0) {
			return items;
		}
		try {
			JSONArray options = new JSONArray(voteOptions);
			int total = 0;
			for (int i = 0; i < options.length(); i++) {
				total += options.getJSONObject(i).optInt("count");
			}
			for (int i = 0; i < options.length(); i++) {
				JSONObject option = options.getJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("optionId", option.optString("optionId"));
				item.put("optionDescription", option.optString("optionDescription"));
				item.put("defaultValue", String.valueOf(option.optInt("count")));
				item.put("value", String.valueOf(total));
				items.add(item);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getItemInfo: " + e);
		}
		return items;
	}

	// ---------------------------------------------------------------- 配置

	/**
	 * 解析菜单配置中的参数 "key1=value1&key2=value2"（值中可以有 "="）。
	 */
	public static HashMap<String, String> getParamMap(String param) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (param == null) {
			return map;
		}
		for (String pair : param.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return map;
	}

	// ---------------------------------------------------------------- 稿件模板

	/**
	 * 重建稿件模板：清空模板目录（包括缓存的 articleJson），再从 assets 放入模板。
	 */
	public static boolean initNewsTemplate(Context context, int storePlace) {
		File dir = new File(FileUtils.getRootDir(context, storePlace), TEMPLATE_FOLDER);
		int deleted = FileUtils.deleteDir(dir);
		Log.i(TAG, "initNewsTemplate deleted " + deleted + " files");
		return Unzip(context, storePlace, 0) > 0;
	}

	/**
	 * 把 assets/localClientTemplate 中的模板文件放到 FounderReader/localClientTemplate。
	 * onlyMissing 为1时只放入本地还没有的文件，为0时全部覆盖。
	 * 
	 * @return 放入的文件个数，失败返回-1
	 */
	public static int Unzip(Context context, int storePlace, int onlyMissing) {
		AssetManager assets = context.getAssets();
		int count = 0;
		try {
			String[] names = assets.list(TEMPLATE_ASSETS);
			if (names == null) {
				return -1;
			}
			for (String name : names) {
				File target = FileUtils.getFile(context, TEMPLATE_FOLDER, name, storePlace);
				if (onlyMissing == 1 && target.exists()) {
					continue;
				}
				InputStream in = assets.open(TEMPLATE_ASSETS + "/" + name);
				try {
					FileUtils.copyStream(in, target);
				} finally {
					in.close();
				}
				count++;
			}
		} catch (IOException e) {
			Log.e(TAG, "Unzip: " + e);
			return -1;
		}
		Log.i(TAG, "Unzip: " + count + " template files");
		return count;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
