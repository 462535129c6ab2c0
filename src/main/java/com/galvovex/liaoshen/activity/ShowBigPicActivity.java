/*
 * Shows one news picture enlarged and lets the user save it. The onCreate steps run in order:
 * first the views and size suffixes are set up, then the intent extras are read, then the display
 * URL is built and the loading starts. The picture comes from AsyncImageLoader, either at once or
 * later through its callback. Both paths set isCacheImageInfo, which DownLoadImage reads on its
 * own thread to choose between a locally stored path and a fresh HTTP fetch. The worker posts a
 * result string to imageDownHandler, which turns it into a toast and, on success, a media scan.
 */
package com.galvovex.liaoshen.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.AsyncImageLoader;
import com.galvovex.liaoshen.common.CacheUtils;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.HttpDownloader;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.io.File;

public class ShowBigPicActivity extends BaseActivity {
	
	private LinearLayout linearShowBigPic = null;
	private int theNewsId = 0;
	private String theImageSrc = "";
	private String theNewsTitle = "";
	private String thePicTitle = "";
	private int theParentColumnIdOfNews = 0;
	private FrameLayout bigpic_layout = null;
	private LinearLayout bigpic_linearlayout = null;
	private ImageView bigpic = null;
	private RelativeLayout bigpic_relative_layout = null;
	private TextView bigpic_desc = null;
	private ImageButton download_button = null;
	private LinearLayout loadingpic = null;
	private TextView loading_pic_bar_text = null;
	private AsyncImageLoader asyncImageLoader = null;
	/**
	 * Set true once a drawable has been loaded and saved through CacheUtils. The download button
	 * clears it when the display and download sizes differ, so the worker fetches from the network
	 * instead.
	 */
	private boolean isCacheImageInfo = false;
	public Thread imageDownThread = null;
	/**
	 * Both start as "&size=". initParams appends the matching size string resource plus
	 * "&resolution=" and the screen resolution, so the picture's URL is the source followed by,
	 * for example, "&size=<display size>&resolution=<screen resolution>".
	 */
	private String imgSize="&size=";
	private String imgDownLoadSize="&size=";
	private Resources res = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The window feature has to be requested before setContentView; Android throws if content
    	// has already been added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigpic);
        // initParams must run first: showBigPic uses imgSize and the views it sets, and
        // theImageSrc comes from getIntentData.
        initParams();
		getIntentData();
		showBigPic();
		initListener();
	}
	private void initParams() {
		instance = this;
		mContext = this;
    	readApp = (ReaderApplication) getApplication();
		bigpic_layout = (FrameLayout) findViewById(R.id.bigpic_layout);
		bigpic_linearlayout = (LinearLayout) findViewById(R.id.bigpic_linearlayout);
		bigpic = (ImageView) findViewById(R.id.bigpic);
		bigpic_relative_layout = (RelativeLayout) findViewById(R.id.bigpic_relative_layout);
		bigpic_desc = (TextView) findViewById(R.id.bigpic_desc);
		download_button = (ImageButton) findViewById(R.id.download_button);
		loadingpic = (LinearLayout) this.findViewById(R.id.loadingpic);
		loading_pic_bar_text = (TextView) this.findViewById(R.id.loading_pic_bar_text);
		asyncImageLoader = new AsyncImageLoader(mContext);
		this.imgSize = this.imgSize+mContext.getString(R.string.ShowBigImageSize)+"&resolution="+readApp.screenResolution;
		this.imgDownLoadSize = this.imgDownLoadSize+mContext.getString(R.string.DownLoadBigImageSize)+"&resolution="+readApp.screenResolution;
		res = mContext.getResources();
		this.linearShowBigPic = (LinearLayout) findViewById(R.id.showbigpic);
	}
	private void initAnimation() {
		bigpic_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bigpic_appear));
	}
	private void getIntentData() {
		Intent intent = getIntent();
		// The extras are assumed present; a launch without them makes bundle null and the first
		// getInt throws NullPointerException.
		Bundle bundle = intent.getExtras();
		theNewsId = bundle.getInt("theNewsId");
		theImageSrc = bundle.getString("theImageSrc");
		Log.e("pic", theImageSrc);
		theNewsTitle = bundle.getString("theNewsTitle");
		thePicTitle = bundle.getString("thePicTitle");
		theParentColumnIdOfNews = bundle.getInt("theParentColumnId");
	}
	private void showBigPic() {
		// With a blank source the URL stays empty, and the loader is still called with "".
		String imgBigUrlSize = "";
		if(!StringUtils.isBlank(theImageSrc)){
			imgBigUrlSize = theImageSrc +this.imgSize;
		}
		// The overlay shown here is hidden only by showImageInfo. If no drawable arrives it stays
		// up, and tapping it closes the screen.
		showImgStart();
		// The same URL is passed as both the key and the address. A non-null return means the
		// drawable was available immediately; otherwise the callback fires later. The callback
		// saves the drawable and then shows the copy read back from CacheUtils.
		cacheDrawable = asyncImageLoader.loadDrawable(theParentColumnIdOfNews, theNewsId, imgBigUrlSize, imgBigUrlSize,
        		new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    	if(imageDrawable != null){
                    		isCacheImageInfo = true;
							CacheUtils.saveDrawable(mContext, res, theParentColumnIdOfNews, theNewsId, imageUrl, imageDrawable);
							showImageInfo(CacheUtils.getDrawable(mContext, theParentColumnIdOfNews, theNewsId, imageUrl));
                    	}else{
                    		isCacheImageInfo = false;
                    	}
                    }
                });
		if(cacheDrawable!=null){
			isCacheImageInfo = true;
			showImageInfo(cacheDrawable);
		}else{
			isCacheImageInfo = false;
		}
	}
	public void showImageInfo(Drawable imgDrawable){
		showImgEnd();
		if(bigpic != null && imgDrawable !=null){
			bigpic_linearlayout.setVisibility(android.view.View.VISIBLE);
    		bigpic.setImageDrawable(imgDrawable);
		}
		// The caption appears only for pictures wider than 150 intrinsic pixels: a 120-wide image
		// gets none, a 600-wide one shows thePicTitle.
		if(bigpic_desc != null && imgDrawable!=null && imgDrawable.getIntrinsicWidth()>150){
			bigpic_desc.setVisibility(android.view.View.VISIBLE);
			bigpic_desc.setText(thePicTitle);
		}
	}
	public void initListener() {
		bigpic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		download_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				downImageStart();
				// The saved file is requested at the download size, built from the raw source
				// rather than the display URL.
				String downLoadImageUrl = theImageSrc +imgDownLoadSize;
				// When the suffixes differ, the cached picture is at the display size, not the
				// size to save, so the worker is sent to the network branch.
				if(!imgSize.equals(imgDownLoadSize)){
					isCacheImageInfo = false;
				}
				// Each tap starts another thread; the field keeps only the latest one.
				imageDownThread = new Thread(new DownLoadImage(theNewsId, downLoadImageUrl, theImageSrc));
				imageDownThread.start();
			}
		});
		linearShowBigPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	Drawable cacheDrawable = null;
	/**
	 * Created on the main thread, so handleMessage runs there. Result codes: blank means failure,
	 * DOWNLOAD_NO_SDCARD means no card, "1" means no network, and anything else is the saved
	 * file's path.
	 */
	Handler imageDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String flag = data.getString("filePath");
			downImageEnd();
			if(StringUtils.isBlank(flag)){
				Toast.makeText(mContext, "图片下载失败！", Toast.LENGTH_SHORT).show();
			}
			else if(flag.equals(AsyncImageLoader.DOWNLOAD_NO_SDCARD)){
				Toast.makeText(mContext, "请装载手机SD卡！", Toast.LENGTH_SHORT).show();
			}
			else if(flag.equals("1")){
				Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(mContext, "图片下载成功！", Toast.LENGTH_SHORT).show();
				File file=new File(flag);  
				// The media scanner broadcast lets gallery apps pick up the new file.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)); 
		        sendBroadcast(intent);
			}
		}
	};
	/**
	 * strImgName receives the original source URL, which downLoadImageInfo gets as its name
	 * argument.
	 */
	public class DownLoadImage implements Runnable {
		int newsId = 0;
		String strSrc = "";
		String strImgName = "";
		DownLoadImage(int id,String src,String imgName){
			this.newsId = id;
			this.strSrc = src;
			this.strImgName = imgName;
		}
		@Override
		public void run() {
			String flag = "";
			// The cached branch asks ReaderHelper for the stored entry of the sized URL and hands
			// that on. Otherwise it downloads only if the network check passes.
			if(isCacheImageInfo){
				String localImg = ReaderHelper.getImageInfoByLoad(mContext, theParentColumnIdOfNews, newsId, strSrc);
				flag = asyncImageLoader.downLoadImageInfo(mContext, theParentColumnIdOfNews, newsId, localImg, strImgName, FileUtils.STORE_PLACE_SDCARD);
			}else if(InfoHelper.checkNetWork(mContext)){
				flag = asyncImageLoader.downLoadImageInfo(mContext, new HttpDownloader(), theParentColumnIdOfNews, newsId, strSrc, strImgName, FileUtils.STORE_PLACE_SDCARD);
			}else{
				// "1" is the no-network marker, which the handler shows as network_error.
				flag = "1";
			}
			Bundle data = new Bundle();
			data.putString("filePath", flag);
			Message msg = new Message();
			msg.setData(data);
			imageDownHandler.sendMessage(msg);
		}
	}
	public void showImgStart(){
		if(linearShowBigPic!=null){
			linearShowBigPic.setVisibility(android.view.View.VISIBLE);
		}
	}
	public void showImgEnd(){
		if(linearShowBigPic!=null){
			linearShowBigPic.setVisibility(android.view.View.GONE);
		}
	}
	public void downImageStart(){
		if(loadingpic!=null){
			loadingpic.setVisibility(android.view.View.VISIBLE);
		}
		if(loading_pic_bar_text!=null){
			loading_pic_bar_text.setText("图片下载中");
		}
	}
	public void downImageEnd(){
		if(loadingpic!=null){
			loadingpic.setVisibility(android.view.View.GONE);
		}
		if(loading_pic_bar_text!=null){
			loading_pic_bar_text.setText("");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		if(bigpic_layout!=null){
			bigpic_layout.clearAnimation();
		}
		// Clearing the field only drops the reference; a running thread keeps going and still
		// posts its result to the handler.
		if (imageDownThread != null) {
			imageDownThread = null;
		}
		cacheDrawable = null;
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
