/*
 * Binds each Work order to a list row that shows one kind of attachment (video thumbnail, voice
 * clip, image grid or text description) and wires the row's taps to dialogs and activities. The
 * operation area opens a menu whose complete action stores the repair id and starts
 * CompleteActivity, and a tap on the row opens WorkInformation2. Video plays in a full-screen
 * popup. Voice plays in a bottom dialog through one MediaPlayer, with an UpdateProgress thread
 * counting down the seconds. Player, thread, play flag and pause position are adapter fields
 * shared by every row, and closing the voice dialog resets them.
 */
package com.solsano.cpprhgj.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.CompleteActivity;
import com.solsano.cpprhgj.activity.WorkInformation2;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.image.BigImg1;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveWorkAdapter extends LinkedListAdapter<Work> {

	/**
	 * Written with the selected order's repair id under the key repaird_id before another screen
	 * is started.
	 */
	private SharePreferenceUtil Sputils;
	public LiveWorkAdapter(List<Work> data, Context context,
			SharePreferenceUtil sputils) {
		super(data, context, sputils);
		// Built from the context; the sputils argument goes only to the superclass.
		this.Sputils = new SharePreferenceUtil(context);
	}

	MediaPlayer mediaPlayer;// 播放器
	UpdateProgress thread;
	/**
	 * True from a successful start until pause, completion or dialog dismissal; UpdateProgress
	 * reads it to decide whether to keep counting.
	 */
	boolean playState = false;// 音频播放状态的标记
	/**
	 * Playback position in milliseconds saved at pause; 0 means the next play starts from the
	 * beginning.
	 */
	int currenttime = 0;
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		viewholder2 vp = null;
		// New rows inflate and look up their views once; recycled rows take the holder back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_item1, parent, false);
			vp = new viewholder2();
			vp.repairMan = (TextView) convertView.findViewById(R.id.textView3);
			vp.tvinformation2 = (TextView) convertView
					.findViewById(R.id.work_item1_information);
			vp.lilyuyin2 = (LinearLayout) convertView
					.findViewById(R.id.work_item1_lil_yuyin);
			vp.ivshipin2 = (ImageView) convertView
					.findViewById(R.id.work_item1_iv_shipin);
			vp.ivleibie2 = (ImageView) convertView
					.findViewById(R.id.work_item1_iv_leibie);
			vp.lilcaozuo2 = (LinearLayout) convertView
					.findViewById(R.id.work_item1_lil_caozuo);
			vp.caozuotext2 = (TextView) convertView
					.findViewById(R.id.work_item1_caozuo_text);
			vp.danhao = (TextView) convertView.findViewById(R.id.danhao);
			vp.gv = (GridView) convertView.findViewById(R.id.work_item_lil_tupian);
			vp.tv_time = (TextView) convertView.findViewById(R.id.time);
			vp.ivshipin2s=(ImageView) convertView.findViewById(R.id.work_item_iv_shipins);
			vp.yuyin_time2=(TextView) convertView.findViewById(R.id.work_item1_yuyin_time);
			vp.rel=(RelativeLayout) convertView.findViewById(R.id.rel);
			vp.iv_left_order=(ImageView) convertView.findViewById(R.id.iv_left_order);
			List<String> li=new ArrayList<String>();
			// Each row owns its image grid adapter, starting empty and refilled whenever the row
			// shows images.
			vp.adapter=new ImageAdapter2(li, context,Scache);
			vp.gv.setAdapter(vp.adapter);
			vp.gv.setFocusable(false);
			convertView.setTag(vp);
		} else {
			vp = (viewholder2) convertView.getTag();
		}
		
		final Work wo = data.get(position);

		// Only one media block shows, chosen in the order video, voice, images, text; every branch
		// sets all five views because a recycled row may still show another branch's views.
		if(!TextUtils.isEmpty(wo.getVideo())){
			vp.ivshipin2.setVisibility(View.VISIBLE);
			vp.ivshipin2s.setVisibility(View.VISIBLE);
			vp.lilyuyin2.setVisibility(View.GONE);
			vp.gv.setVisibility(View.GONE);
			vp.tvinformation2.setVisibility(View.GONE);
			vp.iv_left_order.setImageResource(R.drawable.mlgj_1x37);
			ImageLoader.getInstance().displayImage(wo.getVideo_im(),vp.ivshipin2);
		}else if(!TextUtils.isEmpty(wo.getVoice())){
			vp.ivshipin2.setVisibility(View.GONE);
			vp.ivshipin2s.setVisibility(View.GONE);
			vp.lilyuyin2.setVisibility(View.VISIBLE);
			vp.gv.setVisibility(View.GONE);
			vp.tvinformation2.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(wo.getVoice_time())){
				// Appends a double-quote mark after the stored time, e.g. 12 is shown as 12".
				vp.yuyin_time2.setText(wo.getVoice_time()+"\"");
			}else{
				vp.yuyin_time2.setText("");
			}
			vp.iv_left_order.setImageResource(R.drawable.mlgj_1x35);
		}else if(wo.getImages().size()>0){
			vp.ivshipin2.setVisibility(View.GONE);
			vp.ivshipin2s.setVisibility(View.GONE);
			vp.lilyuyin2.setVisibility(View.GONE);
			vp.gv.setVisibility(View.VISIBLE);
			vp.tvinformation2.setVisibility(View.GONE);
			vp.iv_left_order.setImageResource(R.drawable.mlgj_1x36);
			List<String> li=new ArrayList<String>();
			// Replaces the grid's contents with this order's image list.
			vp.adapter.addAllClear(wo.getImages());
			vp.gv.setAdapter(vp.adapter);
		}else{
			vp.ivshipin2.setVisibility(View.GONE);
			vp.ivshipin2s.setVisibility(View.GONE);
			vp.lilyuyin2.setVisibility(View.GONE);
			vp.gv.setVisibility(View.GONE);
			vp.tvinformation2.setVisibility(View.VISIBLE);
			vp.tvinformation2.setText(wo.getDescription());
			vp.iv_left_order.setImageResource(R.drawable.mlgj_1x34_1);
		}
		
		vp.tv_time.setText(wo.getPost_time());
		vp.danhao.setText(wo.getRepair_no());
		vp.repairMan.setText(wo.getRepaird());
		// Listeners are set again on every bind so they capture this row's position and order, not
		// those of the row the view last showed.
		vp.lilcaozuo2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(context,R.style.Dialog_Fullscreen);
				View view = inflater.inflate(R.layout.operation_dialog, null);
				dialog.setContentView(view);
				
				dialog.show();
				
				//点击对话框枕任何地方让其消失
				view.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						dialog.dismiss();
						return false;
					}
				});
				
				view.findViewById(R.id.operation_main_complete).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The repair id is stored before CompleteActivity starts, and the list
						// position goes with it under the extra key postion.
						Sputils.setString("repaird_id", data.get(position).getRepair_id());
						Intent intent = new Intent(context, CompleteActivity.class);
						intent.putExtra("postion", position);
						context.startActivity(intent);
					}
				});

				view.findViewById(R.id.operation_main_transfer).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						final Dialog Zdialog = new Dialog(context, R.style.dialog);
						final View zhuanyiView = inflater.inflate(R.layout.work_zhuanyi, null);
						Zdialog.setContentView(zhuanyiView);
						
						//设置弹出的窗口的显示内容
						LayoutParams params = Zdialog.getWindow().getAttributes();
						// Dialog width is 80% of the display width, e.g. 1080 px gives 864; the
						// cast requires context to be an Activity.
						params.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*0.8);
						params.height = LayoutParams.WRAP_CONTENT;
						Zdialog.getWindow().setAttributes(params);
						Zdialog.show();
						//点击时弹出的窗口消失
						zhuanyiView.findViewById(R.id.work_zhuanyi_iv_cancle).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Zdialog.dismiss();
							}
						});
						zhuanyiView.findViewById(R.id.dispatch_work_btn_yes).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Zdialog.dismiss();
							}
						});
					}
				});
				
				view.findViewById(R.id.operation_main_nullity).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				
			
				
			}
		});

		vp.ivshipin2.setOnClickListener(new View.OnClickListener() {// 观看视频

			@Override
			public void onClick(View v) {
				View popView =View.inflate(context, R.layout.popwindow, null);
				// Focusable full-screen popup over a translucent dark background; a touch on the
				// popup's own view dismisses it.
				final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();//销毁popwindow
						}
						return false;
					}
				});
				final JCVideoPlayerStandard video=(JCVideoPlayerStandard) popView.findViewById(R.id.custom_videoplayer_standard);
				// Plays the order's video URL in full-screen mode with an empty title.
				video.setUp(wo.getVideo(),JCVideoPlayerStandard.
						SCREEN_WINDOW_FULLSCREEN, "");
	            Log.d("TTTTT    ", Scache.getString("app_video_url", "")+wo.getVideo());
	            // Every way of dismissing, touch or back button, ends here and releases the
	            // player.
	            popupWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						video.release();//销毁媒体
					}
				});
	            video.getBackButton().setOnClickListener(new OnClickListener() {
	            	
	            	public void onClick(View v) {
	            		if(popupWindow.isShowing()){
	            			popupWindow.dismiss();//销毁popwindow
	            		}
	            	};
				});
	            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

		vp.lilyuyin2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The voice time must parse as a whole number of seconds; a blank time makes the
				// tap do nothing.
				if(!TextUtils.isEmpty(wo.getVoice_time())){
					voiceShow(Integer.parseInt(wo.getVoice_time()),wo.getVoice());
				}
			}
		});

		vp.gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				context.startActivity(new Intent(context,
						BigImg1.class).putExtra("select", position).putStringArrayListExtra("list", wo.getImages()));
			}
		});
		
		vp.rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// WorkInformation2 receives flag 2, the order itself and its list position.
				Sputils.setString("repaird_id",data.get(position).getRepair_id());
				context.startActivity(new Intent(context,
						WorkInformation2.class).putExtra("flag", 2).putExtra(
						"work", data.get(position)).putExtra("postion", position));
			}
		});
		return convertView;
	}

	/**
	 * Row views found once at inflation, plus the row's own image grid adapter.
	 */
	public class viewholder2 {

		TextView repairMan;
		TextView tvinformation2, caozuotext2, danhao;
		LinearLayout lilyuyin2, lilcaozuo2;
		ImageView ivshipin2s,ivshipin2, ivleibie2;
		public ImageView iv_left_order;
		ImageAdapter2 adapter;
		GridView gv;
		TextView tv_time,yuyin_time2; 
		RelativeLayout rel;

	}

	// 语音播放的对话框
		@SuppressWarnings("deprecation")
		void voiceShow(final int time, final String path) {

			// Full-width dialog at the bottom of the screen whose one button toggles playback of
			// path, while the text shows the remaining seconds starting from time.
			final Dialog dialog = new Dialog(context, R.style.pn_dialog);
			dialog.setContentView(R.layout.repairs_activity_luyin_pop);
			//设置弹出的底部窗口的参数
			Window window = dialog.getWindow();
			LayoutParams params = window.getAttributes();
			params.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);

			final Button ivbo = (Button) dialog.findViewById(R.id.start_luyin);
			final TextView ivtime = (TextView) dialog
					.findViewById(R.id.wancheng);

			ivtime.setText("" + time);
			ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
			dialog.findViewById(R.id.start_luyin).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Play branch: reuse or create the shared player and replace any
							// countdown thread with a fresh one.
							if (!playState) {//音频是否正在播放
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								if (thread != null) {
									// Interrupting ends the old thread's sleep, so only one
									// countdown updates the text.
									thread.interrupt();
								}
								thread = new UpdateProgress(ivtime);
								try {
									// reset returns the player to its idle state so setDataSource
									// can be called again; prepare loads synchronously before any
									// seek.
									mediaPlayer.reset();
									mediaPlayer.setDataSource(path);// 设置音频播放路径
									mediaPlayer.prepare();// 准备播放
									if (currenttime != 0) {// 如果上一次暂停时间不为0
										mediaPlayer.seekTo(currenttime);// 定位到上次记录的时间
										// Resume example: time 10 and a pause at 4000 ms seek to
										// 4000 and count from 6, showing 5 down to 0.
										thread.setTime(time - (currenttime / 1000));
									} else {
										ivtime.setText("" + time);
										thread.setTime(time);
									}
									// Set before the thread starts because run skips its sleeps
									// and updates while the flag is false.
									playState = true;
									thread.start();
									mediaPlayer.start();
									ivbo.setBackgroundResource(R.drawable.mlgj_1x89);							
												//音频播放完毕后修改状态和button的背景ui
												mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
													
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														// Completion restores the play button and clears the
														// position so the next tap plays from the start.
														if(playState){
															playState = false;
														}
														ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
														currenttime=0;
													}
												});
								} catch (IllegalArgumentException e) {
									// Failures are only logged; no message reaches the user.
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {//正在播放，按下时暂停
								// Pausing saves the position in milliseconds for the next resume;
								// if the player had already stopped, only the flag is cleared.
								if( mediaPlayer.isPlaying()){
									mediaPlayer.pause();
									currenttime = mediaPlayer.getCurrentPosition();
									playState=false;
								}else{
									playState = false;
								}
								ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
							}
						}
					});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Closing the dialog stops the countdown, releases the player and clears flag
					// and position, so the next dialog starts fresh with a new player.
					if (thread != null) {
						thread.interrupt();
					}
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					playState = false;
					currenttime = 0;
				}
			});
			dialog.show();
		}

		/**
		 * Countdown thread that steps from time toward 0 about every 900 ms while playState is
		 * true, posting each remaining value to ivtime.
		 */
		class UpdateProgress extends Thread {

			TextView ivtime;
			int time;

			public UpdateProgress(TextView ivtime) {
				this.ivtime = ivtime;
			}

			/**
			 * Created along with UpdateProgress, which is built in a click handler on the UI
			 * thread, so this Handler runs handleMessage there and not on the worker thread.
			 */
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ivtime.setText(msg.what + "");
					super.handleMessage(msg);
				}
			};

			public void setTime(int time) {
				this.time = time;
			}

			@Override
			public void run() {
				// With time 3 it posts 2, 1, 0; once playState is false the remaining iterations
				// pass without sleeping or posting, so the thread ends and a later play starts a
				// new one.
				for (int i = 0; i < time; i++) {
					if (playState) {// 当音频正在播放时
						try {
							Thread.sleep(900);
						} catch (InterruptedException e) {
							// An interrupt during sleep ends the thread without posting again.
							return;
						}
						handler.sendEmptyMessage(time - i - 1);
					}
				}
			}
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Only non-null observers are forwarded; a null one is ignored.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
}
