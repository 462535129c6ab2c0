/*
 * Collects a disclosure with title, content and contact, and posts it as a form to server_base_url
 * + "disclose/commit" together with the site and customer ids. The three input fields sit in
 * static fields while the view exists, so isTextFill can be asked without a fragment instance;
 * onDestroyView clears them. Submitting needs non-blank content. The isSending flag and the
 * disabled button keep a second submit from starting while SubmitTask runs. A reply whose success
 * value is the string "true" clears the form; otherwise a server message or a default failure text
 * is shown.
 */
package com.galvovex.liaoshen.firstissue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.mobile.common.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 爆料表单：标题、内容、联系方式，提交到服务器的 disclose/commit。
 */
public class XDKBDiscloseFragment extends Fragment {
	private static final String TAG = "XDKBDiscloseFragment";

	/** 主界面正在显示爆料 */
	public static boolean isDisclose = false;

	/** 当前表单的输入框（表单不在时为 null） */
	private static EditText titleEdit;
	private static EditText contentEdit;
	private static EditText contactEdit;

	private Button submitBtn;
	private boolean isSending = false;

	/**
	 * 表单里是否填了文字。
	 */
	public static boolean isTextFill() {
		// Whitespace-only input counts as empty; after onDestroyView all three fields are null and
		// the answer is false.
		return hasText(titleEdit) || hasText(contentEdit) || hasText(contactEdit);
	}

	private static boolean hasText(EditText edit) {
		return edit != null && edit.getText() != null
				&& edit.getText().toString().trim().length() > 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xdkb_disclose, container, false);
		titleEdit = (EditText) view.findViewById(R.id.disclose_title);
		contentEdit = (EditText) view.findViewById(R.id.disclose_content);
		contactEdit = (EditText) view.findViewById(R.id.disclose_contact);
		submitBtn = (Button) view.findViewById(R.id.disclose_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Set each time the form's view is created.
		isDisclose = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the static references makes isTextFill report no text once the form is gone and
		// stops the class holding views of a destroyed layout.
		titleEdit = null;
		contentEdit = null;
		contactEdit = null;
	}

	private void submit() {
		// Ignores taps while a request is in flight; onPreExecute sets the flag and onPostExecute
		// clears it.
		if (isSending)
			return;
		String content = contentEdit.getText().toString().trim();
		// Only content is required; title and contact may be empty and are sent as empty strings.
		if (content.length() == 0) {
			Toast.makeText(getActivity(), R.string.home_disclose_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", titleEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("contact", contactEdit.getText().toString().trim()));
		// siteid is joined to an empty string to turn it into text.
		params.add(new BasicNameValuePair("siteId", ReaderApplication.siteid + ""));
		params.add(new BasicNameValuePair("customerId", ReaderApplication.CustomerId));
		String url = getString(R.string.server_base_url) + "disclose/commit";
		new SubmitTask(url, params).execute();
	}

	/**
	 * 提交爆料；服务器答 success 为 "true" 时清空表单。
	 */
	private class SubmitTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		private String url;
		private ArrayList<NameValuePair> params;

		SubmitTask(String url, ArrayList<NameValuePair> params) {
			this.url = url;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			isSending = true;
			submitBtn.setEnabled(false);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... arg0) {
			Log.i(TAG, "disclose url===" + url);
			return new HttpUtils().httpPostForm(url, params);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			isSending = false;
			// When the fragment is no longer attached there is no activity for toasts, so only the
			// flag is reset.
			if (getActivity() == null)
				return;
			submitBtn.setEnabled(true);
			if (result != null && "true".equals(result.get("success"))) {
				// The fields may have been cleared by onDestroyView while the request ran;
				// checking the title stands for all three because they are nulled together.
				if (titleEdit != null) {
					titleEdit.setText("");
					contentEdit.setText("");
					contactEdit.setText("");
				}
				Toast.makeText(getActivity(), R.string.home_disclose_ok, Toast.LENGTH_SHORT).show();
			} else {
				// The message falls back in order: msg, then errorInfo, then the
				// home_disclose_fail string; a null result goes straight to the default.
				String msg = result == null ? null : result.get("msg");
				if (StringUtils.isBlank(msg) && result != null) {
					msg = result.get("errorInfo");
				}
				if (StringUtils.isBlank(msg)) {
					msg = getString(R.string.home_disclose_fail);
				}
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
