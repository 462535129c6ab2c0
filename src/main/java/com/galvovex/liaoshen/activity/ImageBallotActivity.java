/*
 * Loads a set of ballots from the vote server and shows them one per page in a horizontally swiped
 * pager, with a row of dots marking the current page. A worker thread fetches the ballots and a
 * main-thread Handler builds the pages. Each page's button opens a dialog, either to choose
 * options and submit a vote or to show results. Submitting and fetching results also run on worker
 * threads, and their Handlers then rebuild the dialog list and replace that page with a finished
 * version. The selection list, the current ballot id and index, and the dialog mode flag are
 * shared fields that the click listeners, threads and handlers read and write.
 */
package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.bean.VotesBean;
import com.galvovex.liaoshen.common.AsyncImageLoader;
import com.galvovex.liaoshen.common.AsyncImageLoader.ImageCallback;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity owns every field that the worker threads, handlers, dialog adapter and pager touch.
 * Each worker writes its result into a field before it posts a message, and the main-thread
 * handler then reads that field.
 */
public class ImageBallotActivity extends BaseActivity{
	
	 private String TAG="ImageBallotActivity";
	 /**
	  * Device id from getIMEI. It is sent as deviceId both when ballots are listed and when a vote
	  * is submitted.
	  */
	 private String strMobileIMEI="";
	 /**
	  * Paging cursor, set by getDataBollatInfo from the last ballot returned. setBollatParams
	  * sends it only when isMore is true.
	  */
	 private int lastVoteId=0;
	 private int lastVoteIndex=0;
	 /**
	  * Chooses between cursor-based params and first-page params in setBollatParams.
	  */
	 private boolean isMore=false;
	 
	 private LinearLayout pointImageLinearLayout;
	 private ArrayList<VotesBean> ballotDataList;
	 /**
	  * One map of article fields per page, kept at the same index as ballotDataList. initSubView
	  * appends to it, initChildView overwrites an entry, and the list is handed to
	  * DataAdapterFactory.
	  */
	 private ArrayList<HashMap<String, String>> newsBallotData;
	 /**
	  * Number of ballots fetched. It bounds the dot loop in initPointImage and the dot position in
	  * BallotViewGroup.scrollToScreen.
	  */
	 private int allCountOfData;
	 private AsyncImageLoader asyncImageLoader=null;

	 private RelativeLayout imageBallotLayout;
	 private LinearLayout ballotViewGroupLinearLayout;
	 private BallotViewGroup ballotViewGroup;
	 
	 private View dialogView;
	 
	 /**
	  * Dialog mode. 1 means the dialog is for choosing and submitting options, and 2 means it
	  * shows results. Click listeners set it before initDialog runs, and both getView and
	  * initDialogButton branch on it.
	  */
	 private int currentHandlerFlag;
	 /**
	  * Vote id of the ballot whose dialog is open. It is sent as voteId on submit and used to
	  * fetch results.
	  */
	 private int currentItemId;	
	 
	 /**
	  * Pager index of that ballot, so that setVoteDataByIndex replaces the right page once results
	  * arrive.
	  */
	 private int currentItemIndex;
	 
	 private Dialog dialog;
	 
	 private ListView dialogListView;
	 /**
	  * Result bean written by the getBollotItemResult worker and read on the main thread in
	  * setBallotResultAdapter and initChildView.
	  */
	 private VotesBean voteItemsInfo=null;
	 
	 /**
	  * Option ids the user has selected. Every BallotAnswerListViewAdapter constructor clears it,
	  * so selections never carry over from one dialog to the next.
	  */
	 private ArrayList<String> answerItemIdList=new ArrayList<String>();
	 
	 /**
	  * Passed to the image loader, to DataAdapterFactory and in the article intent. Nothing in
	  * this class assigns it after initialisation.
	  */
	 private int thisParentColumnId=-1;
	 
	 /**
	  * True when the hosting parent's class name contains "AndroidReader". In that case no title
	  * bar or title progress view is used.
	  */
	 private boolean bFromAndroidRead=false;
	 
	 private View process;
	 /**
	  * Parsed from a string resource. The value 2 gives each page its own gesture handling, where
	  * a single tap opens the linked article.
	  */
	 private int pubType;
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Only an embedded activity has a parent. A standalone launch keeps the default false.
			if(getParent()!=null){
				if(getParent().getClass().getName().indexOf("AndroidReader")!=-1){
					bFromAndroidRead=true;
				}else{
					bFromAndroidRead=false;
				}
			}
			if(bFromAndroidRead){
				setContentView(R.layout.image_ballot);
			}else{
				// The two-layout overload, from BaseActivity, adds the title bar with a progress
				// view. The embedded case uses the plain layout instead.
				setContentView(R.layout.image_ballot,R.layout.title_back_progress);
			}
			// Must run before getBallotDataFromWeb, because that method and the request params
			// depend on mContext, readApp, pubType and strMobileIMEI set here.
			initParams();
			if(!bFromAndroidRead){
				initTitleView("投票");
			}
			getBallotDataFromWeb();
		}

			private void initParams() {
				// Fills the shared BaseActivity fields that the rest of the class relies on, and
				// registers the activity with the application.
				instance = this;
				mContext = this;
				readApp = (ReaderApplication)getApplication();
				readApp.addActivity(instance);
				strMobileIMEI = getIMEI(mContext);
				newsBallotData = new ArrayList<HashMap<String,String>>();
				imageBallotLayout = (RelativeLayout)findViewById(R.id.image_ballot_linearlayout);
				ballotViewGroupLinearLayout=(LinearLayout)findViewById(R.id.ballot_view_group_linearlayout);
				// Integer.parseInt throws NumberFormatException if the resource text is not a
				// plain integer.
				pubType=Integer.parseInt(mContext.getString(R.string.pubType));
			}
			
			
			private void getBallotDataFromWeb() {
				// The progress view is shown first and hidden by whichever path ends the load: the
				// no-network branch below, or showBallorHandler.
				process=findViewById(R.id.progressinner);
				process.setVisibility(View.VISIBLE);
				if(!bFromAndroidRead){
					titleProgressView.setVisibility(View.VISIBLE);
				}
				// The pager and image loader are created before the thread starts, so
				// initViewGroup always finds them once data arrives.
				ballotViewGroup=new BallotViewGroup(mContext);
				asyncImageLoader=new AsyncImageLoader(mContext);
		        if(InfoHelper.checkNetWork(mContext)){
		        	Thread bollotGetThread = new Thread(new BollotGetThread());
		        	bollotGetThread.start();
		        }else{
		        	// Without a network no thread is started, so the progress views are hidden
		        	// here and the screen stays empty apart from a toast.
		        	process.setVisibility(View.GONE);	
					if(!bFromAndroidRead){
						titleProgressView.setVisibility(View.GONE);
					}
		 			Toast.makeText(mContext, R.string.network_error,
		 					Toast.LENGTH_SHORT).show();
		        }
			}
			
			/**
			 * The Handler is created with the activity, on the main thread, so handleMessage runs
			 * on the UI thread. Message what 0 means no ballots were returned, and 1 means
			 * ballotDataList is ready to be built into pages.
			 */
			private  Handler showBallorHandler = new Handler(){
		  		@Override
					public void handleMessage(Message msg) {
						process.setVisibility(View.GONE);
						if(msg.what == 0){
							if(!bFromAndroidRead){
								titleProgressView.setVisibility(View.GONE);
							}
							makeShortText(instance,"暂无投票信息！");
						}else{
							initViewGroup();
						}
					}
		  };
			
			/**
			 * Runs off the UI thread. ballotDataList and allCountOfData are assigned before the
			 * message is sent, so the handler sees them filled.
			 */
			class BollotGetThread implements Runnable {  
				public void run() {
					ballotDataList = getDataBollatInfo(isMore);
				
					if(ballotDataList!=null && ballotDataList.size()>0){
						allCountOfData = ballotDataList.size();
						showBallorHandler.sendEmptyMessage(1);
					}else{
						showBallorHandler.sendEmptyMessage(0);
					}
				}	
			}
			
			/**
			 * Fetches ballots through ReaderHelper.getAllItems and records the last one as the
			 * paging cursor. For example, five ballots set lastVoteIndex to 4 and lastVoteId to
			 * the fifth ballot's id. An empty result is turned into null, so callers only need a
			 * null check plus a size check.
			 */
			public ArrayList<VotesBean> getDataBollatInfo(boolean isMore){
				ArrayList<VotesBean> votesMsg = null;
				votesMsg = ReaderHelper.getAllItems(readApp.voteServer,
						setBollatParams(isMore));
				if(votesMsg!=null && votesMsg.size()>0){
					lastVoteIndex = votesMsg.size() - 1;
					lastVoteId = votesMsg.get(lastVoteIndex).getVoteId();
				}else{
					votesMsg = null;
				}
				return votesMsg;
			}
			
	         /**
	          * Builds the list request. A first load sends lastVoteId 0 and rowNumber 0, while a
	          * follow-up load sends the stored cursor. count is always 5.
	          */
	         public HashMap<String,String> setBollatParams(boolean isMore){
	        	HashMap<String,String> dataParams = new HashMap<String, String>();
	        	dataParams.put("pubType", String.valueOf(pubType));
	        	dataParams.put("siteId", String.valueOf(ReaderApplication.siteid));
	        	if(isMore){
	        		dataParams.put("lastVoteId", String.valueOf(lastVoteId));
		        	dataParams.put("rowNumber", String.valueOf(lastVoteIndex));
	        	}else{
	        		dataParams.put("lastVoteId", String.valueOf(0));
	        		dataParams.put("rowNumber", String.valueOf(0)); 
	        	}	
	        	dataParams.put("count", String.valueOf(5));
	        	dataParams.put("deviceId", String.valueOf(strMobileIMEI));
	        	return dataParams;
	         }
	         
	       
	         /**
	          * Rebuilds the pager from ballotDataList, one child per ballot. Each initSubView call
	          * appends that page's map to newsBallotData in page order, before the list is passed
	          * to DataAdapterFactory.
	          */
	         protected void initViewGroup(){
	        	 ballotViewGroup.removeAllViews();	        	
	        	 LinearLayout.LayoutParams  paramsView=new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	        	 LinearLayout.LayoutParams  paramsGroupView=new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < ballotDataList.size(); i++) {
					View subView = initSubView(i);
					ballotViewGroup.addView(subView,paramsView);
				}
				DataAdapterFactory.setDataList(instance, newsBallotData, thisParentColumnId);
				ballotViewGroup.invalidate();
				process.setVisibility(View.GONE);
				ballotViewGroup.setVisibility(View.VISIBLE);
				// Draws the dots with the first page highlighted, which matches the pager's
				// starting scroll position of 0.
				initPointImage(0);
				// The container is cleared first, so the pager is its only child.
				ballotViewGroupLinearLayout.removeAllViews();
				ballotViewGroupLinearLayout.addView(ballotViewGroup,paramsGroupView);
				ballotViewGroupLinearLayout.setVisibility(View.VISIBLE);
				imageBallotLayout.invalidate();
				if(!bFromAndroidRead){
					titleProgressView.setVisibility(View.GONE);
				}
	         }
	         
	         /**
	          * Inflates one ballot page. Both the content row and the button row are sized to
	          * readApp.screenWidth, so each page spans one screen width inside the pager. The
	          * page's map is appended to newsBallotData at the end.
	          */
	         private View initSubView( final int position){
	        	HashMap<String, String> ballotDataMap=new HashMap<String, String>();
	        	View subView=View.inflate(this, R.layout.ballot_view, null);
	        	 
				LinearLayout linear_content = (LinearLayout)subView.findViewById(R.id.linear_ballot_content);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(readApp.screenWidth,LayoutParams.WRAP_CONTENT);
				linear_content.setLayoutParams(layoutParams);
				LinearLayout linear_btn = (LinearLayout)subView.findViewById(R.id.linear_ballot_btn);
				linear_btn.setLayoutParams(layoutParams);
				final ImageView ballotImageView=(ImageView)subView.findViewById(R.id.ballot_item_image);
				if(ballotImageView != null){
					ballotImageView.setBackgroundResource(R.drawable.list_bg);
				}
				TextView ballotTitleTextView=(TextView)subView.findViewById(R.id.ballot_item_title);
				ballotTitleTextView.refreshDrawableState();
				TextView ballotNumTextView=(TextView)subView.findViewById(R.id.ballot_nums);
				TextView ballotContentView=(TextView)subView.findViewById(R.id.ballot_content);
				ballotContentView.refreshDrawableState();
				TextView isBallotedTextView=(TextView)subView.findViewById(R.id.ballot_ispast);
				Button button=(Button)subView.findViewById(R.id.btn_glance_sub_and_result);
				final VotesBean votesBean=ballotDataList.get(position);
				ballotTitleTextView.setText(votesBean.getVoteDescripttion());
				String ballotContent=votesBean.getVoteTitle();
				ballotContentView.setText(ballotContent);
				ballotNumTextView.setText(String.valueOf(votesBean.getVoteCount()).trim());
				
				ballotDataMap.put("theNewsID", String.valueOf(votesBean.getArticleId()));
				ballotDataMap.put("contentUrl", votesBean.getArticleUrl());
				ballotDataMap.put("shareUrl", votesBean.getShareUrl());
				ballotDataMap.put("fileId", String.valueOf(votesBean.getArticleId()));
				
				// Status text. If isPast is false the text is ballot_past. If isPast is true and
				// the vote is not finished it is ballot_ing, and otherwise ballot_finish.
				if(!votesBean.isPast()){
					isBallotedTextView.setText(mContext.getString(R.string.ballot_past));
				}else if(!votesBean.isVoteFinish()){
					isBallotedTextView.setText(mContext.getString(R.string.ballot_ing));
				}else{
					isBallotedTextView.setText(mContext.getString(R.string.ballot_finish));
				}

				// Only a ballot with isPast true and isVoteFinish false opens the dialog in submit
				// mode (flag 1). Every other ballot opens it in result mode (flag 2).
				if(!votesBean.isVoteFinish() && votesBean.isPast()){
					 button.setBackgroundResource(R.drawable.vote_glance_sub);
					 button.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								 currentHandlerFlag=1;
								 currentItemId=votesBean.getVoteId();
								 currentItemIndex=position;
								 initDialog(votesBean);
							  }
							});
				}else{
					button.setBackgroundResource(R.drawable.vote_glance_result);
					button.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							currentHandlerFlag=2;
							currentItemId=votesBean.getVoteId();
							currentItemIndex=position;
							initDialog(votesBean);
						}
					});
				}
				String imageUrl = votesBean.getVoteImageUrl();
				if(imageUrl !=null && !imageUrl.equals("")){
					// A URL without "http" anywhere in it is treated as relative. Its first
					// character is dropped and fileServer is prefixed, so "/img/a.jpg" becomes
					// fileServer + "img/a.jpg".
					if(imageUrl.indexOf("http")<0){
						imageUrl = readApp.fileServer.concat(imageUrl.substring(1));	
					}
					Log.i(TAG, "imgageUrl====="+imageUrl);
					// Stores the resolved URL on the view. The callback then only sets a
					// background when a drawable was actually loaded.
					ballotImageView.setTag(imageUrl);
					asyncImageLoader.loadDrawable(thisParentColumnId, votesBean.getVoteId(), imageUrl,imageUrl,new ImageCallback() { 
									public void imageLoaded(Drawable imageDrawable,String imageUrl) {  
										 if(ballotImageView!=null && imageDrawable!=null){
											ballotImageView.setBackgroundDrawable(imageDrawable);  	 
										 } 
									}  
				            }); 
				  }
				FrameLayout ballotFrameLayout = (FrameLayout) subView.findViewById(R.id.ballot_framelayout);
				// For pubType 2 the page's frame layout consumes every touch and feeds it to its
				// own detector. That detector opens the article on a single tap and drives the
				// parent pager on fling and scroll, so swiping still works across this area.
				if(pubType == 2){
					final GestureDetector childGesture = new GestureDetector(new OnGestureListener() {

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							Intent intent = new Intent(ImageBallotActivity.this,DigitalNewsContentViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("currentID",position);
							bundle.putInt("colectID", 0);
							bundle.putInt("theNewsID", votesBean.getArticleId());
							bundle.putBoolean("isCollect",false);
							bundle.putInt("thisParentColumnId",thisParentColumnId);
							bundle.putString("thisParentColumnName", "");
							bundle.putBoolean("isBollet", true);
							bundle.putString("voteColumnName", votesBean.getArticleColumnName());
							intent.putExtras(bundle);
							startActivity(intent);
							return false;
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// A fling slower than the system minimum velocity only snaps to the
							// nearest page. A faster fling moves one page, to the previous page
							// when velocityX is positive (finger moving right) and to the next
							// page when it is negative.
							if (Math.abs(velocityX) > ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity()) {  
				                if (velocityX > 0 && ballotViewGroup.currentScreenIndex > 0) {
				                	ballotViewGroup.scrollToScreen(ballotViewGroup.currentScreenIndex - 1);  
				                } else if (velocityX < 0 && ballotViewGroup.currentScreenIndex < (ballotViewGroup.getChildCount() - 1)) {  
				                	ballotViewGroup.scrollToScreen(ballotViewGroup.currentScreenIndex + 1);  
				                } else {  
				                	ballotViewGroup.snapToDestination();  
				                }  
				            } else {
				            	ballotViewGroup.snapToDestination();  
				            }  
				 				return true;  
						}

						@Override
						public void onLongPress(MotionEvent e) {
							
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							// distanceX is positive when the finger moves left. Scrolling right is
							// allowed unless the current page is the last, and scrolling left is
							// allowed while scrollX is above 0.
							if (distanceX > 0 && ballotViewGroup.currentScreenIndex < (ballotViewGroup.getChildCount() - 1) || distanceX < 0 && ballotViewGroup.getScrollX() > 0) {  
								ballotViewGroup.scrollBy((int) distanceX, 0);  
				            	}  
							return true;
						}

						@Override
						public void onShowPress(MotionEvent e) {
							
						}

						@Override
						public boolean onDown(MotionEvent e) {
							return false;
						}
					});
					ballotFrameLayout.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							childGesture.onTouchEvent(event);
							// Returning true keeps the whole gesture on this listener, so the
							// detector receives the down event and every following event.
							return true;
						}
					});
			
				}
				newsBallotData.add(ballotDataMap);
			   return subView;
		 }
	         
			/**
			 * Rebuilds the dot row with one ImageView per ballot. Each dot gets id i+100 so that
			 * scrollToScreen can look it up, and its tag holds the drawable id so that
			 * changeImagePointColor can read its current state. Open ballots use circles and the
			 * rest use points. With three ballots and position 0, the ids are 100 to 102 and only
			 * id 100 is red.
			 */
			private void initPointImage(int position) {
				pointImageLinearLayout = (LinearLayout) findViewById(R.id.ballot_image_point_linearLayout);
				pointImageLinearLayout.setVisibility(View.VISIBLE);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				pointImageLinearLayout.removeAllViews();
				
				for(int i = 0; i <allCountOfData; i ++){
					ImageView imageView = new ImageView(mContext);
					imageView.setId(i+100);
					int resId;
					VotesBean mBean = ballotDataList.get(i);
					if(!mBean.isVoteFinish()&&mBean.isPast()){
						if (i == position) {
							resId = R.drawable.red_circle;
						} else {
							resId = R.drawable.black_circle;
						}
					}else{
						if (i == position) {
							resId = R.drawable.red_point;
						} else {
							resId = R.drawable.black_point;
						}				
					}
					imageView.setImageResource(resId);
					imageView.setTag(resId);
					pointImageLinearLayout.addView(imageView, params);
					pointImageLinearLayout.setVisibility(View.VISIBLE);
				}
				
				
			}
			 
			 
			
			/**
			 * Worker for a vote submission. It posts 1 or 0 to subBallotHandler depending on
			 * whether ReaderHelper reported success.
			 */
			class SubBollotData implements Runnable { 
				public void run() {
				  	  boolean bSub = subBallot();
				  	  if(bSub)
				  	  {
				  		  subBallotHandler.sendEmptyMessage(1);	
				  	  }
				  	  else
				  	  {
				  		  subBallotHandler.sendEmptyMessage(0);
				  	  }
				  	
				}
			}
			
			 /**
			  * Replaces any visible dialog with a new one for this ballot. currentHandlerFlag must
			  * already be set, because the adapter built here and initDialogButton both branch on
			  * it. The adapter's constructor clears answerItemIdList.
			  */
			 public void initDialog(VotesBean votesData) {
				   if(dialog!=null && dialog.isShowing()){
					   dialog.dismiss();
				   }
			  	   dialog = new Dialog(mContext);
				   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				   dialogView=View.inflate(mContext, R.layout.ballot_dialog, null);   
				   dialogListView = (ListView)dialogView.findViewById(R.id.ballot_dialog_listview);
				   dialogListView.setDividerHeight(0);
				   TextView dialogQuestion = (TextView)dialogView.findViewById(R.id.dialog_ballot_question);
				   dialogQuestion.setText(votesData.getVoteTitle());
				   String dialogNum=String.valueOf(votesData.getVoteCount());
				   setBallotAnswerAdapter(votesData,dialogListView);
				   LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
						   LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				   dialog.addContentView(dialogView,params);
				   initDialogButton(dialogNum);
				   dialog.show();
			    }
			
			
			/**
			 * Sets the count and the footer for the current mode. Mode 2 shows only a close
			 * button, and mode 1 shows submit and cancel. setBallotResultAdapter calls this again
			 * to turn a submit dialog into a result dialog.
			 */
			public void initDialogButton(String dialogNum)
			{
				   TextView dialogBallotNum = (TextView)dialogView.findViewById(R.id.dialog_ballot_num);
				   dialogBallotNum.setText(dialogNum);
				   TextView dialogIsOver = (TextView)dialogView.findViewById(R.id.dialog_ballot_over);
				   LinearLayout linearSubCancle=(LinearLayout)dialogView.findViewById(R.id.linear_vote_sub_cancle);
				   ImageButton imgBtnDialogSub = (ImageButton)dialogView.findViewById(R.id.dialog_imgbtn_vote_sub);
				   ImageButton imgBtnDialogCancle = (ImageButton)dialogView.findViewById(R.id.dialog_imgbtn_vote_cancle);
				   LinearLayout linearClosed=(LinearLayout)dialogView.findViewById(R.id.linear_vote_closed);
				   ImageButton imgBtnDialogClosed = (ImageButton)dialogView.findViewById(R.id.dialog_imgbtn_vote_colsed);
				   if(currentHandlerFlag == 2){
					   dialogIsOver.setText(mContext.getString(R.string.ballot_dialog_over));
					   linearSubCancle.setVisibility(View.GONE);
					   linearClosed.setVisibility(View.VISIBLE);
					   imgBtnDialogClosed.setOnClickListener(new OnClickListener(){
						     public void onClick(View v)
						     {
								dialog.dismiss();
						     }  
					 	});
				   }else{
					   dialogIsOver.setText(mContext.getString(R.string.ballot_dialog_taidu));
					   linearSubCancle.setVisibility(View.VISIBLE);
					   linearClosed.setVisibility(View.GONE);
					   imgBtnDialogCancle.setOnClickListener(new OnClickListener(){
						     public void onClick(View v)
						     {
						     	  dialog.dismiss();						    	  
						     }   
					 	});				   
					   imgBtnDialogSub.setOnClickListener(new OnClickListener(){
						     public void onClick(View v)
						     {
							   	  // A submission starts only when the network is available and at
							   	  // least one option is selected. Otherwise a toast explains why
							   	  // nothing happened.
							   	  if(InfoHelper.checkNetWork(mContext)){									    
							   	 	if(answerItemIdList.size()>0){
							  		  subBallotInfo();
							  	   	}
							  	   	else
							  	   	{
								 		Toast.makeText(mContext, "请选择投票问题答案", Toast.LENGTH_SHORT).show();	
							  	   	}
						  	  }
						  	  else{
						  		  Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
						  	  }
						     }  
					 	});
				   }
			}
			/**
			 * Main-thread handler for a submission. It hides the progress, then either toasts the
			 * failure or fetches and shows results for currentItemId.
			 */
			private  Handler subBallotHandler = new Handler(){
			  		@Override
						public void handleMessage(Message msg) {
							AndroidReader.progressBarDisplay(false, null);
							if(msg.what == 0){
								Toast.makeText(mContext, "投票失败！", Toast.LENGTH_SHORT).show(); 
							}else if(msg.what == 1){
								showBallotResultBySub(currentItemId);
							}
						}
			  };
			public  void subBallotInfo() {
				// Shows the hosting reader's progress bar. Each handler that ends a worker hides
				// it again.
				AndroidReader.progressBarDisplay(true,readApp.thisAttName);
				Thread threadBollotSub = new Thread(new SubBollotData());
			  	threadBollotSub.start();
			 } 
			
			private void showBallotResultBySub(int id){
				// The flag is switched to result mode before the fetch, so the adapter built when
				// results arrive draws percentages instead of choices.
				currentHandlerFlag = 2;		
				getVotesItemResult(id);
			}
			
			/**
			 * Returns false without any network call when nothing is selected. Otherwise it
			 * returns ReaderHelper's result.
			 */
			public boolean subBallot(){
				boolean isSuccess= false;
				int iSize = answerItemIdList.size();				
		  	  	if(iSize > 0){
		  	  		isSuccess = ReaderHelper.subBallotInfo(readApp.voteServer, setVotesData());	    
		  	   }
		  	  return isSuccess;
			} 
			
				/**
				 * Builds the submission form with one optionIds pair per selected option. For
				 * example, selections "3" and "7" give voteId, optionIds=3, optionIds=7, deviceId
				 * and customerId.
				 */
				public ArrayList<NameValuePair>  setVotesData() {
					ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("voteId",String.valueOf(currentItemId)));
					 for(int k=0;k<answerItemIdList.size();k++)
					    {	
						  data.add(new BasicNameValuePair("optionIds", String.valueOf(answerItemIdList.get(k))));
						}
					data.add(new BasicNameValuePair("deviceId",strMobileIMEI));
					data.add(new BasicNameValuePair("customerId",ReaderApplication.CustomerId));
					return data;
				}


			/**
			 * Parses the ballot's option string into row maps and attaches a new adapter. If
			 * parsing yields null, the list gets no adapter and a toast is shown.
			 */
			public   void setBallotAnswerAdapter(VotesBean votesData,ListView listView)
			{
				ArrayList<HashMap<String, String>> voteItems = ReaderHelper.getItemInfo(votesData.getVoteOptions());
				if(voteItems != null){
						boolean isVoteFinish = votesData.isVoteFinish();
						boolean isVotePast = votesData.isPast();
						BallotAnswerListViewAdapter ballotAnswerListAdapter=new BallotAnswerListViewAdapter(instance,voteItems,votesData.getVoteCount(),votesData.isVoteIsMulti(),isVoteFinish,isVotePast);
						listView.setAdapter(ballotAnswerListAdapter);
						listView.setCacheColorHint(0);
				  }else {				
					    Toast.makeText(mContext, "暂无投票数据", Toast.LENGTH_SHORT).show();
				  }
			}
			
			/**
			 * Builds every row from scratch in getView and ignores convertView. In mode 1 a row is
			 * a radio button or checkbox with its option text. In mode 2 a row is the option text
			 * over a grey track with a coloured bar and a percentage.
			 */
			class BallotAnswerListViewAdapter extends ArrayAdapter<HashMap<String,String>>
			{
				Activity actListView=null;
				boolean isRadio=false;
				private int radioButtonId=-1;
				int []vote_image;
				boolean isVoteFinish = false;
				boolean isPast = true;
			    int iSystemWidth=0; 
			    public BallotAnswerListViewAdapter(Activity act,List<HashMap<String,String>> data,int votesCount,boolean isMult,boolean isVoteFinish,boolean isPast)
				{
			
					super(act,0,data);
					actListView=act;
					// A single-choice ballot uses radio rows, and a multi-choice ballot uses
					// checkbox rows.
					isRadio=!isMult;
			    	answerItemIdList.clear();
			    	iSystemWidth=getSystemWidth();
			    	// Six bar colours, chosen in getView by row position modulo 6.
			    	vote_image=new int[]{R.drawable.vote_color_1,R.drawable.vote_color_2,R.drawable.vote_color_3,R.drawable.vote_color_4,R.drawable.vote_color_5,R.drawable.vote_color_6};
					this.isVoteFinish = isVoteFinish;
					this.isPast = isPast;
				}
				public View getView(int position,View convertView,ViewGroup parent)
				{
				 final HashMap<String,String> answerMsg=getItem(position);
				 LinearLayout layout=new LinearLayout(actListView);
				 if(currentHandlerFlag==1){
					 layout.setGravity(Gravity.CENTER_VERTICAL);
					 layout.setClickable(true);
					 if(readApp.screenWidth <= 320){
						 layout.setPadding(0, 2, 0, 2);
					 }else{
						 layout.setPadding(0, 5, 0, 5);
					 }
					 layout.setOrientation(LinearLayout.HORIZONTAL);
					 if(isRadio){
						 final RadioButton radioButton=new RadioButton(actListView);
						 // Because rows are recreated on each getView, the checked state is
						 // restored from answerItemIdList rather than kept in the view.
						 radioButton.setChecked(answerItemIdList.contains(MapUtils.getString(answerMsg,"optionId")));
						 // The id 101+position lets a later click find the previously checked
						 // radio button inside dialogListView and uncheck it.
						 radioButton.setId(101+position);
						 layout.addView(radioButton);	
						 final TextView textView=new TextView(actListView); 
						 textView.setText(MapUtils.getString(answerMsg,"optionDescription"));
						 if(readApp.screenWidth <= 320){
							 textView.setTextSize(13);
							 textView.setPadding(12, 0, 0, 0);
						 }else{
							 textView.setTextSize(14);
							 textView.setPadding(16, 0, 0, 0);
						 }
						 textView.setTextColor(getResources().getColor(R.color.vote_dialog_sub_text_tag));
						 textView.setMaxLines(2);
						 textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						 textView.setGravity(Gravity.CENTER_VERTICAL);
						 layout.addView(textView);
						 // The button itself ignores taps, so every selection goes through the
						 // row's listener and answerItemIdList stays in step with what is shown.
						 radioButton.setClickable(false);
						 radioButton.setButtonDrawable(R.drawable.radio);
						 layout.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									// Tapping an unchecked option checks it, unchecks the button
									// stored in radioButtonId if it is still found, and makes this
									// option the only entry in answerItemIdList. Tapping the
									// checked option keeps it as the single selection.
									if(radioButton.isChecked()==false){
										radioButton.setChecked(true);
										if(radioButtonId != -1){
											RadioButton change = (RadioButton)dialogListView.findViewById(radioButtonId);
											if(change != null){
												change.setChecked(false);
											}
										}
										radioButtonId = radioButton.getId();
										answerItemIdList.clear();
										answerItemIdList.add(MapUtils.getString(answerMsg,"optionId"));
									}else {
										radioButton.setChecked(true);
										answerItemIdList.clear();
										answerItemIdList.add(MapUtils.getString(answerMsg,"optionId"));
									}
								}
							});
					 }else{
						 final CheckBox checkBox=new CheckBox(actListView);
						 checkBox.setClickable(false);						
						 checkBox.setChecked(answerItemIdList.contains(MapUtils.getString(answerMsg,"optionId")));
						 checkBox.setButtonDrawable(R.drawable.checkbox);	
						 layout.addView(checkBox);				 
						 final TextView textView=new TextView(actListView); 
						 textView.setText(MapUtils.getString(answerMsg,"optionDescription"));
						 if(readApp.screenWidth <= 320){
							 textView.setTextSize(13);
							 textView.setPadding(12, 0, 0, 0);
						 }else {
							 textView.setTextSize(14);
							 textView.setPadding(16, 0, 0, 0);
						 }
						 textView.setMaxLines(2);
						 textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						 textView.setTextColor(getResources().getColor(R.color.vote_dialog_sub_text_tag));
						 textView.setGravity(Gravity.CENTER_VERTICAL);
						 layout.addView(textView);
						 layout.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									// Checkbox rows toggle. Each tap adds the option id to
									// answerItemIdList or removes it, so the list holds every
									// checked option.
									if(checkBox.isChecked()){
										checkBox.setChecked(false);
										answerItemIdList.remove(MapUtils.getString(answerMsg,"optionId"));
									}else {
										checkBox.setChecked(true);
										answerItemIdList.add(MapUtils.getString(answerMsg,"optionId"));
									}
								}
							});
					 }
					   // This setClickable call comes after the listener is attached and decides
					   // whether the row reacts. Rows stay clickable only when isPast is true and
					   // the vote is not finished.
					   if(isPast){
						   if(isVoteFinish){
							   layout.setClickable(false);
						   }else{
							   layout.setClickable(true);
						   }
					   }else{
						   layout.setClickable(false);
					   }
				 }else{
					 layout.setOrientation(LinearLayout.VERTICAL);
					 final TextView title=new TextView(actListView);
					 title.setText(MapUtils.getString(answerMsg,"optionDescription"));
					 if(readApp.screenWidth <= 320){
						 title.setTextSize(13);
					 }else {
						 title.setTextSize(14);
					 }
					 title.setTextColor(getResources().getColor(R.color.vote_dialog_sub_text_tag));
					 title.setMaxLines(2);
					 title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					 layout.addView(title);
					 LinearLayout resultLinear = new LinearLayout(actListView);
					 resultLinear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
					 resultLinear.setOrientation(LinearLayout.HORIZONTAL);
					 resultLinear.setGravity(Gravity.CENTER_VERTICAL);
					 layout.addView(resultLinear);
					 FrameLayout frameText = new FrameLayout(actListView);
					 FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					 frameText.setLayoutParams(frameParams);
					 // Wraps the index into the six colours, so row 7 uses colour 1. This
					 // reassigns only the local parameter.
					 if(position > 5)
					 {
						 position = position%6;
					 }
					 // The grey track and the coloured bar share the height of the colour
					 // drawable's bitmap.
					 int backHeight = getImageHeight(vote_image[position]);
					 TextView textBack = new TextView(actListView);
					 LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,backHeight);
					 textBack.setLayoutParams(textParams);
					 textBack.setBackgroundColor(Color.GRAY);
					 frameText.addView(textBack);
					 resultLinear.addView(frameText);					 
					 TextView num = new TextView(actListView);
					 // defaultValue holds this option's count and value holds the total. The
					 // percentage is count times 100 divided by total, cut to two decimals, with
					 // US symbols so that parseFloat can read the dot. For example, 3 of 8 gives
					 // 37.5, and 1 of 3 gives 33.33. When the total is 0 the text stays "0.0%".
					 String strOptionCount = MapUtils.getString(answerMsg,"defaultValue");
					 int iValueCount = MapUtils.getInteger(answerMsg, "value");
					 if(StringUtils.isBlank(strOptionCount)){
						 strOptionCount = "0";
					 }
					 float numValue = 0;
					if (iValueCount > 0) {
						numValue = (Float.parseFloat(strOptionCount) * 100 / iValueCount);
						DecimalFormat fnum = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
						numValue = Float.parseFloat(fnum.format(numValue));
					}
					 num.setText(numValue +"%");
					 if(readApp.screenWidth <= 320){
						 num.setTextSize(13);
						 // The left padding is added only for a non-zero count, when a bar sits
						 // before the text.
						 if(! strOptionCount.equals("0")){
							 num.setPadding(7, 0, 0, 0);
						 }
					 }else{
						 num.setTextSize(14);
						 if(! strOptionCount.equals("0")){
							 num.setPadding(14, 0, 0, 0);
						 }
					 }
					 num.setTextColor(Color.BLACK);
					 resultLinear.addView(num);
					 if(iValueCount > 0){
						 TextView textImage = new TextView(actListView);
						 int value ;
						 if(readApp.screenWidth <= 320){
							 // Available bar width is the screen width minus three times the text
							 // size, the number's padding, and a margin of 80 or 100. For example,
							 // with width 480, a text size of 21 px and padding 14 with the margin
							 // of 100, this gives 303. A count of 3 out of 8 then yields an
							 // integer width of 909/8 = 113.
							 value = (int) (iSystemWidth - num.getTextSize() * 3 - num.getPaddingLeft() - num.getPaddingRight() -80);
						 }else {
							 value = (int) (iSystemWidth - num.getTextSize() * 3 - num.getPaddingLeft() - num.getPaddingRight() -100);
						 }
						 final int resultWidth = value;
						 int imageWidth = (Integer.parseInt(strOptionCount)*resultWidth/iValueCount);
						 textImage.setWidth(imageWidth);
						 Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.vote_see);
						 textImage.setBackgroundResource(vote_image[position]);
						 textImage.setAnimation(anim);
						 LinearLayout.LayoutParams textImageParams = new LinearLayout.LayoutParams(imageWidth,backHeight);
						 frameText.addView(textImage, textImageParams);
					 }
					 
				 }
				 layout.setBackgroundColor(Color.WHITE);
				 return layout;
			 }
			}
			 /**
			  * Reads the current display width in pixels, which is the basis for bar widths.
			  */
			 private int getSystemWidth()
			 {
				 DisplayMetrics displaysMetrics = new DisplayMetrics(); 
				 this.getWindowManager().getDefaultDisplay().getMetrics( displaysMetrics );
				 return displaysMetrics.widthPixels;
			 }
			 
			/**
			 * Returns the drawable's decoded height. The default of 10 is kept if decoding throws,
			 * including when decodeResource returns null and getHeight is then called on it.
			 */
			private int getImageHeight(int id)
			{
				Bitmap  bitmapOrg; 
				int iImageBackHeight=10;
				try{ 
				    bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(),id); 
				    iImageBackHeight=bitmapOrg.getHeight();
				}catch (Exception e) {
				}
				return iImageBackHeight;
			}
			/**
			 * Fetches the fresh results for one ballot on a worker thread, with the reader
			 * progress bar shown until showBallorAnswerHandler runs.
			 */
			public  void getVotesItemResult(int id)
			{
				AndroidReader.progressBarDisplay(true,readApp.thisAttName);
				Thread threadBollotAnswer = new Thread(new getBollotItemResult(id));
				threadBollotAnswer.start();	
			}
			
			/**
			 * Carries the vote id into the worker. It stores the bean in voteItemsInfo and posts
			 * 1, or posts 0 when nothing came back.
			 */
			class getBollotItemResult implements Runnable {  
				  int iId=0;
				  public getBollotItemResult(int id)
					{
						iId=id;
					}
				public void run() {
				  	  voteItemsInfo = ReaderHelper.getVoteItemInfo(readApp.voteServer,iId);
				  	  if(voteItemsInfo!=null)
				  	  {
				  		showBallorAnswerHandler.sendEmptyMessage(1);	
				  	  }else
				  	  {
				  		showBallorAnswerHandler.sendEmptyMessage(0);
				  	  }
				}	
		   }
			
			/**
			 * Main-thread handler for a result fetch. It hides the progress, then either toasts
			 * the error or swaps the dialog into result mode.
			 */
			private  Handler showBallorAnswerHandler = new Handler(){
		  		@Override
					public void handleMessage(Message msg) {
					  AndroidReader.progressBarDisplay(false, null);
					  if(msg.what == 0){
								makeShortText(mContext,"投票结果信息获取异常，请稍后再试！");
						 }else{
							 setBallotResultAdapter();
						}
					}
		  };
		  
		 
		  /**
		   * Reuses the open dialog's views, so initDialog must have run for this ballot. It
		   * installs a result adapter with the new total, which also clears answerItemIdList. It
		   * then rebuilds the footer in mode 2 and replaces the ballot's page.
		   */
		  public void setBallotResultAdapter(){	
			   int valueCount = voteItemsInfo.getVoteCount();
			   ArrayList<HashMap<String, String>> itemVoteResult =ReaderHelper.getItemInfo(voteItemsInfo.getVoteOptions());
				BallotAnswerListViewAdapter ballotAnswerListAdapter=new BallotAnswerListViewAdapter(instance,itemVoteResult,valueCount,false,false,false);
				dialogListView.setAdapter(ballotAnswerListAdapter);
				dialogListView.setCacheColorHint(0);	
				currentHandlerFlag = 2;
				initDialogButton(String.valueOf(valueCount));
				dialogView.invalidate();
				setVoteDataByIndex(currentItemIndex,valueCount);	
		 }
		  
		  /**
		   * Replaces the pager child at the index with a rebuilt page, keeping its position. It
		   * then redraws the dots with that page highlighted.
		   */
		  private void setVoteDataByIndex(int index, int count){
			  LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			  View childView = initChildView(index, count);
			  if(childView != null){
				  ballotViewGroup.removeViewAt(index);
				  ballotViewGroup.addView(childView, index, childParams);
			  }
			  ballotViewGroup.invalidate();
			  initPointImage(index);
		  }
		  
		  // Rebuilds the page at the given index as a finished ballot showing the new vote count
		  private View initChildView(final int index, int count){
			  HashMap<String, String> ballotDataMap=new HashMap<String, String>();
			  View subView=View.inflate(this, R.layout.ballot_view, null);
			  
			  LinearLayout linear_content = (LinearLayout)subView.findViewById(R.id.linear_ballot_content);
			  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(readApp.screenWidth,LayoutParams.WRAP_CONTENT);
			  linear_content.setLayoutParams(layoutParams);
			  LinearLayout linear_btn = (LinearLayout)subView.findViewById(R.id.linear_ballot_btn);
			  linear_btn.setLayoutParams(layoutParams);
			  final ImageView ballotImageView=(ImageView)subView.findViewById(R.id.ballot_item_image);
			  if(ballotImageView != null){
				  ballotImageView.setBackgroundResource(R.drawable.list_bg);
			  }
			  TextView ballotTitleTextView=(TextView)subView.findViewById(R.id.ballot_item_title);
			  ballotTitleTextView.refreshDrawableState();
			  TextView ballotNumTextView=(TextView)subView.findViewById(R.id.ballot_nums);
			  TextView ballotContentView=(TextView)subView.findViewById(R.id.ballot_content);
			  ballotContentView.refreshDrawableState();
			  TextView isBallotedTextView=(TextView)subView.findViewById(R.id.ballot_ispast);
			  Button button=(Button)subView.findViewById(R.id.btn_glance_sub_and_result);
			  final VotesBean votesBean=ballotDataList.get(index);
			  ballotTitleTextView.setText(votesBean.getVoteDescripttion());
			  String ballotContent=votesBean.getVoteTitle();
			  ballotContentView.setText(ballotContent);
			  // The cached bean is updated in place as finished, with the new total and options.
			  // When this page's button is tapped again, the result dialog then shows the fresh
			  // numbers without another request.
			  votesBean.setVoteFinish(true);
			  votesBean.setVoteCount(count);
			  ballotNumTextView.setText(String.valueOf(count));
			  votesBean.setVoteOptions(voteItemsInfo.getVoteOptions());
			  ballotDataList.set(index, votesBean);
			  
			  ballotDataMap.put("theNewsID", String.valueOf(votesBean.getArticleId()));
			  ballotDataMap.put("contentUrl", votesBean.getArticleUrl());
			  ballotDataMap.put("shareUrl", votesBean.getShareUrl());
			  ballotDataMap.put("fileId", String.valueOf(votesBean.getArticleId()));
			  
			  // The page is now always finished, so only the isPast false case keeps the
			  // ballot_past text.
			  if(!votesBean.isPast()){
				  isBallotedTextView.setText(mContext.getString(R.string.ballot_past));
			  }else{
				  isBallotedTextView.setText(mContext.getString(R.string.ballot_finish));
			  }
			  // The rebuilt page always opens the dialog in result mode.
			  button.setBackgroundResource(R.drawable.vote_glance_result);
			  button.setOnClickListener(new OnClickListener(){
				  public void onClick(View v) {
					  currentHandlerFlag=2;
					  currentItemId=votesBean.getVoteId();
					  currentItemIndex=index;
					  initDialog(votesBean);
				  }
			  });
			  String imageUrl = votesBean.getVoteImageUrl();
			  if(imageUrl !=null && !imageUrl.equals("")){
				  if(imageUrl.indexOf("http")<0){
					  imageUrl = readApp.fileServer.concat(imageUrl.substring(1));	
				  }
				  ballotImageView.setTag(imageUrl);
				  asyncImageLoader.loadDrawable(thisParentColumnId, votesBean.getVoteId(), imageUrl,imageUrl,new ImageCallback() { 
					  public void imageLoaded(Drawable imageDrawable,String imageUrl) {  
						  if(ballotImageView!=null && imageDrawable!=null){
							  ballotImageView.setBackgroundDrawable(imageDrawable);  	 
						  } 
					  }  
				  }); 
			  }
			  FrameLayout ballotFrameLayout = (FrameLayout) subView.findViewById(R.id.ballot_framelayout);
			  if(pubType == 2){
				  final GestureDetector childGesture = new GestureDetector(new OnGestureListener() {

					  @Override
					  public boolean onSingleTapUp(MotionEvent e) {
						  Intent intent = new Intent(ImageBallotActivity.this,DigitalNewsContentViewActivity.class);
						  Bundle bundle = new Bundle();
						  bundle.putInt("currentID",index);
						  bundle.putInt("colectID", 0);
						  bundle.putInt("theNewsID", votesBean.getArticleId());
						  bundle.putBoolean("isCollect",false);
						  bundle.putInt("thisParentColumnId",thisParentColumnId);
						  bundle.putString("thisParentColumnName", "");
						  bundle.putString("voteColumnName", votesBean.getArticleColumnName());
						  bundle.putBoolean("isBollet", true);
						  intent.putExtras(bundle);
						  startActivity(intent);
						  return false;
					  }

					  @Override
					  public boolean onFling(MotionEvent e1, MotionEvent e2,
							  float velocityX, float velocityY) {
						  if (Math.abs(velocityX) > ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity()) {  
							  if (velocityX > 0 && ballotViewGroup.currentScreenIndex > 0) {
								  ballotViewGroup.scrollToScreen(ballotViewGroup.currentScreenIndex - 1);  
							  } else if (velocityX < 0 && ballotViewGroup.currentScreenIndex < (ballotViewGroup.getChildCount() - 1)) {  
								  ballotViewGroup.scrollToScreen(ballotViewGroup.currentScreenIndex + 1);  
							  } else {  
								  ballotViewGroup.snapToDestination();  
							  }  
						  } else {
							  ballotViewGroup.snapToDestination();  
						  }  
						  return true;  
					  }

					  @Override
					  public void onLongPress(MotionEvent e) {
						  
					  }

					  @Override
					  public boolean onScroll(MotionEvent e1, MotionEvent e2,
							  float distanceX, float distanceY) {
						  if (distanceX > 0 && ballotViewGroup.currentScreenIndex < (ballotViewGroup.getChildCount() - 1) || distanceX < 0 && ballotViewGroup.getScrollX() > 0) {  
							  ballotViewGroup.scrollBy((int) distanceX, 0);  
						  }  
						  return true;
					  }

					  @Override
					  public void onShowPress(MotionEvent e) {
						  
					  }

					  @Override
					  public boolean onDown(MotionEvent e) {
						  return false;
					  }
				  });
				  ballotFrameLayout.setOnTouchListener(new OnTouchListener() {
					  @Override
					  public boolean onTouch(View v, MotionEvent event) {
						  childGesture.onTouchEvent(event);
						  return true;
					  }
				  });
			  }
			  // set rather than add, so newsBallotData keeps one entry per page at the same index.
			  newsBallotData.set(index, ballotDataMap);
			  return subView;
		  }
		  
		  /**
		   * Pager that places its children side by side, each one group-width wide, and moves
		   * between them with a Scroller animation. currentScreenIndex is the page in view.
		   * position is the highlighted dot, which moves one step per page change.
		   */
		  class BallotViewGroup extends ViewGroup {
				private int currentScreenIndex;
				private Scroller scroller;
				private int position = 0;
				private ImageView imageViewBefore;
				private ImageView imageViewNow;
				private GestureDetector gestureDetector;

				public BallotViewGroup(Context context) {
					super(context);
					initView(context);
				}
				public BallotViewGroup(Context context, AttributeSet attrs) {
					super(context, attrs);
					initView(context);
				}
				public BallotViewGroup(Context context, AttributeSet attrs, int defStyle) {
					super(context, attrs, defStyle);
					initView(context);
				}
				public void setCurrentScreenIndex(int currentScreenIndex) {
					// Clamps to between 0 and the child count, then jumps there without animation.
					this.currentScreenIndex = Math.max(0, Math.min(currentScreenIndex, getChildCount()));
					scrollTo(this.currentScreenIndex * getWidth(), 0);
					invalidate();
				}
				public Scroller getScroller() {
					return scroller;
				}
				/**
				 * Detector for touches that reach the pager itself. It uses the same fling and
				 * drag rules as the per-page detectors.
				 */
				private void initView(final Context context) {
					scroller = new Scroller(context);
					gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
						@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
					@Override
				  	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				  		  // velocityX is positive when the finger moves right, which turns back to
				  		  // the previous page. A fling below the minimum velocity, or one past
				  		  // either end, snaps to the nearest page.
				  		  if (Math.abs(velocityX) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) {
				  		                  if (velocityX > 0 && currentScreenIndex > 0) {
				  		                		  scrollToScreen(currentScreenIndex - 1);
				  		                  } else if (velocityX < 0 && currentScreenIndex < (getChildCount() - 1)) {
				  		                		  scrollToScreen(currentScreenIndex + 1);
				  		                  } else {
				  		                		  snapToDestination();
				  		                  }
				  		          } else {
				  		               	  snapToDestination();
				  		           }  
				  		       return true;
				  		     }
				  	    @Override
				  		      public boolean onScroll(MotionEvent e1, MotionEvent e2,
				  		    		  float distanceX, float distanceY) {
				  		    	  // Dragging follows the finger. Going left stops at scrollX 0,
				  		    	  // and going right is allowed whenever the current page is not
				  		    	  // the last.
				  		    	  if (distanceX > 0 && currentScreenIndex < (getChildCount() - 1) || distanceX < 0 && getScrollX() > 0) {                               
				  		    		  scrollBy((int) distanceX, 0);                           
				  		    	  } 
				  		    return true;
				  	    }
				  	  @Override
				  	  public void onLongPress(MotionEvent e) {};
				  	  @Override
				  	  public void onShowPress(MotionEvent e) {};
				  	  @Override
				  	  public boolean onSingleTapUp(MotionEvent e) {
				  		   return false;
				  	};
				 });
					
				}

				/**
				 * Both dots keep their shape, circle or point, and only swap colour. The previous
				 * dot turns black and the new dot turns red. The tags hold drawable ids, so they
				 * are parsed back to compare.
				 */
				public void changeImagePointColor() {
					if (Integer.parseInt(imageViewBefore.getTag().toString()) == R.drawable.red_circle) {
						imageViewBefore.setImageResource(R.drawable.black_circle);
						imageViewBefore.setTag(R.drawable.black_circle);
					} else {
						imageViewBefore.setImageResource(R.drawable.black_point);
						imageViewBefore.setTag(R.drawable.black_point);
					}
					if (Integer.parseInt(imageViewNow.getTag().toString()) == R.drawable.black_circle){
						imageViewNow.setImageResource(R.drawable.red_circle);
						imageViewNow.setTag(R.drawable.red_circle);
					} else {
						imageViewNow.setImageResource(R.drawable.red_point);
						imageViewNow.setTag(R.drawable.red_point);
					}
					pointImageLinearLayout.invalidate();
				}

				

				/**
				 * Each child is measured to the group's size and placed at x = i times the width.
				 * With a width of 480, the children start at 0, 480 and 960.
				 */
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					int childLeft = 0;
					final int childCount = getChildCount();
					for (int i=0; i<childCount; i++) {
						final View child = getChildAt(i);
						child.setVisibility(View.VISIBLE);
						child.measure(r-l, b-t);
						child.layout(childLeft, 0, childLeft+getWidth(), getHeight());
						childLeft += getWidth();
					}

				}

				@Override
				public void computeScroll() {
					// While the Scroller animation runs, each frame moves to its current x.
					// postInvalidate then schedules the next frame until computeScrollOffset
					// returns false.
					if (scroller.computeScrollOffset()) {
						scrollTo(scroller.getCurrX(), 0);
						postInvalidate();
					}
				}

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					// Never intercepts, so children get touches first. The pager's own
					// onTouchEvent handles only touches that no child consumes.
					return false;
				}

				
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// Always returns true so the detector sees the whole gesture, from down
					// through up.
					gestureDetector.onTouchEvent(event);
					return true;
				}

				private void snapToDestination() {
					// Rounds to the nearest page. With width 480 and scrollX 700, (700 + 240) /
					// 480 gives page 1.
					scrollToScreen((getScrollX() + getWidth() / 2) / getWidth());
				}

				public void scrollToScreen(int whichScreen) {
					if (getFocusedChild() != null && whichScreen != currentScreenIndex) {
						getFocusedChild();
						getChildAt(currentScreenIndex);
					}
					// The animation takes 2 ms per pixel of travel. From scrollX 0 to screen 1 at
					// width 480, that is a delta of 480 over 960 ms.
					final int delta = whichScreen * getWidth() - getScrollX();
					scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
					invalidate();
					// move the highlighted page indicator along with the page
					if (whichScreen>currentScreenIndex && position<allCountOfData && position>=0) {
						position ++ ;
						imageViewBefore = (ImageView) imageBallotLayout.findViewById(position+99);
						imageViewNow = (ImageView) imageBallotLayout.findViewById(position+100);
						changeImagePointColor();
					}
					// Moving back, position steps down by one. Going from position 2 to 1 turns id
					// 102 black and id 101 red.
					if (whichScreen<currentScreenIndex && position<allCountOfData+1 && position>0) {
						position -- ;
						imageViewNow = (ImageView) imageBallotLayout.findViewById(position+100);
						imageViewBefore = (ImageView) imageBallotLayout.findViewById(position+101);
						changeImagePointColor();
					}
					// Assigned last, because both comparisons above need the old index.
					currentScreenIndex = whichScreen;
				}
		  }
		   
}
