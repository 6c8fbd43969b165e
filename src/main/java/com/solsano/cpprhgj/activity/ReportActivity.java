/*
 * Collects a repair report and uploads it. The user picks a report type, a location (from the room
 * picker or a scanned QR code), a description, optional contact details and a service window, plus
 * photos, one video and one voice clip. Each attachment becomes a Type tile in FileTypes, which
 * GridAdapter renders with a trailing add tile, and each tile is mirrored into the images, videos
 * or voices list that is actually uploaded. Submitting takes two steps: the confirm button
 * validates the form and asks for a save token, then mHandler stores the token and calls xutils(),
 * which posts the form and files and resets it on success. Voice recording runs from a touch
 * listener, a 200 ms polling thread and a display timer, all coordinated through the static
 * RECODE_STATE.
 */
package com.solsano.cpprhgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.ProvinceDao;
import com.solsano.cpprhgj.datapicker.DateTimePickDialogUtil;
import com.solsano.cpprhgj.datapicker.DateTimePickDialogUtil2;
import com.solsano.cpprhgj.entity.ImageItem;
import com.solsano.cpprhgj.entity.RepairsType;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.httptools.GetJSONObjectPostFile3;
import com.solsano.cpprhgj.httptools.GetJsonListener;
import com.solsano.cpprhgj.httptools.SingleInstanceUtils;
import com.solsano.cpprhgj.image.BigImg2;
import com.solsano.cpprhgj.image.ImageBucketChooseActivity;
import com.solsano.cpprhgj.recorder.AudioRecorder;
import com.solsano.cpprhgj.view.GridViewForScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修
 */
public class ReportActivity extends BaseActivity implements OnClickListener {
	ImageView ivZichuli;
	ImageView ivStart;
	ImageView ivDaike;
	/**
	 * Assigned from the upload task's handler in xutils().
	 */
	HttpHandler<String> httpPost;
	// 自处理 代客申报
	LinearLayout lilShow;
	ImageView ivQR;
	ImageView ivCS;
	TextView tvLocation;
	RelativeLayout header;
	ImageView dialog_img_left, dialog_img_right;
	/**
	 * Timestamp name (no extension) from the most recent getFile() call; the recording code reads
	 * it right after getFile("mp3") sets it.
	 */
	String path;
	MediaPlayer mediaPlayer;
	CommunityDao Cdao;
	ProvinceDao Pdao;
	ImageView ivLY, ivBF, ivDEL;
	TextView show, tv_starttime, tv_endtime, tv_chenghu, tv_dianhua;
	/**
	 * isChanged tracks whether the playback panel lilBOShow is shown and is toggled both by
	 * lilBFGone and by tapping the voice tile; playState tracks whether mediaPlayer is playing and
	 * drives the play/stop icon.
	 */
	boolean isChanged = false, playState = false;
	LinearLayout lilBOShow, lilBFGone, lilLYShow;
	PopupWindow popwindow;
	GridViewForScrollView noScrollgridview;
	/**
	 * The adapter wraps the same FileTypes list, so the grid updates by changing that list and
	 * then calling notifyDataSetChanged().
	 */
	GridAdapter adapter;
	ScrollView scroll;
	/**
	 * Target file for the camera capture (request 101); getImageToView() later reassigns it to the
	 * cropped JPEG.
	 */
	File fileImage;
	/**
	 * Target for the video capture (request 104), read back when that result arrives.
	 */
	File fileVideo;
	/**
	 * dialog1 is the bottom sheet with the record button; dialog2 is the level and time popup
	 * shown while recording.
	 */
	Dialog dialog1, dialog2;
	/**
	 * Recording limit in seconds as counted by mythread(), which adds 0.2 per 200 ms sleep; a
	 * value of 0 disables the limit.
	 */
	static int MAX_TIME = 60;
	/**
	 * Minimum accepted length in seconds; stopVoice() discards anything shorter.
	 */
	static int MIX_TIME = 1;
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	/**
	 * Static, so it is shared by the UI thread that sets it and the polling thread in mythread()
	 * that loops while it equals RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	/**
	 * Advanced by the polling thread and read by stopVoice() to decide whether to keep the take
	 * and to label its duration.
	 */
	private static float recodeTime = 0.0f; // 录音的时间
	/**
	 * Latest amplitude sampled by the polling thread; setDialogImage() maps it to level icons.
	 */
	private static double voiceValue = 0.0; // 麦克风获取的音量值

	AudioRecorder mr;
	/**
	 * Type tree decoded from the picker's JSON in request 105; Plocation and Clocation index into
	 * it.
	 */
	List<RepairsType> Types;
	String fileName = null;
	// 编辑框
	EditText et_content;

	/**
	 * Tiles shown in the grid, kept sorted by type code through comp: "1" photo, "2" video, "3"
	 * voice.
	 */
	List<Type> FileTypes = new ArrayList<Type>();
	// 语音
	List<File> voices = new ArrayList<File>();
	// 照片
	List<File> images = new ArrayList<File>();
	// 视频
	List<File> videos = new ArrayList<File>();
	// 请求参数房间id 设备id
	String room_id = "0", fac_id = "0", position, description, property_id,
			community_id;
	/**
	 * The two toggles in onClick() flip these, and xutils() sends them as repair[is_self] and
	 * repair[is_help].
	 */
	String is_self = "Y", is_help = "N";
	// 如果房间id 设备id 0 小区id 属性id 位置 都要添加
	String sort_class;
	// 录音文件
	File filevoice; // 代客申报 联系人 联系电话 服务时间
	String name, contact, serving_time;
	String start_time;
	String end_time;
	/**
	 * Format of the initial picker values set in setupview().
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Intent intent;
	TextView type_content;
	/**
	 * Indices of the chosen parent and child report type; both are -1 until request 105 returns.
	 */
	int Plocation = -1, Clocation = -1;
	// 自处理
	boolean zichuli;
	// 代客申报
	boolean daike;
	Gson gson;
	Context context;
	// 语音时长
	String voice_time;
	/**
	 * Path of the video thumbnail JPEG written by getBitmap(); it is uploaded with the files and
	 * cleared after a successful submit.
	 */
	String video_path = null;
	// 图片 视频
	boolean image, video, voice;
	MediaRecorder mRecorder = null;
	/**
	 * timer and task drive the elapsed-time display while recording; stopVoice() cancels and nulls
	 * both so the next recording builds fresh ones, since a cancelled Timer cannot be rescheduled.
	 */
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Number of timer ticks since showVoiceDialog() reset it; the handler converts it into the
	 * minutes, seconds and ticks readout.
	 */
	long Count = 0;
	/**
	 * Delay and period of the display timer, in milliseconds.
	 */
	long TimerNuit = 60;
	/**
	 * Created in showVoiceDialog(); the task built in getStarOnClick() posts to it, so that popup
	 * must be shown first.
	 */
	Handler handler = null;
	Message msg = null;
	/**
	 * The readout only updates while settingTimerNuit equals SETTING_100MILLISECOND_ID, and both
	 * are 0 here.
	 */
	int SETTING_100MILLISECOND_ID = 0;
	int settingTimerNuit = 0;

	/**
	 * Orders tiles by type code; applied after every insertion.
	 */
	Comparator comp = new SortComparator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_main);
		// context is set before setupview(), which passes it to CommunityDao and the grid adapter.
		context = this;
		Pdao = new ProvinceDao(this);
		header = (RelativeLayout) findViewById(R.id.report_main_header);
		// setheader() runs before setupview(); its confirm listener reads the views only when
		// clicked, by which time setupview() has assigned them.
		setheader();
		setupview();
	}

	/**
	 * Builds the title bar, whose back button closes the screen and whose confirm button validates
	 * the form and starts the two-step submit.
	 */
	public void setheader() {
		// gson is created here and later decodes the type list returned for request 105.
		gson = new Gson();
		setLeftImageView1(header, R.drawable.mlgj_1x59, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReportActivity.this.finish();
			}
		}, true);
		setMiddleTextview(header, "报事");
		setRightTextView(header, "确定", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 设备id为0
				if (fac_id.equals("0")) {// 小区 属性
					// With no scanned device, community and property come from stored preferences;
					// after a QR scan fac_id is nonzero, so the values set by xutils1() are kept.
					community_id = SpUtil.getString("community_id", "");
					if (TextUtils.isEmpty(community_id)) {
						ToastUtil.show("小区id为空，请与客服联系绑定小区");
						return;
					}
					property_id = SpUtil.getString("property_id", "");
				}
				// 位置
				position = tvLocation.getText().toString();
				// 描述
				description = et_content.getText().toString();
				// 联系人
				name = tv_chenghu.getText().toString();
				contact = tv_dianhua.getText().toString();
				// 开始时间 结束时间

				if (!TextUtils.isEmpty(tv_starttime.getText().toString()) &&
					!TextUtils.isEmpty(tv_endtime.getText().toString())) {
					// The window is sent only when both ends are chosen, joined by 至; otherwise an
					// empty string goes out.
					serving_time = tv_starttime.getText().toString() + "至" +
								   tv_endtime.getText().toString();
				} else {
					serving_time = "";
				}
				// Checks run in this order and stop at the first failure, each with its own toast;
				// property_id can still be empty here if the preferences hold none.
				if (TextUtils.isEmpty(property_id) ||
						TextUtils.isEmpty(community_id)) {
					ToastUtil.show("请重新登录再提交");
				} else if (TextUtils.isEmpty(sort_class)) {
					ToastUtil.show("请选择报事类型");
				} else if (TextUtils.isEmpty(position)) {
					ToastUtil.show("请报事定位");
				} else if (TextUtils.isEmpty(description)) {
					ToastUtil.show("请输入问题描述");
				} else {
					// show() pairs with the dismiss() calls in mHandler and the upload callbacks;
					// mHandler is passed so its what == -2 branch can store the returned token and
					// call xutils().
					show();
					getSave_Token(mHandler);
				}
			}
		}, true);
	}

	/**
	 * Binds the views, routes their clicks to onClick(), attaches the tile adapter and sets the
	 * picker defaults.
	 */
	public void setupview() {
		Cdao = new CommunityDao(context);
		ivZichuli = (ImageView) findViewById(R.id.report_main_zichuli);
		ivDaike = (ImageView) findViewById(R.id.report_main_daike);
		lilShow = (LinearLayout) findViewById(R.id.report_main_show1);
		ivQR = (ImageView) findViewById(R.id.report_main_QR);
		ivCS = (ImageView) findViewById(R.id.report_main_CS);
		tvLocation = (TextView) findViewById(R.id.report_main_location);
		ivLY = (ImageView) findViewById(R.id.report_main_luyin);
		ivBF = (ImageView) findViewById(R.id.report_main_ly_bofang);
		ivDEL = (ImageView) findViewById(R.id.report_main_ly_delete);
		type_content = (TextView) findViewById(R.id.baoshi_content);
		et_content = (EditText) findViewById(R.id.report_main_context);
		ivDEL.setOnClickListener(this);
		ivBF.setOnClickListener(this);
		ivLY.setOnClickListener(this);
		ivZichuli.setOnClickListener(this);
		ivDaike.setOnClickListener(this);
		ivQR.setOnClickListener(this);
		ivCS.setOnClickListener(this);
		lilBOShow = (LinearLayout) findViewById(R.id.report_main_ly_bofang_show);
		lilBFGone = (LinearLayout) findViewById(R.id.report_main_ly_bf_show);
		lilBFGone.setOnClickListener(this);
		scroll = (ScrollView) findViewById(R.id.report_main_scroll);
		noScrollgridview = (GridViewForScrollView) findViewById(R.id.noScrollgridview);
		// The constructor keeps the FileTypes reference itself rather than a copy, so later edits
		// to the list appear after notifyDataSetChanged().
		adapter = new GridAdapter(this, FileTypes);
		noScrollgridview.setAdapter(adapter);
		// These rows are handled by id; only their text views are kept as fields.
		findViewById(R.id.baoshitype).setOnClickListener(this);
		findViewById(R.id.chenghu).setOnClickListener(this);
		findViewById(R.id.dianhua).setOnClickListener(this);
		findViewById(R.id.starttime).setOnClickListener(this);
		findViewById(R.id.endtime).setOnClickListener(this);

		tv_chenghu = (TextView) findViewById(R.id.tv_chenghu);
		tv_dianhua = (TextView) findViewById(R.id.tv_dianhua);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);// 选择时间
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);// 选择结束时
		// The room picker lists the rooms of this community.
		community_id = SpUtil.getString("community_id", "");

		// Both defaults are the current minute in sdf's format and serve as the pickers' initial
		// values.
		start_time = sdf.format(System.currentTimeMillis());
		end_time = sdf.format(System.currentTimeMillis());
	}

	/**
	 * Handles clicks from the form, the recording controls and the attachment popup, whose buttons
	 * Select() wires to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.report_main_ly_delete:
				// 删除录音
				if (filevoice != null) {
					filevoice.delete();
				}
				// Clears the upload list, the duration and the voice tile, so a later submit
				// carries no voice.
				voices.clear();
				voice_time = null;
				delect("3", FileTypes);
				// Flag "0" caps the grid at nine cells instead of ten.
				adapter.setFlag("0");
				adapter.notifyDataSetChanged();
				break;
			case R.id.report_main_zichuli:
				// zichuli starts false, so the first tap sends is_self "N" and the second restores
				// "Y".
				if (!zichuli) {
					ivZichuli.setImageResource(R.drawable.mlgj_1x62);
					is_self = "N";
				} else {
					ivZichuli.setImageResource(R.drawable.mlgj_1x63);
					is_self = "Y";
				}
				zichuli = !zichuli;
				break;
			case R.id.report_main_daike:
				// daike starts false; the first tap reveals the contact section lilShow and sets
				// is_help "Y", which makes xutils() send the room, contact name, phone and service
				// time.
				if (daike) {
					ivDaike.setImageResource(R.drawable.mlgj_1x62);
					lilShow.setVisibility(View.GONE);
					is_help = "N";
				} else {
					ivDaike.setImageResource(R.drawable.mlgj_1x63);
					lilShow.setVisibility(View.VISIBLE);
					is_help = "Y";
				}
				daike = !daike;
				break;
			case R.id.baoshitype:
				// Request 105 returns the type tree and the chosen indices; onActivityResult()
				// turns them into sort_class and the label.
				startActivityForResult(new Intent(context,
						RepairsTypeActivity.class), 105);
				break;
			// 联系人
			case R.id.chenghu:
				intent = new Intent(this, EdittextActivity.class);
				// The current text goes out under "context", and the edited text comes back under
				// "back" in request 201 (request 202 for the phone below).
				intent.putExtra("data", 3);
				intent.putExtra("context", tv_chenghu.getText().toString());
				startActivityForResult(intent, 201);
				break;
			// 联系电话
			case R.id.dianhua:
				intent = new Intent(this, EdittextActivity.class);
				intent.putExtra("data", 4);
				intent.putExtra("context", tv_dianhua.getText().toString());
				startActivityForResult(intent, 202);
				break;
			// 开始时间
			case R.id.starttime:
				// The picker is given tv_starttime, whose text the end-time branch and the confirm
				// handler later read.
				new DateTimePickDialogUtil(this, start_time)
						.dateTimePicKDialog(tv_starttime);
				break;
			case R.id.endtime:
				// 结束时间
				start_time = tv_starttime.getText().toString();
				if (TextUtils.isEmpty(start_time)) {
					ToastUtil.show("请先选择开始时间");
					return;
				}
				new DateTimePickDialogUtil2(this, end_time, start_time)
						.dateTimePicKDialog(tv_endtime);
				break;
			// 扫描二维码
			case R.id.report_main_QR:
				// The scan result arrives in request 100 and is looked up with xutils1().
				intent = new Intent(this, MipcaActivityCapture.class);
				startActivityForResult(intent, 100);
				break;
			// 展示
			case R.id.report_main_ly_bf_show:
				// Same toggle as tapping the voice tile in the grid; both share isChanged.
				if (isChanged) {
					lilBOShow.setVisibility(View.GONE);
				} else {
					lilBOShow.setVisibility(View.VISIBLE);
				}
				isChanged = !isChanged;
				break;
			// 播放
			case R.id.report_main_ly_bofang:
				if (!playState) {
					// Any previous player is released first, so only one MediaPlayer holds
					// resources.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					// Plays the last recording (filevoice); without one nothing can be prepared.
					String filePath = filevoice == null ? "" : filevoice.getPath();
					try {
						// A failure in any of these calls is only logged, leaving playState false
						// and the icon unchanged.
						mediaPlayer.setDataSource(filePath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						ivBF.setImageResource(R.drawable.mlgj_1x89);
						playState = true;
						// The listener is set after start(); on completion it resets the icon only
						// if the user has not already stopped playback.
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (playState) {
											ivBF.setImageResource(R.drawable.mlgj_1x86);
											playState = false;
										}

									}
								});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// A second tap stops playback if it is still running and resets the icon
					// either way.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						playState = false;
					} else {
						playState = false;
					}
					ivBF.setImageResource(R.drawable.mlgj_1x86);
				}
				break;
			// 语音录入
			case R.id.report_main_luyin:
				voiceShow();
				break;

			// 定位
			case R.id.report_main_CS:
				// The room picker receives community_id; request 200 returns the address parts and
				// the room id.
				startActivityForResult(new Intent(this, ReportLocationActivity.class)
						.putExtra("community_id", community_id), 200);

				break;

			// 下面选择
			// 拍照
			case R.id.report_main_choose_photo:
				// Camera capture is blocked once eight photos are listed; the photo is written to
				// fileImage and cropped after request 101.
				if (images.size() >= 8) {
					ToastUtil.show("最多可以上传8张，请删除其他之后再操作");
				} else {
					fileImage = getFile("jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(fileImage));
					startActivityForResult(intent, 101);
				}
				// Each popup action dismisses the popup, whether or not it started anything.
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
				break;
			// 从相册选择
			case R.id.report_main_choose_ablum:
				// The picker is told it may return any number; request 102 trims the selection to
				// the free slots.
				if (images.size() > 8) {
					ToastUtil.show("最多可以上传8张，请删除其他之后再操作");
				} else {
					Intent intent = new Intent(this,
							ImageBucketChooseActivity.class);
					intent.putExtra("can_add_image_size",
							Integer.MAX_VALUE);
					startActivityForResult(intent, 102);
				}
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}

				break;
			// 录制视频
			case R.id.report_main_lu_videos:
				// Video goes to a fresh timestamped file; 1024 * 150 = 153600 bytes is passed as
				// the size limit and 60 as the limit in seconds.
				fileVideo = getFile("mp4");
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri uri = Uri.fromFile(fileVideo);
				// 设置视频文件的大小上限
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 150);
				intent
						.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// 设置视频录制的画质
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				// 设置最大时间限制
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
				startActivityForResult(intent, 104);
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
				break;
			// 取消
			case R.id.report_main_btn_quxiao:
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
				break;
			default:
				break;
		}
	}

	// 生成对应文件 文件后缀 文件名称
	public File getFile(String houzhui) {

		// Also stores the timestamp in the path field, which the recording code reads right after
		// this call; two calls in the same millisecond produce the same name.
		path = System.currentTimeMillis() + "";
		File file = new File(Environment.getExternalStorageDirectory(), "mlgj");
		if (!file.exists()) {
			file.mkdirs();
		}
		// Example: timestamp 12345 and suffix jpg give mlgj/12345.jpg under external storage.
		return new File(file, path + "." + houzhui);
	}

	/**
	 * Decodes a photo reduced by an integer factor: a bounds-only pass reads its size, then the
	 * width is compared with 700 or the height with 1000, depending on which side is longer.
	 */
	private Bitmap getimage(String srcPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1000f;// 最大高度
		float ww = 700f;// 最大宽度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: 1400x1000 gives be = 1400 / 700 = 2; 1000x2500 gives be = 2500 / 1000 = 2;
		// 1300x900 truncates to be = 1 and decodes at full size; a square image matches neither
		// branch and is not reduced.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps be at least 1, so inSampleSize is always valid.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * Routes each result by the code used when starting it: 100 QR scan, 101 camera, 102 album,
	 * 103 crop, 104 video, 105 report type, 200 location, 201 and 202 contact fields; results
	 * other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<ImageItem> istList;
		int mm;
		switch (requestCode) {
			case 100:
				if (resultCode == RESULT_OK) {
					// The scanned text is looked up with xutils1(), which fills the device,
					// community, property and location.
					xutils1(data.getExtras().getString("result"));
				}
				break;
			// 拍照
			case 101:
				if (resultCode == RESULT_OK) {
					// The camera photo goes to the crop screen rather than straight into the grid;
					// the cropped bitmap arrives in request 103.
					startPhotoZoom(Uri.fromFile(fileImage));
				}
				break;
			case 102:// 相册
				if (resultCode == RESULT_OK) {
					// 图片列表
					istList = (List<ImageItem>) data.getSerializableExtra("image_list");
					if (istList.size() > 0) {
						// mm is the number of free photo slots, capped to the picked count.
						// Example: with 5 photos listed and 6 picked, mm = 3 and only the first
						// three are added; with 2 picked, mm = 2.
						mm = 8 - images.size();
						if (istList.size() > mm) {
							mm = mm;
						}else {
							mm = istList.size();
						}
						for (int i = 0; i < mm; i++) {
							// The original file is uploaded, while the tile holds a reduced bitmap
							// from getimage().
							File file =new File(istList.get(i).getSourcePath());
							Bitmap bm = getimage(istList.get(i).getSourcePath());
							Type type = new Type();
							type.setBm(bm);
							type.setType("1");
							type.setFile(file);
							FileTypes .add(type);
							images.add(file);
						}
					}else{
						 // An empty selection returns before sorting and refreshing.
						 return;
					}
					// Sorting keeps photos first, so a photo's tile position equals its index in
					// images; the grid's preview and delete rely on this.
					Collections.sort(FileTypes, comp);
					adapter.notifyDataSetChanged();
				}
				break;
			case 103:// 照相裁剪
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The cropped bitmap comes back inside the result extras because
						// startPhotoZoom() asks for return-data.
						getImageToView(data);
					}
				}
				break;
			case 104:
				if (resultCode == RESULT_OK) {
					// Only one video is kept: the upload list and the video tile are both
					// replaced.
					video = true;
					image = false;
					videos.clear();
					videos.add(fileVideo);
					delect("2", FileTypes);
					Type videoType = new Type();
					// getBitmap() also writes the thumbnail to disk and sets video_path.
					videoType.setBm(getBitmap(fileVideo.getAbsolutePath()));
					videoType.setFile(fileVideo);
					videoType.setType("2");
					FileTypes.add(videoType);
					Collections.sort(FileTypes, comp);
					adapter.notifyDataSetChanged();
				}
				break;
			case 105:
				if (resultCode == RESULT_OK) {
					// Both indices default to 0 if missing; the chosen child's reptype_id becomes
					// sort_class, and the label reads parent/child.
					Plocation = data.getIntExtra("Plocation", 0);
					Clocation = data.getIntExtra("Clocation", 0);
					Types = gson.fromJson(data.getStringExtra("types"),
							new TypeToken<List<RepairsType>>() {}.getType());
					sort_class = Types.get(Plocation).getTypes().get(Clocation)
							.getReptype_id();
					type_content.setText(Types.get(Plocation).getReptype_name()
										 + "/" + Types.get(Plocation).getTypes()
										 .get(Clocation).getReptype_name());
				}
				break;
			// 地址选择
			case 200:
				if (resultCode == RESULT_OK) {
					// Indices 0 to 2 form the label, with 单元 inserted before the third, and index
					// 3 becomes room_id; a list shorter than four throws.
					ArrayList<String> list = data.getExtras().getStringArrayList("result");
					tvLocation.setText(list.get(0) + list.get(1) + "单元"
										+ list.get(2));
					room_id = list.get(3);
				}
				break;
			case 201:
				if (resultCode == RESULT_OK) {
					tv_chenghu.setText(data.getStringExtra("back"));
				}
				break;
			case 202:
				if (resultCode == RESULT_OK) {
					tv_dianhua.setText(data.getStringExtra("back"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a video thumbnail with ThumbnailUtils, saves it as a quality-50 JPEG in a new
	 * timestamped file and records that path in video_path; below API level 8 it does nothing and
	 * returns null.
	 */
	public Bitmap getBitmap(String path) { // 传入文件名，注意完整的路径，例如/sdcard/test.mp4
		File ff;
		Bitmap bitmap = null;
		FileOutputStream os = null;
		if (getAndroidSDKVersion() >= 8) {
			ff = getFile("jpg");
			bitmap = ThumbnailUtils
					.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND); // 调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
			try {
				os = new FileOutputStream(ff);
				// If no frame could be extracted, the opened file is left empty.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				// video_path is set in finally, so it names the file even when no thumbnail was
				// written.
				video_path = ff.getAbsolutePath();
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Parses the SDK level from the string Build.VERSION.SDK and returns -1 if it is not a number,
	 * which makes getBitmap() skip the thumbnail.
	 */
	public int getAndroidSDKVersion() {
		int version = -1;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
		}
		return version;
	}

	// 裁剪头像的绝对路径
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop action for a square 320 x 320 crop, returned as bitmap data in the
		// result and handled in request 103.
		Intent intent2 = new Intent("com.android.camera.action.CROP");
		intent2.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent2.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent2.putExtra("aspectX", 1);
		intent2.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent2.putExtra("outputX", 320);
		intent2.putExtra("outputY", 320);
		intent2.putExtra("return-data", true);
		startActivityForResult(intent2, 103);
	}

	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param data
	 */
	private void getImageToView(Intent data) {

		// If the extras bundle or its "data" bitmap is missing, all lists stay untouched.
		Bundle extras = data.getExtras();

		if (extras != null) {
			Bitmap bm = extras.getParcelable("data");
			 if(bm!=null){
				video = false;
				image = true;
				// The cropped bitmap is saved at full JPEG quality in a fresh file, separate from
				// the camera's original.
				fileImage = getFile("jpg");
				try {
					FileOutputStream fos = new FileOutputStream(
							fileImage);
					bm.compress(Bitmap.CompressFormat.JPEG, 100,fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 删除 循环添加图片集合的图片 调整位置
					if (images.size() > 8) {
						// Above eight photos, the first entries of images and FileTypes are
						// dropped before appending, so the count stays the same; FileTypes index 0
						// is a photo because photos sort first.
						Bitmap bm2 = getimage( fileImage.getAbsolutePath());
						images.remove(0);
						FileTypes.remove(0);
						Type type = new Type();
						type.setBm(bm2);
						type.setType("1");
						type.setFile(fileImage);
						FileTypes.add(type);
						images.add(fileImage);
						Collections.sort(FileTypes, comp);
						adapter.notifyDataSetChanged();
						ToastUtil.show("不能添加图片了");
					} else {
						// Normal case: append the photo tile and its file, then re-sort so photos
						// stay before the video and voice tiles.
						Bitmap bm2 = getimage( fileImage.getAbsolutePath());
						// 图片展示
						Type type = new Type();
						type.setBm(bm2);
						type.setType("1");
						type.setFile(fileImage);
						FileTypes.add(type);
						images.add(fileImage);
						Collections.sort(FileTypes, comp);
						adapter.notifyDataSetChanged();
					}

				}

			}
		}
	}

	/**
	 * Compares tiles by their numeric type code, so photos ("1") come before the video ("2") and
	 * the voice ("3"); Collections.sort is stable, so photos keep the order they were added, and a
	 * non-numeric code throws NumberFormatException.
	 */
	public class SortComparator implements Comparator {

		@Override
		public int compare(Object n1, Object n2) {
			Type student1 = (Type) n1;
			Type student2 = (Type) n2;
			// 按类型由小到大排序
			return Integer.parseInt(student1.getType())-Integer.parseInt(student2.getType());
		}


	}
	// Gridview
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Type> types;
		/**
		 * Set to "1" while a voice tile exists, which raises the cell limit in getCount() from
		 * nine to ten.
		 */
		String flag = "0";

		public GridAdapter(Context context, List<Type> types) {
			inflater = LayoutInflater.from(context);
			this.types = types;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		/**
		 * Adds one cell for the add tile until the limit is reached. Example: flag "0" with 5
		 * tiles gives 6 cells, and with 9 tiles gives 9, so the add tile disappears; flag "1" with
		 * 9 tiles gives 10.
		 */
		public int getCount() {
			return flag.equals("1") ? (types.size() >= 10 ?
									   types.size() : types.size() + 1)
						: (types.size() >= 9 ?
														  types.size() : types.size() +
														  1);
		}

		public Object getItem(int arg0) {
			return types.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses cells through ViewHolder; position == types.size() is the add tile, and otherwise
		 * the tile's type code picks the photo, video (with the overlay ivs) or voice layout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.show = (LinearLayout) convertView
						.findViewById(R.id.show);
				holder.stbo = (ImageView) convertView
						.findViewById(R.id.stbo);
				holder.time = (TextView) convertView
						.findViewById(R.id.luyin_time);
				holder.lil = (RelativeLayout) convertView
						.findViewById(R.id.lil);
				holder.ivs = (ImageView) convertView
						.findViewById(R.id.item_grida_images);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == types.size()) {
				holder.image.setVisibility(View.VISIBLE);
				holder.show.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.mlgj_1x67);
			} else {
				if (types.get(position).getType().equals("1")) {
					holder.image.setVisibility(View.VISIBLE);
					holder.show.setVisibility(View.GONE);
					holder.ivs.setVisibility(View.GONE);
					holder.image.setImageBitmap(types.get(position).getBm());
				} else if (types.get(position).getType().equals("2")) {
					holder.image.setVisibility(View.VISIBLE);
					holder.show.setVisibility(View.GONE);
					holder.ivs.setVisibility(View.VISIBLE);
					holder.image.setImageBitmap(types.get(position).getBm());
				} else if (types.get(position).getType().equals("3")) {
					// Voice tiles hide the image and show the duration followed by two
					// apostrophes.
					holder.image.setImageBitmap(types.get(position).getBm());
					holder.image.setVisibility(View.GONE);
					holder.show.setVisibility(View.VISIBLE);
					holder.ivs.setVisibility(View.GONE);
					holder.time.setText(types.get(position).getTime() + "''");
				}
			}
			// Listeners are attached on every bind so they capture the current position.
			holder.lil.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks read FileTypes directly; it is the same list as types.
					if (position == FileTypes.size()) {
						Select(v);
					} else {
						if (FileTypes.get(position).getType().equals("1")) {
							Intent intent = new Intent(context, BigImg2.class);
							ArrayList<String> list = new ArrayList<String>();
							// Collects every photo path; because photos sort first, position is
							// also this photo's index in the list passed as "select".
							for (int j = 0; j < FileTypes.size(); j++) {
								if (FileTypes.get(j).getType().equals("1")) {
									list.add(FileTypes.get(j).getFile().getAbsolutePath());
								}
							}
							startActivity(intent.putExtra("select", position)
									.putStringArrayListExtra("list", list));
						} else if (FileTypes.get(position).getType().equals("2")) {
							// Videos open in an external player through ACTION_VIEW on the file
							// URI.
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(
									Uri.fromFile(FileTypes.get(position)
											.getFile()), "video/*");
							// 调用系统播放工具
							startActivity(intent);
						} else if (FileTypes.get(position).getType().equals("3")) {
							// Tapping the voice tile toggles the same playback panel as lilBFGone.
							if (isChanged) {
								lilBOShow.setVisibility(View.GONE);
							} else {
								lilBOShow.setVisibility(View.VISIBLE);
							}
							isChanged = !isChanged;
						}

					}
				}

			});
			holder.lil.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// The add tile ignores long presses; true is returned in every case, so the
					// press is consumed and no click follows.
					if (position != FileTypes.size()) {
						if (FileTypes.size() > 0) {
							// 弹出 是否删除对话框
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									context);
							dialog.setMessage("亲，你确定要删除这个吗？");
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The matching upload entry is removed before the
											// tile: a photo by the same index, the video and voice
											// by clearing their lists; removing the voice also
											// resets the cell limit flag.
											if (FileTypes.get(position).getType()
													.equals("1")) {
												images.remove(position);
											} else if (FileTypes.get(position)
													.getType().equals("2")) {
												videos.clear();
											} else if (FileTypes.get(position)
													.getType().equals("3")) {
												voices.clear();
												voice_time = null;
												adapter.setFlag("0");
											}
											FileTypes.remove(position);
											adapter.notifyDataSetChanged();
										}
									});
							dialog.setNegativeButton("取消", null);
							dialog.create().show();
						}

					}
					return true;
				}

			});
			return convertView;
		}

		/**
		 * Caches the child views of one cell so getView() does not look them up again when a view
		 * is reused.
		 */
		public class ViewHolder {
			public ImageView image;
			public ImageView stbo;
			LinearLayout show;
			TextView time;
			RelativeLayout lil;
			public ImageView ivs;
		}
	}

	/**
	 * Opens the attachment chooser from the add tile as a full-screen focusable popup at the
	 * bottom; its four buttons route to onClick(), which dismisses it.
	 */
	@SuppressWarnings("deprecation")
	public void Select(View v) {
		View picture = LayoutInflater.from(this).inflate(
				R.layout.popwindow_select, null);
		// 第一个是获取填充后的布局，第二个参数只要你想定义的宽度,第三个参数是定义的高度,第四个参数是焦点
		popwindow = new PopupWindow(picture, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);

		// 点击弹出窗体时关闭
		picture.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the popup layout dismisses it; returning false leaves the event
				// unconsumed.
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
				return false;
			}
		});
		// 从底部弹出
		popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// popwindow is assigned before these listeners are wired, so onClick() can dismiss it.
		picture.findViewById(R.id.report_main_lu_videos).setOnClickListener(this);
		picture.findViewById(R.id.report_main_choose_ablum).setOnClickListener(
				this);
		picture.findViewById(R.id.report_main_choose_photo).setOnClickListener(
				this);
		picture.findViewById(R.id.report_main_btn_quxiao).setOnClickListener(
				this);
	}

	/**
	 * Opens the bottom recording sheet: pressing the record button starts a recording if none is
	 * running, releasing it ends the take through stopVoice(), and the finish button only closes
	 * the sheet.
	 */
	@SuppressWarnings("deprecation")
	void voiceShow() {
		dialog1 = new Dialog(this, R.style.pn_dialog);
		dialog1.setContentView(R.layout.repairs_activity_luyin_pop);
		Window window = dialog1.getWindow();
		WindowManager.LayoutParams a = window.getAttributes();
		a.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(a);
		window.setGravity(Gravity.BOTTOM);
		dialog1.findViewById(R.id.wancheng).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
		dialog1.findViewById(R.id.start_luyin).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// This guard stops a second down event from starting another recording
							// while one is running.
							if (RECODE_STATE != RECORD_ING) {
								RECODE_STATE = RECORD_ING;
								// getFile() also sets path, so the recorder receives the timestamp
								// just generated.
								filevoice = getFile("mp3");
								mr = new AudioRecorder(path);
								// showVoiceDialog() must come before getStarOnClick(), because it
								// creates the handler that the timer task posts to.
								showVoiceDialog();

								try {
									mr.start();
								} catch (IOException e) {
									e.printStackTrace();
									// If starting fails, the state returns to idle, the level
									// popup closes and the polling thread is not started.
									RECODE_STATE = RECORD_NO;
									if (dialog2.isShowing()) {
										dialog2.dismiss();
									}
									return false;
								}
								// mythread() samples the level and enforces MAX_TIME while
								// RECODE_STATE stays RECORD_ING.
								mythread();
							}

							// Runs on every down event but schedules only when no timer exists.
							getStarOnClick();
							ivLY.setImageResource(R.drawable.bxxg_01);
							break;

						case MotionEvent.ACTION_UP:
							stopVoice();
							break;
						}
						// Returning false leaves the touch unconsumed.
						return false;
					}
				});
		dialog1.show();
	}

	/**
	 * Ends a recording, on releasing the button or at the 60 s limit (message 0): a take shorter
	 * than MIX_TIME is discarded, a longer one replaces the voice tile, and the popup closes.
	 */
	void stopVoice() {
		// This guard makes repeated calls harmless: the polling thread can queue several stop
		// messages before this runs, and only the first does anything.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			if (timer != null) {
				// Cancelling stops the elapsed-time ticks; nulling both lets getStarOnClick()
				// build a fresh timer next time.
				timer.cancel();
				timer = null;
				task = null;
			}
			if (dialog2.isShowing()) {
				dialog2.dismiss();
			}
			try {
				mr.stop();
				voiceValue = 0.0;
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Example: releasing after four 200 ms ticks leaves recodeTime at 0.8, below MIX_TIME
			// of 1, so the file is deleted; a 12.4 s take is kept with duration "12".
			if (recodeTime < MIX_TIME) {
				showWarnToast("时间太短  录音失败");
				// Short takes return to idle and kept takes stay RECODE_ED; both differ from
				// RECORD_ING, so the next press can record.
				RECODE_STATE = RECORD_NO;
				filevoice.delete();
			} else {
				voices.clear();
				voices.add(filevoice);
				// Only one voice clip is kept; the previous voice tile is removed before the new
				// one is added.
				delect("3", FileTypes);
				Type voiceType = new Type();
				voiceType.setFile(filevoice);
				voiceType.setType("3");
				voiceType.setTime((int) recodeTime + "");
				voice_time=voiceType.getTime();
				FileTypes.add(voiceType);
				Collections.sort(FileTypes, comp);
				// Flag "1" lets the grid reach ten cells while a voice tile exists.
				adapter.setFlag("1");
				adapter.notifyDataSetChanged();
			}

			ivLY.setImageResource(R.drawable.bxd_127);
			dialog1.dismiss();
		}
	}

	/**
	 * Removes tiles whose type code equals str from the given list, in place.
	 */
	public void delect(String str, List<Type> types2) {
		for (int i = 0; i < types2.size(); i++) {
			if (types2.get(i).getType().equals(str)) {
				types2.remove(i);
			}

		}
	}

	/**
	 * Starts a background loop that, every 200 ms, adds 0.2 to recodeTime, samples the amplitude
	 * and posts message 1 to refresh the level icons; at MAX_TIME it posts message 0 to stop.
	 */
	void mythread() {
		new Thread() {
			// imgHandle is created while the thread object is built on the calling UI thread, so
			// its messages run there; stopVoice() and setDialogImage() touch views and need that
			// thread.
			Handler imgHandle = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						stopVoice();
						break;

					case 1:
						setDialogImage();
						break;

					default:
						break;
					}
				};
			};

			public void run() {

				// The counter restarts for each recording.
				recodeTime = 0.0f;
				while (RECODE_STATE == RECORD_ING) {

					// Once the limit is reached, the loop posts stop messages without sleeping
					// until stopVoice() on the UI thread changes RECODE_STATE; roughly 300 ticks
					// of 0.2 reach 60.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						imgHandle.sendEmptyMessage(0);
					} else {
						try {
							Thread.sleep(200);
							recodeTime += 0.2;
							// The state is checked again after the sleep, so no sample is taken
							// once stopVoice() has ended the recording.
							if (RECODE_STATE == RECORD_ING) {
								voiceValue = mr.getAmplitude();
								imgHandle.sendEmptyMessage(1);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}.start();

	}

	/**
	 * Maps voiceValue to a pair of level icons across six bands with exclusive bounds: below 800,
	 * 800 to 2000, 2000 to 3800, 3800 to 6500, 6500 to 15000 and 15000 to 28000; for example 5000
	 * selects the fourth pair.
	 */
	@SuppressLint("InlinedApi")
	void setDialogImage() {

		if (voiceValue < 800.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x72);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x73);
		} else if (voiceValue > 800.0 && voiceValue < 2000.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x74);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x75);
		} else if (voiceValue > 2000.0 && voiceValue < 3800.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x76);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x77);
		} else if (voiceValue > 3800.0 && voiceValue < 6500.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x78);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x79);
		} else if (voiceValue > 6500.0 && voiceValue < 15000.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x80);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x81);
		} else if (voiceValue > 15000.0 && voiceValue < 28000.0) {
			dialog_img_left.setImageResource(R.drawable.mlgj_1x82);
			dialog_img_right.setImageResource(R.drawable.mlgj_1x83);
		} else if (voiceValue > 5000.0 && voiceValue < 7000.0) {

		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {

		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {

		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {

		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {

		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {

		} else if (voiceValue > 24000.0) {

		} else if (voiceValue < 28000.0) {

		} else if (voiceValue == 28000.0) {

		} else if (voiceValue > 28000.0) {

		}

	}

	/**
	 * Schedules a daemon timer that posts message 1 to handler every TimerNuit (60) ms after a 60
	 * ms delay; it does nothing while a timer exists.
	 */
	void getStarOnClick() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// The first tick allocates a Message and later ticks take one from the
						// pool; the message is sent from the timer thread.
						if (null == msg) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handler.sendMessage(msg);
					}
				};
			}

			timer = new Timer(true);
			timer.schedule(task, TimerNuit, TimerNuit);
		}
	}

	/**
	 * Builds the level popup, sizes it from the display, binds its icons and time label, resets
	 * Count and creates the handler that turns timer ticks into a time readout.
	 */
	@SuppressWarnings("deprecation")
	void showVoiceDialog() {
		dialog2 = new Dialog(this, R.style.DialogStyle);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog2.setContentView(R.layout.record_dialog);
		WindowManager.LayoutParams a = dialog2.getWindow().getAttributes();
		Display d = this.getWindowManager().getDefaultDisplay();
		// Example: a 1080 x 1920 display gives a 756 x 480 popup.
		a.width = (int) (d.getWidth() * 0.7);
		a.height = (int) (d.getHeight() * 0.25);
		dialog2.getWindow().setAttributes(a);
		dialog_img_left = (ImageView) dialog2.findViewById(R.id.dialog_img_left);
		dialog_img_right = (ImageView) dialog2
				.findViewById(R.id.dialog_img_right);
		show = (TextView) dialog2.findViewById(R.id.main_tv_show);

		Count = 0;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {

					Count++;
					int seconds = 0;
					int S = 0;
					// 每18次计时折算为一秒，余数作为第三段显示
					if (settingTimerNuit == SETTING_100MILLISECOND_ID) {
						// Example: Count 40 gives seconds 2 and S 4, shown as 00:02:04; Count 1100
						// gives seconds 61 and S 2, shown as 01:01:02.
						seconds = (int) (Count / 18);
						S = (int) (Count % 18);
					}
					int M = seconds / 60;
					int ss = seconds % 60;
					try {
						if (settingTimerNuit == SETTING_100MILLISECOND_ID) {
							show.setText(String.format("%1$02d:%2$02d:%3$02d",
									M, ss, S));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.handleMessage(msg);
			}
		};

		dialog2.show();
	}

	/**
	 * Shows a centred custom toast with the short-recording icon above the given text in white.
	 */
	void showWarnToast(String toast) {
		Toast starttoast = new Toast(this);
		LinearLayout starttoastLayout = new LinearLayout(this);
		starttoastLayout.setOrientation(LinearLayout.VERTICAL);
		starttoastLayout.setPadding(20, 20, 20, 20);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.voice_to_short);

		TextView tv = new TextView(this);
		tv.setText(toast);
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		starttoastLayout.addView(image);
		starttoastLayout.addView(tv);
		starttoastLayout.setGravity(Gravity.CENTER);
		starttoastLayout.setBackgroundResource(R.drawable.mlgj_1x70);
		starttoast.setView(starttoastLayout);
		starttoast.setGravity(Gravity.CENTER, 0, 0);
		starttoast.show();
	}

	// xutils 文件提交
	public void xutils() {
		// Without a network it only shows a toast.
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Encrypt.AddMap receives the call names and the stored user id and session id along
			// with the map; the save token that mHandler stored is added next.
			Encrypt.AddMap(map, "mlgj_api", "repair", "do_repair",
					SpUtil.getString("user_id", null),
					SpUtil.getString("session_rndid", null));
			// 上传token
			map.put("save_token", SpUtil.getString("save_token", ""));
			// 小区
			map.put("repair[community_id]", community_id);
			map.put("repair[property_id]", property_id);
			// 自处理
			map.put("repair[is_self]", is_self);
			// 代客申报
			map.put("repair[is_help]", is_help);
			map.put("repair[sort_class]", sort_class);
			// fac_id is "0" unless a QR scan set it.
			map.put("repair[fac_id]", fac_id);
			// 代客申报 联系人
			if (is_help.equals("Y")) {
				// Room, contact and service time are sent only for reports filed on someone's
				// behalf, which are marked 预约; other reports are marked 尽快.
				map.put("repair[room_id]", room_id);
				map.put("repair[name]", name);
				map.put("repair[contact]", contact);
				// 服务时间
				map.put("repair[serving_time]", serving_time);
				map.put("repair[repair_time]", "预约");
			} else {
				map.put("repair[repair_time]", "尽快");
			}
			// 位置
			map.put("repair[position]", position);
			// 描述
			map.put("repair[description]", description);

			// The duration is sent only when a voice file is attached.
			if (voices.size() > 0) {
				map.put("voice_time[0]", voice_time);
			}

			// Voices, images and videos go as separate lists, together with the thumbnail path.
			GetJSONObjectPostFile3 myTask3 = new GetJSONObjectPostFile3(Command.TextUrl, map, voices, images,
					videos, video_path, new GetJsonListener() {

						@Override
						public void onSuccessed(JSONObject json) {
							try {
								int state = json.getInt("state");
								if (state == 1) {
									// On success the form, the attachment lists and the ids return
									// to their initial values so the next report starts empty;
									// is_self, is_help and their toggles stay as they were.
									dismiss();
									ToastUtil.show("上传成功");
									FileTypes.clear();
									voices.clear();
									images.clear();
									videos.clear();
									adapter.notifyDataSetChanged();
									video_path = null;
									voice_time = null;
									sort_class = null;
									name = null;
									contact = null;
									serving_time = null;
									position = null;
									description = null;
									tvLocation.setText("");
									et_content.setText("");
									type_content.setText("");
									tv_chenghu.setText("");
									tv_dianhua.setText("");
									tv_starttime.setText("");
									tv_endtime.setText("");
									fac_id = "0";
									room_id="0";
								} else if (state == 4) {
									// State 4 requests a fresh token; mHandler then resubmits
									// through xutils() while the progress dialog stays open.
									getSave_Token(mHandler);
								} else {
								    dismiss();
								    ToastUtil.show( json.getString("return_data"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(HttpException arg0, String arg1) {
                            dismiss();
							ToastUtil.show("服务器繁忙,请稍后重试");

						}
					});

			httpPost =  myTask3.getHttpHandler();
		} else {
			ToastUtil.show("无网络");
		}

	}

	// 报修二维码
	public void xutils1(String location_no) {
		// Looks up a scanned location code; on success it fills fac_id, community_id, property_id
		// and the location label, so the confirm button skips the stored community.
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<String, String>();
			Encrypt.AddMap(map, "mlgj_api", "repair", "QRC_location",
					SpUtil.getString("user_id", null),
					SpUtil.getString("session_rndid", null));
			map.put("location_no", location_no);

			RequestParams params = new RequestParams();
			// The map entries are copied into POST body parameters.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
			show();
			SingleInstanceUtils.getHttpUtilsInstance().send(HttpMethod.POST, Command.TextUrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// dismiss() runs first for every response.
							dismiss();
							JSONObject json;
							try {
								json = new JSONObject(arg0.result);
								int state =json.getInt("state");
								if(state==1){
									JSONObject json1 = json.getJSONObject("return_data");
									fac_id=json1.getString("fac_id");
									community_id=json1.getString("community_id");
									property_id=json1.getString("property_id");
									tvLocation.setText(json1.getString("fac_location"));
								}else if(state==5){
									// State 5 shows the server message, then after 3 seconds opens
									// the login screen, finishes this screen and calls exit() on
									// the app home object.
									ToastUtil.show(json.getString("return_data"));
											mHandler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															context.startActivity(new Intent(context,
																	LoginActivity.class));
															finish();
															AppcationUtils.getInstance().getAppcationHome()
																	.exit();
														}
													}, 3 * 1000);
								}else{
									dismiss();
									ToastUtil.show(json.getString("return_data"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dismiss();
							ToastUtil.show("服务器繁忙,请稍后重试");
						}
					});

		} else {
			ToastUtil.show("无网络");
		}

	}

	/**
	 * Handles results posted under two what codes: -2 carries the save-token JSON and continues
	 * the submit, and -26 carries a device lookup JSON.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -2) {

				JSONObject json1 = (JSONObject) msg.obj;
				try {
					int state = json1.getInt("state");
					if (state == 1) {
						JSONObject json3 = json1
								.getJSONObject("return_data");
						// The token is stored before xutils() reads it back from SpUtil.
						SpUtil.setString("save_token",
								json3.getString("save_token"));
						xutils();
					} else {
						// Any other state closes the progress dialog and reports the failure.
						dismiss();
						ToastUtil.show("服务器繁忙，请稍候重试...");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -26) {
				JSONObject json = (JSONObject) msg.obj;
				dismiss();
				try {
					// State 1 needs no action; any other state reports that no device information
					// exists.
					int state = json.getInt("state");
					if (state == 1) {

					} else {
						ToastUtil.show("没有该设备的信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

}
