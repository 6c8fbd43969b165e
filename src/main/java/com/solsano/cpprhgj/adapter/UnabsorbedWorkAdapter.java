/*
 * Shows a list of repair work orders, lays out each row by its media type, and runs the grab,
 * dispatch and void requests that remove a row once the server accepts them. The role saved in
 * preferences decides which buttons a row shows and which request a token leads to. Each action
 * saves its order id, row index and mode in shared fields, then asks for a save token with code
 * -10000. The single handler picks the next request from those fields and removes the row when the
 * final reply succeeds. The constructor loads the repairer list that feeds the dispatch spinner,
 * and the voice dialogs share one MediaPlayer and its play state.
 */
package com.solsano.cpprhgj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg1;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.cpprhgj.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnabsorbedWorkAdapter extends LinkedListAdapter<Work> {
	/**
	 * Instance field initializers run after the superclass constructor returns, so this reads
	 * whatever context that constructor stored.
	 */
	private SharePreferenceUtil SpUtil = new SharePreferenceUtil(context);
	/**
	 * Repairer list from the -28 reply, replaced as a whole on success and empty until then; the
	 * dispatch spinner and the detail Intent both read it.
	 */
	public List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
	/**
	 * User id of the repairer picked in the dispatch spinner; null until a pick, and
	 * allocateXutils sends nothing while it is empty.
	 */
	private String repairdWho = null;
	private String serviceTime;
	private EditText edtRemarks;
	private ImageView iv;
	/**
	 * True after the void button, false after grab or dispatch; the -10000 branch of the handler
	 * reads it to choose the request.
	 */
	private boolean flag;// 作废or调度标识符
	public String orderNum;// 工单号
	/**
	 * Index of the row that a successful -29, -30 or -54 reply removes from data.
	 */
	private int mPos;
	private int position;
	private MyDialog loadDialog;
	MediaPlayer mediaPlayer;
	/**
	 * Shared by every voice dialog; true while audio plays, and UpdateProgress only counts down
	 * while it is true.
	 */
	boolean playState = false;
	/**
	 * Paused playback position in milliseconds, used to resume with seekTo; 0 means start from the
	 * beginning.
	 */
	int currenttime = 0;
	UpdateProgress thread;
	private Work mWork;
	private Spinner spAttenant;
	public UnabsorbedWorkAdapter(List<Work> list, Context context,
								 SharePreferenceUtil mScache) {
		super(list, context, mScache);
		/** 维修师傅列表 */
		xutilsRepairedWho();
	}

	/**
	 * Reuses the row view and its holder when given one, then resets every view that differs
	 * between media types, because a recycled row may hold another order's state.
	 */
	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		final viewholder1 vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_item, parent, false);
			vh = new viewholder1();
			vh.tvinformation = (TextView) convertView.findViewById(R.id.work_item_information);
			vh.lilyuyin = (LinearLayout) convertView.findViewById(R.id.work_item_lil_yuyin);
			vh.ivshipin = (ImageView) convertView.findViewById(R.id.work_item_iv_shipin);
			vh.ivleibie = (ImageView) convertView.findViewById(R.id.work_item_iv_leibie);
			vh.gv = (GridView) convertView.findViewById(R.id.work_item_lil_tupian);
			vh.ivji = (ImageView) convertView.findViewById(R.id.work_item_ji);
			vh.btnDispatch = (Button) convertView.findViewById(R.id.work_item_btn_dispatch);
			vh.btnCancle = (Button) convertView.findViewById(R.id.work_item_btn_cancle);
			vh.tv_time = (TextView) convertView.findViewById(R.id.time);
			vh.danhao = (TextView) convertView.findViewById(R.id.danhao);
			vh.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
			vh.yuyin_time = (TextView) convertView.findViewById(R.id.work_item_time);
			vh.ivshipins = (ImageView) convertView.findViewById(R.id.work_item_iv_shipins);
			vh.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
			vh.notify_flag = (ImageView) convertView.findViewById(R.id.notify_item_flag);

			// 实例化适配器ImageAdapter2
			List<String> alist = new ArrayList<String>();
			// Each holder gets its own empty image adapter, refilled only when a row turns out to
			// be an image order.
			vh.adapter = new ImageAdapter2(alist, context, Scache);
			vh.gv.setAdapter(vh.adapter);
			vh.gv.setFocusable(false);
			vh.iv_left_order = (LoadNetImageView) convertView
					.findViewById(R.id.iv_left_order);
			convertView.setTag(vh);
		} else {
			vh = (viewholder1) convertView.getTag();
		}

		final Work wo = data.get(position);

		Log.d("this is all", SpUtil.getString("role", "").equals("admin") + "===" + wo.getRepair_status().equals("待处理"));
		/** 区分admin和normal */
		if (SpUtil.getString("role","").equals("admin")) {
			vh.btnDispatch.setVisibility(View.VISIBLE);
			vh.btnCancle.setVisibility(View.VISIBLE);
		} else if (SpUtil.getString("role","").equals("normal")) {
			vh.btnDispatch.setText("抢单");
			vh.btnDispatch.setVisibility(View.VISIBLE);
			vh.btnCancle.setVisibility(View.GONE);
		}else{
			vh.btnDispatch.setVisibility(View.GONE);
			vh.btnCancle.setVisibility(View.GONE);
		}

		/** 判断工单类型：视频、语音、图片、文字 */
		if (!TextUtils.isEmpty(wo.getVideo())) {// 视频
			vh.ivshipin.setVisibility(View.VISIBLE);
			vh.ivshipins.setVisibility(View.VISIBLE);
			vh.lilyuyin.setVisibility(View.GONE);
			vh.gv.setVisibility(View.GONE);
			vh.tvinformation.setVisibility(View.GONE);
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x37);
			ImageLoader.getInstance().displayImage(wo.getVideo_im(), vh.ivshipin);
		} else if (!TextUtils.isEmpty(wo.getVoice())) {// 语音
			vh.ivshipin.setVisibility(View.GONE);
			vh.ivshipins.setVisibility(View.GONE);
			vh.lilyuyin.setVisibility(View.VISIBLE);
			vh.gv.setVisibility(View.GONE);
			// Voice length is shown in seconds with a trailing quote mark, e.g. "12" becomes 12";
			// an empty length leaves the label blank.
			if (!TextUtils.isEmpty(wo.getVoice_time())) {
				vh.yuyin_time.setText(wo.getVoice_time() + "\"");
			} else {
				vh.yuyin_time.setText("");
			}
			vh.tvinformation.setVisibility(View.GONE);
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x35);
		} else if (wo.getImages().size() > 0) {// 图片
			vh.ivshipin.setVisibility(View.GONE);
			vh.ivshipins.setVisibility(View.GONE);
			vh.lilyuyin.setVisibility(View.GONE);
			vh.gv.setVisibility(View.VISIBLE);
			vh.tvinformation.setVisibility(View.GONE);
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x36);
			// Replaces the adapter's list with this order's image URLs before the grid is bound
			// again.
			vh.adapter.addAllClear(wo.getImages());
			vh.gv.setAdapter(vh.adapter);
		} else {// 文字
			vh.ivshipin.setVisibility(View.GONE);
			vh.ivshipins.setVisibility(View.GONE);
			vh.lilyuyin.setVisibility(View.GONE);
			vh.gv.setVisibility(View.GONE);
			vh.tvinformation.setVisibility(View.VISIBLE);
			vh.tvinformation.setText(wo.getDescription());
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x34_1);
		}

		vh.tv_time.setText(wo.getRepair_time());
		vh.danhao.setText(wo.getRepair_no());

		vh.btnDispatch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取工单号
				mWork = data.get(position);
				orderNum = mWork.getRepair_id();
				/** 区分admin和normal */
				if (SpUtil.getString("role","").equals("normal")) {
					// The normal role must confirm in a dialog first; only the confirm button
					// starts the token request.
					final Dialog dialog = new Dialog(context, R.style.selectdialog);
					View view = Futil.initDialog( context, dialog);
					TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					TextView tv_comfirm = (TextView) view .findViewById(R.id.tv_comfirm);
					TextView tv_villagename = (TextView) view .findViewById(R.id.tv_villagename);
					tv_villagename.setText("是否确定接受该工单");
					tv_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					tv_comfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// flag is cleared so the token reply goes to the grab request, and the
							// loading dialog stays up until the grab chain ends in -54.
							flag = false;
							mPos = position;
							dialog.cancel();
							loadDialog=DialogUtils.GetDialog(context);
							loadDialog.show();
							Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
						}
					});
				} else if (SpUtil.getString("role","").equals("admin")) {

					mPos = position;
					// Admins pick a repairer first; the token is requested only when that dialog
					// is submitted.
					showAllocateDialog(position);
				}
			}
		});

		vh.ivshipin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final View mPopView = View
						.inflate(context, R.layout.popwindow, null);
				// Full-screen focusable popup over a translucent background that plays the order's
				// video.
				final PopupWindow popupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				final JCVideoPlayerStandard video = (JCVideoPlayerStandard) mPopView
						.findViewById(R.id.custom_videoplayer_standard);
				video.setUp(wo.getVideo(),
						JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
				popupWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						// Releasing the player when the popup closes stops playback whichever way
						// the popup was dismissed.
						video.release();
					}
				});
				video.getBackButton().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
				// Any touch on the popup root closes it; returning false lets the touch go on to
				// other handlers.
				mPopView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v,
										   MotionEvent event) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						return false;
					}
				});

				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

			}
		});

		vh.lilyuyin.setOnClickListener(new OnClickListener() { // 语音显示

			@Override
			public void onClick(View v) {
				// voice_time is parsed as whole seconds, e.g. "12" gives a 12-second countdown;
				// rows without a length do not open the player.
				if (!TextUtils.isEmpty(wo.getVoice_time())) {
					voiceShow(Integer.parseInt(wo.getVoice_time()),wo.getVoice());
				}
			}
		});

		vh.btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag is set as soon as the void dialog opens, so the next token reply goes to
				// editInvalidXutils.
				flag = true;
				orderNum = data.get(position).getRepair_id();
				final Dialog dialog = new Dialog(context,
						R.style.Dialog_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = inflater.inflate(R.layout.dispatch_work_cancle,
						null);
				iv = (ImageView) view.findViewById(R.id.dispatch_work_iv_cancle);
				// edtRemarks now points at this dialog's text box; editInvalidXutils reads it
				// later when the token reply arrives.
				edtRemarks = (EditText) view
						.findViewById(R.id.dispatch_work_et_beizhu);
				Button btnSumbit = (Button) view
						.findViewById(R.id.dispatch_work_btn_yes);
				dialog.setContentView(view);
				dialog.show();

				btnSumbit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a network the submit does nothing and the dialog stays open.
						if (Futil.isNetworkConnected()) {
							mPos = position;
							Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
							dialog.dismiss();
						}

					}
				});

				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		vh.gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Opens the image viewer at the tapped image, passing the whole list so the viewer
				// can page through it.
				context.startActivity(new Intent(context, BigImg1.class)
						.putExtra("select", position).putStringArrayListExtra(
								"list", wo.getImages()));
			}
		});

		vh.rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen gets the order, the repairer list, the current repairer pick,
				// the row index, the serving time and the order id.
				context.startActivity(
						new Intent(context, WorkInformation1.class)
								.putExtra("flag", 1)
								.putExtra("work",data.get(position))
								.putParcelableArrayListExtra("return_data", (ArrayList<? extends Parcelable>) return_data)
								.putExtra("repairdWho", repairdWho)
								.putExtra("position", position)
								.putExtra("service_time", data.get(position).getServing_time())// 服务时间
								.putExtra("repaird_id", data.get(position).getRepair_id()));// 工单id
			}
		});
		return convertView;
	}

	/**
	 * Builds an oval drawable painted in the platform's transparent color.
	 */
	private Drawable getDrawable() {// 设置圆形的背景颜色，这里设置的是透明
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(
				context.getResources().getColor(
						android.R.color.transparent));
		return mDrawable;
	}

	/**
	 * Caches a row's child views so a recycled row needs no further findViewById calls.
	 */
	public class viewholder1 {
		TextView tvinformation;
		LinearLayout lilyuyin;
		TextView yuyin_time;
		ImageView ivshipin;
		ImageView ivshipins;
		ImageView ivleibie;
		GridView gv;
		ImageAdapter2 adapter;
		ImageView ivji;
		TextView tv_time;
		TextView danhao;
		public TextView tvMore;
		Button btnDispatch, btnCancle;
		public LoadNetImageView iv_left_order;
		RelativeLayout rel;
		public ImageView notify_flag;
	}

	/**
	 * 播放语音
	 * @param time
	 * @param url
	 */
	void voiceShow(final int time, final String url){
		Log.d("this is yuyin path",url);
		// Opens a bottom sheet with one play/pause button and a seconds label; the url is played
		// from the shared mediaPlayer, and the time is the clip length in seconds, used for the
		// countdown.
		final Dialog dialog = new Dialog(context, R.style.pn_dialog);
		dialog.setContentView(R.layout.repairs_activity_luyin_pop);
		// 设置宽度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		final Button ivbo = (Button) dialog.findViewById(R.id.start_luyin);
		final TextView ivtime =  (TextView) dialog.findViewById(R.id.wancheng);

		ivtime.setText(""+time);
		ivbo.setBackgroundResource(R.drawable.mlgj_1x86);

		dialog.findViewById(R.id.start_luyin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When not playing, the player is reset and prepared again from the url,
						// then resumed at currenttime if there is a paused position.
						if (!playState) {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();
							}
							// The old countdown is interrupted so two threads do not write the
							// same label; its sleep throws and run returns.
							if (thread != null) {
								thread.interrupt();
							}
							thread = new UpdateProgress(ivtime);
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(url);
								// prepare() is synchronous, so the click handler waits until the
								// source is ready.
								mediaPlayer.prepare();
								if (currenttime != 0) {
									mediaPlayer.seekTo(currenttime);
									// Remaining seconds use integer division, e.g. time 10 and a
									// pause at 3500 ms give 10 - 3 = 7.
									thread.setTime(time - (currenttime) / 1000);
								} else {
									ivtime.setText(time+"");
									thread.setTime(time);
								}
								playState = true;
								thread.start();
								mediaPlayer.start();
								ivbo.setBackgroundResource(R.drawable.mlgj_1x89);

								mediaPlayer
										.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// On natural end the state is reset so the next tap
												// starts from the beginning with a full countdown.
												if (playState) {
													playState = false;
												}
												mediaPlayer.stop();
												ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
												currenttime = 0;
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
							// Pausing saves the position for the next resume; if playback had
							// already ended, only the flag is cleared.
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								currenttime = mediaPlayer.getCurrentPosition();
								playState = false;
							} else {
								playState = false;
							}
							ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
						}
					}
				});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog releases the player and clears the shared state, so the
				// next voice dialog creates a fresh player.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				mediaPlayer = null;
				playState = false;
				currenttime = 0;
			}
		});

		dialog.show();
	}

	/**
	 * Counts the label down once per step on a worker thread and posts each remaining value to a
	 * Handler, which updates the TextView on the thread that built this object.
	 */
	class UpdateProgress extends Thread {
		int time;
		TextView ivtime;

		public UpdateProgress(TextView ivtime) {
			this.ivtime = ivtime;
		}

		public void setTime(int a) {
			time = a;
		}

		/**
		 * Created with no explicit Looper, so it binds to the looper of the thread constructing
		 * UpdateProgress, here the UI thread inside the click handler.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ivtime.setText(msg.what + "");
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {// 当恢复时可以使用每秒调用一次实现进度条
			// For time 3 this posts 2, 1, 0 about 900 ms apart; once playState is false the
			// remaining steps run without sleeping or posting, so the thread ends soon after a
			// pause.
			for (int i = 0; i < time; i++) {
				if (playState) {
					try {
						sleep(900);
					} catch (InterruptedException e) {
						return;
					}
					handler.sendEmptyMessage(time - i - 1);
				}
			}
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped instead of being passed on to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Receives every network reply for this adapter and branches on the request code given when it
	 * was sent; each branch expects its own kind of msg.obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Repairer list reply: msg.obj is the raw text, Futil.judge yields the state, and only
			// state "1" replaces return_data.
			if(msg.what == -28){
				String value = msg.obj.toString();
				String state = Futil.judge(value,context);
				if(state.equals("1")){
				RepairdMasterBean retJson = new Gson().fromJson(value, RepairdMasterBean.class);
				return_data = retJson.getReturn_data();
				}
			}else if(msg.what==-10000){
				String state;
				JSONObject json=(JSONObject) msg.obj;
				try {
					state=json.getString("state");
					if (state.equals("1")) {
						JSONObject return_data = json.getJSONObject("return_data");
						String save_token = return_data.getString("save_token");
						/** 判断是不是作废订单 */
						if (flag) {
							editInvalidXutils(save_token);
						}else {
							if (SpUtil.getString("role","").equals("normal")){//普通用户抢单
								/** 维修员抢单功能 */
								RepairReceiverXutils(save_token);
							} else if (SpUtil.getString("role","").equals("admin")){
								/** 调度工单功能 */
								allocateXutils(save_token);
							}
						}
						// This preference value is written after every successful token reply,
						// whichever request follows.
						SpUtil.setString("workInformation1", "workInformation1");
					} else if (!flag && loadDialog != null) {
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!flag && loadDialog != null) {
						loadDialog.dismiss();
					}
				}
			}else if(msg.what == -29) {//调度
				String state;
				JSONObject json=(JSONObject) msg.obj;
				try {
					state=json.getString("state");
					if (state.equals("1")) {
						Futil.showToast(context, json.getString("return_data"));
						data.remove(mPos);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == -30){//作废
				String state;
				JSONObject json=(JSONObject) msg.obj;
				try {
					state=json.getString("state");
					if (state.equals("1")) {
						Futil.showToast(context, json.getString("return_data"));
						data.remove(mPos);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == -41){//抢单子
				JSONObject json = (JSONObject) msg.obj;
				try {
					if (json.getInt("state")== 1) {
						Futil.showToast(context, json.getString("return_data"));
						handler.sendEmptyMessageDelayed(-68,3000);
					}else{
						loadDialog.dismiss();
						Futil.showToast(context, json.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-68){//确定抢单
				HashMap<String, String> map = new HashMap<>();
				Encrypt.AddMap(map,"mlgj_api","repair","confirm_grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
				map.put("repair_id", orderNum);
				Futil.xutils(Command.TextUrl,map,handler, -54);
			}else if (msg.what == -54) {
				JSONObject json = (JSONObject) msg.obj;
				loadDialog.dismiss();
				try {
					if (json.getInt("state")== 1) {
						Futil.showToast(context, json.getString("return_data"));
						data.remove(mPos);
						notifyDataSetChanged();
					}else{
						Futil.showToast(context, json.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	private void xutilsRepairedWho(){
		// With no property_id stored or no network, no request is sent and return_data stays
		// empty.
		if (TextUtils.isEmpty(SpUtil.getString("property_id",""))) {

		} else {
			if (Futil.isNetworkConnected()) {
				HashMap<String, String> map = new HashMap<>();
				Encrypt.AddMap(map,"mlgj_api","repair","repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
				map.put("property_id", SpUtil.getString("property_id",""));
				map.put("community_id", SpUtil.getString("community_id",""));
				Futil.xutils(Command.TextUrl,map,handler, -28);
			}
		}
	}

	/** 维修员抢单功能 */
	private void RepairReceiverXutils(String s) {
		// Sends the first grab request for orderNum with the fresh save token; without a network
		// nothing is sent.
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<>();
			Encrypt.AddMap(map,"mlgj_api","repair","grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
			map.put("repair_id", orderNum);
			map.put("save_token", s);
			map.put("property_id", SpUtil.getString("property_id",""));
			Futil.xutils(Command.TextUrl,map,handler, -41);
		}
	}
	/** 调度工单功能 */
	private void allocateXutils(String s) {
		// Dispatch needs a repairer pick and a stored property_id; otherwise nothing is sent.
		if(TextUtils.isEmpty(repairdWho)){
			ToastUtil.show("请选择用户");
		}else {
			if (TextUtils.isEmpty(SpUtil.getString("property_id",""))) {

			} else {
				if (Futil.isNetworkConnected()) {
					HashMap<String, String> map = new HashMap<>();
					Encrypt.AddMap(map,"mlgj_api","repair","accept", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
					map.put("rep[property_id]", SpUtil .getString("property_id",""));
					map.put("save_token", s);
					map.put("rep[repair_who]", repairdWho);
					// An empty or null serving time is sent as the text "尽快" instead of a blank
					// value.
					if (serviceTime == null || serviceTime.equals("")) {
						map.put("rep[appointed_time]", "尽快");
					} else {
						map.put("rep[appointed_time]", serviceTime);
					}
					map.put("type", "S");
					map.put("rep[repair_id]", orderNum);
					// Remarks come from the text box of the most recently opened dispatch or void
					// dialog.
					map.put("rep[remarks]", edtRemarks.getText().toString());
					Futil.xutils(Command.TextUrl,map,handler, -29);
				}
			}
		}
	}
	/** 作废工单功能 */
	private void editInvalidXutils(String s) {
		// Voids orderNum with the remarks typed in the void dialog; without a network nothing is
		// sent.
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<>();
			Encrypt.AddMap(map,"mlgj_api","repair","edit_invalid", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
			map.put("property_id", SpUtil.getString("property_id",""));
			map.put("community_id", SpUtil.getString("community_id",""));
			map.put("save_token", s);
			map.put("rep[repair_id]", orderNum);
			map.put("rep[work_remarks]", edtRemarks.getText().toString());
			Futil.xutils(Command.TextUrl, map, handler, -30);
		}
	}
	/** 弹出调度选择窗口 */
	private void showAllocateDialog(final int position) {
		/** 获取服务时间 */
		serviceTime = data.get(position).getServing_time();
		// serviceTime is taken from this row when the dialog opens and is read later by
		// allocateXutils.
		final Dialog dialog = new Dialog(context,
				R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.popupwindow_home, null);
		LinearLayout ll_allRoot = (LinearLayout) view.findViewById(R.id.ll_allRoot);
		iv = (ImageView) view.findViewById(R.id.dispatch_work_iv_cancle);
		spAttenant = (Spinner) view.findViewById(R.id.sp_attendant);
		edtRemarks = (EditText) view.findViewById(R.id.dispatch_work_et_beizhu);
		Button btnSumbit = (Button) view.findViewById(R.id.dispatch_work_btn_yes);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The spinner shows return_data as it is when the dialog opens; if the repairer list has
		// not arrived yet it is empty.
		final SpinnerAdapter adapter = new SpinnerAdapter(context, return_data);
		spAttenant.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		spAttenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner index maps straight into return_data, so the adapter must list
				// entries in the same order.
				repairdWho = return_data.get(position).getUser_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Submitting only asks for a token; the dispatch request itself is sent from the -10000
		// reply.
		btnSumbit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Futil.isNetworkConnected()) {
					mPos = position;
					flag = false;
					Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
					dialog.dismiss();
				}
			}
		});
	}
}
