/*
 * Hosts the home screen inside a sliding-menu container whose left and right panes are primary and
 * secondary menus. onCreate reads push flags from the intent extras, preloads the first column's
 * headline articles into DataAdapterFactory, and builds a HomeSideShowView that creates the main,
 * left and right views. It then wires those views into the SlidingMenu, starts a version check,
 * may open a pushed article in DigitalNewsContentViewActivity, and starts background weather and
 * city-list work through DataService. The public static flags outlive each instance; onCreate,
 * onKeyDown and onDestroy set and reset them. Back closes an open side menu, or relaunches this
 * activity with CLEAR_TOP when a non-main view is showing.
 */
package com.galvovex.liaoshen.firstissue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.TuiSActivity;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.common.XmlParseUtils;
import com.galvovex.liaoshen.digital.DigitalNewspaper;
import com.galvovex.liaoshen.digital.DigitalUtils;
import com.galvovex.liaoshen.firstissue.slidingmenu.BaseSlidingFragmentActivity;
import com.galvovex.liaoshen.firstissue.slidingmenu.SlidingMenu;
import com.galvovex.liaoshen.multistyle.GlobalLabel;
import com.galvovex.liaoshen.thread.VerCheckThread;
import com.galvovex.liaoshen.view.CustomDialog;
import com.galvovex.liaoshen.weather.DataService;
import com.galvovex.liaoshen.weather.LocationUtil;
import com.galvovex.mobile.common.InfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class HomeSideShowActivity extends BaseSlidingFragmentActivity {
	private String TAG = "HomeSideShowActivity";
	/**
	 * Raw display size captured in onCreate and handed to HomeSideShowView.initScreenSize.
	 */
	private int width, Height;
	private ReaderApplication readApp = null;
	private Activity instance = null;
	private Context mContext = null;
	private SharedPreferences sharedPreferences = null;
	
	 /** 侧边栏 */
	private SlidingMenu mSlidingMenu;
	/**
	 * Stays null when readApp.columns is null, which is why onKeyDown checks it before reading the
	 * menu state.
	 */
	private HomeSideShowView moveView;


	private ArrayList<HashMap<String, String>> itemsList = null;

	/**
	 * Entries parsed from the "item" elements of R.xml.right_list; they become the right menu's
	 * data.
	 */
	private ArrayList<HashMap<String, String>> homeRightList = null;

	private Map<String, Object> tuiSData = new HashMap<String, Object>();
	/**
	 * Copied from TuiSActivity in onCreate; the pushed article id is taken as the text after its
	 * first '='.
	 */
	public static String tuiSURL = "";
	public static String title ;


	private ArrayList<HashMap<String, String>> dataList;

	private int thisAttID = 0;
	/**
	 * Entries parsed from R.xml.listtool_bar_server_base; handed to HomeSideShowView as left-menu
	 * data.
	 */
	private ArrayList<HashMap<String, String>> itemsListr_serverbased = null;
	private int theParentColumnId = 0;
	/**
	 * ID of the first entry of readApp.columns, set by downLoadTopAd.
	 */
	private int topnewsid = 0;
	/**
	 * Query fragment that downLoadTopAd extends with the top column id, e.g. id 12 gives
	 * "&columnId=12", before it reaches HomeMainView through setSideData.
	 */
	private String columnId = "&columnId=";
	private int columnIndex;
	/**
	 * Starts from the intent extra and is overwritten by downLoadTopAd with the headline list size
	 * when loading succeeds.
	 */
	private int currentCounter;
	private CustomDialog.Builder ibuilder;
	private boolean isTuiS;// 是否是推送状态

	public static boolean first = false;

	/**
	 * Set true in onCreate and cleared in onDestroy only when isDestory was already true.
	 */
	public static boolean isRunning = false;

	/**
	 * When false, back relaunches this activity instead of leaving it; create, destroy and
	 * relaunch all reset it to true.
	 */
	public static boolean isMainView = true;
	/**
	 * onDestroy reads it before setting it, so shutdown of scheduledExecutor and the isRunning
	 * reset happen only when it was already true, e.g. after a back-key relaunch or an earlier
	 * destroy.
	 */
	public static boolean isDestory = false;
	DataService dataService;

	public static ScheduledExecutorService scheduledExecutor;

	private String coverFlow;
	/**
	 * Starts as an empty list so the digital-newspaper task returns a non-null value even when
	 * offline.
	 */
	private ArrayList<Column> coverFlowColumns = new ArrayList<Column>();
	private String activityName;
	private FragmentManager fm;
	/**
	 * The "user_info" preferences, read in onResume for the logged-in nickname.
	 */
	private SharedPreferences sp;

	/**
	 * Filled on the UI thread by WeatherAsyncTask.onPreExecute.
	 */
	public Location location = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addedFragments is static and survives earlier instances, so it is emptied before this
		// instance builds its views.
		addedFragments.clear();
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		Height = display.getHeight();
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		fm = getSupportFragmentManager();
		// Without extras, isTuiS stays false and currentCounter stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isTuiS = extras.getBoolean("isTuiS");
			currentCounter = extras.getInt("currentCounter");
		}
		first = true;
		isRunning = true;
		isMainView = true;
		XDKBDiscloseFragment.isDisclose = false;
		itemsListr_serverbased = XmlParseUtils.getList(mContext,
				R.xml.listtool_bar_server_base, "item");
		 homeRightList=XmlParseUtils.getList(mContext,
		 R.xml.right_list, "item");

		// With no columns loaded the view tree is never built and no content view is set, so
		// moveView stays null and back leaves the app.
		if (readApp.columns != null) {
			// Must run before setSideData, because it extends columnId and sets currentCounter,
			// both of which are handed to the view.
			downLoadTopAd();
			moveView = new HomeSideShowView(this, fm);

			moveView.setSideData(currentCounter, itemsListr_serverbased,
					homeRightList, readApp, columnId);
			// Builds the three panes through initView; without this call getMainView returns null
			// and no content view is set.
			moveView.initScreenSize(width, Height);
			if (moveView.getMainView() != null)
				setContentView(moveView.getMainView().getView());

			// Needs moveView, so it runs only in this branch.
			initSlidingMenu();
		} else {
			Toast.makeText(mContext, "服务器忙", Toast.LENGTH_SHORT).show();
		}

		ReaderHelper.netWorkCheck(mContext);

		// One-shot flag: it is cleared before the news templates are regenerated under the store
		// place.
		if (HomeRightView.isClear) {
			HomeRightView.isClear = false;
			ReaderHelper.initNewsTemplate(mContext,
					FileUtils.getStorePlace());
		}
		new VerCheckThread(instance, mContext, sharedPreferences).start();

		// 新闻跳转
		tuiSURL = TuiSActivity.tuiSURL;
		title = TuiSActivity.title;
		if (isTuiS && GlobalLabel.IsStartTuisongActivity() && !tuiSURL.equals("") && tuiSURL != null) {
			if (tuiSData != null) {
				Log.i(TAG, "AndroidReader===tuiSData===" + tuiSData);
				// For a URL ending in "?id=345" this yields "345"; parseInt below throws
				// NumberFormatException if the remainder is not a plain integer.
				String theNewsID = tuiSURL.substring(tuiSURL.indexOf("=") + 1);
				
				Bundle bundle = new Bundle();
				bundle.putInt("fileId", Integer.parseInt(theNewsID));
				bundle.putString("imageUrl", "");
				bundle.putString("columnId", readApp.thisColumnID + "");
				// totalCounter 1 with currentID 0 describes a one-article list holding only the
				// pushed article.
				bundle.putInt("totalCounter", 1);
				bundle.putInt("currentID", 0);
				bundle.putInt("thisParentColumnId", 0);
				bundle.putString("thisParentColumnName", "");
				bundle.putString("theTitle", title);
				bundle.putString("theAbstract", title);
				bundle.putString("theShareUrl", "");
				bundle.putString("theContentUrl", tuiSURL);
				bundle.putBoolean("isCollect", false);
				bundle.putBoolean("isTuiS", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, DigitalNewsContentViewActivity.class);
				startActivity(intent);
			}
		}
		// Created before the weather and city-list work, since both use it from background
		// threads.
		dataService = new DataService();
		initGetWeather();
		initCityList();
	}
	private void initSlidingMenu(){
	    /* 侧边栏滑动控制对象 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int mScreenWidth = dm.widthPixels;
        if (moveView.getLeftView() != null)
            setBehindContentView(moveView.getLeftView().getView());
        
        mSlidingMenu = getSlidingMenu();
        // LEFT_RIGHT lets the menu open from both sides, matching the left and secondary right menus
        // set below.
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);//可以左右滑出
        // On a 1080 px wide screen this gives a 27 px shadow and leaves 180 px of the main page
        // visible while a menu is open.
        mSlidingMenu.setShadowWidth(mScreenWidth / 40);//阴影宽度
        mSlidingMenu.setBehindOffset(mScreenWidth / 6);//SlidingMenu划出时主页面显示的剩余宽度
        mSlidingMenu.setFadeDegree(0.35f);//SlidingMenu滑动时的渐变程度
        mSlidingMenu.setFadeEnabled(true);//是否使用渐变效果
        // The menu pane scrolls a third as far as the content while sliding.
        mSlidingMenu.setBehindScrollScale(0.333f);
        
        
        // The "xdkb" navigation style uses full-screen touch mode above; all others use margin mode.
        signal_surface_navigation = getString(R.string.surface_navigation);
        if (signal_surface_navigation != null
                && signal_surface_navigation.equals("xdkb")) {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//滑动方式
        } else {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);//滑动方式
        }
        
        // A "no" main-view setting overrides the choice above and forces margin touch mode.
        String hasHomeView = getString(R.string.hasMainView);
        if (hasHomeView != null && hasHomeView.equals("no")) {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } 
        
        // Each menu is attached only if HomeSideShowView created it.
        if(moveView.getLeftView() !=null){
            mSlidingMenu.setMenu(moveView.getLeftView().getView());
        }
        if(moveView.getRightView() != null){
            mSlidingMenu.setSecondaryMenu(moveView.getRightView().getView());
        }
	}

	@Override
	public void showContent() {
		// 关闭侧边栏
        if (mSlidingMenu != null) {
            mSlidingMenu.showContent(true);
        }
	}
	
    public void showLeftMenu() {
        if (mSlidingMenu != null) {
            mSlidingMenu.showMenu(true);
        }
    }
    
    public void showRightMenu(){
        if (mSlidingMenu != null) {
            mSlidingMenu.showSecondaryMenu(true);
        }
    }
	
	private String signal_surface_navigation = "";


	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "HomeSideShowActivity===onResume===");
		Log.i(TAG, "HomeSideShowActivity===ReaderApplication.isLogin===" + ReaderApplication.isLogin);
		// The nickname is pushed to the right menu on every resume while logged in, with a default
		// name when none is stored.
		if (ReaderApplication.isLogin) {
			if (sp != null) {
				String nickName = sp.getString("nickName", "默认手机客户");
				Log.i(TAG, "HomeSideShowActivity===nickName===" + nickName);
				HomeRightView.refreshName(nickName);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "HomeSideShowActivity===onStop===");
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "HomeSideShowActivity===onDestroy===");
		super.onDestroy();
		Log.i(TAG, "HomeSideShowActivity===isDestory===" + isDestory);
		// Worked case: on the first destroy the flag is false, so the executor keeps running and
		// isRunning stays true; the flag then becomes true for the next destroy.
		if (isDestory) {
			if (scheduledExecutor != null) {
				scheduledExecutor.shutdown();
			}
			isRunning = false;
		}
		// Puts the shared flags back to main-view state for the next instance.
		isMainView = true;
		isDestory = true;
		XDKBDiscloseFragment.isDisclose = false;
	}

	private void downLoadTopAd() {
		// Number of headline articles requested and read back.
		int thisColumnTopNum = 20;
		// Expects a non-empty list; get(0) throws IndexOutOfBoundsException when readApp.columns
		// is empty.
		topnewsid = readApp.columns.get(0).getColumnID();
		columnId = columnId + topnewsid;
		// Generates the column's text files from the column server, then the next call reads the
		// article map back from the store place; a null map means nothing could be read.
		ReaderHelper.columnTextFilesDocGenerate(this
				.getApplication().getApplicationContext(),ReaderApplication.columnServer,
				topnewsid, 0, 0, 0, thisColumnTopNum, 0);
		HashMap<String, Object> tableList = ReaderHelper
				.getColumnAtricalsMap(this
						.getApplication().getApplicationContext(),topnewsid, 0, thisColumnTopNum,
						FileUtils.getStorePlace(), 0);
		if (tableList != null) {
			dataList = ReaderHelper.getColumnArticalsList(tableList);
			// The list is stored in DataAdapterFactory and read back, so dataList and the counter
			// match the factory; e.g. 20 stored articles make currentCounter 20.
			DataAdapterFactory.setDataList(instance, dataList, topnewsid);
			dataList = DataAdapterFactory.getDataList(instance, topnewsid);
			DataAdapterFactory.setCurrentCounter(instance,
					DataAdapterFactory.getDataList(instance, topnewsid).size());
			currentCounter = DataAdapterFactory
					.getCurrentCounter(instance);

		} else {
			Toast.makeText(getApplication().getApplicationContext(),
					"网络不给力，头条获取失败", Toast.LENGTH_SHORT).show();

		}
	}
	private void initGetWeather(){
		// 天气定位在线程中执行耗时
		WeatherAsyncTask wat = new WeatherAsyncTask();
		wat.execute();

	}
	/**
	 * 获取城市列表version，如果有新的版本就下载
	 */
	private void initCityList() {
		// 获取城市列表文件的版本号
		Thread cityListThread = new Thread() {
			@Override
			public void run() {
				// Downloads the list and then its version only when the local copy is not the
				// newest; the plain thread is not tied to the activity lifecycle.
				if (!dataService.isHeadVersion()) {
					Log.i(TAG, "get new city list");
					dataService.getCityListFromNet();
					dataService.getCityListVersion();
				}
			}

		};

		cityListThread.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "HomeSideShowActivity===onKeyDown");
		// Only the first back press (repeat count 0) with a built view is handled here; everything
		// else falls through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && moveView != null) {

			// now_state is kept by HomeSideShowView; an open side menu is closed and the key
			// consumed.
			int now_state = moveView.getNowState();
			// 不是主页
			if (now_state == HomeSideShowView.LEFT || now_state == HomeSideShowView.RIGHT) {

				moveView.moveToMain(true);
				return true;
			} else if (!isMainView) {
				if (XDKBDiscloseFragment.isDisclose) {
					if (XDKBDiscloseFragment.isTextFill()) {
						ibuilder = new CustomDialog.Builder(mContext);
						ibuilder.setMessage(R.string.disclose_close_prompt);
						// This button is given no listener here, so this code takes no action for
						// it.
						ibuilder.setPositiveButton(R.string.save, null);
						ibuilder.setNegativeButton(R.string.exit,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										XDKBDiscloseFragment.isDisclose = false;
										dialog.cancel();
										Intent intent = new Intent(
												HomeSideShowActivity.this,
												HomeSideShowActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										isMainView = true;
										isDestory = true;

									}
								});
						ibuilder.create().show();
					} else {
						Intent intent = new Intent(this,
								HomeSideShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						isMainView = true;
						isDestory = true;
					}
				} else {
					Intent intent = new Intent(this,
							HomeSideShowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isMainView = true;
					isDestory = true;
				}
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/** The left menu's digital newspaper entry. */
	public void openDigitalNewspaper() {
		// Column refresh runs off the UI thread; the result opens the newspaper or shows a toast.
		new HomeMainViewDataAsyncTask().execute();
	}

	private class HomeMainViewDataAsyncTask extends
			AsyncTask<Void, Void, ArrayList<Column>> {

		@Override
		protected ArrayList<Column> doInBackground(Void... params) {
			// 从网络获取数据并解析
			if (InfoHelper.checkNetWork(mContext)) {
				// 刷新数据
				int result = ReaderHelper.columnsDocGenerate(mContext,ReaderApplication.columnServer, ReaderApplication.siteid,
						readApp.homeColumns.get(0).getColumnID(), 0);
				Log.i(TAG, "result===" + result);

				coverFlowColumns = DigitalUtils.getNewCoverFlowColumns(mContext,
						ReaderApplication.siteid, readApp.homeColumns.get(0)
								.getColumnID());

			}
			return coverFlowColumns;

		}

		@Override
		protected void onPostExecute(ArrayList<Column> result) {

			// The first cover-flow column is opened at position 0.
			if (result != null && result.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("columnID", result.get(0).getColumnID());
				intent.putExtra("columnName", result.get(0).getColumnName());
				intent.putExtra("position", 0);
				intent.setClass(HomeSideShowActivity.this, DigitalNewspaper.class);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "网络不给力，请退出重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取天气的
	 * 
	 */
    class WeatherAsyncTask extends AsyncTask<Void, Void, Void> {
        public WeatherAsyncTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            location = LocationUtil
                    .getLocation(getApplication().getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String cityCode = "";
            // An empty or null application city code falls back to R.string.cityCodeDefault.
            if (ReaderApplication.cityCode != null
                    && !ReaderApplication.cityCode.equals("")) {
                cityCode = ReaderApplication.cityCode;
            } else {
                cityCode = getApplication().getApplicationContext()
                        .getString(R.string.cityCodeDefault);
            }
            Log.i(TAG, "cityCode:--------------->" + cityCode);
            // Unpacks resources into the store place before the weather request.
            ReaderHelper.Unzip(
                    getApplication()
                    .getApplicationContext(), FileUtils.getStorePlace(), 1);
            // Result kept in the static cityName.
            cityName = dataService.getNetWeatherInfo(cityCode);
            Log.i(TAG, "cityName:--------------->" + cityName);

            return null;
        }
    }

	public static String cityName;

	/**
	 * Static, so it outlives each activity instance; onCreate clears it.
	 */
	public static Map<String, Fragment> addedFragments = new HashMap<String, Fragment>();
}
