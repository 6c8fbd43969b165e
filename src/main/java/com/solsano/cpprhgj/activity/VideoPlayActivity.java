/*
 * Plays a video from the URL given in the "video" intent extra, full-screen and without a title
 * bar. onCreate binds the views, and playback itself starts in onResume. The first resume sets the
 * path and listeners through playVideo, and the videoStarted flag makes later resumes only restart
 * the view. onPause pauses the video, onDestroy stops playback, and reaching the end of the video
 * closes the activity through onCompletion.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.view.MyVideoView;

import java.io.File;

public class VideoPlayActivity extends Activity implements OnCompletionListener{
	
	private MyVideoView movieView;
	private RelativeLayout vController;
	private RelativeLayout vTop;
	private ImageView playView;
	private ImageView backView;
	private SeekBar sBar;
	private TextView curText;
	private TextView durText;
	
	private String video_url;
	/**
	 * Stays false until the first resume that finds storage mounted, and switches onResume from
	 * first-time setup to plain restarting.
	 */
	private boolean videoStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_play);
		video_url = getIntent().getStringExtra("video");
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		movieView = (MyVideoView) findViewById(R.id.myVideo);
		vController = (RelativeLayout) findViewById(R.id.video_controller);
		vTop = (RelativeLayout) findViewById(R.id.video_top);
		sBar = (SeekBar) findViewById(R.id.video_bar);
		playView =  (ImageView) findViewById(R.id.video_play);
		curText = (TextView) findViewById(R.id.video_play_time);
		durText = (TextView) findViewById(R.id.video_time);
	}

	private void initData() {
		
	}

	private void initListener() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// The switch to portrait and the setVideoScale(-1, -1) reset happen only when the
		// requested orientation is not already portrait.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			movieView.setVideoScale(-1, -1);
		}
		// Playback is attempted only while getSDPath finds external storage mounted, even though
		// the URL is never checked against storage. Otherwise the resume leaves the video
		// untouched.
		if (getSDPath() != null) {
			// The path and listeners are set once; later resumes continue playback where it paused.
			if (!videoStarted) {
				videoStarted = true;
				playVideo(video_url);
			} else {
				movieView.start();
			}
		}
	}

	private void playVideo(String url) {
		movieView.setVideoPath(url);
		// Starting playback and wiring the controller views wait for onPrepared, because the video
		// path is prepared asynchronously.
		movieView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				movieView.start();
				movieView.setVideoController(vController, vTop, playView, backView, sBar, curText, durText);
			}

		});
		// Registering the activity as the completion listener means the end of the video calls
		// onCompletion, which finishes the activity.
		movieView.setOnCompletionListener(this);
		
	}

	/**
	 * Gives the external storage root as a string, or null whenever the storage state is anything
	 * other than MEDIA_MOUNTED.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	public boolean checkFileExists(String url) {
		// Creating the KKVideo folder is a side effect. The return value only says whether the
		// given url path exists, wherever that path points.
		File filePath = new File(getSDPath() + "/KKVideo");
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(url);
		return file.exists();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.finish();
	}
	
	public void onClick(View v){
		int id = v.getId();
		switch (id) {
		// Only the video_back id finishes the activity, and every other view id is ignored.
		case R.id.video_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(movieView != null){
			// Pausing keeps the current position, so the movieView.start() in the next onResume
			// continues from that point.
			movieView.pause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(movieView != null){
			movieView.stopPlayback();
		}
	}
}
