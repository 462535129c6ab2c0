/*
 * Sets up process-wide state when the app starts. onCreate derives every server address from the
 * server_base_url resource, reads the site ids and links, and records the screen size. It then
 * restores the image switch and the login flag from preferences and starts the image loader. Most
 * of this state lives in static fields that screens read directly, for example
 * CommentCommitActivity's CustomerId, siteid and commentServer, so those values hold only after
 * onCreate has run. The current column, share arrays and handlers are not set here.
 */
package com.galvovex.liaoshen;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galvovex.liaoshen.adapter.ImageAdapter;
import com.galvovex.liaoshen.adapter.NewsAdapter;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.XmlParseUtils;
import com.galvovex.liaoshen.multistyle.GlobalLabel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Application object: holds the server addresses (all derived from the server_base_url setting),
 * the site settings, the loaded columns and the state the screens share.
 */
public class ReaderApplication extends Application {
	private final String TAG = "ReaderApplication";

	// 服务器地址
	public static String columnServer = "";
	public static String pubServer = "";
	public static String fileServer = "";
	public static String commentServer = "";
	public static String registServer = "";
	public static String voteServer = "";
	public static String weatherServer = "";
	public String shareAppAddressesUrl = "";

	// 站点信息
	public static int siteid = 0;
	public static String CustomerId = "";
	public static String appID = "";
	public String siteName = "";

	// 屏幕信息
	public int screenWidth = 0;
	public int screenHeight = 0;
	public String screenResolution = "";

	// 栏目
	public ArrayList<Column> columns = null;
	public ArrayList<Column> homeColumns = null;
	public int thisColumnID = 0;
	public String thisColumnName = "";
	public String thisAttName = "";
	public int currentCounter = 0;

	public ArrayList<HashMap<String, String>> webSiteLinks = null;
	public HashMap<String, Object> attColumnFilesCacheMap = new HashMap<String, Object>();

	// 分享
	public String[] shareTargetNameArr = null;
	public String[] shareTargetTitleArr = null;

	public Handler loginHandler = null;

	public static boolean isLogin = false;
	public static boolean isAutoLogin = false;
	public static String cityCode = "";
	public static int OfflineDownProgress = -1;

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalLabel.init(this);
		initServers();
		initSite();
		initScreen();
		initCheckState();
		initLoginState();
		// 初始化图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		Log.i(TAG, "columnServer===" + columnServer + ", screenResolution===" + screenResolution);
	}

	private void initServers() {
		String base = getString(R.string.server_base_url);
		// Without this step the paths would run together. Example: a base ending in "/app" becomes
		// "/app/", so columnServer ends in "app/cms_if/" rather than "appcms_if/".
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		columnServer = base + "cms_if/";
		pubServer = base + "pub/";
		fileServer = base + "file/";
		commentServer = base + "comment/";
		registServer = base + "user/";
		voteServer = base + "vote/";
		weatherServer = base + "weather/";
	}

	private void initSite() {
		// site_id is an integer resource. CommentCommitActivity sends it as text in its siteId
		// form field.
		siteid = getResources().getInteger(R.integer.site_id);
		CustomerId = getString(R.string.customer_id);
		appID = getString(R.string.app_id);
		siteName = getString(R.string.site_name);
		// Filled by XmlParseUtils from the "link" entries of R.xml.website_links, as a list of
		// string maps.
		webSiteLinks = XmlParseUtils.getList(this, R.xml.website_links, "link");
	}

	private void initScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// These are taken once at start, in the orientation of that moment. Nothing shown here
		// updates them after a rotation.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenResolution = screenWidth + "x" + screenHeight;
	}

	/**
	 * The "no images on mobile networks" switch is saved by the settings screen.
	 */
	private void initCheckState() {
		SharedPreferences checkStateMsg = getSharedPreferences("checkStateMsg", MODE_PRIVATE);
		// The value defaults to false when it was never saved. The same value goes into the static
		// flags of both NewsAdapter and ImageAdapter.
		boolean checkState = checkStateMsg.getBoolean("checkState", false);
		NewsAdapter.isChecked = checkState;
		ImageAdapter.isChecked = checkState;
	}

	/**
	 * A login kept in user_info (written by the register/login screens) is restored.
	 */
	private void initLoginState() {
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		String loginName = userInfo.getString("loginName", "");
		// isLogin is true for any non-empty stored loginName. A missing key yields "" and so
		// false. isAutoLogin is not touched here.
		isLogin = loginName != null && !loginName.equals("");
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
