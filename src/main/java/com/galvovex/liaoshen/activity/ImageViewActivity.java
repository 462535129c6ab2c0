/*
 * Shows a swipeable gallery of images, with one PhotoView page per image record in a
 * HackyViewPager. Each page's bitmap is fetched on a background task when the page is shown, and
 * the title counter, abstract and comment count follow the selected page. Records come from one of
 * two places, chosen by whether the hasAttach resource string is empty: the in-memory list
 * registered for the parent column, or a locally stored attachment for a fileId, which is
 * downloaded on a thread first if it is absent. Bottom buttons save the current image to the SD
 * card, open the share dialog, open the thumbnail grid (whose result jumps to a page) or open the
 * comment screens. onCreate must run initParams and initView before getIntentInfo, because
 * getIntentInfo reads hasAttach, the size suffixes and the views.
 */
package com.galvovex.liaoshen.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galvovex.dpsstore.HTTPUtils;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.common.AsyncImageLoader;
import com.galvovex.liaoshen.common.CacheUtils;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.HttpDownloader;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.common.ShareHelper;
import com.galvovex.liaoshen.firstissue.XDKBCommentListActivity;
import com.galvovex.liaoshen.imagecontrol.HackyViewPager;
import com.galvovex.liaoshen.imagecontrol.PhotoView;
import com.galvovex.liaoshen.util.BitmapUtil;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片显示
 */
public class ImageViewActivity extends BaseActivity {
	
	private String TAG = "ImageViewActivity";
	
	private AsyncImageLoader asyncImageLoader = null;
	private LinearLayout linear_image_abstract = null;
	private TextView text_image_abstract_title = null;
	private TextView text_image_abstract_content = null;
	private GestureDetector gestureDetector = null;
	
	private boolean isFullScreen = false; //图片显示模式 全屏/正常
	
	public ImageView imageView = null;
	private Bundle bundle;
	
    
	private ArrayList<HashMap<String, String>> imagesList = null; //要显示的图片的列表
	public int theNewsVersion =0;
	private	int currentPosition = 0;  //当前显示的图片
	private	int totalCounter = 0; //要显示的图片列表的总长度
	private String[] shareTargetNameArr = null; //分享目标标识
	private String[] shareTargetTitleArr = null; //分享目标名称

	//shareUrl 分享链接，newsTitle新闻标题
	private String theNewsTitle; //当前图片的标题
	private String theNewsImageUrl; //当前图片对应的图片地址
	private String theNewsVideoUrl; //当前图片对应的解说视频
	private String theNewsShareUrl; //当前新闻对应的分享链接
	private String theNewsShareImageUrl; //当前新闻分享的图片链接;
	private String theNewsAbstract; //当前图片对应的摘要
	private String theNewsPublishtime;
	
	/**
	 * Set by loadImageInfo from the record's "fileId" (list mode) or "attId" (attachment mode),
	 * and used with theParentColumnId as the key for the cache and SD-card image files.
	 */
	private int theNewsId = 0; //当前图片对应的ID
	//标记是否已经完全下载到SD卡中
	private boolean isDownImage = false;
	/**
	 * When true, the caller's list ends with one extra entry that is not an image, so
	 * getIntentInfo subtracts it from totalCounter before building pages.
	 */
	private boolean isHashMore = false; //当前列表是否有更多(是否是最后一个)
	//加载进度条
	private LinearLayout linear_loadingbar = null;
	/**
	 * Starts as the bare size parameter; initParams appends the size resource and the screen
	 * resolution, and downImageInfo appends the result to display URLs.
	 */
	private String imageSizeOfShow = "&size="; //显示时图片分辨率
	/**
	 * Built the same way from the download size resource and appended to the URL that the download
	 * button fetches.
	 */
	private String imageSizeOfDown = "&size="; //下载时图片分辨率
	
	private Resources res = null; //缓存图片的时候用
	private int theParentColumnId = 0;
	private String theParentColumnName = "";
	private String theNewsContentUrl;
	
	private RelativeLayout bottomView;
	private ImageButton downloadBtn;
	private ImageButton ImageTitleThumbBtn;
	private String columnId;
	private ImageButton shareBtn; 
	private String imagePath = null;
	private ImageButton commentBtn;
	private Button commentNumBtn;
	private boolean isBollet = false;
	/**
	 * Last count shown on the comment button; it is shown again when offline and is passed to the
	 * comment list screen.
	 */
	private int thecommentCount = 0;
	private HackyViewPager imageViewPager;
	private ImageButton picAbstractDown;
	private ImageButton picAbstractUp;
	
	/**
	 * In attachment mode this comes from the intent extra and selects the stored attachment; in
	 * list mode loadImageInfo overwrites it with the current entry's id, and the comment-count
	 * thread reads it.
	 */
	private int fileId;
	/**
	 * Index of the selected pager page, written by onPageSelected; setImageOtherMsg uses it, not
	 * currentPosition, for the "n/total" title.
	 */
	private int imageIndex = 0;
    /**
     * Resource string read once in initParams; when empty, list mode and the "imageUrl" key are
     * used, otherwise attachment mode and the "path" key.
     */
    private String hasAttach;
    /**
     * One pre-built view per page, created by loadImages; the pager adapter's page count is this
     * array's length.
     */
    private PhotoView imageViews[];
    private ProgressBar progress;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
	
	/**
	 * Lifecycle entry point: inflates the layout, wires the views, loads the images named by the
	 * intent, then makes sure the share target arrays are available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view);
		
		//设置活动对象，设置上下文信息
		initParams();
		 //设置布局、相应事件的监听等
		initView();
		getIntentInfo();
		
		// The share target arrays are cached on the application object, so ShareHelper is only
		// asked when the cached copy is null and its answer is stored back for later screens.
		shareTargetNameArr = readApp.shareTargetNameArr;
		shareTargetTitleArr = readApp.shareTargetTitleArr;
		if(shareTargetNameArr == null){
			shareTargetNameArr = ShareHelper.getShareArr(mContext,ShareHelper.SHARE_TARGET_NAME); //分享目标标识
			readApp.shareTargetNameArr = shareTargetNameArr;
		}
		if(shareTargetTitleArr == null){
			 shareTargetTitleArr = ShareHelper.getShareArr(mContext,ShareHelper.SHARE_TARGET_TITLE); //分享目标名称
			 readApp.shareTargetTitleArr = shareTargetTitleArr;
		}
		MobclickAgent.onEvent(mContext, "imageView");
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
		Log.i(TAG, "执行了onResume方法");
		// The count is fetched again on every resume, so it reflects comments posted on the
		// screens this one opens.
		getImageCommentCount(); //得到当前文章评论数量
	}
	
	/**
	 * Receives the result of AttachmentDownThread on the thread that built this handler. It hides
	 * the global progress bar first; any what other than -1 re-reads the local store, which builds
	 * the pages once the attachment is present.
	 */
	Handler handlerImageData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AndroidReader.progressBarDisplay(false, readApp.thisAttName);
			if (msg.what != -1) {
				getImageDataFromLocal(); //从数据库中获取图片数据
			}else{
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//显示分享对话框
	private void showShare(boolean silent, String platform) {
		// Builds and shows the OnekeyShare dialog for the current image. The callback handler maps
		// result codes 0, 1 and 2 to success, cancel and failure toasts.
		OnekeyShare oks = new OnekeyShare();
		// 分享结果回调：0成功，1取消，2失败
		oks.setShareSdkCallBackHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(), "分享成功!", 2000).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "分享已被取消!", 2000).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "分享失败，请检查网络!", 2000).show();
					break;
				default:
					break;
				}
			}
		});
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.dps_share_off, getApplicationContext().getString(R.string.app_name));
		// 分享标题
		oks.setTitle(theNewsTitle);
		// 分享文本
		String shareText = getString(R.string.shareText);
		String strLink = "";
		
		// The client download address is added to the shared text only when the application has a
		// non-empty shareAppAddressesUrl.
		if(readApp.shareAppAddressesUrl == null || "".equals(readApp.shareAppAddressesUrl)){
			strLink = "\t//分享来自  "+shareText + " \t" + theNewsTitle + "\n" + theNewsShareUrl + "\t";
		}else{
			strLink = "\t//分享来自  "+shareText + " \t" + theNewsTitle + "\n" + theNewsShareUrl + "\t\n客户端下载地址:" + readApp.shareAppAddressesUrl + "\t";
		}
		oks.setText(strLink);
		
		// The image and link are attached only when a current image URL exists; otherwise only the
		// title and text are shared.
		if(this.theNewsImageUrl != null){
			// 分享的网络图片地址
			oks.setImageUrl(this.theNewsImageUrl);
			// 分享链接
			oks.setUrl(this.theNewsShareUrl);
		}
		oks.setSilent(silent);
		// A null platform leaves no platform preset, and a non-null one is passed to setPlatform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 启动分享界面
		oks.show(getApplicationContext());
	}
	
	/**
	 *  返回上一页 回调 刷新图片
	 *  
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the answer from ThumbActivity, which is started with request code 1. A RESULT_OK
		// needs a non-null data intent whose "position" extra (default 1) becomes the new index,
		// and setCurrentItem then fires onPageSelected, which fetches that page's bitmap, if the
		// page changes.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			int position = data.getIntExtra("position",1);
			if (position == 0) {
				currentPosition = 0;
				loadImageInfo(0);
			} else {
				currentPosition = 0;
				loadImageInfo(position);
			}
			
			imageViewPager.setCurrentItem(position);//设置选中第几页
			
			break;
		default:
			break;
		}
	}
	
	//设置活动对象，设置上下文信息
	private void initParams() {
		// Registers this screen in the application's activity pool and creates the loaders.
		// Network downloads in the universal ImageLoader are denied when the device is offline at
		// this moment; the setting is not revisited later.
		instance = this;
		mContext = this;
		//添加AsyncImageLoader管理类
		asyncImageLoader = new AsyncImageLoader(mContext);
		//设置文章上下文信息
		readApp = (ReaderApplication) getApplication();
		//放入正在活动的对象池
		readApp.addActivity(instance);
		
		//显示和下载时的图片尺寸参数
		imageSizeOfShow += mContext.getString(R.string.ImgDetialsImageSize)
				+ "&resolution=" + readApp.screenResolution;
		imageSizeOfDown += mContext.getString(R.string.DownLoadImgDetialsImageSize) + "&resolution=" + readApp.screenResolution;
		
		res = mContext.getResources();
		hasAttach = mContext.getString(R.string.hasAttach); // 是否是独立附件
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader.denyNetworkDownloads(!HTTPUtils.isOnline(mContext));
	}
	
	/**
	 * Reads the extras and picks the data source. In list mode, a list of 10 entries with isMore
	 * true gives totalCounter 9 and 9 pages, and loadImageInfo(0) then replaces the position taken
	 * from the bundle. In attachment mode the stored data is tried first, and a thread downloads
	 * it only if nothing is stored.
	 */
	private void getIntentInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) { //传递将要显示的图片数据到intent中
			columnId = bundle.getString("columnId");
			theParentColumnId = bundle.getInt("theParentColumnId");
			theParentColumnName = bundle.getString("theParentColumnName");
			
			if (hasAttach.equals("")) {
				currentPosition = bundle.getInt("position");
				isHashMore = bundle.getBoolean("isMore",false);
				imagesList = DataAdapterFactory.getDataList(instance, theParentColumnId);
				
				totalCounter = imagesList.size();
				
				if(totalCounter <= 1){ //隐藏组图按钮
					ImageTitleThumbBtn.setVisibility(View.INVISIBLE);
				}
				
				if(isHashMore == true){ // 有更多的情况最后一个为更多
					totalCounter -= 1;
				}
				loadImages(totalCounter);
				loadImageInfo(0);
			} else {
				// The fileId extra arrives as a string; Integer.parseInt throws if it is missing
				// or not numeric.
				fileId = Integer.parseInt(bundle.getString("fileId"));
				theNewsShareUrl = bundle.getString("shareUrl");
				boolean isDown = getImageDataFromLocal();
				if (isDown) {
					// 下载附件
					Thread thread = new Thread(new AttachmentDownThread());
					thread.start();
				}
			}
		} else {
			// Without extras nothing is built, and any list already held is emptied.
			totalCounter = 0;
			if (imagesList != null) {
				imagesList.clear();
			}
		}
	}
	
	/**
	 *  从本地数据库加载列表数据
	 *  
	 */
	public boolean getImageDataFromLocal() {
		// Looks up the stored attachment for fileId and returns true only when the map has no
		// "picCount", meaning nothing is stored and no pages are built. Otherwise the parsed list
		// is registered in DataAdapterFactory under fileId, the shared current counter is updated,
		// and the list read back under fileId builds the pages and shows the first record. When
		// handlerImageData calls this after a download, the returned flag is ignored.
		boolean isDown = false;
		
		HashMap<String, Object> imageMap = ReaderHelper.getColumnAttachmentMap(mContext, fileId, FileUtils.getStorePlace(), theParentColumnId);
		Log.i(TAG, "getImageDataFromLocal===imageMap===" + imageMap);
		ArrayList<HashMap<String, String>> imagesListData = ReaderHelper.parseAttachment(imageMap);
		if (imageMap.get("picCount") == null) {
			isDown = true;
		} else {
			DataAdapterFactory.setDataList(instance, imagesListData, fileId);
			
			DataAdapterFactory.setCurrentCounter(instance, DataAdapterFactory.getDataList(instance, theParentColumnId).size());
			
			/**
			 * 赋值到全局变量
			 */
			readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
			
			imagesList = DataAdapterFactory.getDataList(instance, fileId);
			totalCounter = imagesList.size(); // 图片总个数
			Log.i(TAG,"要显示的图片的总个数==="+totalCounter);
			if(totalCounter <= 1){ //隐藏组图按钮
				ImageTitleThumbBtn.setVisibility(View.INVISIBLE);
			}
			loadImages(totalCounter);
			loadImageInfo(0);
		}
		return isDown;
	}
	
	/**
	 * Runs off the main thread. When offline, isDown stays 0, and the handler treats 0 like
	 * success and re-reads the local store; only -1 from the download helper produces the failure
	 * toast.
	 */
	class AttachmentDownThread implements Runnable {
		public void run() {
			int isDown = 0;
			if (InfoHelper.checkNetWork(mContext)) {
				Log.i(TAG,"readApp.columnServer==="+ReaderApplication.columnServer+", fileId==="+fileId+", theParentColumnId==="+theParentColumnId);
				isDown = ReaderHelper.getAttachmentFromWeb(mContext,
						ReaderApplication.columnServer, fileId, theParentColumnId);
			} else {
				ImageViewActivity.this.makeShortText(mContext,"网络连接失败");
			}

			// -1表示下载失败
			handlerImageData.sendEmptyMessage(isDown);
		}
	}
	
	/**
	 * Loads one page's bitmap from a URL in the background and sets it on the given PhotoView on
	 * the main thread; a null result leaves the placeholder in place.
	 */
	private class MyAsyncTask extends AsyncTask<String , Void , Bitmap> {
		private PhotoView imageView;
		private int position;

		public MyAsyncTask(PhotoView imageView) {
		this.imageView = imageView;
		}

		/**
		 * Any URL that does not contain "http" is treated as relative and prefixed with
		 * readApp.pubServer, so "/img/a.jpg" becomes pubServer + "/img/a.jpg".
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
		return BitmapUtil.GetLocalOrNetBitmap(params[0].indexOf("http") < 0 ? readApp.pubServer + params[0] : params[0]);
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				Resources res = ImageViewActivity.this.getResources();
				Drawable bd = new BitmapDrawable(res, bitmap);
				if (bd != null) {
				imageView.setImageDrawable(bd);
				}
			}
		}
	}
	
    /**
     * Creates count placeholder pages but starts a bitmap fetch only for page 0; other pages load
     * when onPageSelected first shows them. imagesList must hold at least one entry, because entry
     * 0 is read even when count is 0. Each call installs a new adapter and page listener.
     */
    private void loadImages(int count) {
    	imageViews = new PhotoView[count];
        for (int i = 0; i < count; i++) {
            PhotoView imageView  = new PhotoView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F));
            imageView.setImageResource(R.drawable.list_bg);
            imageViews[i] = imageView;
        }
            
        String imageUrl = MapUtils.getString(imagesList.get(0), hasAttach.equals("") ? "imageUrl" : "path");
        if (StringUtils.isBlank(imageUrl)) {
        	imageViews[0].setBackgroundResource(R.drawable.list_bg);
        } else {
        	theNewsImageUrl = imageUrl;
        	MyAsyncTask task = new MyAsyncTask(imageViews[0]);
        	task.execute(imageUrl);
        }

        MyViewPagerAdapter pageAdapter = new MyViewPagerAdapter();
        imageViewPager.setAdapter(pageAdapter);
        imageViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    /**
     * ViewPager适配器
     *
     */
    class MyViewPagerAdapter extends PagerAdapter{

    	/**
    	 * Serves the pre-built PhotoViews directly. The page object is the view itself, so
    	 * isViewFromObject compares identities, and destroyItem only detaches the view, which
    	 * stays in the array and can be added again.
    	 */
    	@Override
    	public int getCount() {
    		return imageViews.length;
    	}

    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		return arg0 == arg1;
    	}

    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		container.removeView(imageViews[position]);
    	}
    	
    	@Override
    	public Object instantiateItem(ViewGroup container, int position) { 
    		// An exception from addView, such as the one for a view that still has a parent, is
    		// printed, and the same view is returned anyway.
    		try {
    			container.addView(imageViews[position]);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return imageViews[position];
    	}
    	
    }
    
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	
    	/**
    	 * Fetches the page's bitmap each time the page is selected, with no check for one already
    	 * loaded, and makes its URL the current one before loadImageInfo refreshes title, abstract
    	 * and comment count.
    	 */
    	@Override
    	public void onPageSelected(int position) {
    		imageIndex = position;
    		
    		String imageUrl = MapUtils.getString(imagesList.get(position), hasAttach.equals("") ? "imageUrl" : "path");
            if (StringUtils.isBlank(imageUrl)) {
            	imageViews[position].setBackgroundResource(R.drawable.list_bg);
            } else {
            	theNewsImageUrl = imageUrl;
            	MyAsyncTask task = new MyAsyncTask(imageViews[position]);
            	task.execute(imageUrl);
            }
            
            loadImageInfo(position);
    	}

    	@Override
    	public void onPageScrolled(int arg0, float arg1, int arg2) { }

    	@Override
    	public void onPageScrollStateChanged(int arg0) { }
    	
    }
	
	/**
	 * 初始化相关的UI信息
	 */
	private void initView() {
		// Binds the views and click handlers. The title gets theParentColumnName here, which is
		// still empty because getIntentInfo runs afterwards, and setImageOrder later replaces it
		// with the "n/total" counter.
		titleView = findViewById(R.id.title_bar_view);
		titleNameView = (TextView) findViewById(R.id.title_view_title);
		titleNameView.setText(theParentColumnName);
		titleBackBtn = (Button) findViewById(R.id.title_btn_back);
		bottomView = (RelativeLayout) findViewById(R.id.bottom_buttonlayout);
		downloadBtn = (ImageButton) findViewById(R.id.image_photo_switch_download);
		shareBtn = (ImageButton) findViewById(R.id.image_photo_switch_share);
		ImageTitleThumbBtn = (ImageButton) findViewById(R.id.image_button_thumb);
		commentBtn = (ImageButton) findViewById(R.id.view_btn_comment);
		commentNumBtn = (Button) findViewById(R.id.comment_num);
		progress = (ProgressBar) findViewById(R.id.imageview_progress);
		imageViewPager = (HackyViewPager) findViewById(R.id.image_vp);
		// 摘要和标题
		linear_image_abstract = (LinearLayout) findViewById(R.id.linear_image_abstract);
		text_image_abstract_title = (TextView) findViewById(R.id.text_image_abstract_title);
		text_image_abstract_content = (TextView) findViewById(R.id.text_image_abstract_content);
		// 初始化回退键事件
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewActivity.this.finish();
			}
		});
		
		downloadBtn.setOnClickListener(listener);
		shareBtn.setOnClickListener(listener);
		ImageTitleThumbBtn.setOnClickListener(listener);
		commentBtn.setOnClickListener(listener);
		commentNumBtn.setOnClickListener(listener);
		
		// 显示loadingBar
		linear_loadingbar = (LinearLayout) findViewById(R.id.linear_loadingbar);
	}
	
	/**
	 * One listener serves all five bottom buttons, telling them apart by comparing the clicked
	 * view's identity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			//下载采集照片
			if (view == downloadBtn ) {
				if(!InfoHelper.isSDMounted()){ //没有插入SD卡
					ImageViewActivity.this.makeShortText(mContext,getString(R.string.sdcard_no_mounted));
				}else if(!InfoHelper.checkNetWork(mContext)){ //无网络连接
					ImageViewActivity.this.makeShortText(mContext,getString(R.string.network_error));
				}else{ //下载图片
					ImageViewActivity.this.makeShortText(mContext,"开始下载");
					// When the display and download size suffixes differ, a cached display copy
					// cannot serve the download, so isDownImage is cleared and the thread
					// downloads from the network.
					if (!imageSizeOfShow.equals(imageSizeOfDown)) {
						isDownImage = false;
					}
					
					// The download URL is the current image URL, then columnId, then the download
					// size suffix; the bare image URL is passed separately and used as the stored
					// file's name.
					String imgDownUrl = theNewsImageUrl + columnId + imageSizeOfDown;
					
					Thread thread = new Thread(new ImageLoadThread(isDownImage, theNewsImageUrl, imgDownUrl));
					thread.start();
				}
			} else if (view == shareBtn ) { //分享照片对应的文章
				// Keeps only major.minor of the release string: for "4.4.2" the second dot is at
				// index 3, giving "4.4", which is 4.4 and so allowed; "2.3" has no second dot,
				// stays whole, and 2.3 is below 3.9, so only the toast is shown.
				String strVer = Build.VERSION.RELEASE;
				int nIndex = strVer.indexOf('.', strVer.indexOf('.')+1);
				if (-1 != nIndex)
					strVer = strVer.substring(0 , nIndex);
				double nVer = Double.parseDouble(strVer);
				if (nVer < 3.9) {
					Toast.makeText(getApplicationContext(), "此功能支持andriod4.0以上系统，请升级系统版本。", 3000).show();
				} else {
					showShare(false,null);//调用分享sdk的方法  ，第一个参数为true时，点击分享不会有页面显示。
				}
			} else if (view == ImageTitleThumbBtn) { //进入组图浏览界面
				// ThumbActivity returns the chosen position through onActivityResult. This assigns
				// the bundle field, unlike the other branches, which use a local bundle.
				Intent intent = new Intent();
				bundle = new Bundle();
				bundle.putInt("parentColumnId", theParentColumnId);
				bundle.putInt("fileId", fileId);
				bundle.putString("columnId", columnId);
				Log.i(TAG,"组图===theParentColumnId==="+theParentColumnId+",fileId==="+fileId+",columnId==="+columnId);
				intent.putExtras(bundle);
				intent.setClass(mContext, ThumbActivity.class);
				startActivityForResult(intent, 1);
			} else if (view == commentBtn){ //进入评论发表页面
				// Opens the comment form with the current news details; isFromImage marks that the
				// request comes from this gallery.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("shareUrl", theNewsShareUrl);
				bundle.putInt("position",currentPosition);
				bundle.putString("newsTitle", theNewsTitle);
				bundle.putBoolean("isCollect", false);
				bundle.putBoolean("isMore", isHashMore);
				bundle.putInt("newsid", fileId);
				bundle.putInt("theParentColumnId", theParentColumnId);
				bundle.putString("theParentColumnName", theParentColumnName);
				bundle.putString("columnId", columnId + "");
				bundle.putBoolean("isFromImage", true);
				intent.putExtras(bundle);
			    intent.setClass(mContext, CommentCommitActivity.class);
			    startActivity(intent);
			} 
			else if (view == commentNumBtn){ //调整到评论列表
				Log.i(TAG, "调整到评论列表");
				// Opens the comment list and passes the last count shown, along with the same news
				// details.
				Intent intent = new Intent(mContext, XDKBCommentListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("commentCount", thecommentCount);
				bundle.putString("shareUrl", theNewsShareUrl);
				bundle.putInt("position",currentPosition);
				bundle.putString("newsTitle", theNewsTitle);
				bundle.putBoolean("isCollect", false);
				bundle.putBoolean("isMore", isHashMore);
				bundle.putInt("newsid", fileId);
				bundle.putInt("theParentColumnId", theParentColumnId);
				bundle.putString("theParentColumnName", theParentColumnName);
				bundle.putString("columnId", columnId + "");
				bundle.putBoolean("isTopCommentBtn", true);
				bundle.putBoolean("isFromImage", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * 图片加载线程
	 *
	 */
	class ImageLoadThread implements Runnable {
		/**
		 * Downloads or locates one image file and reports its path to handler under "filePath".
		 */
		private String imageUrl = null;
		private boolean isImageDown = false; // 是缓存下载还是SD卡下载
		private String imageName = null;

		public ImageLoadThread(boolean isDown, String name, String url) {
			isImageDown = isDown;
			imageUrl = url;
			imageName = name;
		}

		/**
		 * With isImageDown false, the image is downloaded to the SD card if the network is up, and
		 * "1" is reported when it is not. With it true, only the cached file name is looked up,
		 * without any network access.
		 */
		@Override
		public void run() {
			String filePath = null;
			if (isImageDown == false) {
				if (InfoHelper.checkNetWork(mContext)) {
					filePath = asyncImageLoader.downLoadImageInfo(mContext, new HttpDownloader(),
							theParentColumnId, theNewsId, imageUrl, imageName,
							FileUtils.STORE_PLACE_SDCARD);
				} else {
					filePath = "1"; // 网络无连接
				}
			} else {
				filePath = CacheUtils.getCacheImageFileName(mContext, theParentColumnId,
						theNewsId, imageName);
			}

			//通知Handler完成加载
			Bundle bundle = new Bundle();
			bundle.putString("filePath", filePath);
			Message msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the path reported by ImageLoadThread. Blank means failure, the loader's
	 * DOWNLOAD_NO_SDCARD value means no card, and "1" means no network; these are checked before
	 * the value is used as a file path.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handler处理事件
			Bundle bundle = msg.getData();
			String imagePath = bundle.getString("filePath");
			if (StringUtils.isBlank(imagePath)){
				Toast.makeText(mContext, "图片下载失败！", Toast.LENGTH_SHORT).show();
			}else if (imagePath.equals(AsyncImageLoader.DOWNLOAD_NO_SDCARD)) {
				Toast.makeText(mContext, "请装载手机SD卡！", Toast.LENGTH_SHORT).show();
			}
			else if (imagePath.equals("1"))
				Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(mContext, "图片下载成功！", Toast.LENGTH_SHORT).show();
				File file = new File(imagePath);
				//将下载的图片添加到手机相册，并且显示
				sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.fromFile(file)));
			}
		}
	};

	/**
	 * 创建一个图片容器控件
	 */
	public View makeView() {
		// Builds a black-background ImageView that fills its FrameLayout, centred with FIT_CENTER
		// scaling, and stores it in the public imageView field.
		imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams mLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.gravity = Gravity.CENTER;// 居中显示
		imageView.setLayoutParams(mLayout);
		return imageView;
	}
	
	/**
	 * Gesture callbacks for flipping images by swipe and for toggling full-screen mode by tap;
	 * only onFling and onSingleTapUp do anything.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling with more than 250 pixels of vertical travel is ignored. Both horizontal
			// branches below need more than 120 pixels of travel and more than 200 pixels per
			// second.
			final float ydistance = e1.getY() - e2.getY();
			if(Math.abs(ydistance)>250){ //Y方向滑动距离过大不更新
				return false;
			}
			final float xdistance = e1.getX() - e2.getX(); //向左为下一张
			int selectPosition = 0;
			if (xdistance > 120 && Math.abs(velocityX) > 200) { // 从右往左滑动
				selectPosition = currentPosition + 1;
				//当前是最后一张图片
				if(selectPosition >= totalCounter){
					currentPosition = totalCounter - 1;
					Toast.makeText(mContext, "已经是最后一张图片", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				// loadImageInfo takes an absolute index, so this loads record 1; the -1 passed in
				// the other branch is clamped there to 0.
				loadImageInfo(1);
			}
			
			if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) { // 从左往右滑动
				selectPosition = currentPosition - 1;
				
				//当前是第一张图片
				if(selectPosition < 0){
					currentPosition = 0;
					Toast.makeText(mContext, "已经是第一张图片了", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				loadImageInfo(-1);
			}
			
			// 全屏时滑动后隐藏底部按钮
			if (isFullScreen) {
				bottomView.setVisibility(View.INVISIBLE);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Each tap switches full screen: the title bar, bottom bar and abstract are hidden or
		 * shown together, and isFullScreen records the state.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (isFullScreen) {
				titleView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				linear_image_abstract.setVisibility(View.VISIBLE);
				isFullScreen = false;
			} else {
				titleView.setVisibility(View.INVISIBLE);
				bottomView.setVisibility(View.INVISIBLE);
				linear_image_abstract.setVisibility(View.GONE);
				isFullScreen = true;
			}
			return true;
		}

	}
	
	/**
	 * 计算图片压缩的采样率
	 * @param options
	 * @param minSideLength 目标的大小
	 * @param maxNumOfPixels 图片的最大值
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Rounds the raw sample size: values up to 8 go up to the next power of two (3 becomes 4,
		// 8 stays 8), and larger values go up to a multiple of 8, so 12 becomes (12+7)/8*8 = 16.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		
		int roundedSize = 0;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1; //乘以二的次方增长
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
	
	/**
	 * 计算图片可以压缩的最大值
	 * @param options
	 * @param minSideLength 目标的大小
	 * @param maxNumOfPixels 图片的最大值
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// A value of -1 means no limit for either argument. For a 2000x1500 image with
		// maxNumOfPixels 750000, lowerBound is ceil(sqrt(3000000/750000)) = 2; with minSideLength
		// -1 the result is 2. With minSideLength 500, upperBound is min(4, 3) = 3, which is
		// returned.
		int initialSize = 1;
		
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil( Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		
		// When the side limit allows less shrinking than the pixel limit needs, the pixel limit
		// wins.
		if (upperBound < lowerBound) {
			return lowerBound; //上限小于下限时取下限
		}
		
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		return initialSize;
	}
	
	/**
	 * The null check is on the abstract container, which initView sets along with both text views.
	 */
	public void setImageAbstract(String title,String content) {
		if (linear_image_abstract != null) {
			text_image_abstract_title.setText(title);
			
			text_image_abstract_content.setText(content);
		} 
	}
	
	/** 设置 图片的顺序*/  
	public void setImageOrder(int theIndex) {
		// Shows a one-based counter: index 2 with totalCounter 9 gives "3/9" in the title.
		int imageIndex = theIndex + 1;
		StringBuilder strImageIndex = new StringBuilder();
		strImageIndex.append(imageIndex).append("/").append(String.valueOf(totalCounter));
		if (titleNameView != null)
			titleNameView.setText(strImageIndex.toString());
	}
	
	//设置图片其他的信息
	public void setImageOtherMsg() {
		//设置摘要
		setImageAbstract(theNewsTitle, theNewsAbstract);
		// Uses the pager's imageIndex, so the counter follows the visible page even when
		// currentPosition was set separately.
		setImageOrder(imageIndex);
	}
	
	/**
	 *  加载对应图片的信息
	 *  
	 */
	public void loadImageInfo(int position) {
		// Makes the record at position current and copies its fields. Out-of-range indexes go back
		// to 0 (for totalCounter 9, both 9 and -1 give 0), and an empty or null list only
		// refreshes the comment count, hides the loading bar and shows a toast.
		isDownImage = false;
		Log.i(TAG,"imagesList==="+imagesList);
		if (imagesList==null || imagesList.size() == 0) {
			if (InfoHelper.checkNetWork(mContext)) {
				getImageCommentCount();//得到当前文章评论数量
			}else{
				setImageCommentCount(thecommentCount);//设置当前文章评论数量
			}

			linear_loadingbar.setVisibility(View.GONE);
			Toast.makeText(mContext, "暂无图片数据", Toast.LENGTH_SHORT).show();
			return;
		}
		
		currentPosition = position;
		//超出范围时回到第一张
		if(currentPosition < 0){ //滑动 减1时
			currentPosition = 0;
		}else if(currentPosition > totalCounter - 1){ //滑动 加1时
			currentPosition = 0;
		}
		
		// The record keys depend on the mode: list records give fileId, attAbstract and imageUrl,
		// and attachment records give attId, description and path.
		theNewsTitle = MapUtils.getString(imagesList.get(currentPosition), "title");
		theNewsVideoUrl = MapUtils.getString(imagesList.get(currentPosition), "videoUrl");
		theNewsContentUrl = MapUtils.getString(imagesList.get(currentPosition), "contentUrl");
		if (hasAttach.equals("")) {
			theNewsId = MapUtils.getInteger(imagesList.get(currentPosition), "fileId");
			// In list mode the current entry is the news that comments and their count are for.
			fileId = theNewsId;
			theNewsAbstract = MapUtils.getString(imagesList.get(currentPosition), "attAbstract");
			theNewsImageUrl = MapUtils.getString(imagesList.get(currentPosition), "imageUrl");
		} else {
			theNewsId = MapUtils.getInteger(imagesList.get(currentPosition), "attId");
			theNewsAbstract = MapUtils.getString(imagesList.get(currentPosition), "description");
			theNewsImageUrl = MapUtils.getString(imagesList.get(currentPosition), "path");
		}
		
		// This runs after fileId is set above, because the comment-count thread reads fileId.
		// Offline, the last known count is shown again.
		if (InfoHelper.checkNetWork(mContext)) {
			getImageCommentCount();//得到当前文章评论数量
		}else{
			setImageCommentCount(thecommentCount);//设置当前文章评论数量
		}
		
		/*二次分享相关*/
		theNewsShareImageUrl = theNewsImageUrl;
		// The share image URL copied just above is also the URL the background save in
		// downImageInfo uses.
		setImageOtherMsg();
	}
	
	/**
	 * Builds the display URL as pathUrl + columnId, prefixes pubServer when there is no "http",
	 * and appends the display size suffix. A cached drawable sets isDownImage true, so the
	 * download button reads the cached file instead of the network; otherwise the image is loaded
	 * asynchronously and saved to the cache.
	 */
	private void downImageInfo(String pathUrl) {
		if (!StringUtils.isBlank(pathUrl)) {
			pathUrl = pathUrl + columnId;
		}
		
		if (!StringUtils.isBlank(pathUrl)) {
			bottomView.setVisibility(View.VISIBLE);
			if (pathUrl.indexOf("http") < 0) {
				pathUrl = readApp.pubServer + pathUrl;
			}
			
			if (!StringUtils.isBlank(pathUrl)) {
				pathUrl = pathUrl + imageSizeOfShow;
			}
			
			Log.i(TAG,"downImageInfo===theParentColumnId==="+theParentColumnId+",theNewsId==="+theNewsId+",imageUrl==="+pathUrl);
			Drawable cacheDrawable = CacheUtils.getDrawable(mContext,
					theParentColumnId, theNewsId, pathUrl);
			// The cache is keyed by parent column, news id and the full display URL, so a
			// different size suffix misses the cache.
			if (cacheDrawable != null) { //缓存有图片
				isDownImage = true;
				linear_loadingbar.setVisibility(View.GONE);
				setImageOtherMsg();
			} else {
				if (InfoHelper.checkNetWork(mContext)) { //从网络获取图片
					isDownImage = false;
					setImageOtherMsg();
					asyncImageLoader.loadDrawable(theParentColumnId, theNewsId,
							pathUrl, pathUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {	
									if (imageDrawable != null) {
										CacheUtils.saveDrawable(mContext, res,
												theParentColumnId, theNewsId,
												imageUrl, imageDrawable);
										isDownImage = true;
									} else {
										Toast.makeText(mContext,"图片加载失败!!", Toast.LENGTH_SHORT).show();
									}
									linear_loadingbar.setVisibility(View.GONE);
								}
					});
				} else { //无网络状态
					setImageOtherMsg();
					isDownImage = false;
					linear_loadingbar.setVisibility(View.GONE);
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		} else { //隐藏下载和分享按钮
			setImageOtherMsg();
			// A blank path hides the download and share bar, since there is no image URL for them
			// to act on.
			bottomView.setVisibility(View.INVISIBLE);
			linear_loadingbar.setVisibility(View.GONE);
			Toast.makeText(mContext, "图片地址错误", Toast.LENGTH_SHORT).show();
		}
		//分享时将图片保存至Sd卡中
		new Thread(){
			// This runs in every branch and stores the local copy's path in imagePath on a
			// background thread, using the share image URL.
			@Override
			public void run() {
				imagePath = ReaderHelper.downLoadImageInfo(mContext, theParentColumnId, theNewsId, theNewsShareImageUrl);
				super.run();
			}
		}.start();
	}
	
	/**
	 * 描述：得到当前图片评论数量
	 * 
	 * 采取异步请求数据
	 * 
	 */
	public void getImageCommentCount() {
		 // The handler is bound to the calling thread's looper, so this must be called from a
		 // looper thread such as the main one; the count travels as the message's what, and
		 // setImageCommentCount then runs on that thread.
		 Handler inithandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				setImageCommentCount(message.what);
			}
		 };
		 new Thread(){
				@Override
				public void run() {
					Log.i(TAG,"要获取评论图片的fileId==="+fileId);
					Log.i(TAG,"获取评论图片的readApp.commentServer==="+readApp.commentServer);
					int commentCount = ReaderHelper.getCommentCountOfNews(readApp.commentServer,fileId, 0, 0, 1);
					Log.i(TAG,"获取图片评论的条数==="+commentCount);
					inithandler.sendEmptyMessage(commentCount);
				 	
				}
			}.start();
	}

	/**
	 * 图片首次显示时渐显
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all instances and threads; it records every
		 * URI faded in, so each image fades only the first time it completes, and the list only
		 * grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (loadedImage != null && firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 100);
				displayedImages.add(imageUri);
			}
		}
	}
	
	/**
	 * 描述：设置当前文章评论数量
	 */
	public void setImageCommentCount(int i) {
		// Stores the count so it can be shown again offline and passed to the comment list screen.
		commentNumBtn.setText(i + "跟帖");
		thecommentCount = i;
		commentNumBtn.invalidate();
	}

}
