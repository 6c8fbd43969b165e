/*
 * Binds completed work orders into list rows, each showing one kind of attachment picked in
 * priority order: video, then voice, then images, then the plain description. Tapping a video
 * thumbnail opens a full-screen popup player. Tapping the voice strip opens a bottom dialog that
 * plays the clip through the adapter's shared MediaPlayer, while an UpdateProgress thread counts
 * the seconds down on the dialog. The dialog's click, completion and dismiss handlers share
 * playState, currenttime and thread with that countdown thread, so pause and resume carry over
 * between presses until the dialog closes. Image taps open BigImg1 at the tapped index, and row
 * taps open WorkInformation3 with flag 3 and the order.
 */
package com.solsano.cpprhgj.adapter;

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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import com.solsano.cpprhgj.activity.WorkInformation3;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.image.BigImg1;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//工单列表（已完成）
public class CompleteWorkAdapter extends LinkedListAdapter<Work> {
	/**
	 * One player, its play flag and the paused position are shared by every voice dialog this
	 * adapter opens. The player is created on the first play and released when a dialog closes.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * True from the moment a play press starts a clip until it is paused, finishes or its dialog
	 * closes; the next press chooses between play and pause from it, and the countdown thread
	 * stops sleeping once it turns false.
	 */
	boolean playState = false;
	/**
	 * Position in milliseconds where playback was paused. 0 means start from the beginning, and it
	 * is reset to 0 when a clip plays to the end or its dialog closes.
	 */
	int currenttime = 0;
	/**
	 * The countdown thread started most recently; older threads compare themselves with it and
	 * stop updating the label once replaced, and the dismiss handler clears it so no thread keeps
	 * posting.
	 */
	UpdateProgress thread;

	public CompleteWorkAdapter(List<Work> data, Context context,
							   SharePreferenceUtil Scache) {
		super(data, context, Scache);
	}

	/**
	 * Builds the holder once per inflated row, then on every bind shows exactly one content block
	 * for the order and re-attaches all listeners so they capture the current order and position.
	 */
	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		viewholder3 vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_item2, parent, false);
			vh = new viewholder3();
			vh.tvinformation3 = ((TextView) convertView
					.findViewById(R.id.work_item2_information));
			vh.gv = ((GridView) convertView
					.findViewById(R.id.work_item_lil_tupian));
			vh.ivshipin3 = ((ImageView) convertView
					.findViewById(R.id.work_item2_iv_shipin));
			vh.lilyuyin3 = ((LinearLayout) convertView
					.findViewById(R.id.work_item2_lil_yuyin));
			vh.ivleibie3 = ((ImageView) convertView
					.findViewById(R.id.work_item2_iv_leibie));
			vh.ivwancheng = ((ImageView) convertView
					.findViewById(R.id.work_item2_wancheng));
			vh.danhao = ((TextView) convertView.findViewById(R.id.danhao));
			vh.tv_time = ((TextView) convertView.findViewById(R.id.time));
			vh.ivshipins3 = ((ImageView) convertView
					.findViewById(R.id.work_item_iv_shipins));
			vh.yuyin_time3 = ((TextView) convertView.findViewById(R.id.work_item2_yuyin_time));
			vh.rel=(RelativeLayout) convertView.findViewById(R.id.rel);
			vh.iv_left_order=(ImageView) convertView.findViewById(R.id.iv_left_order);
			// The grid adapter starts empty and is refilled with addAllClear in the image branch,
			// so a recycled row does not keep another order's pictures.
			ArrayList<String> images = new ArrayList<>();
			vh.adapter = new ImageAdapter2(images, context, Scache);
			vh.gv.setAdapter(vh.adapter);
			// Keeping the grid from taking focus lets the enclosing list row still receive its
			// clicks.
			vh.gv.setFocusable(false);
			convertView.setTag(vh);
		} else {
			vh = (viewholder3) convertView.getTag();
		}
		final Work wo = data.get(position);
		// Branches are tested in order, so an order with both video and voice shows only the
		// video; the left icon marks which kind is shown.
		if (!TextUtils.isEmpty(wo.getVideo())) {
			vh.ivshipin3.setVisibility(View.VISIBLE);
			vh.ivshipins3.setVisibility(View.VISIBLE);
			vh.lilyuyin3.setVisibility(View.GONE);
			vh.gv.setVisibility(View.GONE);
			vh.tvinformation3.setVisibility(View.GONE);
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x37);
			ImageLoader.getInstance().displayImage(wo.getVideo_im(),
					vh.ivshipin3);
		} else if (!TextUtils.isEmpty(wo.getVoice())) {
			vh.ivshipin3.setVisibility(View.GONE);
			vh.ivshipins3.setVisibility(View.GONE);
			vh.lilyuyin3.setVisibility(View.VISIBLE);
			vh.gv.setVisibility(View.GONE);
			vh.tvinformation3.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(wo.getVoice_time())) {
				// The length is shown with a trailing double quote, e.g. "12" becomes 12"; the
				// empty case is set explicitly so a recycled row drops the previous value.
				vh.yuyin_time3.setText(wo.getVoice_time() + "\"");
			} else {
				vh.yuyin_time3.setText("");
			}
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x35);
		} else if (wo.getImages().size() > 0) {
			vh.ivshipin3.setVisibility(View.GONE);
			vh.lilyuyin3.setVisibility(View.GONE);
			vh.ivshipins3.setVisibility(View.GONE);
			vh.gv.setVisibility(View.VISIBLE);
			vh.tvinformation3.setVisibility(View.GONE);
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x36);
			vh.adapter.addAllClear(wo.getImages());
			vh.gv.setAdapter(vh.adapter);
		} else {
			vh.ivshipin3.setVisibility(View.GONE);
			vh.lilyuyin3.setVisibility(View.GONE);
			vh.ivshipins3.setVisibility(View.GONE);
			vh.gv.setVisibility(View.GONE);
			vh.tvinformation3.setVisibility(View.VISIBLE);
			vh.tvinformation3.setText(wo.getDescription());
			vh.iv_left_order.setImageResource(R.drawable.mlgj_1x34_1);
		}
		vh.tv_time.setText(wo.getServing_time());
		vh.danhao.setText(wo.getRepair_no());
		vh.ivshipin3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new full-screen, focusable popup on a translucent dark
				// backdrop; a touch anywhere on its root dismisses it, and dismissal releases the
				// player.
				View view = View.inflate(context, R.layout.popwindow, null);
				final PopupWindow popupWindow = new PopupWindow(view,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
				popupWindow.setBackgroundDrawable(new  ColorDrawable(0xb0000000));
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				view.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						return false;
					}
				});
				final JCVideoPlayerStandard video = (JCVideoPlayerStandard) view
						.findViewById(R.id.custom_videoplayer_standard);
				// The stream address is the stored app_video_url prefix (empty if unset) followed
				// by the order's video path.
				video.setUp(Scache.getString("app_video_url", "")
						+ wo.getVideo(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
				Log.d("TTTTT    ",Scache.getString("app_video_url", "")
						+ wo.getVideo());
				popupWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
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
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		vh.lilyuyin3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length must be an integer string: an empty one skips the dialog, and a
				// non-numeric one makes Integer.parseInt throw NumberFormatException.
				if (!TextUtils.isEmpty(wo.getVoice_time())) {
					voiceShow(Integer.parseInt(wo.getVoice_time()),
							wo.getVoice());
				}
			}

		});
		vh.gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				// Sends the tapped grid index as "select" together with the whole image list, so
				// the viewer can open on that picture.
				context.startActivity(new Intent(context, BigImg1.class)
						.putExtra("select", arg2).putStringArrayListExtra(
								"list", wo.getImages()));
			}
		});
		vh.rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is read from data at click time, by the position captured when the row
				// was bound.
				context.startActivity(new Intent(context, WorkInformation3.class)
						.putExtra("flag", 3)
						.putExtra("work", data.get(position)));
			}
		});
		return convertView;
	}

	/**
	 * Shows a full-width dialog at the bottom whose button toggles play and pause of the clip at
	 * path, while its label counts down from time, the clip length in seconds.
	 */
	void voiceShow(final int time, final String path) {

		final Dialog dialog = new Dialog(context, R.style.pn_dialog);
		dialog.setContentView(R.layout.repairs_activity_luyin_pop);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		final Button ivbo = (Button) dialog.findViewById(R.id.start_luyin);
		final TextView ivtime = (TextView) dialog.findViewById(R.id.wancheng);
		ivtime.setText(time + "");
		ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
		dialog.findViewById(R.id.start_luyin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Play branch: every press rebuilds the source with reset, setDataSource
						// and a blocking prepare, then seeks to the paused spot. Example: a 10 s
						// clip paused at 4300 ms seeks there and counts down from 10 - 4300/1000 =
						// 6, the division dropping the 300 ms.
						if (!playState) {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();
							}
							// A new thread per press; once it is stored in the field, any earlier
							// thread sees thread != this and stops posting.
							thread = new UpdateProgress(ivtime);
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(path);
								mediaPlayer.prepare();

								if (currenttime != 0) {
									mediaPlayer.seekTo(currenttime);
									thread
											.setTime(time - currenttime / 1000);
								} else {
									ivtime.setText(time + "");
									thread.setTime(time);
								}
								// The flag is raised before the thread starts, so the thread's
								// first check sees true and begins ticking.
								playState = true;
								thread.start();
								mediaPlayer.start();
								ivbo.setBackgroundResource(R.drawable.mlgj_1x89);
								// On completion the button goes back to its play image and
								// currenttime is cleared, so the next press starts from the
								// beginning.
								mediaPlayer
										.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												if (playState) {
													playState = false;
												}
												ivbo
														.setBackgroundResource(R.drawable.mlgj_1x86);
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
							// Pause branch: the position is saved so the next press resumes there;
							// if the player has already stopped, only the flag is cleared.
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
		// Closing the dialog resets all shared state and releases the player, so the next dialog
		// creates a fresh player and starts at 0.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				playState = false;
				currenttime = 0;
				thread = null;
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Views of one row, cached in the row's tag, plus the ImageAdapter2 that feeds its grid.
	 */
	public class viewholder3 {
		public ImageView iv_left_order;
		GridView gv;
		TextView tvinformation3, danhao, tv_time, yuyin_time3;
		ImageView ivshipin3, ivleibie3, ivwancheng, ivshipins3;
		ImageAdapter2 adapter;
		LinearLayout lilyuyin3;
		RelativeLayout rel;
	}

	/**
	 * Forwards only non-null observers to the parent, so a null observer is ignored.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * setTime must be called before start, because run loops that many times; label updates go
	 * through the Handler rather than touching the view from this thread.
	 */
	class UpdateProgress extends Thread {
		int time;
		TextView ivtime;

		public UpdateProgress(TextView ivtime) {
			this.ivtime = ivtime;
		}

		public void setTime(int time) {
			this.time = time;
		}

		/**
		 * The Handler is created with the thread object on the UI thread inside the click handler,
		 * so it binds to the main looper; msg.what carries the seconds left.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ivtime.setText(msg.what + "");
				super.handleMessage(msg);
			};
		};

		@Override
		public void run() {
			// Each tick sleeps 900 ms and then shows the seconds left; for time = 3 it shows 2, 1,
			// 0. Once playState turns false or a newer thread replaces this one, the remaining
			// iterations pass without sleeping and the thread ends.
			for (int a = 0; a < time; a++) {
				if (playState && thread == this) {
					try {
						Thread.sleep(900);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					// Checked again after the sleep, because a newer press or the dismiss handler
					// may have replaced or cleared the field during those 900 ms.
					if (thread == this) {
						handler.sendEmptyMessage(time - a - 1);
					}
				}
			}
		}
	}

}
