/*
 * Adapts two comment lists, hot and new, into one list view with a header row above each section.
 * setData must run before rows appear, because getCount returns 0 while either list is null, and
 * the first constructor sets only the new list. getCount, getItem and getView share one position
 * layout: 0 is the hot header, 1..H the hot comments, H+1 the new header, and H+2..H+N+1 the new
 * comments. Tapping a row's like image plays an animation and starts a MyAsyncTask, which sends
 * the like to the server and bumps the shown count when the reply matches.
 */
package com.galvovex.liaoshen.firstissue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.bean.Comment;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;

public class XDKBCommentAdapter extends BaseAdapter {

	protected String TAG = "XDKBCommentAdapter";
	/**
	 * Shown in the second section; the first constructor sets this list.
	 */
	private ArrayList<Comment> newComments;
	/**
	 * Shown in the first section; null until setData, so the list stays empty until then.
	 */
	private ArrayList<Comment> hotComments;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private Animation animation;
	private ReaderApplication readApp;

	public XDKBCommentAdapter(Context context, ArrayList<Comment> comments) {
		// Chains to the one-argument constructor so the inflater, animation and application object
		// are set before the list is stored.
		this(context);
		this.newComments = comments;
	}

	/**
	 * Loads the like animation and the application object, for both constructors. The click
	 * handlers and MyAsyncTask need both of them.
	 */
	public XDKBCommentAdapter(Context context) {
		super();
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.animation = AnimationUtils.loadAnimation(context, R.anim.dianzan);
		this.readApp = (ReaderApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		// If either list is null, or both are empty, the whole list is empty; otherwise both
		// headers are shown, an empty section under its header.
		if (newComments == null || hotComments == null
				|| newComments.size() + hotComments.size() <= 0) {
			return 0;
		}
		return newComments.size() + hotComments.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// 判断是否是头部标题，和分隔标题
		if (position != 0 && position != hotComments.size() + 1) {
			if (position <= hotComments.size()) {
				int newPostion = position - 1;
				obj = hotComments.get(newPostion);
			} else {
				// Subtracts the first header, the hot rows and the second header; with H=2,
				// position 4 maps to new index 0.
				int newPosition = position - 1 - hotComments.size() - 1;
				obj = newComments.get(newPosition);
			}
		}
		return obj;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row for the position; header and item rows use different
		// layouts.
		View view = null;
		if (position == 0) {
			view = View.inflate(context, R.layout.xdkb_comment_list_header,
					null);
			TextView commentList_headerTv = (TextView) view
					.findViewById(R.id.comment_list_header);
			commentList_headerTv.setText("热门跟帖");
			return view;
		} else if (position == hotComments.size() + 1) {
			view = View.inflate(context, R.layout.xdkb_comment_list_header,
					null);
			TextView commentList_headerTv = (TextView) view
					.findViewById(R.id.comment_list_header);
			commentList_headerTv.setText("最新跟帖");
			return view;
		} else if (position <= hotComments.size()) {
			int newPosition = position - 1;
			final Comment comment = hotComments.get(newPosition);
			view = View.inflate(context, R.layout.xdkb_hotcomment_list_item,
					null);
			ImageView userPhoto = (ImageView) view
					.findViewById(R.id.hotcomment_user_photo);
			TextView userName = (TextView) view
					.findViewById(R.id.text_hotcomment_author);
			final TextView great = (TextView) view
					.findViewById(R.id.hotcomment_great_text);
			final TextView dianzan = (TextView) view
					.findViewById(R.id.dianzan_tv_one);
			ImageView greatView = (ImageView) view
					.findViewById(R.id.hotcomment_great_image);
			TextView commentContent = (TextView) view
					.findViewById(R.id.text_hotcomment_content);
			ImageView hot_divider = (ImageView) view
					.findViewById(R.id.hot_divider);

			hot_divider.setVisibility(View.VISIBLE);
			
			// 设置最后一条评论隐藏分割线
			if (position == hotComments.size()) {
				hot_divider.setVisibility(View.INVISIBLE);
			}

			if (comment != null) {
				userName.setText(comment.getUserName());
				great.setText(comment.getGreat() + "");
				commentContent.setText(comment.getContent());
			}

			greatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.i(TAG, "点击了点赞的图片");
					dianzan.setVisibility(View.VISIBLE);
					dianzan.startAnimation(animation);

					// The Handler posts to the thread that runs the click, so the label is hidden
					// there one second after the animation starts.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dianzan.setVisibility(View.GONE);
						}
					}, 1000);

					// The task gets the same Comment object the list holds, so its count change
					// shows in later rebind passes.
					MyAsyncTask task = new MyAsyncTask(comment, great);
					task.execute();
				}
			});

		} else {
			// Same mapping as getItem: with H=2 and N=3, position 6 gives new index 2.
			int newPosition = position - 1 - hotComments.size() - 1;
			final Comment comment = newComments.get(newPosition);
			view = View.inflate(context, R.layout.xdkb_newcomment_list_item,
					null);
			ImageView userPhoto = (ImageView) view
					.findViewById(R.id.newcomment_user_photo);
			TextView userName = (TextView) view
					.findViewById(R.id.text_newcomment_author);
			final TextView creattime = (TextView) view
					.findViewById(R.id.newcomment_time_text);
			ImageView greatView = (ImageView) view
					.findViewById(R.id.newcomment_great_image);
			TextView commentContent = (TextView) view
					.findViewById(R.id.text_newcomment_content);
			final TextView dianzan = (TextView) view
					.findViewById(R.id.dianzan_tv);
			ImageView new_divider = (ImageView) view
					.findViewById(R.id.new_divider);

			new_divider.setVisibility(View.VISIBLE);

			
			// 设置最后一条评论隐藏分割线
			if (position == hotComments.size()+newComments.size() + 1) {
				new_divider.setVisibility(View.INVISIBLE);
			}

			if (comment != null) {
				userName.setText(comment.getUserName());
				creattime.setText(comment.getGreat() + "");
				commentContent.setText(comment.getContent());
			}

			greatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.i(TAG, "点击了点赞的图片");
					dianzan.setVisibility(View.VISIBLE);
					dianzan.startAnimation(animation);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dianzan.setVisibility(View.GONE);
						}
					}, 1000);

					// The view passed here is the one the task writes the new count into.
					MyAsyncTask task = new MyAsyncTask(comment, creattime);
					task.execute();
				}
			});
		}
		return view;
	}

	class MyAsyncTask extends AsyncTask<Void, Void, String> {

		private Comment comment;
		private TextView counterView;

		public MyAsyncTask(Comment comment, TextView counterView) {
			super();
			this.comment = comment;
			this.counterView = counterView;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HttpUtils httpUtils = new HttpUtils();
			StringBuffer urlSB = new StringBuffer();
			// Builds commentServer + "great?commentId=<id>" and sends it as a GET from the
			// background thread.
			urlSB.append(readApp.commentServer + "great").append("?")
					.append("commentId=").append(comment.getCommentId());
			return httpUtils.doRequestGet2(urlSB.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a reply equal to the fixed success string counts as a like. A blank or other
			// reply, including a failed request, shows a failure toast instead.
			if (!StringUtils.isBlank(result) && result.equals("更新成功")) {
				// The count is raised locally by one rather than re-read from the server, so a
				// count of 5 becomes 6.
				int counter = comment.getGreat() + 1;
				comment.setGreat(counter);
				if (counterView != null) {
					counterView.setText(counter + "");
				}
				// Rebuilds the rows so every view bound to this comment shows the new count.
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "操作失败！请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Replaces both lists without calling notifyDataSetChanged; the caller must do that for the
	 * list to redraw.
	 */
	public void setData(ArrayList<Comment> newComments,
			ArrayList<Comment> hotComments) {
		this.newComments = newComments;
		this.hotComments = hotComments;
	}
}
