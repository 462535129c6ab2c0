/*
 * Shows one news article in a WebView that loads a local HTML template, and lets the reader step
 * to the previous or next article of a list, collect it, comment on it, share it and change the
 * font size. onCreate calls initParams, which works out where the article came from: the collect
 * list, a push bundle, a PDF bundle or a column list. loadUrl then installs the page callbacks,
 * and dealUrlLoad fills the article fields for currentID. Article JSON and an image mapping file
 * are kept per article under FounderReader/<attId>/<newsId> and copied or renamed into a shared
 * localClientTemplate folder. When they are missing, NewsContentThread and ImageDownThread fetch
 * them in the background and report to newsHandler on the main thread, which reloads the template
 * or injects local images through page JavaScript. Font size and the last position are kept in the
 * readerMsg preferences, and collect state is kept in the collect content provider.
 */
package com.galvovex.liaoshen.digital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.BaseActivity;
import com.galvovex.liaoshen.activity.CommentCommitActivity;
import com.galvovex.liaoshen.activity.InnerWebView;
import com.galvovex.liaoshen.activity.JoinActivity;
import com.galvovex.liaoshen.activity.ShowBigPicActivity;
import com.galvovex.liaoshen.activity.VideoViewActivity;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.bean.NewsBean;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReadStatusHelper;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.common.ShareHelper;
import com.galvovex.liaoshen.common.SharedPreferencesUtils;
import com.galvovex.liaoshen.common.ToastUtils;
import com.galvovex.liaoshen.firstissue.XDKBCommentListActivity;
import com.galvovex.liaoshen.provider.CollectColumn;
import com.galvovex.liaoshen.provider.CollectProvider;
import com.galvovex.liaoshen.provider.NewsHelper;
import com.galvovex.liaoshen.view.AdvertView;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容</br>
 * <p>Description:查看新闻<／p>
 */
public class DigitalNewsContentViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NewsContentViewActivity";
	/**
	 * Set by LoadArticleUrl on every load to the file URL of the template it picked. Being static,
	 * it holds the last template chosen by any instance.
	 */
	private static String TEMPLATE_URL;
	private WebView webView = null; // 内容

	private LinearLayout webViewInit = null;

	private ImageButton commentBtn = null; // 评论按钮

	private ImageButton collectBtn = null; // 收藏按钮

	private ImageButton cancleCollectBtn = null; // 取消收藏按钮

	private ImageButton shareBtn = null; // 分享按钮

	private ImageButton zoomOutBtn = null; // 缩小按钮

	private ImageButton zoomInBtn = null; // 放大按钮

	private Button backBtn = null; // 返回按钮

	private TextView textView;

	private Intent intent = null;

	private Uri mUri = null;

	private String imageUrl;
	private String imagePath;
	private String imgUrl;

	ArrayList<String> imageUrls;

	private int siteId;

	private int currentID; // 当前新闻在列表中的位置

	private String articleType = "";

	private String theTitle = ""; // 新闻标题

	private String theAbstract = ""; // 新闻摘要

	private int theNewsID; // 新闻ID

	private String columnId; // 栏目ID

	private int colectID; // 收藏列表ID

	private boolean isCollect; // 收藏

	private boolean isPdf; // PDF

	private boolean isTuiS; // 推送

	private String thePublishTime = ""; // 新闻发布时间

	private String theSource = ""; // 新闻来源

	private String theContentUrl = ""; // 新闻正文链接

	private String theContent = ""; // 新闻正文

	private String theNewsVersion; // 新闻版本号

	private int thecommentCount = 0; // 新闻评论

	private String theShareUrl = ""; // 新闻的分享链接地址

	private String theImageUrl = ""; // 新闻图片链接地址

	private String theShareImageUrl = ""; // 新闻分享图片链接地址

	private HashMap<String, Object> newContentMsg = null;

	private HashMap<String, ArrayList> imageMap = null;

	private HashMap<String, ArrayList> videoMap = null;

	private String strNewsContentHtml = "";

	private String defaultImg = "";

	private String addImg = "";

	private boolean isBollet;

	private int theParentColumnIdOfNews = 0; // 新闻所属的父栏目

	private String theParentColumnNameOfNews = ""; // 新闻所属的父栏目名称

	/**
	 * Step added to or taken from the stored font size on each zoom tap. getScreenType sets it
	 * from the screen width, and it also bounds the stored size, because changeContentFontSize
	 * keeps that size within plus or minus this value.
	 */
	public static int fontSizeZoomRange = 5;

	/**
	 * Number of articles the arrows can step through. initParams sets it to 1 for PDF entries and
	 * otherwise to the list size. When it is zero or less, dealUrlLoad only loads the template and
	 * both arrows stay hidden.
	 */
	private int currentCounter = 0;

	/**
	 * Rows for the prev/next list. Each row is a map whose keys depend on the entry path; for
	 * example, collect rows use theNewsID and column rows use fileId.
	 */
	private ArrayList<HashMap<String, String>> docList = null; // 内容列表

	public int i_DEFAULT_FONT_SIZE = 0; // 默认用户字体大小

	public int i_MAX_FONT_SIZE = 0; // 最大字体

	public int i_MIX_FONT_SIZE = 0; // 最小字体

	/**
	 * Font size offset read from and written to readerMsg under contentViewFontSize. It is a
	 * signed offset from the default, not an absolute size.
	 */
	private int contentSize = 0; // 设置内容字体大小;

	private static final int L_SCREEN = 320; // 分辨率

	private static final int M_SCREEN = 480; // 分辨率

	private static final int H_SCREEN = 720; // 分辨率

	private static final int XH_SCREEN = 1080; // 分辨率

	private static final int XH_ZOOM_RANGE = 10; // 字体

	private static final int H_ZOOM_RANGE = 10; // 字体

	private static final int M_ZOOM_RANGE = 5; // 字体

	private static final int L_ZOOM_RANGE = 5; // 字体

	private float iScreenWidth = 0.0f; // 屏幕的宽度

	private String[] shareTargetNameArr = null; // 支持分享的软件名称

	private String[] shareTargetTitleArr = null; // 支持分享的软件标题

	public NewsHelper newsHelper = null; // 数据库操作类

	public NewsBean oNewsBean = null; // 该新闻具体属性结构体

	public int newsVersion = 0;

	private Button Comments_btn = null; // 跟帖

	/**
	 * True between ACTION_DOWN and ACTION_UP on an arrow. newsNextPage only switches articles when
	 * a release follows a press it recorded.
	 */
	private boolean isDownImage = false; // 判断上一页和下一页是否真正触发

	private float position_x = 0; // 用于保存手指按下时的X坐标

	private float position_y = 0; // 用于保存手指按下时的Y坐标

	private float xDown;

	private float xUp;

	private float yDown;

	private float yUp;

	private ImageView slideToLeft; // 下一篇文章向左箭头

	private ImageView slideToRight; // 下一篇文章向右箭头

	/**
	 * Image size query suffix. initParams appends the configured size and the screen resolution to
	 * it exactly once.
	 */
	private String imgSize = "&size=";

	private Thread imageThread = null;

	/**
	 * The three message codes below are handled by newsHandler. NEWS_UPDATE follows a finished
	 * content download, IMAGE_ADAP_INFO follows a finished image pass, and IMAGE_LOAD_INFO is sent
	 * once per downloaded image.
	 */
	private final static int NEWS_UPDATE = 111;

	private final static int IMAGE_ADAP_INFO = 222;

	private final static int IMAGE_LOAD_INFO = 333;

	/**
	 * Written by ImageDownThread on its worker thread with the local path of the first image, when
	 * that image downloads.
	 */
	private String path = null;

	private GestureDetector mGestureDetector;

	private AdvertView advert_view_top;

	private AdvertView advert_view_bottom;

	/**
	 * Preferences file sharedImagePath. dealUrlLoad and loadLocalNews write the imagePath key
	 * here: the thumbnail path of the article, or null when none is found.
	 */
	private SharedPreferences sp = null;

	/**
	 * Result of the last isCurrentFileMapping call. When the page finishes loading,
	 * onProgressChanged only asks it to swap in local images if this is true.
	 */
	boolean isFileMappingExist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_view);

		sp = getSharedPreferences("sharedImagePath", Activity.MODE_PRIVATE);

		// Clears the article JSON left by an earlier session, so isCurrentJson starts without a
		// file that belongs to another article.
		String tmplate = getApplicationContext().getFilesDir() + "/FounderReader/localClientTemplate/";
		String cachePath = tmplate + "articleJson.js";
		File file = new File(cachePath);
		if (file.exists()) {
			file.delete(); // 删除旧的新闻json
		}

		// Order matters here: initView binds the views, and initParams must run before loadUrl
		// because it sets docList, currentCounter and the mode flags that dealUrlLoad reads.
		initView(); // 初始化界面显示
		getScreenType(); // 按屏幕设置字体缩放幅度
		initParams(); // 显示新闻内容
		initComment();

		if (!InfoHelper.checkNetWork(mContext)) {
			ToastUtils.toastShow(mContext, R.string.network_error);
		}

		MobclickAgent.onEvent(mContext, "newsView");
		// 首先获取本地新闻,加载本地新闻
		loadUrl(0);
		setCollectButtonBg(); // 推送进入时新闻ID在 loadUrl 中才取到

		initShareParams();

		initTounchListener();

		showAdverInfo();
	}

	/**
	 * Points the WebView at the local template. The template is food_template.html for article
	 * type "65" and content_template.html for any other type, including null.
	 */
	private void LoadArticleUrl() {

		String tmplate = "file://" + getApplicationContext().getFilesDir() + "/FounderReader/localClientTemplate/";
		String cachePath = tmplate + "articlejson.js";
		File file = new File(cachePath);
		if (file.exists()) {
			file.delete();
		}

		Log.i(TAG, "程序的稿件下载路径===" + getApplicationContext().getFilesDir());

		if (articleType != null && articleType.equals("65")) {
			TEMPLATE_URL = tmplate + "food_template.html";
		} else {
			TEMPLATE_URL = tmplate + "content_template.html";
		}

		// The page callbacks installed in loadUrl take over from here: the progress callback
		// reveals the page, and every link the page tries to open goes to
		// shouldOverrideUrlLoading.
		webView.loadUrl(TEMPLATE_URL);

	}

	/**
	 * 顶部底部广告栏
	 */
	private void showAdverInfo() {
		// Both banners are keyed by the application's current column ID; the integer 0 or 1 picks
		// the top or bottom slot.
		advert_view_top.showAdInfoByColumnId(instance, readApp.thisColumnID, 0, true);
		advert_view_bottom.showAdInfoByColumnId(instance, readApp.thisColumnID, 1, true);
	}

	/**
	 * 设置新闻阅读状态，开启阅读状态标记时，点读新闻则标记为已读
	 */
	private void markReadStatus() {
		// The article is marked as read only when the user has switched read marking on; otherwise
		// nothing is stored.
		if (ReadStatusHelper.isReadStatusMarked(mContext)) {
			ReadStatusHelper.newsRead(instance, mContext, theNewsID);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view is detached from its FrameLayout and its children are removed before destroy is
		// called. On the back key this runs on key down, before onBackPressed saves currentID and
		// finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 返回键
			if (webView != null) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.fr_webView);
				webView.removeAllViews(); // 清除此webview内容
				fl.removeView(webView); // 清除owebview,以免二次启动，以及重复webview进程
				webView.destroy(); // 清空所占用的资源
				// 必须先removeAllviews()再destroy()
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		backBtn = (Button) findViewById(R.id.view_btn_left);

		commentBtn = (ImageButton) findViewById(R.id.view_btn_comment); // 评论

		collectBtn = (ImageButton) findViewById(R.id.view_btn_collect); // 收藏

		cancleCollectBtn = (ImageButton) findViewById(R.id.view_btn_collect_cancle); // 取消收藏

		shareBtn = (ImageButton) findViewById(R.id.view_btn_share); // 分享

		zoomOutBtn = (ImageButton) findViewById(R.id.view_btn_zoomout); // 缩小

		zoomInBtn = (ImageButton) findViewById(R.id.view_btn_zoomin); // 放大

		webView = (WebView) findViewById(R.id.content_view);

		webViewInit = (LinearLayout) findViewById(R.id.content_init);

		// 设置评论点击监听
		commentBtn.setOnClickListener(this);

		// 设置收藏点击监听
		collectBtn.setOnClickListener(this);

		cancleCollectBtn.setOnClickListener(this);

		// 设置返回点击监听
		backBtn.setOnClickListener(this);

		// 设置分享点击监听
		shareBtn.setOnClickListener(new AlertClickListener());

		// 设置缩小点击监听
		zoomOutBtn.setOnClickListener(this);

		// 设置放大点击监听
		zoomInBtn.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不从缓存中取
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach a DealClick instance under the global name news.
		webView.addJavascriptInterface(new DealClick(), "news");

		slideToLeft = (ImageView) findViewById(R.id.slide_to_left);
		slideToRight = (ImageView) findViewById(R.id.slide_to_right);

		advert_view_top = (AdvertView) findViewById(R.id.advert_top);
		advert_view_bottom = (AdvertView) findViewById(R.id.advert_bottom);

		// MyOnGestureListener handles flings for this detector.
		mGestureDetector = new GestureDetector(new MyOnGestureListener());

	}

	/**
	 * 
	 * @Description: 初始化跟帖信息
	 */
	private void initComment() {
		Comments_btn = (Button) findViewById(R.id.comment_num);
		// Opens the comment list with the same article state as the bottom comment button, but
		// with isTopCommentBtn true and the current count, so the target screen can tell the two
		// entry points apart.
		Comments_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openCommentIntent = new Intent(mContext, XDKBCommentListActivity.class);
				Bundle commentBundle = new Bundle();
				commentBundle.putBoolean("isBollet", isBollet);
				commentBundle.putInt("commentCount", thecommentCount);
				commentBundle.putInt("newsid", theNewsID);
				commentBundle.putString("newsTitle", theTitle);
				commentBundle.putString("shareUrl", theShareUrl);
				commentBundle.putInt("currentID", currentID);
				commentBundle.putInt("colectID", colectID);
				commentBundle.putBoolean("isCollect", isCollect);
				commentBundle.putBoolean("isTopCommentBtn", true);
				commentBundle.putInt("theParentColumnId", theParentColumnIdOfNews);
				commentBundle.putString("columnId", columnId);
				commentBundle.putString("theParentColumnName", theParentColumnNameOfNews);
				openCommentIntent.putExtras(commentBundle);
				startActivity(openCommentIntent);
			}
		});
	}

	/**
	 * 
	 * @Description: 设置上一篇、下一篇箭头的触摸监听
	 */
	public void initTounchListener() {
		// The left arrow steps +1 and the right arrow steps -1 through docList. The collect
		// buttons are refreshed after every touch event, so after a valid release they match the
		// newly selected theNewsID.
		slideToLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				newsNextPage(slideToLeft, event, 1);
				setCollectButtonBg();
				return true;
			}
		});

		slideToRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				newsNextPage(slideToRight, event, -1);
				setCollectButtonBg();
				return true;
			}
		});
	}

	/**
	 * 
	 * @Description: 处理箭头的按下和抬起，点击有效时按step切换新闻
	 */
	public void newsNextPage(View view, MotionEvent event, int step) {
		// A press dims the arrow to alpha 100 and records where it started. A release restores
		// alpha 0 and either switches articles or resets the start point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.isDownImage = true;
			view.getBackground().setAlpha(100);
			view.invalidate();
			this.position_x = event.getX();
			this.position_y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float xx = event.getX();
			float yy = event.getY();
			// A release counts as a tap only if the finger moved at most 30 px sideways and 375 px
			// vertically. For example, a press at (10,10) released at (35,200) switches articles,
			// but a release at (50,200) does not.
			if (this.isDownImage && Math.abs(this.position_x - xx) >= 0 && Math.abs(this.position_x - xx) <= 30
					&& Math.abs(this.position_y - yy) <= 375) {
				this.isDownImage = false;
				view.getBackground().setAlpha(0);
				view.invalidate();
				loadUrl(step);
			} else {
				this.isDownImage = false;
				this.position_x = 0;
				this.position_y = 0;
				view.getBackground().setAlpha(0);
				view.invalidate();
			}
		}
	}

	/**
	 * 
	 * int getScreenType().
	 * 
	 * @Description: 获取屏幕类型并设置字体缩放幅度
	 */
	private int getScreenType() {
		// Picks the reference width (320, 480, 720 or 1080) nearest to the real screen width and
		// sets the zoom step to match.
		int type = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int distanceToXh = Math.abs(dm.widthPixels - XH_SCREEN);
		int distanceToH = Math.abs(dm.widthPixels - H_SCREEN);
		int distanceToM = Math.abs(dm.widthPixels - M_SCREEN);
		int distanceToL = Math.abs(dm.widthPixels - L_SCREEN);

		// Example: a 768 px wide screen gives distances 312, 48, 288 and 448, so 720 wins and the
		// step becomes 10.
		int min = Math.min(Math.min(distanceToXh, distanceToH), Math.min(distanceToM,
				distanceToL));
		// Ties go to the larger reference width because of the order of these checks. For example,
		// 600 px is 120 away from both 720 and 480, and 720 is chosen.
		if (min == distanceToXh) {
			fontSizeZoomRange = XH_ZOOM_RANGE;
			type = XH_SCREEN;
		} else if (min == distanceToH) {
			fontSizeZoomRange = H_ZOOM_RANGE;
			type = H_SCREEN;
		} else if (min == distanceToM) {
			fontSizeZoomRange = M_ZOOM_RANGE;
			type = M_SCREEN;
		} else {
			fontSizeZoomRange = L_ZOOM_RANGE;
			type = L_SCREEN;
		}
		return type;
	}

	private void initParams() {
		instance = this;
		mContext = this;
		intent = getIntent();
		// The launching intent is reused to carry the collect provider URI. mUri is this URI, and
		// all later collect queries, inserts and deletes go through it.
		intent.setData(CollectProvider.CONTENT_URI);
		intent.setAction(Intent.ACTION_INSERT);
		mUri = intent.getData();
		Log.i(TAG, "收藏用的mUri===" + mUri);
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		newsHelper = new NewsHelper(mContext);
		readerMsg = getSharedPreferences("readerMsg", Activity.MODE_PRIVATE);
		imageMap = new HashMap<String, ArrayList>(); // 图片map
		videoMap = new HashMap<String, ArrayList>(); // 视频地址

		Bundle bundle = intent.getExtras();
		currentID = bundle.getInt("currentID"); // 从列表中跳转来的哪一行
		theNewsID = bundle.getInt("theNewsID"); // 设置newsid
		currentCounter = bundle.getInt("currentCounter");
		imageUrl = bundle.getString("imageUrl"); // 用于分享内容和新闻内容下载
		columnId = bundle.getString("columnId");
		Log.i(TAG, "NewContentViewActivity===columnId===" + columnId);
		colectID = bundle.getInt("colectID");
		isCollect = bundle.getBoolean("isCollect");
		isPdf = bundle.getBoolean("isPdf");
		isTuiS = bundle.getBoolean("isTuiS", false);
		Log.i(TAG, "NewContentViewActivity===isTuiS===" + isTuiS);
		theParentColumnIdOfNews = bundle.getInt("thisParentColumnId");
		theParentColumnNameOfNews = bundle.getString("thisParentColumnName");
		// Picks the list source. Entries from the collect list use list 100, push entries get a
		// single empty placeholder row, and all other entries use the column list.
		if (isCollect) {
			docList = DataAdapterFactory.getDataList(instance, 100);
			Log.i(TAG, "NewsContentViewActivity==========docList============" + docList);
			Log.i(TAG, "theParentColumnIdOfNews==============" + theParentColumnIdOfNews);
			System.out.println();
		} else if (!isCollect && isTuiS) {
			docList = new ArrayList<HashMap<String, String>>();
			docList.add(new HashMap<String, String>());
		} else if (!isCollect && !isTuiS) {
			// A columnId such as "x=12" selects list 12. Without a second part after "=", the
			// parent column list is used, and an empty list for 12 also falls back to the parent
			// column.
			String[] parts = null;
			if (columnId != null) {
				parts = columnId.split("=");
			}
			if (parts == null || parts.length < 2) {
				docList = DataAdapterFactory.getDataList(instance, theParentColumnIdOfNews);
			} else {
				docList = DataAdapterFactory.getDataList(instance, Integer.parseInt(parts[1]));
				if (docList == null || docList.size() == 0) { // 如果总首页取不到，取分类的
					docList = DataAdapterFactory.getDataList(instance, theParentColumnIdOfNews);
				}
			}

			Log.i(TAG, "theParentColumnIdOfNews==============" + theParentColumnIdOfNews);
			getContentInfo(theNewsID);
		}

		// The second if/else decides the final value: 1 for PDF entries, otherwise the size of
		// docList.
		if (isTuiS) {
			currentCounter = 1;
		} else {
			currentCounter = docList.size();
		}

		if (isPdf) {
			currentCounter = 1;
		} else {
			currentCounter = docList.size();
		}
		// Loads the saved font offset, or i_DEFAULT_FONT_SIZE when nothing has been saved yet.
		contentSize = readerMsg.getInt("contentViewFontSize", i_DEFAULT_FONT_SIZE);
		imgSize += mContext.getString(R.string.ContentViewImageSize) + "&resolution=" + readApp.screenResolution;
	}

	/**
	 * 
	 * @Description: 初始化分享目标列表
	 */
	private void initShareParams() {
		shareTargetNameArr = readApp.shareTargetNameArr;
		shareTargetTitleArr = readApp.shareTargetTitleArr;
		// The share target arrays are cached on the application object, so ShareHelper only builds
		// them the first time any screen asks.
		if (shareTargetNameArr == null) {
			shareTargetNameArr = ShareHelper.getShareArr(mContext, ShareHelper.SHARE_TARGET_NAME);
			readApp.shareTargetNameArr = shareTargetNameArr;
		}
		if (shareTargetTitleArr == null) {
			shareTargetTitleArr = ShareHelper.getShareArr(mContext, ShareHelper.SHARE_TARGET_TITLE);
			readApp.shareTargetTitleArr = shareTargetTitleArr;
		}
	}

	/**
	 * 
	 * @Description: 根据是否已收藏切换收藏按钮
	 */
	private void setCollectButtonBg() {
		// Shows the cancel-collect button when the provider has a row for theNewsID, and the
		// collect button when it has none. The cursor is closed in both cases.
		Cursor cursor = getContentResolver().query(mUri, CollectColumn.PROJECTION_COLLECT,
				"COLLECT_NEWSID = " + theNewsID, null, null);
		if (cursor.getCount() > 0) { // 证明查询到数据库中有对应news
			collectBtn.setVisibility(View.GONE);
			cancleCollectBtn.setVisibility(View.VISIBLE);
		} else { // 没有收藏该Item
			collectBtn.setVisibility(View.VISIBLE);
			cancleCollectBtn.setVisibility(View.GONE);
		}
		cursor.close();
	}

	/**
	 * 
	 * @Description: 初始化webView的参数
	 */
	private void initNewsParams() {
		slideToLeft.getBackground().setAlpha(0);
		slideToRight.getBackground().setAlpha(0);
		this.position_x = 0;
		this.position_y = 0;
	}

	/**
	 * Returns the UTF-8 decoded URL, or an empty string if decoding fails. onPhoneAndMapUrl then
	 * treats an empty string as "not JSON".
	 */
	private String decodeUrl(String url) {
		String s = "";
		try {
			s = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	private boolean onPhoneAndMapUrl(String url) {

		String urlTmp = decodeUrl(url).replace("file:///", "");

		String urlMap = null;
		String phone = null;
		JSONObject jo = null;
		try {
			// If the text is not JSON, jo stays null and the method reports false, so
			// shouldOverrideUrlLoading goes on to try its image, video and sign-up checks.
			jo = new JSONObject(urlTmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jo == null) {
			return false;
		}

		try {
			urlMap = jo.getString("map");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			phone = jo.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// "map" takes priority over "numbers" when both keys are present. Errors from starting the
		// map screen are swallowed, and the link is still reported as handled.
		if (urlMap != null) {
			Intent intent = new Intent(DigitalNewsContentViewActivity.this, InnerWebView.class);
			intent.putExtra("URL", urlMap);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if (phone != null) {
			// Only the first number of a comma-separated list is offered to the dialer.
			String[] phonearray = phone.split(",");
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonearray[0]));
			startActivity(phoneIntent);
		} else {
			return false;
		}

		return true;

	}

	/**
	 * 
	 * void loadUrl(int urlStatus).
	 * 
	 * @Description: 加载新闻
	 */
	private void loadUrl(final int urlStatus) {
		// Drops the reference to any earlier image thread; a thread that is already running is not
		// stopped by this.
		if (imageThread != null) {
			imageThread = null;
		}
		// The WebView is hidden and the loading view shown until progress reaches 100, so the
		// previous article never shows under the new one.
		webView.clearCache(true);
		webView.setVisibility(View.INVISIBLE);
		webViewInit.setVisibility(View.VISIBLE);

		// 页面加载完成后显示内容
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs once per completed page load: it reveals the page, swaps in local images if
				// a mapping exists, sets the arrows, refreshes the comment count and applies the
				// saved font size.
				if (newProgress == 100) {
					initNewsParams(); // 初始化一些webView的参数：位置、透明等
					webViewInit.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					Log.e(TAG, "setWebChromeClient.loadImg()");

					// Depends on isFileMappingExist having been set by dealUrlLoad, loadLocalNews
					// or newsHandler before the template finished loading.
					if (isFileMappingExist) {
						loadImg();
					}

					// At currentID 0 the right arrow (step -1) is hidden, and at the last index
					// the left arrow (step +1) is hidden. For example, with 5 articles and
					// currentID 4, only the right arrow shows.
					if (currentCounter > 0) {
						if (currentID == 0) {
							slideToRight.setVisibility(View.GONE);
							slideToLeft.setVisibility(View.VISIBLE);
						} else if (currentID == currentCounter - 1) {
							slideToLeft.setVisibility(View.GONE);
							slideToRight.setVisibility(View.VISIBLE);
						} else {
							slideToRight.setVisibility(View.VISIBLE);
							slideToLeft.setVisibility(View.VISIBLE);
						}
						// Without a network, the last known count is shown instead of starting a
						// query.
						if (InfoHelper.checkNetWork(mContext)) {
							getNewsCommentCount(); // 因为未获取到跟帖数，此处需要动态调用，获取之后动态处理ui就所有完成
						} else {
							setNewsCommentCount(thecommentCount);
						}
					} else {
						slideToRight.setVisibility(View.GONE);
						slideToLeft.setVisibility(View.GONE);
					}
					setDefaultContentSize(); // 字体大小
				}
			}
		});

		// 拦截页面内的链接：电话、地图、图片、视频
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("pic", "shouldOverrideUrlLoading url = " + url);

				// Returns true for every URL, including blank ones, so the WebView never navigates
				// away from the template itself. Each kind of link opens a separate screen
				// instead.
				if (!StringUtils.isBlank(url)) {
					if (onPhoneAndMapUrl(url)) {
						return true;
					}
					// Checks run in this order: phone/map JSON, then any URL containing "image",
					// then ".mp4", then article type "64". The first match wins.
					if (url.contains("image")) {
						Bundle bundle = new Bundle();
						bundle.putInt("theNewsId", theNewsID);
						// The image address starts at the first "http" in the URL, and columnId is
						// appended to it before it is passed to ShowBigPicActivity.
						String str = url.substring(url.indexOf("http"));
						bundle.putString("theImageSrc", str + columnId);
						bundle.putString("theNewsTitle", theTitle);
						bundle.putString("thePicTitle", "");
						bundle.putInt("theParentColumnId", theParentColumnIdOfNews);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(DigitalNewsContentViewActivity.this, ShowBigPicActivity.class);
						instance.startActivity(intent);
					} else if (url.contains(".mp4")) {
						String str = url.substring(url.indexOf("http"));
						// Strips a trailing URL-encoded double quote, so "…/a.mp4%22" becomes
						// "…/a.mp4".
						if (str.endsWith("%22")) {
							str = str.substring(0, str.length() - 3);
						}
						Intent intent = new Intent(DigitalNewsContentViewActivity.this, VideoViewActivity.class);
						intent.putExtra("theTitle", theTitle);
						intent.putExtra("theUrl", theShareUrl);
						intent.putExtra("theAbstract", theAbstract);
						intent.putExtra("theVideoPath", str);
						startActivityForResult(intent, 202);
					} else if ("64".equals(articleType)) { // 活动稿件的报名链接
						Intent intent = new Intent(DigitalNewsContentViewActivity.this, JoinActivity.class);
						intent.putExtra("articleId", theNewsID);
						intent.putExtra("deviceId", getIMEI(mContext));
						intent.putExtra("articleUrl", theShareUrl);
						intent.putExtra("articleTitle", theTitle);
						intent.putExtra("columnSource", theParentColumnNameOfNews);
						startActivity(intent);
					}
				}

				return true;
			}
		});

		// Called after both callbacks are installed, so the first progress and link events of the
		// new page reach them.
		dealUrlLoad(urlStatus);

	}

	@SuppressLint("NewApi")
	private void dealUrlLoad(int urlStatus) {
		Log.e(TAG, "dealUrlLoad:currentCounter#####################" + currentCounter);
		// With no list to step through, the template is reloaded without updating any article
		// fields or checking the local files.
		if (currentCounter <= 0) {
			LoadArticleUrl();
		} else {
			// Moves currentID by the step and clamps it to the list bounds. For example, with 5
			// articles, currentID 4 and step +1 gives 5, which is clamped back to 4.
			if (urlStatus != 0 && docList != null && currentCounter > 0) {
				// 上一篇或下一篇
				currentID = currentID + urlStatus;
				if (currentID < 0) {
					currentID = 0;
				} else if (currentID > currentCounter - 1) {
					currentID = currentCounter - 1;
				}
			}
			// Each entry path fills the same fields from a different source: docList rows for
			// collect and column entries, or the launching bundle for push and PDF entries. The
			// map keys also differ between collect rows and column rows.
			if (isCollect) {
				Log.i(TAG, "从收藏夹中查看新闻稿件信息");
				colectID = MapUtils.getInteger(docList.get(currentID), "colectID");
				theNewsID = MapUtils.getInteger(docList.get(currentID), "theNewsID");
				theContentUrl = MapUtils.getString(docList.get(currentID), "theContentUrl");
				Log.i(TAG, "NewsContentViewActivity===theContentUrl===" + theContentUrl);
				theShareUrl = MapUtils.getString(docList.get(currentID), "theShareUrl");
				theImageUrl = MapUtils.getString(docList.get(currentID), "theIcon");
				imgUrl = theImageUrl;
				Log.i(TAG, "收藏夹进入===查看新闻的theImageUrl====" + theImageUrl);
				theParentColumnIdOfNews = MapUtils.getInteger(docList.get(currentID), "theParentColumnId");
				theTitle = MapUtils.getString(docList.get(currentID), "title");
				theAbstract = MapUtils.getString(docList.get(currentID), "attAbstract");
				articleType = MapUtils.getString(docList.get(currentID), "articleType");

			} else if (!isCollect && isTuiS) {
				Log.i(TAG, "从推送进入===");
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				theNewsID = bundle.getInt("fileId");
				Log.i(TAG, "新闻稿件的theNewID===" + theNewsID);
				theContentUrl = bundle.getString("theContentUrl");
				Log.i(TAG, "NewsContentViewActivity===theContentUrl===" + theContentUrl);
				theShareUrl = bundle.getString("theShareUrl");
				theImageUrl = bundle.getString("imageUrl");
				imgUrl = theImageUrl;
				Log.i(TAG, "推送进入===查看新闻的theImageUrl====" + theImageUrl);
				theParentColumnIdOfNews = bundle.getInt("thisParentColumnId");
				theTitle = bundle.getString("theTitle");
				theAbstract = bundle.getString("theAbstract");
				articleType = bundle.getString("articleType");
			} else if (!isCollect && isPdf) {
				Log.e(TAG, "aaa");
				Bundle bundle = getIntent().getExtras();
				theNewsID = bundle.getInt("theNewsID");
				theContentUrl = bundle.getString("theContentUrl");
				theShareUrl = bundle.getString("theShareUrl");
				articleType = bundle.getString("articleType");

			} else if (!isCollect && !isTuiS) {
				theNewsID = MapUtils.getInteger(docList.get(currentID), "fileId");
				Log.i(TAG, "新闻稿件的theNewID===" + theNewsID);
				theContentUrl = MapUtils.getString(docList.get(currentID), "contentUrl");
				Log.i(TAG, "NewsContentViewActivity===theContentUrl===" + theContentUrl);
				theShareUrl = MapUtils.getString(docList.get(currentID), "shareUrl");
				theImageUrl = MapUtils.getString(docList.get(currentID), "imageUrl");
				imgUrl = theImageUrl;
				Log.i(TAG, "非收藏夹进入===查看新闻的theImageUrl====" + theImageUrl);
				theTitle = MapUtils.getString(docList.get(currentID), "title");
				theAbstract = MapUtils.getString(docList.get(currentID), "attAbstract");
				articleType = MapUtils.getString(docList.get(currentID), "articleType");
			}
			// Runs on every article switch, after theNewsID has been updated for the new article.
			markReadStatus(); // 设置阅读的新闻文章状态
			Log.i(TAG, "即将下载新闻稿件theParentColumnIdOfNews===" + theParentColumnIdOfNews);

			// Besides answering whether the JSON is present, isCurrentJson renames files in the
			// template folder so that articleJson.js belongs to this article.
			boolean isArticleJsonExist = isCurrentJson(theParentColumnIdOfNews, theNewsID);
			Log.e(TAG, "dealUrlLoad:isArticleJsonExist=======" + isArticleJsonExist);
			// With no local JSON and a network, loading continues asynchronously:
			// NewsContentThread downloads the article, then newsHandler calls loadLocalNews, which
			// loads the template.
			if (!isArticleJsonExist && InfoHelper.checkNetWork(mContext)) {
				downLocalNewsContent(theParentColumnIdOfNews, theNewsID, theContentUrl);
			} else { // 本地json已存在或无网络，直接加载本地新闻
				// Copies this article's fileMapping.js into the template folder. If there is none
				// and the device is online, ImageDownThread builds it and later sends
				// IMAGE_ADAP_INFO.
				isFileMappingExist = isCurrentFileMapping(theParentColumnIdOfNews, theNewsID);
				Log.e(TAG, "dealUrlLoad:isFileMappingExist=======" + isFileMappingExist);
				if (!isFileMappingExist && InfoHelper.checkNetWork(mContext)) {
					// 从网络获取图片
					new ImageDownThread(theParentColumnIdOfNews, theNewsID).start();
				}

				Log.i(TAG, "fileMapping.js文件存在");
				String folderName = "FounderReader" + File.separator + theParentColumnIdOfNews + File.separator
						+ theNewsID;
				// Same per-article folder that ImageDownThread writes fileMapping.js into.
				String absolutePath = getFilesDir() + File.separator + folderName;
				File f = new File(absolutePath);
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					// Files are scanned in the order listFiles returns them. Only the first .js
					// file is parsed, and every non-.js file seen before it resets imagePath to
					// null.
					for (File file : files) { // 遍历，找出第一个js文件
						String filename = file.getName();
						if (filename.endsWith(".js")) {
							String fileContent = FileUtils.readJS(file);
							if (fileContent != null && !"".equals(fileContent)) {
								// Takes the text after the first "=" and between the first "[" and
								// the last "]". For "var fileMapping = [{…}];" this leaves the
								// single object {…}.
								String strcontent = fileContent.substring(fileContent.indexOf("=") + 1);
								String content = strcontent.substring(strcontent.indexOf("[") + 1,
										strcontent.lastIndexOf("]"));

								try {
									JSONObject contentObj = new JSONObject(content);
									if (contentObj != null && contentObj.has("localPath_Thumbnail")) {
										Log.i(TAG, "contentObj====" + contentObj);
										String path = contentObj.getString("localPath_Thumbnail");
										String imagePath = path.substring(path.indexOf("/") + 2); // 新闻图片的地址
										Log.i(TAG, "dealUrlLoad=====imagePath====" + imagePath);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("imagePath", imagePath);
										editor.commit();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.i(TAG, "内部转换json出错");
								}
							}

							break;
						} else {
							Log.i(TAG, "不是fileMapping.js文件");

							// Clears the stored thumbnail path, so no earlier article's image is
							// left behind for this one.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("imagePath", null);
							editor.commit();

						}
					}
				} else {
					Log.i(TAG, "file不是一个目录");

					SharedPreferences.Editor editor = sp.edit();
					editor.putString("imagePath", null);
					editor.commit();

				}
				// The template is loaded on every path through this branch, with or without a
				// mapping or image path.
				LoadArticleUrl();
			}
		}
	}

	/**
	 * 以保存的字体大小显示新闻，未保存时使用默认字体大小
	 */
	private void setDefaultContentSize() {
		Log.e("font", "##########setDefaultContentSize:contentSize11111111111111##########" + contentSize);
		// Rereads the stored offset, so a change saved by a zoom tap is applied again when the
		// next page finishes loading.
		contentSize = readerMsg.getInt("contentViewFontSize", i_DEFAULT_FONT_SIZE);
		changeDefaultFontSize(contentSize);
		Log.e("font", "##########setDefaultContentSize:contentSize222222222222222##########" + contentSize);
	}

	/**
	 * @return 本地是否存在当前新闻json
	 * 
	 * @Description: 新闻内容下载完成后加载本地新闻
	 */
	@SuppressLint("NewApi")
	private boolean loadLocalNews(int attId, int newsId) {
		// Called by newsHandler after NewsContentThread finishes. The JSON check uses the IDs from
		// the message, while the mapping and folder steps use the current fields.
		boolean flag = false;
		boolean isArticleJsonExist = isCurrentJson(attId, newsId);
		if (isArticleJsonExist) { // 本地存在当前新闻json
			flag = true;
		}

		// If there are still no images mapped and the device is online, the image download starts
		// here as well.
		isFileMappingExist = isCurrentFileMapping(theParentColumnIdOfNews, theNewsID);
		Log.e(TAG, "loadLocalNews:isFileMappingExist=======" + isFileMappingExist);
		if (!isFileMappingExist && InfoHelper.checkNetWork(mContext)) {
			// 从网络获取图片
			new ImageDownThread(theParentColumnIdOfNews, theNewsID).start();
		}

		// Same scan as in dealUrlLoad: the first .js file found gives the stored thumbnail path,
		// and the key is cleared when there is none.
		String folderName = "FounderReader" + File.separator + theParentColumnIdOfNews + File.separator + theNewsID;
		String absolutePath = getFilesDir() + File.separator + folderName;
		File f = new File(absolutePath);
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (File file : files) { // 遍历，找出第一个js文件
				String filename = file.getName();
				if (filename.endsWith(".js")) {
					String fileContent = FileUtils.readJS(file);
					if (fileContent != null && !"".equals(fileContent)) {
						String strcontent = fileContent.substring(fileContent.indexOf("=") + 1);
						String content = strcontent.substring(strcontent.indexOf("[") + 1, strcontent.lastIndexOf("]"));

						try {
							JSONObject contentObj = new JSONObject(content);
							if (contentObj != null && contentObj.has("localPath_Thumbnail")) {
								String path = contentObj.getString("localPath_Thumbnail");
								String imagePath = path.substring(path.indexOf("/") + 2); // 新闻图片的地址
								Log.i(TAG, "loadLocalNews====imagePath====" + imagePath);

								SharedPreferences.Editor editor = sp.edit();
								editor.putString("imagePath", imagePath);
								editor.commit();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i(TAG, "内部转换json出错");
						}
					}

					break;
				} else {
					Log.i(TAG, "loadLocalNews===不是fileMapping.js文件");

					SharedPreferences.Editor editor = sp.edit();
					editor.putString("imagePath", null);
					editor.commit();

				}
			}
		} else {
			Log.i(TAG, "loadLocalNews===file不是一个目录");

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("imagePath", null);
			editor.commit();

		}
		// The template is loaded whatever the JSON check returned. The return value only reports
		// whether the JSON was found.
		LoadArticleUrl();
		return flag;
	}

	/**
	 * @return
	 * 
	 * @Description: 处理当前新闻json文件是否存在（若当前保存的json文件和当前访问新闻不一致，则重命名为缓存文件）
	 */
	private boolean isCurrentJson(int attId, int newsId) {
		// The template folder holds one live articleJson.js. Other articles are parked beside it
		// under per-article cache names and renamed back when they are needed.
		String cacheJson = ReaderHelper.getNewsFileName(attId, newsId) + "_articleJson.js";
		String targetJson = "articleJson.js";
		String folderName = "FounderReader" + File.separator + "localClientTemplate";
		File targetFile = FileUtils.getFile(mContext, folderName, targetJson, FileUtils.getStorePlace());
		boolean articleJsonExist = FileUtils.isFileExist(mContext, folderName, targetJson, FileUtils.getStorePlace());
		// The live file is examined only if it exists. Otherwise the method goes straight to the
		// cache lookup.
		if (articleJsonExist) {// 判断旧名称存在才需要处理
			String jsonStr;
			try {
				jsonStr = FileUtils.inputStreamToString(new FileInputStream(targetFile));
				Log.e(TAG, "isCurrentJson:jsonStr===========" + jsonStr);
				String fileId = "";
				if (jsonStr != null && jsonStr.contains("fileId")) {
					// Reads the text between the first colon (plus two characters) and one
					// character before the first comma. For {"fileId":"123","x":1} this gives
					// "123".
					fileId = jsonStr.substring(jsonStr.indexOf(":") + 2, jsonStr.indexOf(",") - 1);
				}
				Log.e(TAG, "isCurrentJson:fileId===========" + fileId + "========newsId=========" + newsId);
				// A matching ID means the live file already holds this article, so nothing is
				// renamed.
				if (!"".equals(fileId) && String.valueOf(newsId).equals(fileId)) {
					Log.e(TAG, "isCurrentJson:fileId==newsId>>>>return true");
					return true;
				}
				// 重命名为：attId_" + attId + "_newsId_" + fileId + "_articleJson.js
				String oldCacheJson = "attId_" + attId + "_newsId_" + fileId + "_articleJson.js";
				File oldCacheFile = FileUtils.getFile(mContext, folderName, oldCacheJson,
						FileUtils.getStorePlace());
				Log.e(TAG, "isCurrentJson:targetFile===========" + targetFile + "========renameTo:oldCacheFile========="
						+ oldCacheFile);
				// After parking, the live name is free for this article's cached copy.
				targetFile.renameTo(oldCacheFile);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "isCurrentJson : " + "FileNotFoundException===error===" + e.toString());
				return false;
			}

		}

		// 重命名完毕，继续检查本地是否存在新闻缓存：attId_" + attId + "_newsId_" + newsId + "_articleJson.js，
		// 有则重命名为articleJson.js后续处理
		boolean hasCacheJson = FileUtils.isFileExist(mContext, folderName, cacheJson, FileUtils.getStorePlace()); // 查看缓存中是否有此次访问记录，若有直接重命名处理
		Log.e(TAG, "isCurrentJson:hasCacheJson===========" + hasCacheJson);
		// A cached copy for this article is renamed to the live name and counts as present.
		// Otherwise false sends dealUrlLoad to the network download.
		if (hasCacheJson) {
			File cacheFile = FileUtils.getFile(mContext, folderName, cacheJson, FileUtils.getStorePlace());
			Log.e(TAG, "isCurrentJson:cacheFile===========" + cacheFile + "========renameTo:targetFile========="
					+ targetFile);
			cacheFile.renameTo(targetFile);
			return true;
		}

		return false;
	}

	/**
	 * @param attId
	 * @param newsId
	 * @return
	 * 
	 * @Description: 保存fileMapping.js到模板目录
	 */
	private boolean isCurrentFileMapping(int attId, int newsId) {
		// Returns true only when this article's fileMapping.js exists and was copied into the
		// template folder. A missing source or an IOException gives false.
		boolean current = false;
		String folderName = "FounderReader" + File.separator + attId + File.separator + newsId;
		String targetFile = "fileMapping.js";
		int storePlace = FileUtils.getStorePlace();
		current = FileUtils.isFileExist(mContext, folderName, targetFile, storePlace);
		Log.e(TAG, "isCurrentFileMapping:current=====" + current);
		// The template copy is deleted before the copy is made, so the template folder ends up
		// with this article's mapping.
		if (current) {// 存在则将其拷贝到模板目录
			String templateFolder = "FounderReader" + File.separator + "localClientTemplate";
			boolean b = FileUtils.delete(mContext, templateFolder, targetFile, storePlace);
			Log.e(TAG, "isCurrentFileMapping:deletecurrent=====" + b);
			File sourceFile = FileUtils.getFile(mContext, folderName, targetFile, storePlace);
			File newFile = FileUtils.getFile(mContext, templateFolder, targetFile, storePlace);
			try {
				FileUtils.copyFile(sourceFile, newFile);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 
	 * void downLocalNewsContent(int newsAttId, int newsId, String newsContentUrl).
	 * 
	 * @Description: 获取新闻内容
	 */
	private void downLocalNewsContent(int newsAttId, int newsId, String newsContentUrl) {
		// Does nothing when offline or when the content URL is blank. Otherwise the download runs
		// on a new thread that reports back through newsHandler.
		if (InfoHelper.checkNetWork(mContext) && !StringUtils.isBlank(newsContentUrl)) {
			Thread newsThread = new Thread(new NewsContentThread(newsAttId, newsId, newsContentUrl));
			newsThread.start();
		}
	}

	/**
	 * @param remoteUrl
	 * @param localUrl
	 * 
	 * @Description: 用本地图片替换页面中的单张图片
	 */
	private void loadSingleImg(String remoteUrl, String localUrl){
		// Calls the page function loadImg with the remote and local URLs, which are placed inside
		// single quotes in the script.
		String baseJS = "javascript:loadImg('" + remoteUrl + "','" + localUrl + "')";
		webView.loadUrl(baseJS);
	}

	/**
	 * 
	 * @Description: 页面加载全部本地图片
	 */
	private void loadImg() {
		// Calls the page function loadImg with no arguments.
		String baseJS = "javascript:loadImg()";
		webView.loadUrl(baseJS);
	}


	/**
	 * Dispatches the back, comment, collect, cancel-collect and zoom buttons registered in
	 * initView. The share button has its own listener.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_btn_left:
			// Saves the current list position before leaving, as onBackPressed also does.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("currentID", currentID);
			SharedPreferencesUtils.sharedPreferencesSave(readerMsg, map);

			if (webView != null) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.fr_webView);
				webView.removeAllViews(); // 清除WebView
				fl.removeView(webView); // 清除webview
				webView.destroy(); // 清空所占用的资源
				// 必须先removeAllviews()再destroy()
			}
			finish(); // 关闭当前页面
			break;
		case R.id.view_btn_comment:
			// Same article state as the comment-count button in initComment, with isTopCommentBtn
			// false and without the comment count.
			Intent openCommentIntent = new Intent();
			Bundle commentBundle = new Bundle();
			commentBundle.putBoolean("isBollet", isBollet);
			commentBundle.putInt("newsid", theNewsID);
			commentBundle.putString("newsTitle", theTitle);
			commentBundle.putString("shareUrl", theShareUrl);
			commentBundle.putInt("currentID", currentID);
			commentBundle.putInt("colectID", colectID);
			commentBundle.putBoolean("isCollect", isCollect);
			commentBundle.putBoolean("isTopCommentBtn", false);
			commentBundle.putInt("theParentColumnId", theParentColumnIdOfNews);
			commentBundle.putString("theParentColumnName", theParentColumnNameOfNews);
			commentBundle.putString("columnId", columnId);
			openCommentIntent.putExtras(commentBundle);

			// The bottom comment button opens CommentCommitActivity.
			openCommentIntent.setClass(mContext, CommentCommitActivity.class);
			startActivity(openCommentIntent);
			break;
		case R.id.view_btn_collect:
		case R.id.view_btn_collect_cancle:
			// Both collect buttons toggle: a row for theNewsID is deleted if one exists, and
			// inserted otherwise. Entries from the collect list also send _id with colectID.
			if (isCollect) { // 从收藏夹进入，带收藏表id
				ContentValues values = new ContentValues();
				values.put("COLLECT_TITLE", theTitle);
				values.put("COLLECT_ABSTRACT", theAbstract);
				values.put("COLLECT_ICON", theImageUrl);
				values.put("COLLECT_URL", theContentUrl);
				values.put("COLLECT_NEWSID", theNewsID);
				values.put("COLLECT_SHARE_URL", theShareUrl);
				values.put("COLLECT_ATTID", theParentColumnIdOfNews);
				values.put("columnId", columnId);
				values.put("_id", colectID);

				Log.i(TAG, "收藏夹处理mUri===" + mUri);

				Cursor cursor = getContentResolver().query(mUri, CollectColumn.PROJECTION_COLLECT,
						"COLLECT_NEWSID = " + theNewsID, null, null);
				// The button swap happens only when at least one row was deleted, so a failed
				// delete leaves the buttons as they were.
				if (cursor.getCount() > 0) { // 证明查询到数据库中有对应news，删除
					Log.i(TAG, "收藏夹处理===移除收藏mUri===" + mUri);
					int ret = getContentResolver().delete(mUri, "COLLECT_NEWSID =" + theNewsID, null);
					if (ret > 0) {
						makeShortText(mContext, "已从我的收藏中移除");

						collectBtn.setVisibility(View.VISIBLE);
						cancleCollectBtn.setVisibility(View.GONE);
					}
				} else {
					// A null URI means the insert failed. The buttons are then not swapped, but
					// the add2Fav event below is still sent.
					Uri uri = getContentResolver().insert(mUri, values);
					Log.i(TAG, "收藏夹处理===添加收藏mUri===" + mUri);
					if (uri != null) {
						MobclickAgent.onEvent(instance, "android_collect_news", readApp.thisColumnName);
						makeShortText(mContext, "已添加到我的收藏");
						collectBtn.setVisibility(View.GONE);
						cancleCollectBtn.setVisibility(View.VISIBLE);
					}
					MobclickAgent.onEvent(mContext, "add2Fav");
				}
				cursor.close();
			} else {
				// Entries from outside the collect list add an empty COLLECT_MIDDLE value and no
				// _id.
				ContentValues values = new ContentValues();
				values.put("COLLECT_TITLE", theTitle);
				values.put("COLLECT_ABSTRACT", theAbstract);
				values.put("COLLECT_ICON", theImageUrl);
				values.put("COLLECT_MIDDLE", "");
				values.put("COLLECT_URL", theContentUrl);
				values.put("COLLECT_NEWSID", theNewsID);
				values.put("COLLECT_SHARE_URL", theShareUrl);
				values.put("COLLECT_ATTID", theParentColumnIdOfNews);
				values.put("columnId", columnId);

				Log.i(TAG, "非收藏夹处理mUri===" + mUri);
				Cursor cursor = getContentResolver().query(mUri, CollectColumn.PROJECTION_COLLECT,
						"COLLECT_NEWSID = " + theNewsID, null, null);
				if (cursor.getCount() > 0) { // 证明查询到数据库中有对应news
					Log.i(TAG, "非收藏夹处理===移除收藏mUri===" + mUri);
					int ret = getContentResolver().delete(mUri, "COLLECT_NEWSID =" + theNewsID, null);
					if (ret > 0) {
						makeShortText(mContext, "已从我的收藏中移除");
						collectBtn.setVisibility(View.VISIBLE);
						cancleCollectBtn.setVisibility(View.GONE);
					}
				} else {
					Uri uri = getContentResolver().insert(mUri, values);
					Log.i(TAG, "非收藏夹处理===添加收藏mUri===" + mUri);
					if (uri != null) {
						MobclickAgent.onEvent(instance, "android_collect_news", readApp.thisColumnName);
						makeShortText(mContext, "已添加到我的收藏");
						collectBtn.setVisibility(View.GONE);
						cancleCollectBtn.setVisibility(View.VISIBLE);
					}
					MobclickAgent.onEvent(mContext, "add2Fav");
				}
				cursor.close();
			}
			break;
		case R.id.view_btn_zoomin:
			Log.e("font", "##########zoomin:contentSize111111111##########" + contentSize);
			// The zoom-in button applies the negative step. The page change is only sent when the
			// new offset was accepted and saved.
			if (changeContentFontSize(-fontSizeZoomRange)) {
				changeDefaultFontSize(-fontSizeZoomRange);
			}
			Log.e("font", "##########zoomin:contentSize2222222222##########" + contentSize);
			break;
		case R.id.view_btn_zoomout:
			Log.e("font", "##########zoomout:contentSize1111111111##########" + contentSize);
			// The zoom-out button applies the positive step, under the same accept-and-save rule.
			if (changeContentFontSize(fontSizeZoomRange)) {
				changeDefaultFontSize(fontSizeZoomRange);
			}
			Log.e("font", "##########zoomout:contentSize2222222222##########" + contentSize);
			break;
		default:
			break;
		}
	}

	/**
	 * @param fontSize
	 * 
	 * @Description: 通过JS设置页面字体大小
	 */
	private void fontSizeSet(int fontSize) {
		// Sends a size to the page's changeFontSize function as a quoted string.
		String baseJS = "javascript:changeFontSize('" + fontSize + "')";
		webView.loadUrl(baseJS);
	}

	/**
	 * @param fontSize
	 * 
	 * @Description: 通过JS设置页面字体大小
	 */
	private void changeDefaultFontSize(int fontSize) {
		// Takes either the absolute stored offset (from setDefaultContentSize) or the step of a
		// single zoom tap (from onClick) and passes it on as it is.
		String baseJS = "javascript:changeFontSize('" + fontSize + "')";
		webView.loadUrl(baseJS);
	}

	/**
	 * Writes under the key that changeContentFontSize and setDefaultContentSize read.
	 */
	private void saveContentFontSize(int fontSize) {
		HashMap<String, Object> mapFontSize = new HashMap<String, Object>();
		mapFontSize.put("contentViewFontSize", fontSize);
		SharedPreferencesUtils.sharedPreferencesSave(readerMsg, mapFontSize);
	}

	/**
	 * @param fontSizeChange
	 * @return 字体是否已改变并保存
	 * 
	 * @Description: 选择新的新闻字体
	 */
	private boolean changeContentFontSize(int fontSizeChange) {
		// Starts from the stored offset rather than the field, so a value the page never applied
		// cannot drift.
		contentSize = readerMsg.getInt("contentViewFontSize", i_DEFAULT_FONT_SIZE);

		contentSize += fontSizeChange;
		// Refuses any offset beyond one step either way. For example, with a step of 10, 0 → 10 is
		// saved, 10 → 20 is rejected, and 10 → 0 is saved.
		if (Math.abs(contentSize) > Math.abs(fontSizeChange)) {
			return false;
		} else {
			saveContentFontSize(contentSize);
		}
		return true;
	}

	/**
	 * Looks up the stored version of the article. newsVersion is 0 when the ID is not positive or
	 * no row exists, and the helper is closed after the read.
	 */
	public void getContentInfo(int newsId) {
		if (newsId > 0) {
			newsHelper.open();
			oNewsBean = newsHelper.select(newsId);
			if (oNewsBean == null) {
				newsVersion = 0;
			} else {
				newsVersion = oNewsBean.getNews_version();
			}
			newsHelper.close();
		}
	}

	/**
	 * Writes the version for a positive ID through updataOrCreate; the helper is opened and closed
	 * around the single call.
	 */
	public void upDateContent(int newsId, int newsVersion) {
		if (newsId > 0) {
			NewsBean upNewsBean = new NewsBean();
			upNewsBean.setNews_id(newsId);
			upNewsBean.setNews_version(newsVersion);
			newsHelper.open();
			newsHelper.updataOrCreate(upNewsBean, newsVersion);
			newsHelper.close();
		}
	}

	/**
	 * 
	 * void getNewsCommentCount().
	 * 
	 * @Description: 跟帖评论数
	 */
	public void getNewsCommentCount() {
		// The Handler is created on the calling thread, so setNewsCommentCount runs there while
		// the network query runs on a separate thread.
		Handler inithandler = new Handler() {
			public void handleMessage(Message message) {
				setNewsCommentCount(message.what);
			}
		};

		// The count itself is passed as the message's what value, so no Bundle is needed.
		new Thread() {
			public void run() {
				final int count = ReaderHelper.getCommentCountOfNews(readApp.commentServer, theNewsID, 0, 0, 1);
				inithandler.sendEmptyMessage(count);
			}
		}.start();

	}

	/**
	 * 
	 * @Description: 近实时更新评论数
	 */
	public void setNewsCommentCount(int count) {
		// Also stores the count so it can be passed to the comment list and shown again when
		// offline.
		Comments_btn.setText(count+"跟帖");
		thecommentCount = count;
		Comments_btn.invalidate();
	}

	/**
	 * 分享点击监听器
	 * 
	 * 
	 */
	class AlertClickListener implements View.OnClickListener {
		/**
		 * Cuts the release string at its second dot and compares it numerically with 3.9. For
		 * example, "4.0.3" → "4.0" shares, and "5" or "4.4" are kept whole.
		 */
		public void onClick(View v) {
			// 分享功能仅支持android 4.0以上系统
			String strVer = Build.VERSION.RELEASE;
			int nIndex = strVer.indexOf('.', (strVer.indexOf('.') + 1));
			if (-1 != nIndex) {
				strVer = strVer.substring(0, nIndex);

			}
			if (Double.parseDouble(strVer) < 3.9) {
				Toast.makeText(getApplicationContext(), "此功能支持andriod4.0以上系统，请升级系统版本。", 3000).show();
			} else {
				showShare(false, null);
			}
		}

		/**
		 * @param silent
		 *            是否静默分享
		 * @param platform
		 *            指定分享平台，为null时由用户选择
		 */
		private void showShare(boolean silent, String platform) {
			// Builds the share dialog. The handler turns result codes 0, 1 and 2 into short
			// toasts.
			OnekeyShare oks = new OnekeyShare();
			oks.setShareSdkCallBackHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0: { // 分享成功
						Toast.makeText(getApplicationContext(), "分享成功!", 2000).show();
					}
						break;
					case 1: { // 分享取消
						Toast.makeText(getApplicationContext(), "分享已被取消!", 2000).show();
					}

						break;
					case 2: { // 分享失败

						Toast.makeText(getApplicationContext(), "分享失败，请检查网络!", 2000).show();
					}
						break;
					default:
						break;
					}
				}
			});
			oks.setNotification(R.drawable.dps_share_off, getApplicationContext().getString(R.string.app_name));
			oks.setTitle(theTitle);

			// 分享内容：标题、链接，有客户端下载地址时一并附上
			String shareText = DigitalNewsContentViewActivity.this.getString(R.string.shareText);
			String text = "";
			// The client download address is added only when the application has a non-empty one
			// configured.
			if (null != readApp.shareAppAddressesUrl && !readApp.shareAppAddressesUrl.equals("")) {
				text = "\t//分享来自  " + shareText + " \t" + theTitle + "\n" + theShareUrl + "\t" + "\n客户端下载地址:"
						+ readApp.shareAppAddressesUrl + "\t";
			} else {
				text = "\t//分享来自  " + shareText + " \t" + theTitle + "\n" + theShareUrl + "\t";
			}

			oks.setText(text);

			// The image and the link are set only when the launching bundle supplied an imageUrl.
			if (imageUrl != null) {
				oks.setImageUrl(imageUrl);
				oks.setUrl(theShareUrl);
			}
			oks.setSilent(silent);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.show(getApplicationContext());

		}
	}

	/**
	 * Reachable from page scripts as news; showBigImage has an empty body.
	 */
	class DealClick {

		public void showBigImage(String picTitle, String imgSrc) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the comment count each time the screen returns to the foreground, so posts
		// made in the comment screens are shown.
		getNewsCommentCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.e(TAG, "onStop:currentID===============" + currentID);
	}	
	
	@Override
	public void onBackPressed() {
		// Stores currentID in readerMsg before finishing, as the back button does.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("currentID", currentID);
		SharedPreferencesUtils.sharedPreferencesSave(readerMsg, map);
		finish();
	}

	// 线程 下载新闻内容
	class NewsContentThread implements Runnable {
		/**
		 * Holds the IDs and content URL of one download, so the reply message names the article
		 * the data was fetched for, even if the user has moved on.
		 */
		private int iAttId;
		private int iNewId;
		private String strContentUrl;

		NewsContentThread(int attId, int id, String url) {
			this.iAttId = attId;
			this.iNewId = id;
			this.strContentUrl = url;
		}

		public void run() {
			Map<String, String> mapAddToContent = new HashMap<String, String>();
			// Passes the imageUrl from the launching bundle along with the download.
			mapAddToContent.put("imageUrl", imageUrl);
			ReaderHelper.downLoadNewsContent(mContext, iAttId, iNewId, strContentUrl, mapAddToContent);
			Bundle bundle = new Bundle();
			bundle.putInt("attId", iAttId);
			bundle.putInt("newsId", iNewId);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = NEWS_UPDATE;
			// Sends NEWS_UPDATE when the helper returns, whether or not the download succeeded;
			// newsHandler then runs loadLocalNews for these IDs.
			newsHandler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * main thread, where WebView calls must be made.
	 */
	Handler newsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEWS_UPDATE:
				Log.e(TAG, "newsHandler.msg.what======" + msg.what);
				Bundle bundle = msg.getData();
				int attId = bundle.getInt("attId");
				int newsId = bundle.getInt("newsId");
				loadLocalNews(attId, newsId);
				break;

			case IMAGE_ADAP_INFO:
				Log.e(TAG, "newsHandler.msg.what======" + msg.what);

				// After an image pass, a mapping file means the page can swap in all local images.
				// With no mapping, the template is reloaded instead.
				isFileMappingExist = isCurrentFileMapping(theParentColumnIdOfNews, theNewsID);
				Log.e(TAG, "newsHandler.isFileMappingExistt======" + isFileMappingExist);
				if (!isFileMappingExist) {
					LoadArticleUrl();
				} else {
					loadImg();
				}

				break;

			// Each downloaded image is swapped into the page as soon as it arrives, before the
			// whole pass has finished.
			case IMAGE_LOAD_INFO:
				Log.e(TAG, "newsHandler.msg.what======" + msg.what);
				Bundle data = msg.getData();
				String remoteUrl = data.getString("remoteUrl");
				String localUrl = data.getString("localUrl");
				Log.e(TAG, "newsHandler.remoteUrl=====" + remoteUrl + "=======localUrl=======" + localUrl);
				Log.e(TAG, "newsHandler.loadSingleImg()");
				loadSingleImg(remoteUrl, localUrl);
				break;

			}
		}
	};

	// 线程 下载图片
	private class ImageDownThread extends Thread {
		/**
		 * Holds one image pass for one article folder; run reads the URLs from the stored article
		 * JSON.
		 */
		ArrayList<String> imageUrls;
		int attId;
		int newsId;

		public ImageDownThread(ArrayList<String> imageUrls, int attId, int newsId) {
			this.imageUrls = imageUrls;
			this.attId = attId;
			this.newsId = newsId;
		}

		public ImageDownThread(int attId, int newsId) {
			this.attId = attId;
			this.newsId = newsId;
		}

		@Override
		public void run() {
			// IMAGE_ADAP_INFO is sent even when no URLs are found or nothing was written.
			String sourceJson = ReaderHelper.getNewsContentJson(mContext, attId, newsId, FileUtils.getStorePlace());
			ArrayList<String> imageUrls = ReaderHelper.parseImageUrls(sourceJson);
			Log.e(TAG, "ImageDownThread:imageUrls=====" + imageUrls);
			createFileMappingJs(imageUrls);
			newsHandler.sendEmptyMessage(IMAGE_ADAP_INFO);
		}

		private void createFileMappingJs(ArrayList<String> imageUrls) {
			// Nothing is downloaded or written when the list is null or empty, or when the device
			// is offline at the start.
			if (imageUrls != null && imageUrls.size() > 0
					&& InfoHelper.checkNetWork(mContext)) {
				JSONArray images = new JSONArray();
				String folderName = "FounderReader" + File.separator + attId + File.separator + newsId;
				int imageLen = imageUrls.size();
				for (int i = 0; i < imageLen; i++) { // 逐张下载图片并记录本地地址
					String imageUrl = imageUrls.get(i);
					String imageLocal = ReaderHelper.downLoadImageInfo(mContext, attId, newsId, imageUrl);
					Log.i(TAG, "ImageDownThread:imageLocal=======" + imageLocal);
					// An empty string from downLoadImageInfo means the download failed. That image
					// gets no message and no entry in the mapping.
					if (!"".equals(imageLocal)) { // 图片下载成功
						// Only index 0 sets imagePath and path, so a failed first image leaves
						// them unchanged.
						if (i == 0) { // 保存第一次获取的图片
							imagePath = imageLocal;
							path = imagePath;
							Log.i(TAG, "首次下载的imagePath====" + imagePath);
						}

						Bundle bundle = new Bundle();
						bundle.putString("remoteUrl", imageUrl);
						bundle.putString("localUrl", "file://" + imageLocal);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = IMAGE_LOAD_INFO;
						newsHandler.sendMessage(msg);

						try {
							JSONObject image = new JSONObject();
							image.put("url", imageUrl);
							image.put("localPath_Thumbnail", "file://" + imageLocal); // 配图本地地址
							images.put(image);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				String imageStr = images.toString();
				// Produces "var fileMapping = [...];", the form that the parsers in dealUrlLoad
				// and loadLocalNews cut apart at "=", "[" and "]". If every download fails, the
				// array is empty.
				String fileMapping = "var fileMapping = " + imageStr + ";";
				Log.i(TAG, "ImageDownloadThread:fileMapping=======" + fileMapping);
				boolean flag = FileUtils.writeFile(mContext, folderName, "fileMapping.js", fileMapping.getBytes(),
						FileUtils.getStorePlace());
				Log.e(TAG, "ImageDownThread=====createfileMapping:flag###########" + flag + "######################");

			}
		}
	}

	/**
	 * Fling handling for mGestureDetector; it always returns false, so the event is not marked as
	 * consumed.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i(TAG, "进入手势识别了");
			if (e1 != null && e2 != null) {
				// A leftward fling over 240 px only logs. A rightward one over 120 px closes the
				// screen. The last check, a vertical change under 120 px, only logs.
				if (e1.getX() - e2.getX() > 240) {
					Log.i(TAG, "向左");
				} else if (e2.getX() - e1.getX() > 120) {
					Log.i(TAG, "向右");
					finish();
				} else if ((e2.getY() - e1.getY() < 120)) {
					Log.i(TAG, "下拉刷新");
				}
			}
			return false;
		}
	}

}
