/*
 * Builds the side panel on the right: it inflates the panel layout, shows a login entry, the app
 * version and a grid of configured items, and opens the screen or action each item stands for. The
 * constructor only reads preferences and the version, and setData stores the item list and calls
 * initView, which wires every view, so setWidth and setViewFouse must come after setData. The
 * string resource R.string.login selects one of two login flows. One is a web-style flow whose
 * refresh handler is handed to the application object. The other is a native login/logout flow
 * whose network call runs on a worker thread and reports back through mUIHandler.
 */
package com.galvovex.liaoshen.firstissue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.LoginActivity;
import com.galvovex.liaoshen.activity.WebViewStyleLoginActivity;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.liaoshen.service.OfflineDownloadService;
import com.galvovex.liaoshen.thread.CacheDeleteThread;
import com.galvovex.liaoshen.weather.WeatherDetailActivity;
import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeRightView {
	/**
	 * Static, so it holds the label of whichever instance last ran initView; refreshName changes
	 * nothing until some instance has called setData.
	 */
	private static TextView name;

	private String TAG = "RightView";


	private View mainView;
	private GridView gridView;
	private Activity activity;
	private Context context;
	/**
	 * Each map is read by the keys "name", "activity" and "icon"; while it is null the adapter
	 * reports zero items.
	 */
	private ArrayList<HashMap<String, String>> rightItemsList = null;

	private String version = "";

	/**
	 * Public static flag that this class only ever sets to true, when the user confirms clearing
	 * the cache.
	 */
	public static boolean isClear = false;
	private TextView tv_version;
	private ReaderApplication readApp = null;
	private String title;
	private SharedPreferences sharedPreferences = null;
	/**
	 * Never reassigned here, so every configured activity receives the extra "isRight" as true.
	 */
	private boolean isRight = true;

	/**
	 * Shared by every logout call, because logout either fills this map or replaces it with the
	 * HTTP result.
	 */
	private HashMap<String, String> result = new HashMap<String, String>();
	private SharedPreferences sp;
	private String loginName = "";
	private String logoutMessage = "";

	/**
	 * Values of msg.what that the worker thread sends to mUIHandler.
	 */
	private final int LOG_OUT_SUCCESS = 0, LOG_OUT_ERROR = 1;

	public HomeRightView(){
		
	}
	/**
	 * The context must be an Activity or the cast throws ClassCastException; loginName keeps its
	 * default text when no name is stored.
	 */
	public HomeRightView(Context context, String title, ReaderApplication readApp) {
		this.context = context;
		activity = (Activity) context;
		this.title = title;
		this.readApp = readApp;
		sharedPreferences = activity.getSharedPreferences("readerMsg",
				Context.MODE_PRIVATE);
		// 获取登录信息
		sp = activity.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		if (sp != null)
			loginName = sp.getString("loginName", "喀什手机客户");
		mainView = LayoutInflater.from(context).inflate(
				R.layout.right_item_layout, null);
		// If the package lookup fails, version stays empty and the label shows only the prefix.
		try {
			version = activity.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		// 登录入口
		LinearLayout llogin = (LinearLayout) mainView
				.findViewById(R.id.right_login);

		// Each call resets the shared label to the login prompt; the web flow's handler then
		// overwrites it with the stored nickname.
		name = (TextView) mainView.findViewById(R.id.title_nickname);
		name.setText("立即登录");

		String signal_login = activity.getString(R.string.login);
		// Only the exact resource value "xdkb" selects the web-style flow; any other value uses
		// the native login/logout dialog.
		if (signal_login !=null && signal_login.equals("xdkb")) {
			// 网页式登录流程：刷新昵称和头像
			final Handler m_loginHandler = new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what == 0){
						TextView name = (TextView) mainView.findViewById(R.id.title_nickname);
						String text = (String) WebViewStyleLoginActivity.GetUserInfo("name", "String", mainView.getContext());
						if( text == null || text.length() == 0 ){
							text = "立即登录";
						}
						name.setText(text);

						ImageView iv = (ImageView) mainView.findViewById(R.id.right_login_head);
						if( iv != null ){
							ImageLoader imageLoader = ImageLoader.getInstance();
							String img =  (String) WebViewStyleLoginActivity.GetUserInfo("img", "String", mainView.getContext());
							// With no stored image URL the default user drawable is shown;
							// otherwise the image loader fetches it.
							if( img == null || img.length() == 0 ){
								iv.setImageResource(R.drawable.user);
							}else{
								imageLoader.displayImage(img, iv, null, null);
							}
							
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					}
				}
			};
			readApp.loginHandler  = m_loginHandler;
			// Refreshes once right away so a session that already exists shows up without waiting
			// for another message.
			m_loginHandler.sendEmptyMessage(0);
	
			View.OnClickListener loginResponse = new CLoginClick(activity, this.readApp);
			llogin.setOnClickListener(loginResponse);
			
			ImageView iv = (ImageView) mainView.findViewById(R.id.right_login_head);
			if( iv != null ){
				iv.setOnClickListener(loginResponse);
			}
			
		}else{
			llogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (!ReaderApplication.isLogin) {
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
					} else {
						new AlertDialog.Builder(context)
								.setTitle("确认")
								.setMessage("确定要退出吗？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// The logout request runs off the main thread, and its
										// outcome goes back through mUIHandler because views may
										// only be changed on the UI thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												// loginName is read again here, since a login after
												// construction may have stored a different name.
												if (sp != null)
													loginName = sp.getString("loginName", "默认手机客户");
												HashMap<String, String> reback = logout(readApp.registServer, getLogoutMap());
												// Only a "success" value of exactly "true" counts; a
												// missing key or any other value takes the failure
												// branch.
												if (reback.containsKey("success") && reback.get("success").equals("true")) {
													// 退出设置未登录状态
													ReaderApplication.isLogin = false;
													ReaderApplication.isAutoLogin = false;
													SharedPreferences user_info = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = user_info.edit();
													// Clears every entry in user_info, not only the
													// login name.
													editor.clear();
													editor.commit();
													logoutMessage = "注销成功！";
													Message msg = new Message();
													msg.what = LOG_OUT_SUCCESS;
													msg.obj = logoutMessage;
													mUIHandler.sendMessage(msg);
												} else {
													logoutMessage = "注销失败，请重试！";
													Message msg = new Message();
													msg.what = LOG_OUT_ERROR;
													msg.obj = logoutMessage;
													mUIHandler.sendMessage(msg);
												}

											}
										}).start();

									}
								}).setNegativeButton("否", null).show();

					}

				}

			});
		}
		

		tv_version = (TextView) mainView.findViewById(R.id.right_tv_version);
		tv_version.setText("版本：" + version);

		gridView = (GridView) mainView.findViewById(R.id.right_gridview);
		gridView.setAdapter(new ItemAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String activityName = rightItemsList.get(position).get("activity");
				String name = rightItemsList.get(position).get("name");
				// Items without a name are dropped before the activity key is looked at, so they
				// do nothing even when an activity is set.
				if (name == null || name.equals(""))
					return;
				if (name.equals("offline")) {
					if (InfoHelper.checkNetWork(context)) {

						// A progress in the range 0 to 99 means a download is running; for example
						// 50 only shows a toast, while 100 or a negative value starts the service
						// again.
						if (ReaderApplication.OfflineDownProgress >= 0 && ReaderApplication.OfflineDownProgress < 100) {
							Toast.makeText(activity, "离线新闻已经在下载中", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "正在下载离线新闻", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(activity, OfflineDownloadService.class);
							activity.startService(intent);
						}
					} else {
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}

				} else if (name.equals("clear")) {
					DialogUtils.dialogBuilder(activity, "提示", "您需要清除缓存吗？", new DialogUtils.DialogCallBack() {
						public void callBack() {
							isClear = true;
							// 清除文件缓存
							readApp.attColumnFilesCacheMap.clear();
							// 清除首页缓存
							readApp.thisColumnID = 0;
							sharedPreferences.edit().clear().commit();
							// 清除WebView的Cookie
							CookieSyncManager.createInstance(activity
									.getApplicationContext());
							CookieManager.getInstance().removeAllCookie();
							// The handler passed here shows the success toast whatever message the
							// thread sends.
							new Thread(new CacheDeleteThread(activity,
									ReaderApplication.appID, handler)).start();
						}
					});
				} else if (name.equals("weather")) {
					Intent whdetail = new Intent();
					Bundle data = new Bundle();
					data.putString("city", HomeSideShowActivity.cityName);
					whdetail.putExtras(data);
					whdetail.setClass(activity.getApplication()
							.getApplicationContext(),
							WeatherDetailActivity.class);
					// Started for a result with request code 100, carrying the city from
					// HomeSideShowActivity.
					activity.startActivityForResult(whdetail, 100);
				} else if (activityName == null || activityName.equals("")) {
					Log.i(TAG, "没有配置");
				} else {
					try {
						// The "activity" value must be a fully qualified class name; if it can't
						// be found, the stack trace is printed and nothing opens.
						Intent intent = getIntent(Class.forName(activityName));
						intent.putExtra("isRight", isRight);
						activity.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(activity.getApplicationContext(), "缓存清除成功",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Must only be called after setData, because gridView is assigned in initView.
	 */
	public void setWidth(int w) {
		ViewGroup.LayoutParams p = gridView.getLayoutParams();
		p.width = w;
		gridView.setLayoutParams(p);
	}

	/**
	 * Calling this again re-runs initView, which sets a new adapter and new listeners, and in the
	 * web flow replaces readApp.loginHandler.
	 */
	public void setData(ArrayList<HashMap<String, String>> rightItemsList) {
		this.rightItemsList = rightItemsList;
		initView();
	}

	public View getView() {
		return mainView;
	}

	public class ItemAdapter extends BaseAdapter {

		public int getCount() {
			return rightItemsList == null ? 0 : rightItemsList.size();
		}

		public Object getItem(int position) {
			return rightItemsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated for each position; convertView is never reused.
			View view = View.inflate(context, R.layout.side_right_gridveiw_item,
					null);
			ImageView image = (ImageView) view
					.findViewById(R.id.right_griditem_image);
			String icon = rightItemsList.get(position).get("icon");
			// The "icon" value is a resource name that InfoHelper.getResID turns into a drawable
			// ID.
			image.setBackgroundDrawable(context.getResources().getDrawable(
					InfoHelper.getResID(context, icon)));

			return view;
		}

	}

	
	class CLoginClick implements View.OnClickListener  {
		private ReaderApplication readApp = null;
		private Context cxt=null;


		public CLoginClick(Context parcxt, ReaderApplication par_readApp){
			this.readApp = par_readApp;
			this.cxt = parcxt;
		}
		public void onClick(View arg0) {
			final Intent intent = new Intent();
			intent.setClass(activity, WebViewStyleLoginActivity.class);
			Bundle bundle = new Bundle();
			// The login screen opens only when IsLogin_Alert returns false; when it returns true,
			// that call handles the case itself.
			if( !WebViewStyleLoginActivity.IsLogin_Alert(this.cxt, this.readApp)){
				activity.startActivity(intent);
			}

		}
	}

	private Intent getIntent(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		return intent;
	}

	/**
	 * Touches gridView, so it needs setData first just like setWidth.
	 */
	public void setViewFouse(boolean enabled) {
		mainView.setEnabled(enabled);
		mainView.setFocusable(enabled);
		gridView.setEnabled(enabled);
	}

	public static void refreshName(String nickName) {
		if (name != null){
			name.setText(nickName);
		}
	}

	/**
	 * A null or blank server, or a null field list, gives "success" = "false" without a request;
	 * otherwise "logout" is appended to the base, so "x/" posts to "x/logout".
	 */
	private HashMap<String, String> logout(String loginServer, ArrayList<NameValuePair> logoutInfoMap) {
		if(loginServer == null || StringUtils.isBlank(loginServer) || logoutInfoMap == null){
			result.put("success", "false");
		}else {
			String url = loginServer + "logout";
			HttpUtils httpUtils = new HttpUtils();
			result = httpUtils.httpPostForm(url, logoutInfoMap);
		}
		return result;
	}

	/**
	 * The form sends the loginName current at the time of the call and the application's
	 * CustomerId.
	 */
	private ArrayList<NameValuePair> getLogoutMap() {
		ArrayList<NameValuePair> logoutInfo = new ArrayList<>();
		logoutInfo.add(new BasicNameValuePair("loginName", loginName));
		logoutInfo.add(new BasicNameValuePair("customerId", ReaderApplication.CustomerId));
		return logoutInfo;
	}

	/**
	 * Runs on the thread that built this instance; only a successful logout resets the name label,
	 * while both outcomes show the message text.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
				case LOG_OUT_SUCCESS:
					name.setText("立即登录");
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					break;
				case LOG_OUT_ERROR:
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
}
