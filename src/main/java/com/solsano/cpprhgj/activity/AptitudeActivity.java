/*
 * A meter-reading screen built on the inherited capture activity. Two tab rows switch between
 * panel show1 and panel show2, and scanned codes arrive through handleDecode. Tab one passes null
 * as the header's right text, and tab two passes "提交"; both right-button listeners do nothing. A
 * non-empty scan opens a full-screen dialog, and cancelling it resets hasSurface and reruns
 * onResume. The remaining lifecycle, camera, surface and beep overrides only forward to the
 * parent.
 */
package com.solsano.cpprhgj.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.solsano.cpprhgj.R;

public class AptitudeActivity extends MipcaActivityCapture implements View.OnClickListener {

	RelativeLayout header;

	TextView tv11;
	TextView tv12;
	TextView tv21;
	TextView tv22;

	RelativeLayout rel1;
	RelativeLayout rel2;

	RelativeLayout show1;
	LinearLayout show2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aptitude_main);

		header = (RelativeLayout) findViewById(R.id.aptitude_main_header);
		setheader();

		// hasSurface starts false here; the cancel listener in handleDecode sets it back to false
		// before rerunning onResume.
		hasSurface = false;

		setupview();

	}

	public void setupview() {
		rel1 = (RelativeLayout) findViewById(R.id.aptitude_main_rel1);
		rel2 = (RelativeLayout) findViewById(R.id.aptitude_main_rel2);

		tv11 = (TextView) findViewById(R.id.aptitude_main_rel1_tv1);
		tv12 = (TextView) findViewById(R.id.aptitude_main_rel1_tv2);
		tv21 = (TextView) findViewById(R.id.aptitude_main_rel2_tv1);
		tv22 = (TextView) findViewById(R.id.aptitude_main_rel2_tv2);

		rel1.setOnClickListener(this);
		rel2.setOnClickListener(this);

		show1 = (RelativeLayout) findViewById(R.id.aptitude_main_show1);
		show2 = (LinearLayout) findViewById(R.id.aptitude_main_show2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aptitude_main_rel1:
			// The selected tab gets colour #002140 and its second text view; the other tab returns
			// to #000000 and hides its second text view.
			tv11.setTextColor(Color.parseColor("#002140"));
			tv12.setVisibility(View.VISIBLE);
			tv21.setTextColor(Color.parseColor("#000000"));
			tv22.setVisibility(View.GONE);

			show1.setVisibility(View.VISIBLE);
			show2.setVisibility(View.GONE);
			setRightTextView(header, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, true);
			break;
		case R.id.aptitude_main_rel2:
			tv11.setTextColor(Color.parseColor("#000000"));
			tv12.setVisibility(View.GONE);
			tv21.setTextColor(Color.parseColor("#002140"));
			tv22.setVisibility(View.VISIBLE);

			show1.setVisibility(View.GONE);
			show2.setVisibility(View.VISIBLE);

			setRightTextView(header, "提交", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, true);
			break;
		}

	}

	public void setheader() {
		setMiddleTextview(header, "智能抄表");
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void drawViewfinder() {
		super.drawViewfinder();
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		playBeepSoundAndVibrate();
		// An empty decoded string counts as a failed scan, and the only response is a toast.
		if (result.getText().equals("")) {
			Toast.makeText(AptitudeActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			Dialog dia = new Dialog(this, R.style.Dialog_Fullscreen);
			dia.setContentView(LayoutInflater.from(this).inflate(
					R.layout.aptitude_dialog, null));
			dia.show();

			// Cancelling the dialog, for example with the back key, clears hasSurface and calls
			// onResume directly. This makes the parent's resume code run again without a real
			// lifecycle change.
			dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					System.out.println("hehehehe");
					hasSurface = false;
					onResume();
				}
			});
		}

	}

	@Override
	public void playBeepSoundAndVibrate() {
		super.playBeepSoundAndVibrate();
	}

	/**
	 * Rewinds the player to position 0 when a beep finishes, so the next beep starts from the
	 * beginning.
	 */
	protected final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected void initBeepSound() {
		super.initBeepSound();
	}

	@Override
	protected void initCamera(SurfaceHolder surfaceHolder) {
		super.initCamera(surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

}
