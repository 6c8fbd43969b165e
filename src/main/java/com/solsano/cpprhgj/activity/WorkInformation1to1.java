/*
 * Shows one repair work order and lets the signed-in user act on it according to the stored role.
 * The order arrives either as a serialized Work in the intent or, when that is absent, is fetched
 * by repair id; the reply is parsed into a Work before initData fills the views and builds the
 * media grid. Every network reply and every voice-countdown tick reaches the single Handler and is
 * told apart by msg.what: negative codes for requests, non-negative seconds for ticks. Cancel,
 * receive and transfer requests first ask for a save token (-10000), and the flags field and role
 * then pick which request the token goes to. A successful action posts an EvenBusBean carrying the
 * list position and closes the screen.
 */
package com.solsano.cpprhgj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dateselecter.SelectDateDialog1;
import com.solsano.cpprhgj.entity.Acceptance;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.cpprhgj.view.GridViewForScrollView;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.zxing.viewutils.PopwindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInformation1to1 extends BaseActivity implements OnClickListener{
	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance.
	 */
	public static WorkInformation1to1 instance;
	RelativeLayout header;
	RelativeLayout lilshow;
	ImageView ivshow;
	ImageView icon,ivRight2,show_stus;
	TextView user_name;
	TextView user_address;
	TextView repair_no;
	GridViewForScrollView gv;
	TextView repair_time;
	TextView description;
	ImageView xian;
	TextView serving_time;
	GridAdapter adapter;
	/**
	 * Media cells for the grid, filled by getList and sorted by type code, so images ("1") come
	 * before the video ("2") and the voice ("3").
	 */
	List<Type> types = new ArrayList<Type>();
	MediaPlayer mediaPlayer;
	/**
	 * True from the prepareAsync call until completion, error or a user stop; the handler forwards
	 * countdown ticks to the adapter only while it is true.
	 */
	boolean playState;
	private UpdateProgress progress;
	Work wk = null;
	TextView repair_status;
	private LoadNetImageView qr_image;
	private RelativeLayout rlButtonHidden;
	private Button btnAllocateOrder,btnAllocateCancle;
	/**
	 * Set to true by the cancel button and to false by the order button; the -10000 token reply
	 * reads it to choose between cancelling and receiving or transferring.
	 */
	private  boolean flags;
	private TextView tvPublicArea,tvPostTime; 
	private RelativeLayout work_information_lil4;
	/**
	 * repairdId is the repair id sent in every request from this screen; serviceTime is refreshed
	 * when the detail reply arrives.
	 */
	private String repairdId,serviceTime;
	private ImageView iv;
	private Spinner spAttenant;
	private String repairdWho =null;
	private EditText edtRemarks,edtRemarks1;
	private UnabsorbedWorkAdapter penddingAdapter;
	private TextView tvRepairdMasterName ;
	private TextView tvRepairdMasterPhone;
	private ACache aCache;
	/**
	 * Repair staff list, replaced from the intent, from the cache or by the -28 reply; the spinner
	 * and the transfer list index into it by position.
	 */
	private List<RepairdMasterBean.ReturnDataBean> return_data=new ArrayList<>(); ;
	private LinearLayout workZhuanyiLilUser,workZhuanyiLilTime,llRepairdHidden;
	private TextView tvTransfer,tvAppoitment;
	private EditText dispatchWorkEtBeizhu;
	/**
	 * User id of the staff member picked in the transfer list, sent as rep[repair_who] by
	 * allocateXutils.
	 */
	private String userid;
	private View popView;
	/**
	 * List position of this order in the calling screen, -1 when absent; it is echoed in EventBus
	 * posts and passed to the signature screen.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_information);
		Log.d("phone type",Build.MODEL);
		// instance holds the most recently created screen until it is destroyed.
		instance = this;
		aCache = ACache.get(this);
		// A null Work means only the repair id is known, and the details are then fetched from the
		// server.
		wk = (Work)getIntent().getSerializableExtra("work");
		return_data=getIntent().getParcelableArrayListExtra("return_data");
		repairdWho=getIntent().getStringExtra("repairdWho");
		repairdId=getIntent().getStringExtra("repaird_id");
		serviceTime=getIntent().getStringExtra("service_time");
		mPosition = getIntent().getIntExtra("position",-1);
		setupview();
		setheader();
		setListener();
		// With a Work the views fill at once; otherwise they fill when the -69 reply has built wk.
		if(wk != null) {
			initData();
		} else {
			// The cache must hold a RepairdMasterBean under "repair_who" with at least one entry,
			// because the first staff member is read without a check to become the default
			// repairdWho.
			RepairdMasterBean repairdMasterBean = new Gson().fromJson(aCache.getAsString("repair_who"), RepairdMasterBean.class);
			return_data=repairdMasterBean.getReturn_data();
			repairdWho =return_data.get(0).getUser_id();
			orderDetails();
		}
	}

	/**
	 * Builds the signed parameter map with Encrypt.AddMap (API, module, action, user id and
	 * session), adds repair_id and posts it; the reply comes back to the handler as -69.
	 */
	private void orderDetails() {
		HashMap<String, String> map = new HashMap<String, String>();
		Encrypt.AddMap(map, "mlgj_api", "repair", "repair_work_detail", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
		map.put("repair_id", repairdId);
		Futil.xutils(Command.TextUrl, map, handler, -69);
	}


	/**xutils维修人员查询*/
	private void xutilsRepairedWho() {
		// Runs only when a property id is stored and the network is up; the progress dialog shown
		// here is dismissed in the -28 branch, which then opens the staff list under the user row.
		if(!TextUtils.isEmpty(SpUtil.getString("property_id", "")))
			if (Futil.isNetworkConnected()) {
				HashMap<String, String> map = new HashMap<String, String>();
				Encrypt.AddMap(map, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
				map.put("property_id",SpUtil.getString("property_id", ""));
				map.put("community_id",SpUtil.getString("community_id", ""));
				Futil.xutils(Command.TextUrl, map, handler, -28);
				dialog.setDText("正在请求人员列表");
				dialog.show();
			}
	}
	/**
	 * Binds the layout views to fields; it must run before setheader, setListener and initData,
	 * which all use these fields.
	 */
	public void setupview() {
		this.work_information_lil4=(RelativeLayout) findViewById(R.id.work_information_lil4);
		this.ivshow=(ImageView) findViewById(R.id.work_information_iv_show);
		this.lilshow=(RelativeLayout) findViewById(R.id.work_information_lil_show);
		this.icon=(ImageView) findViewById(R.id.work_information_user_iv);
		this.repair_no=(TextView) findViewById(R.id.repair_no);
		this.repair_status=(TextView) findViewById(R.id.repair_status);
		this.user_name=(TextView) findViewById(R.id.work_information_user_name);
		this.user_address=(TextView) findViewById(R.id.work_information_user_address);
		this.serving_time=(TextView) findViewById(R.id.serving_time);
		this.description=(TextView) findViewById(R.id.description);
		this.repair_time=(TextView) findViewById(R.id.repair_time);
		this.xian=(ImageView) findViewById(R.id.show_xian);
		this.show_stus=(ImageView) findViewById(R.id.show_stus);
		this.gv=(GridViewForScrollView) findViewById(R.id.gridview);
		tvRepairdMasterName = (TextView) findViewById(R.id.tv_repair_master_name);
		tvRepairdMasterPhone = (TextView) findViewById(R.id.tv_repair_master_phone);
		qr_image=(LoadNetImageView) findViewById(R.id.qr_image);
		tvPublicArea=(TextView) findViewById(R.id.tv_public_area);
		tvPostTime=(TextView) findViewById(R.id.tv_post_time);
		rlButtonHidden = (RelativeLayout) findViewById(R.id.work_information_lil3);
		btnAllocateOrder = (Button) findViewById(R.id.btn_allocate_order);
		btnAllocateCancle = (Button) findViewById(R.id.btn_allocate_cancle);
		llRepairdHidden = (LinearLayout) findViewById(R.id.ll_repaird_hidden);

	}
	/**
	 * Fills the views from wk; onCreate calls it directly, or the -69 branch calls it once the
	 * fetched Work is built.
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(wk.getAvatar(), icon);
		repair_no.setText(wk.getRepair_no());
		repair_status.setText(wk.getRepair_status());
		String name;
		// The real name is preferred and the nickname is the fallback when it is empty;
		// getTrue_name must not return null here.
		if(wk.getTrue_name().length()>0){
			name = wk.getTrue_name();
		}else{
			name = wk.getNick_name();
		}
		// Name and phone are joined with no separator in the user line.
		user_name.setText(name+wk.getMobile_phone());
		user_address.setText(wk.getRoom_address());
		serving_time.setText(wk.getPost_time());
		tvPostTime.setText(wk.getPost_time());
		tvRepairdMasterName.setText(name);
		tvRepairdMasterPhone.setText(wk.getMobile_phone());
		if(!wk.getDescription().isEmpty()){
			description.setText(wk.getDescription());
		}else{
			description.setVisibility(View.GONE);
		}
		// When repair_time holds the marker "预约" the serving time is shown instead; any other
		// value is shown as it is.
		if("预约".equals( wk.getRepair_time())){
			repair_time.setText(wk.getServing_time());
		}else{
			repair_time.setText(wk.getRepair_time());
		}

		ImageLoader.getInstance().displayImage(wk.getRepair_qrcode(),qr_image);
		// The role picks the order button label (transfer for admin, handle for normal); both
		// roles show the cancel button, and other roles keep the layout's own visibility.
		if(SpUtil.getString("role", "").equals("admin")){
			btnAllocateOrder.setText("转移工单");
			btnAllocateCancle.setVisibility(View.VISIBLE);
			btnAllocateOrder.setVisibility(View.VISIBLE);
		} else if(SpUtil.getString("role", "").equals("normal")){
			btnAllocateOrder.setText("处理工单");
			btnAllocateOrder.setVisibility(View.VISIBLE);
			btnAllocateCancle.setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width1 = dm.widthPixels;
		ViewGroup.LayoutParams params = qr_image.getLayoutParams();
		// The QR image is made square at 60% of the screen width; on a 1080 px wide screen, 1080 *
		// 0.6 = 648, so it becomes 648 x 648.
		params.width = params.height = (int) ((width1 * 0.6));
		qr_image.setLayoutParams(params);
		// Orders flagged "P" hide the room block and show the public-area label.
		if(wk.getIs_op().equals("P")){
			work_information_lil4.setVisibility(View.GONE);
			tvPublicArea.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) findViewById(R.id.position);
		textView.setText(wk.getPosition());
		// getList builds the cells and attaches the adapter that the click handler below reads
		// through types.
		getList();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Image cell: all image paths are collected in grid order and BigImg3 opens at the
				// tapped position; since images sort first, grid position equals the index in
				// lists, e.g. with three images and a video, tapping position 2 opens lists[2].
				if(types.get(position).getType().equals("1")){
					ArrayList<String> lists =new ArrayList<String>();
					for(int i=0;i<types.size();i++){
						if(types.get(i).getType().equals("1")){
							lists.add(types.get(i).getFilepath());
						}
					}
					Intent i =new Intent(context,BigImg3.class);
					i.putExtra("select", position).putStringArrayListExtra("list", lists);
					startActivity(i);
				}else if(types.get(position).getType().equals("2")){

					View views = View.inflate(WorkInformation1to1.this,R.layout.popwindow, null);
					// A -1 width and height is MATCH_PARENT, so the popup covers the screen with a
					// translucent dark background and takes focus.
					final PopupWindow popupWindow = new PopupWindow(views,-1,-1,true);
					popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
					popupWindow.setFocusable(true);
					popupWindow.setAnimationStyle(R.style.PopupAnimation);

					// Any touch on the popup root closes it; returning false lets the touch go on
					// to the views.
					views.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(popupWindow.isShowing()){
								popupWindow.dismiss();
							}
							return false;
						}
					});
					final JCVideoPlayerStandard video=(JCVideoPlayerStandard)views.findViewById(R.id.custom_videoplayer_standard);
					video.setUp(types.get(position).getPath(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
					Log.d("TTTTT    ",Scache.getString("app_video_url", "")+ types.get(position).getPath());
					// Closing the popup by touch or by the back button releases the video player.
					popupWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							video.release();
						}
					});

					video.getBackButton().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(popupWindow.isShowing()){
								popupWindow.dismiss();
							}
						}
					});
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}else if(types.get(position).getType().equals("3")){
					// Voice cell taps toggle: when nothing plays a new player is prepared, and
					// when something is playing the else branch stops it.
					if(!playState){
						// Any earlier player is released first so only one MediaPlayer is held at
						// a time.
						releasePlayer();
						mediaPlayer = new MediaPlayer();
						String url = wk.getVoice();
						try {
							mediaPlayer.setDataSource(url);
							// voice_time must parse as a whole number of seconds; it seeds the
							// countdown thread started once the player is ready.
							final int voiceTime = Integer.parseInt(types.get(position).getTime());
							// prepareAsync() loads the source without blocking; playback and the
							// countdown start once it is ready.
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
									progress = new UpdateProgress(voiceTime);
									progress.start();
								}
							});
							// On error the cell text reverts to the recorded length, the countdown
							// stops and the player is released; returning true marks the error as
							// handled, so the completion listener is not called as well.
							mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									adapter.setflag(0, false);
									playState = false;
									if(progress != null) progress.interrupt();
									releasePlayer();
									return true;
								}
							});
							mediaPlayer.prepareAsync();
							// Set right after prepareAsync, so a second tap while the player is
							// still preparing takes the stop branch.
							playState = true;
							mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// At the natural end the cell text goes back to the recorded
									// length and the player is released.
									adapter.setflag(0, false);
									if(playState){
										playState = false;
									}
									releasePlayer();

								}
							});

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}else{
						// Stop branch: the countdown text is reset and its thread interrupted
						// before playback stops and the player is released.
						adapter.setflag(0,false);
						if(progress != null) progress.interrupt();

						if(mediaPlayer.isPlaying()){
							mediaPlayer.stop();
							playState = false;
						}else{
							playState = false;
						}
						releasePlayer();
					}
				}
			}
		});

	}
	/**
	 * The expand icon and both action buttons route to this activity's onClick.
	 */
	public void setListener(){
		this.ivshow.setOnClickListener(this);
		this.btnAllocateCancle.setOnClickListener(this);
		this.btnAllocateOrder.setOnClickListener(this);
	}
	/**
	 * Builds the title bar, whose back arrow closes the screen.
	 */
	public void setheader(){
		this.header=(RelativeLayout) findViewById(R.id.work_information_lil1);
		setLeftImageView1(header, R.drawable.left, (new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		}),true); 
		setMiddleTextview(header, "工单详情");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击展开收缩
		case R.id.work_information_iv_show:
			// Toggles the detail section by its current visibility and swaps the arrow icon to
			// match.
			if(lilshow.isShown()){
				ivshow.setImageResource(R.drawable.sysicon_n_36_2x);
				lilshow.setVisibility(View.GONE);
				xian.setVisibility(View.GONE);
			}else{
				ivshow.setImageResource(R.drawable.sysicon_n_39_2x);
				lilshow.setVisibility(View.VISIBLE);
				xian.setVisibility(View.VISIBLE);
			}
			break;
		// 点击取消工单
		case R.id.btn_allocate_cancle:
			// flags = true makes the later token reply call editInvalidXutils with this dialog's
			// remarks.
			flags = true;
			cancleWorkOrderXutils();
			break;
		// 点击处理或转移工单
		case R.id.btn_allocate_order:
			// Normal users get a confirm dialog; admins get the transfer dialog through
			// changeOrder.
			flags = false;
			if(SpUtil.getString("role", "").equals("normal")){
				final  Dialog dialog = new Dialog(context, R.style.selectdialog);
				View views = Futil.initDialog(context, dialog);
				TextView tv_cancle = (TextView) views.findViewById(R.id.tv_cancle);
				TextView tv_comfirm = (TextView) views.findViewById(R.id.tv_comfirm);
				TextView tvVillageName = (TextView) views.findViewById(R.id.tv_villagename);
				tvVillageName.setText("是否确定处理该工单");
				tv_cancle.setOnClickListener(new OnClickListener() {//取消
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				tv_comfirm.setOnClickListener(new OnClickListener() {//确定处理
					@Override
					public void onClick(View v) {
						// When is_autograph is "F" the signature screen opens with the order
						// number and position; otherwise a save token is requested and its -10000
						// reply calls RepairReceiverXutils.
						if(SpUtil.getString("is_autograph", "").equals("F")) {
							Intent mIntent = new Intent(context, ScrawlActivity.class);
							mIntent.putExtra("orderNum",repairdId);
							mIntent.putExtra("postion",mPosition);
							context.startActivity(mIntent);
						} else {
							Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
						}
						dialog.cancel();
					}
				});
				// This break leaves the switch for normal users, so the admin check below only
				// runs for other roles.
				break;
			}
			if(SpUtil.getString("role", "").equals("admin")){
                changeOrder();
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@SuppressWarnings("rawtypes")
	Comparator comp = new SortComparator();
	/**
	 * Orders cells by their integer type code, ascending; comparing "3" with "1" gives 3 - 1 = 2,
	 * which places the voice cell after the image.
	 */
	public class SortComparator  implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			Type p1=(Type) arg0;
			Type p2=(Type) arg1;
			int result =0;
			result = Integer.parseInt(p1.getType())-Integer.parseInt(p2.getType());
			return result;
		}
	}
	 /**
	  * Renders each Type cell; flag and time let the voice cell show a playback countdown in place
	  * of its recorded length.
	  */
	 public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Type> types;
		boolean flag;
		int time;
		public GridAdapter(Context context, List<Type> types) {
			inflater = LayoutInflater.from(context);
			this.types = types;
		}
		/**
		 * Stores the countdown state and redraws every cell; setflag(0, false) restores the
		 * recorded length.
		 */
		public void setflag(int time,boolean flag){
			this.flag = flag;
			this.time  = time;
			notifyDataSetChanged();
		}
		public int getCount() {
			return types.size();
		}
		
		public Object getItem(int position) {
			return types.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder, so each type branch sets the visibility of all
		 * three views to undo what a recycled row last showed.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (LoadNetImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.show = (LinearLayout) convertView
						.findViewById(R.id.show);
				holder.stbo = (ImageView) convertView
						.findViewById(R.id.stbo);
				holder.time=(TextView) convertView.findViewById(R.id.luyin_time);
				holder.ivs = (ImageView) convertView
						.findViewById(R.id.item_grida_images);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (types.get(position).getType().equals("1")) {
					holder.image.setVisibility(View.VISIBLE);
					holder.show.setVisibility(View.GONE);
					holder.ivs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(types.get(position).getFilepath(),holder.image);
			} else if(types.get(position).getType().equals("2")){
				holder.image.setVisibility(View.VISIBLE);
				holder.ivs.setVisibility(View.VISIBLE);
				holder.show.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(types.get(position).getFilepath(),holder.image);
			}else if(types.get(position).getType().equals("3")){
				holder.image.setImageBitmap(types.get(position).getBm());
				holder.image.setVisibility(View.GONE);
				holder.ivs.setVisibility(View.GONE);
				holder.show.setVisibility(View.VISIBLE);
				// Shows the recorded seconds with a '' suffix, e.g. "12''"; while flag is set the
				// countdown value from setflag replaces it.
				holder.time.setText(types.get(position).getTime()+"''");
				if(flag){
					holder.time.setText(time+"''");
				}
				
			}
			

			return convertView;
		}

		public class ViewHolder {
			LoadNetImageView image;
			RelativeLayout lil;
			public ImageView stbo;
			public ImageView ivs;
			TextView time;
			LinearLayout show;
		}

	}
	/**
	 * Sends the seconds left to the handler about every 900 ms. For time = 5 it sends 4, 3, 2, 1,
	 * 0 over about 4.5 s. An interrupt ends the loop.
	 */
	private class UpdateProgress extends Thread{

		int time;
		public UpdateProgress(int time) {
			this.time = time;
		}
		@Override
		public void run() {
			for (int i = 0; i < time; i++) {
				try {
					Thread.sleep(900);
				} catch (InterruptedException e) {
					return;
				}
				// Tick values are never negative, which keeps them apart from the negative request
				// codes the same handler receives.
				handler.sendEmptyMessage(time-i-1);
			
			}
		}
	}
	/**
	 * Adds one cell per image, one video cell when a video is present and one voice cell when a
	 * voice clip is present, attaching a local File only when FileUtils.setFile returns one; the
	 * list is then sorted and given to a new adapter.
	 */
	public void getList( ){
		if(wk.getImages().size()>0){
		for(int i = 0;i<wk.getImages().size();i++) {
			Type object = new Type();
			object.setFilepath(wk.getImages().get(i));
			object.setType("1");
			types.add(object);
		}
		}
		if(!TextUtils.isEmpty(wk.getVideo())){
				Type object = new Type();
				object.setFilepath(wk.getVideo_im());
				object.setType("2");
				object.setPath(wk.getVideo());
				// The local file is looked up under the directory stored as app_video_url,
				// combined with the video name.
				File file = FileUtils.setFile(Scache.getString("app_video_url", ""),wk.getVideo());
				if(file!=null){
					object.setFile(file);
				}
				types.add(object);
		}
		if(!TextUtils.isEmpty(wk.getVoice())){
				Type object = new Type();
				object.setTime(wk.getVoice_time());
				object.setType("3");
				object.setPath(wk.getVoice());
				File file = FileUtils.setFile(Scache.getString("app_voice_url", ""),wk.getVoice());
				if(file!=null){
					object.setFile(file);
				}
				types.add(object);
		}
		// Collections.sort is stable, so images keep their server order among themselves.
		Collections.sort(types, comp);
		adapter = new GridAdapter(context, types);
		gv.setAdapter(adapter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For countdown ticks obj is null; the branches below that read it are only reached
			// for request codes.
			JSONObject jso = (JSONObject)msg.obj;
			if(wk!=null && msg.what >= 0 && playState) {
				// Runs for every countdown tick while playing, turning the adapter's countdown on
				// and showing msg.what as the voice cell's seconds.
				adapter.setflag(msg.what, true);
			}
			// Staff list reply: the progress dialog closes, and when Futil.judge reports "1" the
			// list replaces return_data and the transfer popup opens under the user row.
			if(msg.what==-28) {
				dialog.dismiss();
				String json = Futil.judge(msg.obj.toString(),context);
				if(json.equals("1")) {
					RepairdMasterBean repairdMasterBean = new Gson().fromJson(msg.obj.toString(),RepairdMasterBean.class);
					return_data=repairdMasterBean.getReturn_data();
					transferPop();
					PopwindowUtils.popwindow.showAsDropDown(workZhuanyiLilUser,0,0,Gravity.CENTER_HORIZONTAL);
				}
			} else if(msg.what==-10000) {
				try {
					if(jso.getString("state").equals("1")) {
						JSONObject returnData = jso.getJSONObject("return_data");
						String savetoken = returnData.getString("save_token");
						if(flags){
							editInvalidXutils(savetoken);
						} else {
							if(SpUtil.getString("role", "").equals("normal")){
								RepairReceiverXutils(savetoken);
							}
							if(SpUtil.getString("role", "").equals("admin")){
								allocateXutils(savetoken);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what ==-29) {
				//委派工单
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("state").equals("1")) {
						String str1;
						str1 = jsonObject.getString("return_data");
						Futil.showToast(context,str1);
						EventBus.getDefault().post(new EvenBusBean(mPosition,"转移"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what ==-30) {
				//取消接单
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("state").equals("1")) {
						String str1;
						str1 = jsonObject.getString("return_data");
						Futil.showToast(context,str1);
						EventBus.getDefault().post(new EvenBusBean(mPosition,"标记"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == -51 ) {
		        //接受
		        JSONObject jo = (JSONObject) msg.obj;
		        try {
                    Log.d("this is accept","this is accept");
		            if (jo.getString("state").equals("1")) {
		                Futil.showToast(context,jo.getString("return_data"));
						EventBus.getDefault().post(new EvenBusBean(mPosition,"处理"));
						finish();
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }else if(msg.what == -69) {
				//工单信息
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if(jsonObject.getInt("state") == 1) {
						JSONObject return_data =jsonObject.getJSONObject("return_data");
						JSONObject roominfo =return_data.getJSONObject("room_info");
						JSONObject repaired =return_data.getJSONObject("repaird");
						JSONObject user_info=return_data.getJSONObject("user_info");
						Work work = new Work();
						work.setTrue_name(return_data.getString("name"));
						work.setNick_name(user_info.getString("nick_name"));
						work.setAvatar(user_info.getString("avatar"));
						// An empty contact falls back to the account's mobile phone.
						if("".equals(return_data.getString("contact")))
							work.setMobile_phone(user_info.getString("mobile_phone"));
						else  work.setMobile_phone(return_data.getString("contact"));
						work.setRepair_qrcode(return_data.getString("repair_qrcode"));
						work.setRepaird(repaired.getString("repair_master_name"));
						work.setOnline_pay_cost(repaired.getString("online_pay_cost"));
						work.setCommunity_name(roominfo.getString("community_name"));
						work.setRoom_address(roominfo.getString("room_address"));
						work.setOwner_name(roominfo.getString("owner_name"));
						work.setBuilding_area(roominfo.getString("building_area"));
						work.setProperty_id(roominfo.getString("property_id"));
						work.setProperty_full_name(roominfo.getString("property_full_name"));
						work.setProperty_telephone(roominfo.getString("property_telephone"));
						work.setIs_op(return_data.getString("is_op"));
						work.setPosition(return_data.getString("position"));
						work.setCommunity_id(return_data.getString("community_id"));
						work.setRepair_id(return_data.getString("repair_id"));
						work.setRepair_no(return_data.getString("repair_no"));
						work.setRoom_id(return_data.getString("room_id"));
						work.setParent_class(return_data.getString("parent_class"));
						work.setSort_class(return_data.getString("sort_class"));
						work.setRepair_time(return_data.getString("repair_time"));
						work.setServing_time(return_data.getString("serving_time"));
						work.setDescription(return_data.getString("description"));
						work.setRepair_status(return_data.getString("repair_status"));
						work.setIs_paid(return_data.getString("is_paid"));
						work.setPay_type(return_data.getString("pay_type"));
						work.setPaid_fee(return_data.getString("paid_fee"));
						work.setPaid_time(return_data.getString("paid_time"));
						work.setCancel_reason(return_data.getString("cancel_reason"));
						work.setPost_time(return_data.getString("post_time"));
						JSONObject jsonobject=return_data.getJSONObject("ivv_json");
						JSONArray imagesJsonarray= jsonobject.getJSONArray("images");
						ArrayList<String> images=new ArrayList<String>();
						for (int j = 0; j < imagesJsonarray.length(); j++) {
							JSONObject jsons = imagesJsonarray.getJSONObject(j);
							images.add(jsons.getString("images"));
						}
						work.setImages(images);
						JSONArray voiceJsonArray= jsonobject.getJSONArray("voice");
						// Only the first voice entry and the first video entry are used.
						if(voiceJsonArray.length()>0) {
							work.setVoice(voiceJsonArray.getJSONObject(0).getString("voice"));
							work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url", ""), voiceJsonArray.getJSONObject(0).getString("voice")));
							work.setVoice_time(voiceJsonArray.getJSONObject(0).getString("voice_time"));
						}
						JSONArray videoJsonArray= jsonobject.getJSONArray("video");
						if(videoJsonArray.length()>0) {
							work.setVideo(videoJsonArray.getJSONObject(0).getString("video"));
							work.setVideo_im(videoJsonArray.getJSONObject(0).getString("video_img"));
						}
						List<Acceptance> list = new ArrayList<Acceptance>();
						// Errors while reading acceptance entries are swallowed, leaving the list
						// with the entries parsed before the failure.
						try{
							JSONArray acceptance=return_data.getJSONArray("acceptance");
							for (int j = 0; j < acceptance.length(); j++) {
								JSONObject js = acceptance.getJSONObject(j);
								Acceptance ans=new  Acceptance();
								ans.setAcceptance_id(js.getString("acceptance_id"));
								ans.setAccrepair_status(js.getString("accrepair_status"));
								ans.setSatisfied(js.getString("satisfied"));
								ans.setService_quality(js.getString("service_quality"));
								ans.setContents(js.getString("contents"));
								ans.setStars(js.getString("stars"));
								ans.setPost_time(js.getString("post_time"));
								ans.setReply_content(js.getString("reply_content"));
								ans.setReply_time(js.getString("reply_time"));
								ans.setImages(new ArrayList<String>());
								list.add(ans);
							}
						}catch (Exception e){

						}
						work.setAcceptances(list);
						// Replacing wk and calling initData shows the fetched order exactly as an
						// order passed in the intent would be shown.
						wk=work;
						serviceTime=wk.getServing_time();
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Sends the receive action with the save token and repair id; the reply comes back as -51.
	 */
	private void RepairReceiverXutils(String savetoken) {
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<String, String>();
			Encrypt.AddMap(map, "mlgj_api", "repair", "receive", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
			map.put("repair_id",repairdId);
			map.put("save_token", savetoken);
			Futil.xutils(Command.TextUrl, map, handler, -51);
		}
	}
	/**
	 * 派单弹出框
	 */
	private void showAllocateDialog() {
		final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.popupwindow_home, null);
		LinearLayout llAllRoot = (LinearLayout) view.findViewById(R.id.ll_allRoot);
		iv = (ImageView) view.findViewById(R.id.dispatch_work_iv_cancle);
		spAttenant = (Spinner) view.findViewById(R.id.sp_attendant);
		edtRemarks = (EditText) view.findViewById(R.id.dispatch_work_et_beizhu);
		Button btn = (Button) view.findViewById(R.id.dispatch_work_btn_yes);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		SpinnerAdapter mAdapter = new SpinnerAdapter(context, return_data);
		spAttenant.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		spAttenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				repairdWho = return_data.get(position).getUser_id();
				Log.d("ssssssssss    ", "" + repairdWho);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Futil.isNetworkConnected()){
					Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
					dialog.dismiss();
				}
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		releasePlayer();
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	/**
	 * Safe to call repeatedly: the field is set to null after release, and later calls do nothing.
	 */
	private void releasePlayer() {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * 驳回xutils
	 */
	private void cancleWorkOrderXutils() {

		// Remarks dialog for cancelling; edtRemarks is rebound to this dialog's field, which
		// editInvalidXutils reads once the token arrives.
		final Dialog  dialog=new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//提示详细备注Dialog
		View view = View.inflate(context,R.layout.dispatch_work_cancle,null);
		iv = (ImageView) view.findViewById(R.id.dispatch_work_iv_cancle);
		edtRemarks = (EditText) view.findViewById(R.id.dispatch_work_et_beizhu);
		Button btn=(Button) view.findViewById(R.id.dispatch_work_btn_yes);
		dialog.setContentView(view);
		dialog.show();
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(Futil.isNetworkConnected()){
						// The token reply reaches the handler with flags already true, so it goes
						// to editInvalidXutils.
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
	/** 取消工单 */
	private void editInvalidXutils(String save_token){
		// Sends the edit_invalid action with property, community, token, repair id and the typed
		// remarks; the reply comes back as -30.
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<String, String>();
			Encrypt.AddMap(map,"mlgj_api", "repair", "edit_invalid", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
			map.put("property_id",SpUtil.getString("property_id", ""));
			map.put("community_id",SpUtil.getString("community_id", ""));
			map.put("save_token",save_token);
			map.put("rep[repair_id]", repairdId);
			map.put("rep[work_remarks]",edtRemarks.getText().toString());
			Futil.xutils(Command.TextUrl, map, handler,-30);
		}
	}
	/**
	 * 派单时xutils网络请求
	 */
	private void allocateXutils(String save_token ) {
		// Refuses to send until a staff name has been picked in the transfer list; tvTransfer is
		// bound only in changeOrder, which must have run first.
		if(TextUtils.isEmpty(tvTransfer.getText().toString())){
			ToastUtil.show("请选择用户");
			return;
		}
			if(!TextUtils.isEmpty(SpUtil.getString("property_id", "")))
			if (Futil.isNetworkConnected()) {
				HashMap<String, String> map = new HashMap<String, String>();
				Encrypt.AddMap(map, "mlgj_api", "repair", "accept", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
				map.put("property_id",SpUtil.getString("property_id", ""));
				map.put("community_id",SpUtil.getString("community_id", ""));
				map.put("save_token",save_token);
				// Sends the accept action with type "S" and the picked user id; the appointment
				// time and remarks are added only when they are non-empty, and the reply comes
				// back as -29.
				map.put("type", "S");
				map.put("rep[repair_who]", userid );
				map.put("rep[repair_id]", repairdId);
				if(!"".equals(tvAppoitment.getText().toString())) map.put("rep[appointed_time]",tvAppoitment.getText().toString());
				if(!"".equals(dispatchWorkEtBeizhu.getText().toString()))map.put("rep[remarks]", dispatchWorkEtBeizhu.getText().toString());
				Futil.xutils(Command.TextUrl, map, handler, -29);
			}
	}

	/**
	 * 转移工单
	 */
	private void changeOrder() {
		// Transfer dialog at 80% of the display width, e.g. 1080 * 0.8 = 864 px, with its height
		// wrapped to the content.
		final Dialog Zdialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.work_zhuanyi, null);
		Zdialog.setContentView(view);
		WindowManager.LayoutParams params = Zdialog.getWindow().getAttributes();
		params.width = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Zdialog.getWindow().setAttributes(params);
		Zdialog.show();
		Zdialog.setCanceledOnTouchOutside(false);
		view.findViewById(R.id.work_zhuanyi_iv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Zdialog.dismiss();
			}
		});
		//填写工单转移信息
		view.findViewById(R.id.dispatch_work_btn_yes).setOnClickListener(new OnClickListener() {//点击转移
			@Override
			public void onClick(View v) {
				if(Futil.isNetworkConnected()) {
					// The dialog closes before the token request, so the later allocateXutils
					// reads the views it bound, which are still held in fields.
					Zdialog.dismiss();
					Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),handler,-10000);
				}else Futil.showToast(WorkInformation1to1.this.context,"网络似乎有问题...");
			}
		});
		// These views are stored in fields because allocateXutils and the staff popup read them
		// after this method returns.
		workZhuanyiLilUser = (LinearLayout) view.findViewById(R.id.work_zhuanyi_lil_user);
		tvTransfer = (TextView) view.findViewById(R.id.tv_transfer);
		workZhuanyiLilTime = (LinearLayout) view.findViewById(R.id.work_zhuanyi_lil_time);
		tvAppoitment = (TextView) view.findViewById(R.id.tv_appoitment);
		dispatchWorkEtBeizhu = (EditText) view.findViewById(R.id.dispatch_work_et_beizhu);
		workZhuanyiLilUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the user row loads the staff list; its -28 reply opens the picker under
				// this row.
				xutilsRepairedWho();
			}
		});
		workZhuanyiLilTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDataSelecter();
			}
		});

	}
	/**
	 * 时间选择弹出框的点击事件
	 */
		private Time time = new Time();
	/**
	 * Month and day below 10 get a leading zero while hour and minute do not, e.g. month 3, day 7,
	 * hour 9, minute 5 gives "Y-03-07  9-5" for year Y.
	 */
	private void showDataSelecter() {
		SelectDateDialog1 dialog = new SelectDateDialog1(context,
				new SelectDateDialog1.OnClickListener() {

					@Override
					public boolean onSure(int year, int month, int day,
										  int hour, int minute, long milliseconds) {
						// 点击确定按钮
						if (month < 10) {
							if (day < 10) {
								tvAppoitment.setText(year + "-" + "0" +month + "-"
										+ "0" +day + "  " + hour + "-" + minute);
							} else {
								tvAppoitment.setText(year + "-" + "0" +month + "-"
										+ day + "  " + hour + "-" + minute);
							}
						} else {
							if (day < 10) {
								tvAppoitment.setText(year + "-" + month + "-"
										+ "0" +day + "  " + hour + "-" + minute);
							} else {
								tvAppoitment.setText(year + "-" + month + "-"
										+ day + "  " + hour + "-" + minute);
							}
						}

						return false;
					}


					@Override
					public boolean onCancel() {
						// 点击取消按钮

						return false;
					}
				});

		// Seeds the picker with the current date and time fields from Time.
		time.setToNow();
			dialog.show(time.year, time.month, time.monthDay, time.hour,
						time.minute);

	}
	/**
	 * 维修员选择弹出框
	 */
	public void transferPop(){
		popView = PopwindowUtils.popwindow(R.layout.pop_transfer);
		ListView lvTransfer = (ListView) popView.findViewById(R.id.lv_transfer);
		SpinnerAdapter mAdapter = new SpinnerAdapter(context,return_data);
		lvTransfer.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		lvTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopwindowUtils.popwindow.dismiss();
				tvTransfer.setText(return_data.get(position).getTure_name());
				userid =return_data.get(position).getUser_id();

			}
		});
	}

}
