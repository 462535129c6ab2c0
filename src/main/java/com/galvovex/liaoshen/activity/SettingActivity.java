/*
 * Lets the user pick the article font size from three choices and toggle whether read counts are
 * shown, storing both in private preferences. onCreate loads the stored values first; initView
 * then turns the stored font offset into a label and dialog index, and initEvent wires the clicks.
 * A choice in the dialog maps the name to an offset of minus, zero or plus
 * DigitalNewsContentViewActivity.fontSizeZoomRange and saves it under "contentViewFontSize" in
 * "readerMsg". The switch updates static flags on the news and image adapters and saves
 * "checkState" in "checkStateMsg".
 */
package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.adapter.ImageAdapter;
import com.galvovex.liaoshen.adapter.NewsAdapter;
import com.galvovex.liaoshen.common.SharedPreferencesUtils;
import com.galvovex.liaoshen.view.WiperSwitch;
import com.galvovex.liaoshen.view.WiperSwitch.OnChangedListener;

import java.util.HashMap;

public class SettingActivity extends Activity implements OnClickListener {

	private String TAG = "SettingActivity";
	/**
	 * The starting index is replaced by the tapped position each time the dialog reports a click.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(1);
	// 设置字体变量
	private int contentSize = 0;
	/**
	 * fontsize holds the chosen name and fontSizeIndex its position in fontSizeNames; initView
	 * sets the index from the stored offset before the dialog can open.
	 */
	String fontsize = "中";
	int fontSizeIndex = 0;
	private String[] fontSizeNames = {"小", "中", "大"};
	protected SharedPreferences readerMsg;
	// 是否展示阅读数
	private boolean checkState;
	private SharedPreferences checkStateMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// 获得储存设置属性值的sharedPreferences对象
		readerMsg = SettingActivity.this.getSharedPreferences("readerMsg", Activity.MODE_PRIVATE);
		// 读取设置属性值的sharedPreferences
		checkStateMsg = SettingActivity.this.getSharedPreferences("checkStateMsg", Activity.MODE_PRIVATE);
		// 获取属性值
		getSetting();
		// 初始化界面
		initView();
		// Runs after getSetting and initView, so the dialog opens on the stored choice.
		initEvent();
	}

	public void onClick(View v) {
		// Opens with fontSizeIndex preselected; the label row and the value text both open this
		// same dialog.
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择区域").setSingleChoiceItems(fontSizeNames, fontSizeIndex, radioOnClick).create();

		ad.show();
	}

	private void initEvent() {

		TextView tv = (TextView) this.findViewById(R.id.set_fonstsize);
		tv.setOnClickListener(this);
		tv = (TextView) this.findViewById(R.id.fonstsize);
		tv.setOnClickListener(this);

		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	/**
	 * Missing keys give offset 0, shown as "中", and false for the switch.
	 */
	private void getSetting() {
		// 获取字体大小的设置属性
		contentSize = readerMsg.getInt("contentViewFontSize", 0);
		checkState = checkStateMsg.getBoolean("checkState", false);
	}

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * whichButton is the tapped item's position, 0 to 2, so it indexes fontSizeNames directly;
		 * the dialog closes on the first tap with no confirm step.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			fontsize = fontSizeNames[index];

			fontSizeIndex = index;

			saveSetting();
			dialog.dismiss();
		}
	}

	private void saveSetting() {

		TextView tv = (TextView) this.findViewById(R.id.fonstsize);
		// Maps the name to a signed offset; for example, "小" stores -fontSizeZoomRange. Only the
		// sign is read back by initView.
		if ("小".equals(fontsize)) {
			contentSize = -DigitalNewsContentViewActivity.fontSizeZoomRange;
			tv.setText("小");
		} else if ("中".equals(fontsize)) {
			contentSize = 0;
			tv.setText("中");
		} else if ("大".equals(fontsize)) {
			contentSize = DigitalNewsContentViewActivity.fontSizeZoomRange;
			tv.setText("大");
		}
		saveContentFontSize(contentSize);
	}

	private void saveContentFontSize(int fontSize) {
		HashMap<String, Object> mapFontSize = new HashMap<String, Object>();
		mapFontSize.put("contentViewFontSize", fontSize);
		SharedPreferencesUtils.sharedPreferencesSave(readerMsg, mapFontSize);
	}

	private void initView() {

		TextView tv = (TextView) this.findViewById(R.id.set_fonstsize);

		tv = (TextView) this.findViewById(R.id.fonstsize);
		// Only the sign of the stored offset matters: 0 gives "中" at index 1, a negative value
		// gives "小" at 0, and a positive value gives "大" at 2.
		if (contentSize == 0) {
			tv.setText("中");
			fontSizeIndex = 1;
		} else if (contentSize < 0) {
			tv.setText("小");
			fontSizeIndex = 0;
		} else if (contentSize > 0) {
			tv.setText("大");
			fontSizeIndex = 2;
		}

		// 是否显示阅读数
		WiperSwitch wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch1);
		wiperSwitch.setChecked(checkState);
		wiperSwitch.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				Log.i(TAG, "checkState===" + checkState);
				// The adapters' static flags take effect at once, while the saved value restores
				// the switch on the next visit.
				NewsAdapter.isChecked = checkState;
				ImageAdapter.isChecked = checkState;
				saveCheckState(checkState);
			}
		});

	}

	private void saveCheckState(boolean checkState) {
		Editor editor = checkStateMsg.edit();// 获取编辑器
		editor.putBoolean("checkState", checkState);
		// commit writes to storage synchronously before returning.
		editor.commit();// 提交修改
		checkStateMsg.getBoolean("checkState", false);
	}
}
