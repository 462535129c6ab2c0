/*
 * Collects registration fields for a phone-number account, checks them on a worker thread, posts
 * them to the application's registration server and reports each outcome as a toast. A click on
 * the register button starts a thread that validates the input in a fixed order. It then calls
 * regist(), which builds the form through makeEntity() and reads the JSON reply. The worker never
 * shows toasts itself; it sends integer codes to mUIHandler, which maps each code to a message. On
 * success the account and nickname are written to the "user_info" preferences and the screen
 * closes.
 */
package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.util.MD5Util;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private final String TAG = "RegisterActivity";
	private SharedPreferences sp;

	private EditText new_email;
	private EditText first_password;
	private EditText twice_password;
	private EditText account_nickname;
	private EditText account_realname;
	private Button btnRegister;
	private Button back;

	public static String cookieString = "";

	/**
	 * Filled by the worker thread from the text fields on each click, just before validation, so
	 * they hold the last submitted values rather than the live text.
	 */
	public String USERNAME;
	public String PASSWORD;
	public String PASSWORD_CONFIRM;
	public String NICKNAME;
	public String REALNAME;
	public String tip;
	public Toast toast;
	private ImageView new_email_clear;
	private ImageView first_password_clear;
	private ImageView twice_password_clear;
	private ImageView account_nikename_clear;
	private ImageView account_realname_clear;
	private Context context;
	/**
	 * Read once in onCreate and sent with every registration form.
	 */
	private String deviceId;

	// 登陆和注册协议错误信息
	private final int SERVER_ERROR = 3; // 服务器连接失败
	/**
	 * Message codes sent from the worker thread to mUIHandler, together with SERVER_ERROR above;
	 * each must be distinct because handleMessage switches on msg.what to choose the toast text.
	 */
	private final int NET_ERROR = 4; // 网络连接失败
	private final int USERNAME_OR_PASSWORD_ISNULL = 5; // 用户名或密码为空
	private final int MOBILE_FORMAT_ERROR = 6;
	private final int PASSWORD_LENTH_ERROR = 7; // 密码长度不得少于6位、且不得大于15位
	private final int PASSWORD_CONFIRM_ERROR = 8;// 密码与确认密码不同
	private final int REGIST_SUCCESS = 9;// 注册成功
	private final int REGIST_FAIL = 10;// 注册失败

	// 登录和注册协议错误提示信息
	private final String SERVER_ERROR_INFO = "服务器连接失败";
	/**
	 * Toast texts, one per code above; REGIST_FAIL_INFO is shown only when a REGIST_FAIL message
	 * carries no text of its own.
	 */
	private final String NET_ERROR_INFO = "网络连接失败";
	private final String USERNAME_OR_PASSWORD_ISNULL_INFO = "必填信息不能为空";
	private final String MOBILE_FORMAT_ERROR_INFO = "手机号码格式错误";
	private final String PASSWORD_LENTH_ERROR_INFO = "密码长度须在6~15位之间";
	private final String PASSWORD_CONFIRM_ERROR_INFO = "密码不一致";
	private final String REGIST_SUCCESS_INFO = "注册成功";
	private final String REGIST_FAIL_INFO = "注册失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// "user_info" is where a successful registration stores account, nickName and loginName.
		sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		context = this;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId(); // 手机串号
		// Must run after setContentView, since every findViewById in InitView searches the
		// register layout.
		InitView();
	}

	private void InitView() {
		new_email = (EditText) findViewById(R.id.new_email);
		first_password = (EditText) findViewById(R.id.first_password);
		twice_password = (EditText) findViewById(R.id.twice_password);
		account_nickname = (EditText) findViewById(R.id.account_nickname);
		account_realname = (EditText) findViewById(R.id.account_realname);
		btnRegister = (Button) findViewById(R.id.register);
		back = (Button) findViewById(R.id.back);
		new_email_clear = (ImageView) findViewById(R.id.new_email_clear);
		first_password_clear = (ImageView) findViewById(R.id.first_password_clear);
		twice_password_clear = (ImageView) findViewById(R.id.twice_password_clear);
		account_nikename_clear = (ImageView) findViewById(R.id.account_nickname_clear);
		account_realname_clear = (ImageView) findViewById(R.id.account_realname_clear);
		btnRegister.setOnClickListener(new BtnRegistListener());
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Each clear icon empties only its own field; the focus listeners below keep an icon
		// visible only while its field has focus.
		new_email_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new_email.setText("");
			}
		});
		first_password_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				first_password.setText("");
			}
		});
		twice_password_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				twice_password.setText("");
			}
		});
		account_nikename_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				account_nickname.setText("");
			}
		});
		account_realname_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				account_realname.setText("");
			}
		});
		// INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does not
		// shift when focus moves.
		new_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new_email_clear.setVisibility(View.VISIBLE);
				} else {
					new_email_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		first_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					first_password_clear.setVisibility(View.VISIBLE);
				} else {
					first_password_clear.setVisibility(View.INVISIBLE);
				}

			}
		});
		twice_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					twice_password_clear.setVisibility(View.VISIBLE);
				} else {
					twice_password_clear.setVisibility(View.INVISIBLE);
				}

			}
		});
		account_nickname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					account_nikename_clear.setVisibility(View.VISIBLE);
				} else {
					account_nikename_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		account_realname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					account_realname_clear.setVisibility(View.VISIBLE);
				} else {
					account_realname_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 注册 POST调用接口
	 */
	private HashMap<String, String> regist() {
		// The endpoint is the application's registServer with "register" appended directly, with
		// no separator added.
		ReaderApplication readApp = (ReaderApplication) getApplication();
		String url = readApp.registServer + "register";
		HttpPost httpPost = new HttpPost(url);
		// The form reflects the field contents at the moment of this call; if makeEntity() could
		// not encode it, the entity is null.
		httpPost.setEntity(makeEntity());
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		HashMap<String, String> strResult = new HashMap<String, String>();
		try {
			httpResponse = httpClient.execute(httpPost);
			Log.d(TAG, "状态--" + httpResponse.getStatusLine().getStatusCode());
			// Only status 200 is parsed; any other status posts SERVER_ERROR and falls through to
			// return the empty map.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 若状态码为200 ok
				HttpEntity httpEntity = httpResponse.getEntity();
				String response = EntityUtils.toString(httpEntity);// 取出应答字符串
				JSONObject jsonResult = new JSONObject(response);
				// Every top-level JSON key is copied with its value turned into text, so a boolean
				// true arrives as "true" and a nested object as its JSON string. For example,
				// {"success":false,"errorInfo":"x"} gives success="false" and errorInfo="x".
				Iterator<String> keys = jsonResult.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					strResult.put(key, jsonResult.get(key).toString());
				}
				return strResult;
			} else {
				// Server connection fail
				mUIHandler.sendEmptyMessage(SERVER_ERROR);
			}
		} catch (Exception e) {
			// Any failure while sending, reading or parsing reports NET_ERROR, including a reply
			// that is not JSON, and the map is returned as filled so far.
			e.printStackTrace();
			mUIHandler.sendEmptyMessage(NET_ERROR);
		} finally {
			// Runs on every path, including the early return after a 200, so each call's client is
			// shut down.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	private UrlEncodedFormEntity makeEntity() {
		String loginName = new_email.getText().toString();// 邮箱/手机号
		String nickName = account_nickname.getText().toString();// 用户昵称
		String realName = account_realname.getText().toString();// 真实姓名
		// Only this field passes through MD5Util.md5 before sending; the confirmation field is
		// never sent.
		String password = MD5Util.md5(first_password.getText().toString());// 密码
		String customerId = ReaderApplication.CustomerId;
		int siteid = ReaderApplication.siteid;
		String appId = ReaderApplication.appID;
		String deviceType = "2";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("nickName", nickName));
		params.add(new BasicNameValuePair("realName", realName));
		params.add(new BasicNameValuePair("customerId",
				ReaderApplication.CustomerId));
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("siteId", String
				.valueOf(ReaderApplication.siteid)));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		UrlEncodedFormEntity mUrlEncodedFormEntity = null;
		try {
			// Parameters are encoded as UTF-8 so that non-ASCII nicknames and real names keep
			// their characters; if encoding throws, the method returns null.
			mUrlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			System.out.println(e.getMessage());
		}
		return mUrlEncodedFormEntity;
	}

	/**
	 * 验证邮箱正确性
	 */
	public static boolean EmailFormat(String email) {
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		// 注册正则表达式
		Pattern pattern = Pattern.compile(str);
		// 制定 匹配规则
		Matcher mc = pattern.matcher(email);
		// 进行匹配
		return mc.matches();

	}

	/**
	 * Runs the whole check-and-register sequence off the UI thread, because regist() makes a
	 * blocking HTTP request.
	 */
	class BtnRegistListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					USERNAME = new_email.getText().toString();
					PASSWORD = first_password.getText().toString();
					NICKNAME = account_nickname.getText().toString();
					REALNAME = account_realname.getText().toString();
					PASSWORD_CONFIRM = twice_password.getText().toString();
					// Checks stop at the first failure, in this order: a required field is empty,
					// the phone format is wrong, the password length is out of range, the
					// confirmation does not match. Only then is the network used. For example,
					// "13812345678" with password "abc12" passes the format check but fails on
					// length 5.
					if (USERNAME.equals("") || PASSWORD.equals("")
							|| NICKNAME.equals("") || REALNAME.equals("")) {
						mUIHandler.sendEmptyMessage(USERNAME_OR_PASSWORD_ISNULL);
					} else {
						if (IsMobileFormat(USERNAME) && USERNAME.length() <= 11) {
							// Bounds are inclusive: 6 and 15 characters pass, 5 and 16 fail.
							if (PASSWORD.length() >= 6&&PASSWORD.length() <= 15) {
								if (!PASSWORD.equals(PASSWORD_CONFIRM)) {
									mUIHandler.sendEmptyMessage(PASSWORD_CONFIRM_ERROR);
								} else {
									HashMap<String, String> reback = regist();
									Log.i(TAG, "regist===reback===" + reback);
									// On network or server errors, regist() returns an empty map
									// rather than null, so those cases land in the else branch and
									// show "注册失败" after the earlier error toast.
									if (reback != null
											&& reback.containsKey("success")) {
										// The server's boolean arrives as the string "true"
										// because regist() converts every value with toString.
										if (reback.get("success").equals(
												"true")) {
											mUIHandler
													.sendEmptyMessage(REGIST_SUCCESS);
											// Marks the user as logged in with auto-login on,
											// without a separate login request.
											ReaderApplication.isLogin = true;
											ReaderApplication.isAutoLogin = true;
											Editor editor = sp.edit();// 获取编辑器
											// 登录名
											editor.putString("account", USERNAME);
											editor.putString("nickName",
													NICKNAME);
											editor.putString("loginName",
													USERNAME);
											// commit writes synchronously, which this worker
											// thread can afford.
											editor.commit();// 提交修改
											// Closes the screen right after posting
											// REGIST_SUCCESS; the toast uses the application
											// context, so it still appears.
											finish();
										} else {
											// The server's errorInfo text becomes the toast; if
											// the key is absent, msg.obj is null and the handler
											// falls back to REGIST_FAIL_INFO.
											String errorInfo = reback
													.get("errorInfo");
											Message msg = new Message();
											msg.what = REGIST_FAIL;
											msg.obj = errorInfo;
											mUIHandler.sendMessage(msg);
										}
									} else {
										Message msg = new Message();
										msg.what = REGIST_FAIL;
										msg.obj = "注册失败";
										mUIHandler.sendMessage(msg);
									}
								}
							} else {
								mUIHandler.sendEmptyMessage(PASSWORD_LENTH_ERROR);
							}
						} else {
							mUIHandler.sendEmptyMessage(MOBILE_FORMAT_ERROR);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Reuses one Toast so that a new message replaces the text of one still on screen instead of
	 * queueing behind it; it is built from the application context so it outlives the activity.
	 */
	private void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed on the main
	 * thread, so it binds to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				showToast(SERVER_ERROR_INFO);
				break;
			case NET_ERROR:
				showToast(NET_ERROR_INFO);
				break;
			case USERNAME_OR_PASSWORD_ISNULL:

				showToast(USERNAME_OR_PASSWORD_ISNULL_INFO);
				break;
			case MOBILE_FORMAT_ERROR:
				showToast(MOBILE_FORMAT_ERROR_INFO);
				break;
			case PASSWORD_LENTH_ERROR:
				showToast(PASSWORD_LENTH_ERROR_INFO);
				break;
			case PASSWORD_CONFIRM_ERROR:
				showToast(PASSWORD_CONFIRM_ERROR_INFO);
				break;
			case REGIST_SUCCESS:
				showToast(REGIST_SUCCESS_INFO);
				break;
			case REGIST_FAIL:
				// Only REGIST_FAIL messages carry text in msg.obj.
				showToast(msg.obj != null ? msg.obj.toString() : REGIST_FAIL_INFO);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 验证手机号码正确性
	 */
	public static boolean IsMobileFormat(String mobiles) {
		// matches() requires the whole string to fit: a 1, then 3, 5 or 8, then nine digits, 11
		// characters in all. For example, "13812345678" passes while "12812345678" and
		// "1381234567" fail. Blank input returns false before the regex is tried.
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]" 代表第二位可以为3、5、8中的一个，"\\d{9}"
											// 代表后面是可以是0～9的数字，有9位。
		if (StringUtils.isBlank(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
