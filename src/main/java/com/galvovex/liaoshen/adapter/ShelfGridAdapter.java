/*
 * Lays out and binds a fixed four-cell shelf grid of issues, placing each issue's cover image,
 * imageCover overlay, name, date, progress bar and delete marker at positions scaled from a
 * 284x416 reference cell. The constructor computes two cover rectangles once from the cell size.
 * getView then places every child view relative to the rectangle chosen by position parity, and
 * tags each view with the issue id so it can be found with findViewWithTag. A click on imageCover
 * re-reads the issue from DbCrudServer.isuueMap. Depending on edit mode and download state, the
 * click toggles deletion marking, opens the downloaded PDF in MuPDFActivity, or starts a download
 * through DownloadManager.
 */
package com.galvovex.liaoshen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.download.DownloadManager;
import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.dpsstore.view.ShelfViewPagerAdapter;
import com.galvovex.dpsstore.view.ViewHolder;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.bean.PdfDownloadListInfo;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.liaoshen.mupdf.MuPDFActivity;
import xmlwise.Plist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShelfGridAdapter extends BaseAdapter{

	private static final String TAG = "ShelfGridAdapter";

	/**
	 * Static across instances, so it counts every adapter constructed in the process; it is only
	 * read by the constructor's log line.
	 */
	private static int count = 0;
	
	/**
	 * getCount always reports this many cells whatever the size of mIssueData, so cells past the
	 * data stay unfilled.
	 */
	private static final int FIX_ITEM_COUNT = 4;
	
	/**
	 * Reference cell size in design units; the VALUE_ constants below are measured in this frame
	 * and converted to pixels through mScale or the fitted cover size.
	 */
	private static final int VALUE_FIX_WIDTH = 284;
	private static final int VALUE_FIX_HEIGHT = 416;
	
	/**
	 * Equals VALUE_FIX_WIDTH / VALUE_FIX_HEIGHT (284 / 416), the width-to-height ratio the cell is
	 * fitted to.
	 */
	private static final float SCALE_COVER_WH = 0.6826923f;
	
	// 封面区域占整格比例
	private static final int VALUE_IMAGE_LEFT = 34;
	private static final int VALUE_IMAGE_TOP = 50;
	private static final int VALUE_IMAGE_WIDTH = 216;
	private static final int VALUE_IMAGE_HEIGHT = 290;
	/**
	 * Derived edges: right = 34 + 216 = 250 and bottom = 50 + 290 = 340 in the 284x416 frame.
	 */
	private static final int VALUE_IMAGE_RIGHT = VALUE_IMAGE_LEFT+VALUE_IMAGE_WIDTH;
	private static final int VALUE_IMAGE_BOTTOM = VALUE_IMAGE_TOP+VALUE_IMAGE_HEIGHT;
	
	//封面原始尺寸
	private static final int VALUE_COVER_WIDTH = 226;
	private static final int VALUE_COVER_HEIGHT = 298;
	
	//对勾
	private static final int VALUE_DUIGOU_WIDTH = 54;
	private static final int VALUE_DUIGOU_HEIGHT = 54;
	
	//进度条
	private static final int VALUE_PROGRESS_HEIGHT = 10;
	
	//期刊信息 长宽
	private static final int VALUE_NAME_WIDTH = 145;
	private static final int VALUE_NAME_HEIGHT = 42;
	private static final int VALUE_DATE_WIDTH = 150;
	private static final int VALUE_DATE_HEIGHT = 23;
	
	//bottom margin
	private static final int VALUE_DATE_BOTTOM_BAR = 5;
	private static final int VALUE_DATE_LEFT = 15;
	
	// issue text size
	private static final float TEXT_SIZE_NAME = 16f;
	private static final float TEXT_SIZE_DATE = 8f;
	
	/**
	 * Image rectangles in cell pixels. The left one is shifted by the horizontal slack so the
	 * cover sits at the cell's right edge, while the right one stays at the left edge. getView
	 * copies one of them per call, so these are never mutated.
	 */
	private Rect mImageRectLeft;
	private Rect mImageRectRight;
	
	private Context mContext;
	private ArrayList<PdfDownloadListInfo> mIssueData;
	/**
	 * Static and public. The click handler stores the last opened issue's plist path here before
	 * checking that the file exists, so the value is kept even when opening stops.
	 */
	public static String xmlAddress;		//目录解析路径

	private GridView mGridView;
	
	//每一项所占的长宽
	private int mOneItemWidth = 0;
	private	int mOneItemHeight = 0;
	// scale factor
	private float mScale;
	/**
	 * Shared by all instances and rebuilt by each constructor; it shows default_grid while
	 * loading, for an empty URI and on failure.
	 */
	private static DisplayImageOptions options;
	
	/**
	 * Static state drawables, reloaded by each constructor and set on imageCover according to the
	 * issue's download state.
	 */
	public static Drawable mNone_Drawable;
	public static Drawable mWait_Drawable;
	public static Drawable mDown_Drawable;
	public static Drawable mUZip_Drawable;
	public static Drawable mDone_Drawable;
	
	/**
	 * A null list is replaced by an empty one, so the size checks in getView never see null. Width
	 * and height are the pixel size of one grid cell and drive all later geometry.
	 */
	public ShelfGridAdapter(Context context,ArrayList<PdfDownloadListInfo> bean,GridView mGridView,int width,int height) {		
		Log.i(TAG, "create count = " + (count++) + ", issueData = " + (bean == null ? 0 : bean.size()) + ", width = " + width + ", height = " + height);
		this.mContext=context;
		if(bean == null){
			this.mIssueData = new ArrayList<PdfDownloadListInfo>();
		}else{
			this.mIssueData=bean;
		}
		this.mGridView = mGridView;
		mOneItemWidth = width;
		mOneItemHeight = height;
		
		initIssuePositon(width, height);
		mNone_Drawable = mContext.getResources().getDrawable(R.drawable.cover_none);
		mDown_Drawable = mContext.getResources().getDrawable(R.drawable.cover_downing);
		mWait_Drawable = mContext.getResources().getDrawable(R.drawable.cover_wait);
		mUZip_Drawable = mContext.getResources().getDrawable(R.drawable.cover_unzip);
		mDone_Drawable = mContext.getResources().getDrawable(R.drawable.cover_done);
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_grid)
			.showImageForEmptyUri(R.drawable.default_grid)
			.showImageOnFail(R.drawable.default_grid)
			.build();
	}

	/**
	 * 粗略等比例调整宽高和填充
	 */
	private void initIssuePositon(int bgWidth, int bgHeight) {
		// Fits a box of ratio SCALE_COVER_WH inside the cell and pushes it to the far edge through
		// coverFixLeft or coverFixTop, then maps the reference image area into it. Example: a
		// 300x400 cell has ratio 0.75 >= 0.6827, giving height 400, width (int)(400*0.6826923) =
		// 273, slack 27 and mScale 400/416 ≈ 0.9615. The left rect becomes (59, 48, 267, 326) and
		// the right rect (32, 48, 240, 326).
		int coverFixWidth;
		int coverFixHeight;
		int coverFixLeft = 0;
		int coverFixTop = 0;
		Log.d(TAG, "1 = " + (float) bgWidth / bgHeight);
		Log.d(TAG, "2 = " + SCALE_COVER_WH);
		// A wider cell keeps full height and leaves horizontal slack; otherwise full width is kept
		// with slack on top. For example, 200x400 gives width 200, height (int)(200/0.6826923) =
		// 292 and coverFixTop 108.
		if ((float) bgWidth / bgHeight >= SCALE_COVER_WH) {
			coverFixHeight = bgHeight;
			coverFixWidth = (int) (coverFixHeight * SCALE_COVER_WH);
			coverFixLeft = bgWidth - coverFixWidth;
		} else {
			coverFixWidth = bgWidth;
			coverFixHeight = (int) (coverFixWidth / SCALE_COVER_WH);
			coverFixTop = bgHeight - coverFixHeight;
		}

		// mScale follows the fitted height, so every size getView derives from a VALUE_ constant
		// grows or shrinks with the cell.
		mScale = (float) coverFixHeight / VALUE_FIX_HEIGHT;
		Log.d(TAG, "coverFix = " + coverFixLeft + ", " + coverFixTop + ", " + coverFixWidth + ", " + coverFixHeight + ", mScale = " + mScale);

		mImageRectLeft = new Rect((int) (coverFixWidth * ((float) VALUE_IMAGE_LEFT / VALUE_FIX_WIDTH)) + coverFixLeft, (int) (coverFixHeight * ((float) VALUE_IMAGE_TOP / VALUE_FIX_HEIGHT))
				+ coverFixTop, (int) (coverFixWidth * ((float) VALUE_IMAGE_RIGHT / VALUE_FIX_WIDTH)) + coverFixLeft, (int) (coverFixHeight * ((float) VALUE_IMAGE_BOTTOM / VALUE_FIX_HEIGHT))
				+ coverFixTop);
		Log.i(TAG, "initIssuePositon mImageRectLeft = " + mImageRectLeft.left + ", " + mImageRectLeft.top + ", " + mImageRectLeft.width() + ", " + mImageRectLeft.height());

		// Unlike the left rect, this one omits coverFixLeft; both add coverFixTop.
		mImageRectRight = new Rect((int) (coverFixWidth * ((float) VALUE_IMAGE_LEFT / VALUE_FIX_WIDTH)),
				(int) (coverFixHeight * ((float) VALUE_IMAGE_TOP / VALUE_FIX_HEIGHT)) + coverFixTop, (int) (coverFixWidth * ((float) VALUE_IMAGE_RIGHT / VALUE_FIX_WIDTH)),
				(int) (coverFixHeight * ((float) VALUE_IMAGE_BOTTOM / VALUE_FIX_HEIGHT)) + coverFixTop);
		Log.i(TAG, "initIssuePositon mImageRectRight = " + mImageRectRight.left + ", " + mImageRectRight.top + ", " + mImageRectRight.width() + ", " + mImageRectRight.height());
	}
	
	@Override
	public int getCount() {	
		return FIX_ITEM_COUNT;
	}

	@Override
	public Object getItem(int item) {
		// Reads straight from mIssueData, which can hold fewer than FIX_ITEM_COUNT entries;
		// getView checks the list size before its own reads.
		return mIssueData.get(item);
	}

	@Override
	public long getItemId(int arg0) {	
		return arg0;
	}

	/**
	 * Reuses or inflates a cell sized mOneItemWidth x mOneItemHeight and returns it bare when the
	 * position has no issue. Otherwise it positions every child from a copy of the parity-chosen
	 * rect, then fills in text, tags and state drawable, and attaches the imageCover click
	 * listener.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.i(TAG, "ShelfGridAdapter getView position = " + position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag().getClass().isInstance(ViewHolder.class)) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			
			convertView = LayoutInflater
					.from(mContext)
					.inflate(R.layout.wanda_entry_gridview_item, null);
			// GridView children take AbsListView.LayoutParams; fixing the size here keeps each
			// cell at the dimensions initIssuePositon was computed from.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(mOneItemWidth, mOneItemHeight);
			convertView.setLayoutParams(param);
			
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		// Cells past the data are returned without repositioning or clearing any child, so they
		// show whatever the inflated or reused view already holds.
		if (position >= mIssueData.size()) {
			return convertView;
		}
		String issueId = mIssueData.get(position).issueMagguID;
		Rect mImageRectTemp;
		// Even positions use the rect pushed right by the slack, odd positions the one at the left
		// edge. Copying with new Rect leaves the shared rects unchanged.
		if (position % 2 == 0) {
			mImageRectTemp = new Rect(mImageRectLeft);
		} else {
			mImageRectTemp = new Rect(mImageRectRight);
		}
		
		String codeImageUrl;		 
		codeImageUrl = mIssueData.get(position).coverPath_Medium;
		
		//期刊缩略图
		ImageView imageView = viewHolder.ImageView();
		FrameLayout.LayoutParams imageViewParamsTemp = new FrameLayout.LayoutParams(mImageRectTemp.width(), mImageRectTemp.height());
		imageViewParamsTemp.topMargin = mImageRectTemp.top;
		imageViewParamsTemp.leftMargin = mImageRectTemp.left;
		imageViewParamsTemp.gravity = Gravity.LEFT|Gravity.TOP;		
		imageView.setLayoutParams(imageViewParamsTemp);
		
		 //书边
		ImageView imageCover = viewHolder.ImageCover();
		// imageCover is the reference 226x298 scaled and centred on the image rect. With mScale
		// 0.9615 it measures 217x286 over a 208x278 image, so it starts (286-278)/2 = 4 px above
		// and (217-208)/2 = 4 px left of it.
		FrameLayout.LayoutParams imageCoverParams = new FrameLayout.LayoutParams((int)(VALUE_COVER_WIDTH * mScale), (int)(VALUE_COVER_HEIGHT * mScale));
		imageCoverParams.topMargin = mImageRectTemp.top - (imageCoverParams.height - imageViewParamsTemp.height) / 2;
		imageCoverParams.leftMargin = mImageRectTemp.left - (imageCoverParams.width - imageViewParamsTemp.width) / 2;
		imageCoverParams.gravity = Gravity.LEFT|Gravity.TOP;
		imageCover.setLayoutParams(imageCoverParams);
		
		//下载进度条
		ProgressBar bar = viewHolder.DownloadProgressBar();				
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams((int) (VALUE_IMAGE_WIDTH * mScale), (int)(VALUE_PROGRESS_HEIGHT * mScale));
		// Bottom-aligned with the image rect. Its width comes from VALUE_IMAGE_WIDTH * mScale, not
		// from the rect width, so the two can differ by a rounding pixel.
		barParams.topMargin = mImageRectTemp.bottom - barParams.height;
		barParams.leftMargin = mImageRectTemp.left;
		barParams.gravity = Gravity.LEFT|Gravity.TOP;
		bar.setLayoutParams(barParams);
		
		//下载进度值
		TextView value = viewHolder.DownloadprogressValue();
		// The percentage box is twice VALUE_DUIGOU_WIDTH wide and one high, anchored to the
		// image's bottom-right corner.
		FrameLayout.LayoutParams valueParams = new FrameLayout.LayoutParams((int)(VALUE_DUIGOU_WIDTH * mScale) * 2, (int)(VALUE_DUIGOU_WIDTH * mScale));
		valueParams.topMargin = mImageRectTemp.bottom - (int)(VALUE_DUIGOU_HEIGHT * mScale);
		valueParams.leftMargin = mImageRectTemp.right - (int)(VALUE_DUIGOU_HEIGHT * mScale) * 2;
		valueParams.gravity = Gravity.LEFT|Gravity.TOP;
		value.setLayoutParams(valueParams);
		value.setTextSize(15);
		
		//删除按钮
		ImageView deleteImage = viewHolder.DeleteImage();
		FrameLayout.LayoutParams deleteImageParams = new FrameLayout.LayoutParams((int)(VALUE_DUIGOU_WIDTH * mScale), (int)(VALUE_DUIGOU_HEIGHT * mScale));
		// Centres the delete marker on the image rect's top-right corner, so half of it extends
		// past the cover.
		deleteImageParams.topMargin = mImageRectTemp.top - deleteImageParams.height/2;
		deleteImageParams.leftMargin = mImageRectTemp.right - deleteImageParams.width/2;
		deleteImageParams.gravity = Gravity.LEFT|Gravity.TOP;
		deleteImage.setLayoutParams(deleteImageParams);
		
		 //日期  
		TextView publishDate = viewHolder.PublishDate();
		publishDate.setText(mIssueData.get(position).publishedDate);
		publishDate.setTextColor(Color.WHITE);
		publishDate.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams publishDateParams = new FrameLayout.LayoutParams((int) (VALUE_DATE_WIDTH * mScale), (int) (VALUE_DATE_HEIGHT * mScale));
		// Text stacks upward from the bar: the date's bottom sits VALUE_DATE_BOTTOM_BAR scaled
		// units above the bar's top, and the name sits directly above the date with the same left
		// inset.
		publishDateParams.topMargin = barParams.topMargin - publishDateParams.height - (int) (VALUE_DATE_BOTTOM_BAR * mScale);
		publishDateParams.leftMargin = mImageRectTemp.left + (int) (VALUE_DATE_LEFT * mScale);
		publishDateParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		publishDate.setTextSize(TEXT_SIZE_DATE);
		publishDate.setLayoutParams(publishDateParams);		
		
		//名称
		TextView issuename = viewHolder.Issuename();
		String strName = mIssueData.get(position).issueName;
		issuename.setText(strName);
		issuename.setTextColor(Color.WHITE);

		issuename.setTextSize(TEXT_SIZE_NAME);
		Log.e(TAG, "==== issuename size = " + issuename.getTextSize());
		FrameLayout.LayoutParams issuenameParams = new FrameLayout.LayoutParams((int) (VALUE_NAME_WIDTH * mScale), (int) (VALUE_NAME_HEIGHT * mScale));
		issuenameParams.topMargin = publishDateParams.topMargin - issuenameParams.height;
		issuenameParams.leftMargin = publishDateParams.leftMargin;
		issuenameParams.gravity = Gravity.LEFT | Gravity.TOP;

		issuename.setLayoutParams(issuenameParams);
		
		// Visibility comes from the item's flag, so marking survives rebinding; the click handler
		// flips the same flag.
		if (mIssueData.get(position).deleteImageVisible) {
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			deleteImage.setVisibility(View.INVISIBLE);
		}
		
		// Bar and percentage are hidden on each bind and shown only by the in-progress cases
		// below, so a reused cell drops earlier progress.
		bar.setVisibility(View.INVISIBLE);
		value.setVisibility(View.INVISIBLE);
		value.setTextColor(0xff00ff00);
		// Each tag is a distinct prefix plus the issue id, so views can be found with
		// findViewWithTag; the click handler recovers the id from the "imagecover" tag.
		imageView.setTag("image"+issueId);
		deleteImage.setTag("imagedelete"+issueId);
		imageCover.setTag("imagecover"+issueId);
		bar.setTag("bar"+issueId);
		value.setTag("tv"+issueId);
		/** 加载图片start **/
		 
		ImageLoader.getInstance().displayImage(mIssueData.get(position).coverPath_Medium,imageView,options);

		// 下载状态：1 未下载，2 下载中/解压中，3 等待，5 已完成
		int downState = mIssueData.get(position).downloadState;
		// The two in-progress states and the literal 4 share the progress display. Of these, only
		// STATE_DOWNLOADING and STATE_WAIT set a drawable, and STATE_DOWNLOADING with
		// getFinished() true uses the unzip drawable. Any unlisted value leaves imageCover's
		// drawable as it was.
		switch (downState){
		case DbCrudServer.STATE_NONE:  
			imageCover.setImageDrawable(mNone_Drawable);
			break;
		case DbCrudServer.STATE_DOWNLOADING:
		case DbCrudServer.STATE_WAIT:
		case 4:{
			value.setVisibility(View.VISIBLE);
			bar.setVisibility(View.VISIBLE);
			int fileSize = mIssueData.get(position).dataPackageSize;
			int downSize = mIssueData.get(position).downloadedFileSize;
			bar.setMax(fileSize);
			bar.setProgress(downSize);
			// Float division, e.g. 3000 of 12000 gives 0.25 * 100 = 25%. With fileSize 0 the
			// division yields NaN or Infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			int progressTezt = (int)(((float)downSize/fileSize) * 100);
			value.setText(progressTezt+"%");
			if (DbCrudServer.STATE_DOWNLOADING == downState) {
				if (mIssueData.get(position).getFinished()) {
					imageCover.setImageDrawable(mUZip_Drawable);
				}else {
					imageCover.setImageDrawable(mDown_Drawable);
				}
			}else if (DbCrudServer.STATE_WAIT == downState) {
				imageCover.setImageDrawable(mWait_Drawable);
			}
			break;
		}
		case DbCrudServer.STATE_DONE:
			imageCover.setImageDrawable(mDone_Drawable);
			break;
		}
		// The handler works from the view's tag and DbCrudServer.isuueMap instead of the captured
		// position, so it acts on the issue's current state. An id absent from the map makes the
		// click do nothing.
		imageCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView imageCover = (ImageView) v;
				String thistag = (String) imageCover.getTag();
				
				int index = thistag.lastIndexOf("imagecover");
				String issueMagguid = thistag.substring(index+"imagecover".length());
				PdfDownloadListInfo issue = DbCrudServer.isuueMap.get(issueMagguid);
				if(issue == null){
					Log.d(TAG, "imageCover click issueMagguid = " + issueMagguid + " info = null" + ", issueMagguid = " + issueMagguid);
					return;
				}
				int downState = issue.downloadState;
				Log.d(TAG, "imageCover click issueMagguid = " + issueMagguid + " downState = " + downState);
				// Order matters: an unzip in progress blocks everything, edit mode is checked
				// next, and only outside edit mode does a click open or download.
				if ((DbCrudServer.STATE_DOWNLOADING == downState) && issue.getFinished()) {
					toastShow("\u6b63\u5728\u89e3\u538b\u7f29\u4e2d");
				}else 	if (ShelfViewPagerAdapter.IsEditModel()) {
					
						if (downState == DbCrudServer.STATE_NONE) {
							toastShow("\u671f\u520a\u672a\u4e0b\u8f7d");	
							return;
						}
					
						
						// Searches the whole GridView by tag. A null result skips only the
						// visibility change; the flag and ShelfViewPagerAdapter's delete list
						// still change.
						ImageView deleteImage = (ImageView)mGridView.findViewWithTag("imagedelete"+issueMagguid);
						if (issue.deleteImageVisible) {
							issue.deleteImageVisible = false;
							if (deleteImage != null) {
								deleteImage.setVisibility(View.INVISIBLE);
							}
							ShelfViewPagerAdapter.removeFromDeleteList(issueMagguid);
						}else {
							
							issue.deleteImageVisible = true;
							
							if (deleteImage != null) {
								deleteImage.setVisibility(View.VISIBLE);
							}
							ShelfViewPagerAdapter.addToDeleteList(issueMagguid);
							
						}
				} else {
					//已下载完成 点击进入
					if (downState == DbCrudServer.STATE_DONE) {
						String filename = issue.getPdfFilename();
		                String  xmlName= issue.getXmlFilename();
		                xmlAddress= xmlName;
		                Log.e(TAG, "address==="+ xmlName);
		                File xmlfile =  new File( xmlName);
		                File file = new File(filename);
		                // Both the PDF and its plist must exist, otherwise the click silently
		                // ends.
		                if ( !file.exists() || !xmlfile.exists()) {
							//检测 文件是否存在
		                	return;
						}
		                
						List<Map<String, Object>> list = null;
						try {
							// The plist root must be an array of dictionaries. A different root
							// type, or a non-string PageTitle, throws inside the try and the click
							// returns after printing the stack trace.
							list = (List<Map<String,Object>>)Plist.loadObject(xmlfile);
							if(list == null){
								return;
							}
								// pageList is static on MuPDFActivity; it is cleared and refilled
								// with each entry's PageTitle in plist order before the activity
								// starts.
								MuPDFActivity.pageList.clear();			
								for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();){
									Map<String, Object> theZidian = it.next();
									  String PageTitle=(String)theZidian.get("PageTitle");
									  String PageNum=(String)theZidian.get("PageNum");
									  MuPDFActivity.pageList.add(PageTitle);
								}
													
						} catch (Exception e) {
							e.printStackTrace();
							return;
						 }
						
						
						Uri uri = Uri.parse(file.getAbsolutePath());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.putExtra("pdfname",   issue.issueName);	
						intent.setClass(mContext, MuPDFActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not
						// an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}else {
						
						//检测网络状态  
						boolean isConnected = HttpUtils.isOnline(mContext);
						if ( !isConnected) {
							toastShow("\u7f51\u7edc\u94fe\u63a5\u5931\u8d25");
							return;
						}						
		
						//显示进度条
						value.setVisibility(View.VISIBLE);
						bar.setVisibility(View.VISIBLE);						
						int fileSize = issue.dataPackageSize;
						int downSize = issue.downloadedFileSize;
						bar.setMax(fileSize);
						bar.setProgress(downSize);
						int progressTezt = (int)(((float)downSize/fileSize) * 100);
						value.setText(progressTezt+"%");   
						
						DownloadManager mDownloadManager = DownloadManager.getInstance(mContext);
						mDownloadManager.handleIssueRequest(issueMagguid);
					}
		
				}			
			}
		});
		
	    return convertView;
	}
	
	
	 /**
	  * Reuses one lazily created Toast per adapter, so a new message replaces the shown text
	  * instead of queueing another toast.
	  */
	 public void toastShow(int resId) {
		 if (toast == null) {
			 toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
		 }else {
			 toast.setText(resId);
		 }
		 toast.show();
	 }
	 
	 public void toastShow(String text) {
		 if (toast == null) {
			 toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		 }else {
			 toast.setText(text);
		 }
		 toast.show();
	 }
	 private Toast toast;
}
