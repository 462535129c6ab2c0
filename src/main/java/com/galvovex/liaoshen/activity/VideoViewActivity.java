/*
 * Plays one video full-screen in landscape from the "theVideoPath" extra, using a VideoView driven
 * by a MediaController. The window flags and orientation are set before super.onCreate and
 * setContentView. After that the view is bound, the extras are read and playback starts.
 */
package com.galvovex.liaoshen.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

public class VideoViewActivity extends BaseActivity {
	private VideoView videoView = null;
	private MediaController ctlr = null;
	private Intent intent = null;
	
	private String strUrl = "";
	private String strTitle = "";
	private String strAbstract = "";
	private String strVideoPath = "";
	private String strVideoType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		
		initParams();
		getIntentData();
		showVideoByVideoView();
	}
	private void initParams() {
		instance = this;
		mContext = instance;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		videoView = (VideoView) findViewById(R.id.show_video_view);
	}
	private void getIntentData(){
		Intent intent = getIntent();
		// A launch without extras leaves bundle null, and the first getString throws
		// NullPointerException.
		Bundle bundle = intent.getExtras();
		
		strTitle = bundle.getString("theTitle");
		strUrl = bundle.getString("theUrl");
		strAbstract = bundle.getString("theAbstract");
		strVideoPath = bundle.getString("theVideoPath");
	}
	private void showVideoByVideoView(){
		// Uri.parse throws NullPointerException if the path extra was absent.
		Uri uri = Uri.parse(strVideoPath);
		
		videoView.setVideoURI(uri);
		ctlr = new MediaController(this);
		// The controller and the view are linked both ways, so the controller's play, pause and
		// seek act on videoView.
		ctlr.setMediaPlayer(videoView);
		videoView.setMediaController(ctlr);
		videoView.requestFocus();
		// start asks for playback; VideoView begins once the media is prepared.
		videoView.start();
	}
}
