/*
 * Shows one user's monthly attendance report. Each resume starts a background thread that sends a
 * request with the stored user id and session id. The main-thread handler then parses the reply
 * into the year, month, name, department, normal and actual figures and six category tallies. The
 * six detail arrays from the reply are kept in fields and drawn as rows into per-category
 * containers; DrawLilFW handles the out-of-range category, whose rows also carry a distance.
 * Tapping a category header expands or collapses its panel, but only once that category's array
 * holds at least one entry.
 */
package com.solsano.cpprhgj.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ImageUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCountActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Title bar container; setheader fills it, so onCreate must look it up before calling
	 * setheader.
	 */
	RelativeLayout header;
	CircleImageView icon;
	TextView tvYear;
	TextView tvName;
	TextView tvdeperment;
	TextView tvmonth;
	TextView tvNormal;
	TextView tvactul;
	TextView tvchidao;
	TextView tvfanweiwai;
	TextView tvNqiandao;
	TextView tvNqiantui;
	TextView tvJiaban;
	TextView tvzaotui;
	
	
	/**
	 * Each category has a down arrow and a right arrow; onClick shows exactly one of the pair,
	 * down while the panel is open and right while it is closed.
	 */
	ImageView ivCdown;
	ImageView ivCright;
	ImageView ivZdown;
	ImageView ivZright;
	ImageView ivFdown;
	ImageView ivFright;
	ImageView ivDdown;
	ImageView ivDright;
	ImageView ivTdown;
	ImageView ivTright;
	ImageView ivJdown;
	ImageView ivJright;
	
	/**
	 * Each category has an outer panel that onClick toggles and an inner RQ container that DrawLil
	 * or DrawLilFW refills with rows; the rows are built even while the panel is hidden.
	 */
	LinearLayout lilchidao;
	LinearLayout lilchidaoRQ;
	LinearLayout lilzaotui;
	LinearLayout lilzaotuiRQ;
	LinearLayout lilfanweiwai;
	LinearLayout lilfanweiwaiRQ;
	LinearLayout lilweiqiandao;
	LinearLayout lilweiqiandaoRQ;
	LinearLayout lilweiqiantui;
	LinearLayout lilweiqiantuiRQ;
	LinearLayout liljiaban;
	LinearLayout liljiabanRQ;

	/**
	 * Looked up by department id minus one, so id 1 shows 技术部 and id 4 shows 售后部; ids outside 1 to
	 * 4 leave the department text unchanged.
	 */
	String[] departments = {"技术部","客服部","运营部","售后部"};
	/**
	 * Latest detail lists from a successful reply, null until the first one arrives; onClick
	 * checks them so that a panel with no entries never opens.
	 */
	JSONArray early_leave_info,late_info,no_sign_in_info
				,no_sign_out_info,out_range_info,over_work_info;
	/**
	 * Created as a field on the main thread, so its messages run there and may touch views.
	 * Overriding dispatchMessage means this switch runs before the default handling that
	 * super.dispatchMessage still performs.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case -17:
				// Reply body for the request that CountThread sends with what value -17.
				JSONObject obj = (JSONObject) msg.obj;
				dismiss();
				try {
					// State 1 carries a report object in return_data and state 0 carries a message
					// string in the same key; any other state changes nothing on screen.
					int statu = obj.getInt("state");
					if(statu==1){
						JSONObject objd = obj.getJSONObject("return_data");
						tvYear.setText(objd.getString("sign_year"));
						tvmonth.setText(objd.getString("sign_month"));
						// Department ids start at 1 and follow the order of the departments array.
						int department = Integer.parseInt(SpUtil.getString("department_id", null));
						if (department > 0 && department <= departments.length) {
							tvdeperment.setText(departments[department - 1]);
						}
						// Name and department come from stored preferences, not from the reply.
						tvName.setText(SpUtil.getString("nick_name", null));
						tvNormal.setText(objd.getString("normal"));
						tvactul.setText(objd.getString("actual"));
						// Each category object has a days count, shown with the 次 suffix (days "3"
						// reads 3次), and an info array of its dated entries.
						JSONObject objLate = objd.getJSONObject("late");
						tvchidao.setText(objLate.getString("days")+"次");
						JSONObject objearlyLeave = objd.getJSONObject("early_leave");
						tvzaotui.setText(objearlyLeave.getString("days")+"次");
						JSONObject objoutRange = objd.getJSONObject("out_range");
						tvfanweiwai.setText(objoutRange.getString("days")+"次");
						JSONObject objno_sign_in = objd.getJSONObject("no_sign_in");
						tvNqiandao.setText(objno_sign_in.getString("days")+"次");
						JSONObject objno_sign_out = objd.getJSONObject("no_sign_out");
						tvNqiantui.setText(objno_sign_out.getString("days")+"次");
						JSONObject objove_work = objd.getJSONObject("overwork");
						tvJiaban.setText(objove_work.getString("days")+"次");
						// All six arrays are stored before any drawing, so onClick's checks
						// reflect this reply even if a later DrawLil call throws.
						late_info = objLate.getJSONArray("info");
						early_leave_info = objearlyLeave.getJSONArray("info");
						over_work_info = objove_work.getJSONArray("info");
						no_sign_in_info = objno_sign_in.getJSONArray("info");
						no_sign_out_info = objno_sign_out.getJSONArray("info");
						out_range_info = objoutRange.getJSONArray("info");
						DrawLil(late_info, lilchidaoRQ);
						DrawLil(early_leave_info, lilzaotuiRQ);
						DrawLil(no_sign_in_info, lilweiqiandaoRQ);
						DrawLil(no_sign_out_info, lilweiqiantuiRQ);
						DrawLil(over_work_info, liljiabanRQ);
						// Out-of-range entries also hold a distance, so they use the wider row
						// builder.
						DrawLilFW(out_range_info, lilfanweiwaiRQ);
					}else if(statu==0){
						ToastUtil.show( obj.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Codes 0 and 1 differ only in their toast: no network, asking the user to check the
			// phone's network, versus server busy, asking the user to retry later.
			case 0:
				dismiss();
				ToastUtil.show("无网络，请检查手机网络...");
				break;
			case 1:
				dismiss();
				ToastUtil.show("服务器繁忙，请稍候重试...");
				break;
			}
			super.dispatchMessage(msg);
		};
	};
	/**
	 * Binds every view field from the current layout and passes the two stored avatar values and a
	 * default drawable to ImageUtils for the icon. It loads no report data, so the text views keep
	 * their layout values until the first reply.
	 */
	public void setupview(){
		icon = (CircleImageView) findViewById(R.id.person_count_main_icon);
		ImageUtils.setImages(SpUtil.getString("app_avatar_url", null), SpUtil.getString(
                "avatar", null), icon,
                R.drawable.mlgj_1x39_1);
		tvYear = (TextView) findViewById(R.id.person_count_main_year);
		tvName = (TextView) findViewById(R.id.person_count_main_true_name);
		tvdeperment =(TextView) findViewById(R.id.person_count_main_department);
		tvmonth = (TextView) findViewById(R.id.person_count_main_month);
		tvNormal = (TextView) findViewById(R.id.person_count_main_normal);
		tvactul = (TextView) findViewById(R.id.person_count_main_actual);
		tvchidao = (TextView) findViewById(R.id.person_count_main_chidao);
		tvfanweiwai = (TextView) findViewById(R.id.person_count_main_fanweiwai);
		tvNqiandao = (TextView) findViewById(R.id.person_count_main_weiqiandao);
		tvNqiantui = (TextView) findViewById(R.id.person_count_main_weiqiantui);
		tvJiaban = (TextView) findViewById(R.id.person_count_main_jiaban);
		tvzaotui = (TextView) findViewById(R.id.person_count_main_zaotui);
		
		// Only the six category headers get this activity as click listener; onClick tells them
		// apart by id.
		findViewById(R.id.person_count_main_lil_chidao).setOnClickListener(this);
		findViewById(R.id.person_count_main_lil_zaotui).setOnClickListener(this);
		findViewById(R.id.person_count_main_lil_fanweiwai).setOnClickListener(this);
		findViewById(R.id.person_count_main_lil_weiqiandao).setOnClickListener(this);
		findViewById(R.id.person_count_main_lil_weiqiantui).setOnClickListener(this);
		findViewById(R.id.person_count_main_lil_jiaban).setOnClickListener(this);
		
		ivCdown = (ImageView) findViewById(R.id.person_count_main_lil_chidao_down);
		ivCright = (ImageView) findViewById(R.id.person_count_main_lil_chidao_right);
		ivZdown = (ImageView) findViewById(R.id.person_count_main_lil_zaotui_down);
		ivZright = (ImageView) findViewById(R.id.person_count_main_lil_zaotui_right);
		
		ivFdown = (ImageView) findViewById(R.id.person_count_main_lil_fanweiwai_down);
		ivFright = (ImageView) findViewById(R.id.person_count_main_lil_fanweiwai_right);
		ivDdown = (ImageView) findViewById(R.id.person_count_main_lil_weiqiandao_down);
		ivDright = (ImageView) findViewById(R.id.person_count_main_lil_weiqiandao_right);
		
		ivTdown = (ImageView) findViewById(R.id.person_count_main_lil_weiqiantui_down);
		ivTright = (ImageView) findViewById(R.id.person_count_main_lil_weiqiantui_right);
		ivJdown = (ImageView) findViewById(R.id.person_count_main_lil_jiaban_down);
		ivJright = (ImageView) findViewById(R.id.person_count_main_lil_jiaban_right);
		
		lilchidao = (LinearLayout) findViewById(R.id.person_count_main_lil_chidao_show);
		lilchidaoRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_chidao_show_rq);
		lilzaotui = (LinearLayout) findViewById(R.id.person_count_main_lil_zaotui_show);
		lilzaotuiRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_zaotui_show_rq);
		
		lilfanweiwai = (LinearLayout) findViewById(R.id.person_count_main_lil_fanweiwai_show);
		lilfanweiwaiRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_fanweiwai_show_rq);
		lilweiqiandao = (LinearLayout) findViewById(R.id.person_count_main_lil_weiqiandao_show);
		lilweiqiandaoRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_weiqiandao_show_rq);
		
		lilweiqiantui = (LinearLayout) findViewById(R.id.person_count_main_lil_weiqiantui_show);
		lilweiqiantuiRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_weiqiantui_show_rq);
		liljiaban = (LinearLayout) findViewById(R.id.person_count_main_lil_jiaban_show);
		liljiabanRQ = (LinearLayout) findViewById(R.id.person_count_main_lil_jiaban_show_rq);
		
	}
	
	/**
	 * Inflates the layout first, since setheader and setupview both look up views in it; data
	 * loading is left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_count_main);
		header = (RelativeLayout) findViewById(R.id.person_count_main_header);
		setheader();
		setupview();
	}
	

	/**
	 * Shows the progress indicator and starts a fresh request on every resume, so returning to the
	 * screen reloads the report. The handler's cases -17, 0 and 1 each call dismiss.
	 */
	@Override
	protected void onResume() {
		show();
		new CountThread().start();;
		super.onResume();
	}

	/**
	 * Titles the bar as the personal monthly attendance report and makes the left icon close the
	 * activity.
	 */
	public void setheader() {
		setMiddleTextview(header, "个人考勤月报表");
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}
	/**
	 * Each case toggles one category: if its panel is shown it hides it and shows the right arrow,
	 * otherwise it shows it with the down arrow. isShown also needs every parent to be visible, so
	 * a panel inside a hidden parent counts as closed and the next tap opens it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_count_main_lil_chidao:
			// This is null before the first successful reply and empty when the month has no
			// entries; in both cases the tap does nothing.
			if(late_info!=null&&late_info.length()!=0){
				if(lilchidao.isShown()){
					ivCdown.setVisibility(View.GONE);
					ivCright.setVisibility(View.VISIBLE);
					lilchidao.setVisibility(View.GONE);
				}else{
					ivCdown.setVisibility(View.VISIBLE);
					ivCright.setVisibility(View.GONE);
					lilchidao.setVisibility(View.VISIBLE);
				}
			}
			break;

		case R.id.person_count_main_lil_fanweiwai:
			if(out_range_info!=null&&out_range_info.length()!=0){
				if(lilfanweiwai.isShown()){
					ivFdown.setVisibility(View.GONE);
					ivFright.setVisibility(View.VISIBLE);
					lilfanweiwai.setVisibility(View.GONE);
				}else{
					ivFdown.setVisibility(View.VISIBLE);
					ivFright.setVisibility(View.GONE);
					lilfanweiwai.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.person_count_main_lil_jiaban:
			if(over_work_info!=null&&over_work_info.length()!=0){
				if(liljiaban.isShown()){
					ivJdown.setVisibility(View.GONE);
					ivJright.setVisibility(View.VISIBLE);
					liljiaban.setVisibility(View.GONE);
				}else{
					ivJdown.setVisibility(View.VISIBLE);
					ivJright.setVisibility(View.GONE);
					liljiaban.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.person_count_main_lil_weiqiandao:
			if(no_sign_in_info!=null&&no_sign_in_info.length()!=0){
				if(lilweiqiandao.isShown()){
					ivDdown.setVisibility(View.GONE);
					ivDright.setVisibility(View.VISIBLE);
					lilweiqiandao.setVisibility(View.GONE);
				}else{
					ivDdown.setVisibility(View.VISIBLE);
					ivDright.setVisibility(View.GONE);
					lilweiqiandao.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.person_count_main_lil_weiqiantui:
			if(no_sign_out_info!=null&&no_sign_out_info.length()!=0){
				if(lilweiqiantui.isShown()){
					ivTdown.setVisibility(View.GONE);
					ivTright.setVisibility(View.VISIBLE);
					lilweiqiantui.setVisibility(View.GONE);
				}else{
					ivTdown.setVisibility(View.VISIBLE);
					ivTright.setVisibility(View.GONE);
					lilweiqiantui.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.person_count_main_lil_zaotui:
			if(early_leave_info!=null&&early_leave_info.length()!=0){
				if(lilzaotui.isShown()){
					ivZdown.setVisibility(View.GONE);
					ivZright.setVisibility(View.VISIBLE);
					lilzaotui.setVisibility(View.GONE);
				}else{
					ivZdown.setVisibility(View.VISIBLE);
					ivZright.setVisibility(View.GONE);
					lilzaotui.setVisibility(View.VISIBLE);
				}
			}
			break;
			

		default:
			break;
		}
		
	}
	/**
	 * Builds one row per entry from "staus", "day" and "week" in rq, replacing the earlier rows. A
	 * missing key throws JSONException out to the handler, and the rows added before it stay in
	 * place.
	 */
	public void DrawLil(JSONArray array,LinearLayout rq)throws JSONException{
		// Clearing first keeps rows from piling up, because onResume reloads the report each time
		// the screen returns.
		rq.removeAllViews();
		for(int i = 0;i<array.length();i++){
			JSONObject obj = array.getJSONObject(i);
			DisplayMetrics metric = getResources().getDisplayMetrics();
			// The size is 8sp, and setTextSize reads its argument as sp.
			float size = 8;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: each row sits 20 from the left and 10 from the other edges,
			// and paramTend adds a 20-pixel gap before the date label and before the weekday.
			params.setMargins(20, 10, 10, 10);
			LinearLayout.LayoutParams paramT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams paramTend = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramTend.setMargins(20, 0, 0, 0);
			// A new LinearLayout is horizontal by default, so a row's five views sit side by side:
			// status label and value, date label and value, then weekday.
			LinearLayout cent = new LinearLayout(this);
			TextView tvScor = new TextView(this);
			tvScor.setText("状态：");
			tvScor.setTextSize(size);
			cent.addView(tvScor, paramT);
			TextView tvScontent  = new TextView(this);
			tvScontent.setText(obj.getString("staus"));
			tvScontent.setTextSize(size);
			cent.addView(tvScontent,paramT);
			
			TextView tvDor = new TextView(this);
			tvDor.setText("日期：");
			tvDor.setTextSize(size);
			cent.addView(tvDor, paramTend);
			TextView tvdcontent  = new TextView(this);
			tvdcontent.setText(obj.getString("day"));
			tvdcontent.setTextSize(size);
			cent.addView(tvdcontent,paramT);
			
			TextView tvWe  = new TextView(this);
			tvWe.setText(obj.getString("week"));
			tvWe.setTextSize(size);
			cent.addView(tvWe,paramTend);
			rq.addView(cent, params);
			// divider line between rows, not after the last one
			if(!(i==array.length()-1)){
				// COMPLEX_UNIT_PX returns the value unchanged, so this divider is exactly 1 pixel
				// high at any density.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, metric);
				LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);
				View vi = new View(this);
				vi.setBackgroundColor(Color.parseColor("#c4c4c4"));
				rq.addView(vi,linear);
			}
		
		}
		
	}
	/**
	 * Uses the same row layout as DrawLil plus a distance label and its value with the 米 suffix,
	 * so distance "250" shows 250米. Rows here have no side margins and the label gaps are 10
	 * pixels. It clears rq first and throws JSONException on a missing key, leaving the rows added
	 * before it in place.
	 */
	public void DrawLilFW(JSONArray array,LinearLayout rq)throws JSONException{
		rq.removeAllViews();
		for(int i = 0;i<array.length();i++){
			JSONObject obj = array.getJSONObject(i);
			DisplayMetrics metric = getResources().getDisplayMetrics();
			// As in DrawLil, setTextSize reads this 8 as sp.
			float size = 8;
			LinearLayout.LayoutParams pitem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pitem.setMargins(0, 10, 0, 10);
			LinearLayout.LayoutParams paramT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams paramTend = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramTend.setMargins(10, 0, 0, 0);
			LinearLayout cent = new LinearLayout(this);
			TextView tvScor = new TextView(this);
			tvScor.setText("状态：");
			tvScor.setTextSize(size);
			cent.addView(tvScor, paramT);
			TextView tvScontent  = new TextView(this);
			tvScontent.setText(obj.getString("staus"));
			tvScontent.setTextSize(size);
			cent.addView(tvScontent,paramT);
			
			TextView tvDor = new TextView(this);
			tvDor.setText("日期：");
			tvDor.setTextSize(size);
			cent.addView(tvDor, paramTend);
			TextView tvdcontent  = new TextView(this);
			tvdcontent.setText(obj.getString("day"));
			tvdcontent.setTextSize(size);
			cent.addView(tvdcontent,paramT);
			
			TextView tvWe  = new TextView(this);
			tvWe.setText(obj.getString("week"));
			tvWe.setTextSize(size);
			cent.addView(tvWe,paramTend);
			
			TextView tvDv  = new TextView(this);
			tvDv.setText("距离:");
			tvDv.setTextSize(size);
			cent.addView(tvDv,paramTend);
			TextView tvDvValue  = new TextView(this);
			tvDvValue.setText(obj.getString("distance")+"米");
			tvDvValue.setTextSize(size);
			cent.addView(tvDvValue,paramT);
			
			rq.addView(cent, pitem);
			// divider line between rows, not after the last one
			if(!(i==array.length()-1)){
				// Here the divider is 1dp, so it scales with density: a density of 3 gives 3
				// pixels, while 1.5 is truncated to 1.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metric);
				LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);
				View vi = new View(this);
				vi.setBackgroundColor(Color.parseColor("#c4c4c4"));
				rq.addView(vi,linear);
			}
		
		}
		
	}
	/**
	 * Runs the report request off the main thread; onResume starts a new instance each time, so
	 * resuming twice in quick succession leaves two requests in flight.
	 */
	class CountThread extends Thread{

		@Override
		public void run() {
			HashMap<String, String> map2 = new HashMap<>();
			// Fills map2 with the three fixed names plus the stored user id and session id, both
			// read with a null default.
			Encrypt.AddMap(map2, "mlgj_api", "attendance", "personal", SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));
			map2.toString();
			// Passes mHandler and -17, the same what value the handler's parsing case tests,
			// together with the built parameters.
			Futil.xutils(Command.TextUrl, map2, mHandler, -17);
			super.run();
		}
		
	}
}
