/*
 * Shows one tab of a paged list of repair work orders and keeps it in step with the server and
 * with other screens; the second argument, "0" to "4", chooses the tab. onCreateView picks the
 * tab's adapter, fills mData at once from the last reply stored under the tab's key, and wires
 * pull-down (first page) and pull-up (next page) to xutils. xutils asks for ten rows at offset
 * start_num * 10. The reply comes back to handler as message -22, is stored, and is parsed by the
 * tab's parser into Work objects appended to mData, the list the adapter shares. Tab "1" also
 * records each order in orderDao, from which updateRedHot decides whether the host's red dot
 * shows, and EventBus events drop handled rows or force a reload.
 */
package com.solsano.cpprhgj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.CompleteWorkAdapter;
import com.solsano.cpprhgj.adapter.LinkedListAdapter;
import com.solsano.cpprhgj.adapter.LiveWorkAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter1;
import com.solsano.cpprhgj.bean.BaoXiuBean;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.OrderStateBean;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.entity.Acceptance;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.view.MyDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UnabsorbedWorkAdapter1.UpDateRedHot so the tab "1" adapter, which is given this
 * fragment when it is built, can call show and miss directly.
 */
public class ChirdlistFragment extends Fragment implements UnabsorbedWorkAdapter1.UpDateRedHot
{
	/**
	 * Sent unchanged as repair[repair_status] in every list request; read from the arguments in
	 * onCreate.
	 */
	private String mParam1;
	/**
	 * Tab code "0" to "4". It picks the adapter and parser, forms the cache key (tab "2" uses
	 * "2-22") and decides which event states remove a row; equals is called on it throughout, so
	 * it must come from newInstance before onCreateView runs.
	 */
	private String mParam2;
	private View mView;
	/**
	 * Default preferences; user_id, session_rndid, property_id, community_id and mobile_phone are
	 * read from here for requests and order records.
	 */
	private SharePreferenceUtil SpUtil;
	/**
	 * The same list object is handed to the adapter, so the parsers and remove change it in place
	 * and then call notifyDataSetChanged instead of setting a new list.
	 */
	private List<Work> mData;
	private PullToRefreshListView mListview;

	/**
	 * Zero-based page index; xutils sends start_num * 10 as the offset, so a pull-up from page 1
	 * to page 2 asks for offset 20. Pull-down sets it back to 0.
	 */
	private int start_num;
	private LinkedListAdapter mAdapter;
	/**
	 * Preferences file "mlgj_cache"; its app_voice_url value is combined with each voice name by
	 * FileUtils.setFile, and the object is handed to every adapter.
	 */
	private SharePreferenceUtil Scache;
	/**
	 * Host callback for the red dot; stays null until setShowRedHot is called.
	 */
	private UpDataRedHot mUpDataRedHot;
	/**
	 * Made visible when there are no rows and hidden when rows arrive.
	 */
	private LinearLayout mMisi;
	/**
	 * Loading dialog; it is shown only on the first load of tab "0" and dismissed on every -22
	 * reply and whenever no request goes out.
	 */
	private MyDialog mMyDialog;
	/**
	 * Shared store of order states: updatelist2 writes it, updateRedHot reads it, and the tab "1"
	 * adapter is also given it.
	 */
	private OrderStateDao orderDao;

	public ChirdlistFragment()
	{
		// Required empty public constructor
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there and may touch views; xutils passes this handler to Futil.xutils
	 * with code -22.
	 */
	private Handler handler = new Handler()
	{
		// Holds the reply being handled; it is read only inside handleMessage.
		private JSONObject mObj;

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// -22 is the code xutils passes to Futil.xutils; messages with any other code are
			// ignored.
			if (msg.what == -22)
			{
				// Ends the pull animation for every reply, even one whose state is neither "1" nor
				// "0".
				mListview.onRefreshComplete();
				mObj = (JSONObject) msg.obj;
				// optString returns "" when state is absent, so the equals calls below cannot
				// throw on a missing key; such a reply only ends the refresh and closes the
				// dialog.
				String state = mObj.optString("state");
				if (state.equals("1"))
				{
					// Stores the raw reply under the tab's key so the next onCreateView can show
					// rows before the network answers; each successful reply overwrites it,
					// whatever page it was.
					SharedPreUtils.putString(mParam2 + "-22", mObj.toString(),getContext());
					// The parsers only append, so page 0 must clear mData first to replace the
					// rows; later pages keep the earlier rows and add to them.
					if (start_num == 0)
					{
						mData.clear();
					}
					//0待接单1待处理2待回访3已完成4已关闭
					if (mParam2.equals("0"))
					{
						updatalist1(mObj);
					} else if(mParam2.equals("1"))
					{
						updatelist2(mObj);
					}else if(mParam2.equals("2"))
					{
						updatelist3(mObj);
					}else if(mParam2.equals("3"))
					{
						updatalist4(mObj);
					}else if(mParam2.equals("4"))
					{
						updatalist5(mObj);
					}

				} else if(state.equals("0")) {
					// State "0" means no rows. On the first page everything is cleared, and tab "1"
					// also clears the stored order states, so the red dot goes away.
					if(start_num==0){
						mData.clear();
						if (mParam2.equals("1")) {
							orderDao.clear();
						}
						updateRedHot();
					}else{
						// A later page with no rows undoes the pull-up increment: if page 3
						// (offset 30) comes back empty, start_num returns to 2, so the next
						// pull-up asks for offset 30 again.
						start_num--;
						// Keeps the page index from going negative.
						if(start_num<0){
							start_num=0;
						}
					}

					// Shows the empty layout only when no rows remain after this reply.
					if(mData.size()>0){
						mMisi.setVisibility(View.GONE);
					}else{
						mMisi.setVisibility(View.VISIBLE);
					}

				}
				// Closed on every -22 reply, so the first-load dialog of tab "0" also closes when
				// the state is unexpected.
				mMyDialog.dismiss();
			}
		};
	};

	/**
	 * Refreshes the list, then asks the host to show the red dot only when rows are present and
	 * orderDao holds at least one order with state "0"; otherwise it asks the host to hide it.
	 * With no host set it only refreshes, and a SQLException leaves the dot as it was.
	 */
	private void updateRedHot()
	{
		mAdapter.notifyDataSetChanged();
		if (mUpDataRedHot!=null) {
			try{
				List<OrderStateBean> byorderState = orderDao.getByorderState("0");
				if(mData.size()>0&&byorderState.size()>0){
					mUpDataRedHot.show();
				}else{
					mUpDataRedHot.miss();
				}
					}catch(SQLException e){
				e.printStackTrace();
			}


		}
	}

	/**
	 * 没有相同订单就添加
     */
	public boolean IsAdd(List<OrderStateBean> byorderState,OrderStateBean orderStateBean){
		// Linear scan: returns false at the first bean with the same repaird id and true when none
		// match, including when the list is empty.
		for (int i = 0; i <byorderState.size() ; i++) {
			if(byorderState.get(i).getRepaird_id().equals(orderStateBean.getRepaird_id())){
				return false;
			}
		}
		return true;
	}

	/**
	 * Parser for tab "4". Each entry of return_data becomes one Work appended to mData. A missing
	 * key read through getString or getJSONObject throws a JSONException, which the catch at the
	 * end takes: the remaining entries are skipped and notifyDataSetChanged is not called, though
	 * works added earlier stay in mData.
	 */
	private void updatalist5(JSONObject obj)
	{
		try
		{
			JSONArray return_data = obj.getJSONArray("return_data");
			// Only a non-empty page shows the list and hides the empty layout; an empty array
			// leaves visibility as it was.
			if(return_data.length()>0){

				mListview.setVisibility(View.VISIBLE);
				mMisi.setVisibility(View.GONE);
			}

			for (int i = 0; i < return_data.length(); i++)
			{
				JSONObject msgObj = return_data.getJSONObject(i);

				JSONObject room_info = msgObj.getJSONObject("room_info");
				JSONObject repaird = msgObj.getJSONObject("repaird");

				JSONObject user_info = msgObj.getJSONObject("user_info");
				Work work = new Work();

				//获取用户信息
				work.setAllot_type(msgObj.getString("allot_type"));
				// optString lets autograph be absent; it is set only when non-empty, so an empty
				// value keeps whatever Work holds by default.
				String autograph = repaird.optString("autograph");
				if(!TextUtils.isEmpty(autograph)) {
					work.setAutograph(autograph);
				}
				work.setTrue_name(msgObj.getString("name"));
				work.setRemarks(repaird.getString("work_remarks"));
				work.setNick_name(user_info.getString("nick_name"));
				work.setAvatar(user_info.getString("avatar"));
				// A non-empty contact is used as the phone; an empty one falls back to the user's
				// mobile_phone. A missing contact key throws instead.
				if ("".equals(msgObj.getString("contact"))) {
					work.setMobile_phone(user_info.getString("mobile_phone"));
				} else {
					work.setMobile_phone(msgObj.getString("contact"));
				}

				work.setRepair_qrcode(msgObj.getString("repair_qrcode"));

				//房间信息
				work.setCommunity_name(room_info.getString("community_name"));
				work.setRoom_address(room_info.getString("room_address"));
				work.setOwner_name(room_info.getString("owner_name"));
				work.setBuilding_area(room_info.getString("building_area"));
				work.setProperty_id(room_info.getString("property_id"));
				work.setProperty_full_name(room_info.getString("property_full_name"));
				work.setProperty_telephone(room_info.getString("property_telephone"));
				work.setPost_time(msgObj.getString("post_time"));
				work.setIs_op(msgObj.getString("is_op"));//0显示操作1不显示
				work.setPosition(msgObj.getString("position"));//报修内容位置

				//接单信息
				work.setRepair_master_name(repaird.getString("repair_master_name"));
				work.setRepair_master_phone(repaird.getString("repair_master_phone"));
				work.setCome_in_time(repaird.getString("come_in_time"));
				work.setCome_out_time(repaird.getString("come_out_time"));
				work.setFinished_time(repaird.getString("finished_time"));
				work.setService_charge(repaird.getString("service_charge"));
				work.setMaterial_fee(repaird.getString("material_fee"));
				work.setOwner_cost(repaird.getString("owner_cost"));
				work.setOnline_pay_cost(repaird.getString("online_pay_cost"));//在线支付金额
				work.setCommunity_id(msgObj.getString("community_id"));
				work.setRepair_id(msgObj.getString("repair_id"));
				work.setRepair_no(msgObj.getString("repair_no"));
				work.setRoom_id(msgObj.getString("room_id"));
				work.setParent_class(msgObj.getString("parent_class"));
				work.setSort_class(msgObj.getString("sort_class"));
				work.setRepair_time(msgObj.getString("repair_time"));
				work.setServing_time(msgObj.getString("serving_time"));
				work.setDescription(msgObj.getString("description"));
				work.setRepair_status(msgObj.getString("repair_status"));
				work.setIs_paid(msgObj.getString("is_paid"));
				work.setPay_type(msgObj.getString("pay_type"));
				work.setPaid_fee(msgObj.getString("paid_fee"));
				work.setPaid_time(msgObj.getString("paid_time"));
				work.setCancel_reason(msgObj.getString("cancel_reason"));
				JSONObject ivv_json = msgObj.getJSONObject("ivv_json");
				JSONArray images = ivv_json.getJSONArray("images");
				ArrayList<String> ims = new ArrayList<>();
				// Each image entry is an object whose "images" key holds the value; the order of
				// the array is kept.
				for(int j=0;j<images.length();j++){
					JSONObject temp = images.getJSONObject(j);
					String string = temp.getString("images");
					ims.add(string);
				}
				work.setImages(ims);
				JSONArray voice = ivv_json.getJSONArray("voice");
				// Only the first voice entry is used; any further entries are ignored.
				if (voice.length() > 0)
				{
					work.setVoice(voice.getJSONObject(0).getString("voice"));
					// setVoices receives FileUtils.setFile applied to the cached app_voice_url, or
					// "" when it is not stored, and the voice name.
					work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url",""),voice.getJSONObject(0).getString("voice")));
					work.setVoice_time(voice.getJSONObject(0).getString("voice_time"));
				}
				JSONArray video = ivv_json.getJSONArray("video");
				// Like voice, only the first video entry is read, with video_img going to
				// setVideo_im.
				if (video.length() > 0)
				{
					work.setVideo(video.getJSONObject(0).getString("video"));;
					work.setVideo_im(video.getJSONObject(0).getString("video_img"));
				}
				//验收信息
				List<Acceptance>acceptances=new ArrayList<>();
				// Acceptance may come as an array or as a single object. The rating of the last
				// acceptance is copied onto the work itself; if it is not an array, the catch reads
				// it as an object. Rows added before the failure stay in acceptances.
				try
				{
					JSONArray jsonArray = msgObj.getJSONArray("acceptance");
					for(int j=0;j<jsonArray.length();j++){
						JSONObject json1 = jsonArray.getJSONObject(j);
						Acceptance acceptance=new Acceptance();
						acceptance.setAcceptance_id(json1.getString("acceptance_id"));
						acceptance.setAccrepair_status(json1.getString("accrepair_status"));
						acceptance.setSatisfied(json1.getString("satisfied"));
						acceptance.setService_quality(json1.getString("service_quality"));
						acceptance.setContents(json1.getString("contents"));
						acceptance.setStars(json1.getString("stars"));
						acceptance.setPost_time(json1.getString("post_time"));
						acceptance.setReply_content(json1.getString("reply_content"));
						acceptance.setReply_time(json1.getString("reply_time"));
						acceptances.add(acceptance);
						work.setContents(json1.getString("contents"));//评价内容
						work.setSatisfied(json1.getString("satisfied"));//满意度
						work.setService_quality(json1.getString("service_quality"));
					}
				}
				catch (Exception e)
				{
					JSONObject json1 = msgObj.getJSONObject("acceptance");
					work.setContents(json1.getString("contents"));//评价内容
					work.setSatisfied(json1.getString("satisfied"));//满意度
					work.setService_quality(json1.getString("service_quality"));
				}
				//验收信息

				work.setAcceptances(acceptances);
				mData.add(work);
			}
			// One refresh after the whole page is parsed, not one per row.
			mAdapter.notifyDataSetChanged();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parser for tab "3"; it reads the same fields as updatalist5, including the optional
	 * autograph, and differs only in how acceptance is read.
	 */
	private void updatalist4(JSONObject obj)
	{
		try
		{
			JSONArray return_data = obj.getJSONArray("return_data");
			if(return_data.length()>0){

				mListview.setVisibility(View.VISIBLE);
				mMisi.setVisibility(View.GONE);
			}

			for (int i = 0; i < return_data.length(); i++)
			{
				JSONObject msgObj = return_data.getJSONObject(i);

				JSONObject room_info = msgObj.getJSONObject("room_info");
				JSONObject user_info = msgObj.getJSONObject("user_info");
				JSONObject repaird = msgObj.getJSONObject("repaird");
				Work work = new Work();

				//获取用户信息
				work.setAllot_type(msgObj.getString("allot_type"));
				String autograph = repaird.optString("autograph");
				if(!TextUtils.isEmpty(autograph)) {
					work.setAutograph(autograph);
				}
				work.setTrue_name(msgObj.getString("name"));
				work.setRemarks(repaird.getString("work_remarks"));
				work.setNick_name(user_info.getString("nick_name"));
				work.setAvatar(user_info.getString("avatar"));
				if ("".equals(msgObj.getString("contact"))) {
					work.setMobile_phone(user_info.getString("mobile_phone"));
				} else {
					work.setMobile_phone(msgObj.getString("contact"));
				}
				work.setRepair_qrcode(msgObj.getString("repair_qrcode"));
				work.setCommunity_name(room_info.getString("community_name"));
				work.setRoom_address(room_info.getString("room_address"));
				work.setOwner_name(room_info.getString("owner_name"));
				work.setBuilding_area(room_info.getString("building_area"));
				work.setProperty_id(room_info.getString("property_id"));
				work.setProperty_full_name(room_info.getString("property_full_name"));
				work.setProperty_telephone(room_info.getString("property_telephone"));
				work.setPost_time(msgObj.getString("post_time"));
				work.setIs_op(msgObj.getString("is_op"));//0显示操作1不显示
				work.setPosition(msgObj.getString("position"));//报修内容位置
				//接单信息
				work.setRepair_master_name(repaird.getString("repair_master_name"));
				work.setRepair_master_phone(repaird.getString("repair_master_phone"));
				work.setCome_in_time(repaird.getString("come_in_time"));
				work.setCome_out_time(repaird.getString("come_out_time"));
				work.setFinished_time(repaird.getString("finished_time"));
				work.setService_charge(repaird.getString("service_charge"));
				work.setMaterial_fee(repaird.getString("material_fee"));
				work.setOwner_cost(repaird.getString("owner_cost"));
				work.setOnline_pay_cost(repaird.getString("online_pay_cost"));//在线支付金额
				work.setCommunity_id(msgObj.getString("community_id"));
				work.setRepair_id(msgObj.getString("repair_id"));
				work.setRepair_no(msgObj.getString("repair_no"));
				work.setRoom_id(msgObj.getString("room_id"));
				work.setParent_class(msgObj.getString("parent_class"));
				work.setSort_class(msgObj.getString("sort_class"));
				work.setRepair_time(msgObj.getString("repair_time"));
				work.setServing_time(msgObj.getString("serving_time"));
				work.setDescription(msgObj.getString("description"));
				work.setRepair_status(msgObj.getString("repair_status"));
				work.setIs_paid(msgObj.getString("is_paid"));
				work.setPay_type(msgObj.getString("pay_type"));
				work.setPaid_fee(msgObj.getString("paid_fee"));
				work.setPaid_time(msgObj.getString("paid_time"));
				work.setCancel_reason(msgObj.getString("cancel_reason"));
				JSONObject ivv_json = msgObj.getJSONObject("ivv_json");
				JSONArray images = ivv_json.getJSONArray("images");
				ArrayList<String> ims = new ArrayList<>();
				for(int j=0;j<images.length();j++){
					JSONObject temp = images.getJSONObject(j);
					String string = temp.getString("images");
                     ims.add(string);
				}
				work.setImages(ims);
				JSONArray voice = ivv_json.getJSONArray("voice");
				if (voice.length() > 0)
				{
					work.setVoice(voice.getJSONObject(0).getString("voice"));
					work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url",""),voice.getJSONObject(0).getString("voice")));
					work.setVoice_time(voice.getJSONObject(0).getString("voice_time"));
				}
				JSONArray video = ivv_json.getJSONArray("video");
				if (video.length() > 0)
				{
					work.setVideo(video.getJSONObject(0).getString("video"));;
					work.setVideo_im(video.getJSONObject(0).getString("video_img"));
				}

					//验收信息
					try
					{
						// Here acceptance is read as one object and stored as a one-element list
						// with an empty image list. If it is absent, is not an object, or lacks
						// any of these keys, the exception is swallowed and setAcceptances is not
						// called for that work, which is still added below.
						JSONObject json1 = msgObj.getJSONObject("acceptance");
						List<Acceptance>acceptances=new ArrayList<>();
							Acceptance acceptance = new Acceptance();
							acceptance.setAcceptance_id(json1.getString("acceptance_id"));
							acceptance.setAccrepair_status(json1.getString("accrepair_status"));
							acceptance.setSatisfied(json1.getString("satisfied"));
							acceptance.setService_quality(json1.getString("service_quality"));
							acceptance.setContents(json1.getString("contents"));
							acceptance.setStars(json1.getString("stars"));
							acceptance.setPost_time(json1.getString("post_time"));
							acceptance.setReply_content(json1.getString("reply_content"));
							acceptance.setReply_time(json1.getString("reply_time"));
							acceptance.setImages(new ArrayList<String>());
							acceptances.add(acceptance);
						work.setAcceptances(acceptances);
					}
					catch (Exception e)
					{

					}
					//验收信息
					mData.add(work);
			}
			// Refreshes once per page, as in the other parsers.
			mAdapter.notifyDataSetChanged();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parser for tab "2"; it reads no autograph, stores the master's name through setRepaird as
	 * well, and reads acceptance as an array.
	 */
	private void updatelist3(JSONObject obj)
	{
		try
		{
			JSONArray return_data = obj.getJSONArray("return_data");
			if(return_data.length()>0){

				mListview.setVisibility(View.VISIBLE);
				mMisi.setVisibility(View.GONE);
			}
			for (int i = 0; i < return_data.length(); i++)
			{
				JSONObject msgObj = return_data.getJSONObject(i);

				JSONObject room_info = msgObj.getJSONObject("room_info");
				JSONObject repaird = msgObj.getJSONObject("repaird");

				JSONObject user_info = msgObj.getJSONObject("user_info");
				Work work = new Work();

				//获取用户信息
				work.setAllot_type(msgObj.getString("allot_type"));
				work.setTrue_name(msgObj.getString("name"));
				work.setRemarks(repaird.getString("work_remarks"));
				work.setNick_name(user_info.getString("nick_name"));
				work.setAvatar(user_info.getString("avatar"));
				if ("".equals(msgObj.getString("contact"))) {
					work.setMobile_phone(user_info.getString("mobile_phone"));
				} else {
					work.setMobile_phone(msgObj.getString("contact"));
				}
				work.setRepair_qrcode(msgObj.getString("repair_qrcode"));
				work.setCommunity_name(room_info.getString("community_name"));
				// The same repair_master_name value is stored twice, here and in
				// setRepair_master_name below.
				work.setRepaird(repaird.getString("repair_master_name"));
				work.setRoom_address(room_info.getString("room_address"));
				work.setOwner_name(room_info.getString("owner_name"));
				work.setBuilding_area(room_info.getString("building_area"));
				work.setProperty_id(room_info.getString("property_id"));
				work.setProperty_full_name(room_info.getString("property_full_name"));
				work.setProperty_telephone(room_info.getString("property_telephone"));
				work.setIs_op(msgObj.getString("is_op"));//0显示操作1不显示
				work.setPost_time(msgObj.getString("post_time"));
				work.setPosition(msgObj.getString("position"));//报修内容位置
				work.setRepair_master_name(repaird.getString("repair_master_name"));
				work.setRepair_master_phone(repaird.getString("repair_master_phone"));
				work.setCome_in_time(repaird.getString("come_in_time"));
				work.setCome_out_time(repaird.getString("come_out_time"));
				work.setFinished_time(repaird.getString("finished_time"));
				work.setService_charge(repaird.getString("service_charge"));
				work.setMaterial_fee(repaird.getString("material_fee"));
				work.setOwner_cost(repaird.getString("owner_cost"));
				work.setOnline_pay_cost(repaird.getString("online_pay_cost"));//在线支付金额
				work.setCommunity_id(msgObj.getString("community_id"));
				work.setRepair_id(msgObj.getString("repair_id"));
				work.setRepair_no(msgObj.getString("repair_no"));
				work.setRoom_id(msgObj.getString("room_id"));
				work.setParent_class(msgObj.getString("parent_class"));
				work.setSort_class(msgObj.getString("sort_class"));
				work.setRepair_time(msgObj.getString("repair_time"));
				work.setServing_time(msgObj.getString("serving_time"));
				work.setDescription(msgObj.getString("description"));
				work.setRepair_status(msgObj.getString("repair_status"));
				work.setIs_paid(msgObj.getString("is_paid"));
				work.setPay_type(msgObj.getString("pay_type"));
				work.setPaid_fee(msgObj.getString("paid_fee"));
				work.setPaid_time(msgObj.getString("paid_time"));
				work.setCancel_reason(msgObj.getString("cancel_reason"));
				JSONObject ivv_json = msgObj.getJSONObject("ivv_json");
				JSONArray images = ivv_json.getJSONArray("images");
				ArrayList<String> ims = new ArrayList<>();
				for(int j=0;j<images.length();j++){
					JSONObject temp = images.getJSONObject(j);
					String string = temp.getString("images");
					ims.add(string);
				}
				work.setImages(ims);
				JSONArray voice = ivv_json.getJSONArray("voice");
				if (voice.length() > 0)
				{
					work.setVoice(voice.getJSONObject(0).getString("voice"));
					work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url",""),voice.getJSONObject(0).getString("voice")));
					work.setVoice_time(voice.getJSONObject(0).getString("voice_time"));
				}
				JSONArray video = ivv_json.getJSONArray("video");
				if (video.length() > 0)
				{
					work.setVideo(video.getJSONObject(0).getString("video"));;
					work.setVideo_im(video.getJSONObject(0).getString("video_img"));
				}
				//验收信息
				List<Acceptance>acceptances=new ArrayList<>();
				// If acceptance is missing or is an object instead of an array, the exception is
				// swallowed; acceptances keeps any rows read before the failure, so it may be
				// empty or partial.
				try
				{
					JSONArray jsonArray = msgObj.getJSONArray("acceptance");
					for(int j=0;j<jsonArray.length();j++){
						JSONObject json1 = jsonArray.getJSONObject(j);
						Acceptance acceptance=new Acceptance();
						acceptance.setAcceptance_id(json1.getString("acceptance_id"));
						acceptance.setAccrepair_status(json1.getString("accrepair_status"));
						acceptance.setSatisfied(json1.getString("satisfied"));
						acceptance.setService_quality(json1.getString("service_quality"));
						acceptance.setContents(json1.getString("contents"));
						acceptance.setStars(json1.getString("stars"));
						acceptance.setPost_time(json1.getString("post_time"));
						acceptance.setReply_content(json1.getString("reply_content"));
						acceptance.setReply_time(json1.getString("reply_time"));
						acceptance.setImages(new ArrayList<String>());
						acceptances.add(acceptance);
					}
				}
				catch (Exception e)
				{

				}
				//验收信息

				work.setAcceptances(acceptances);

				// Added after the acceptance step, so a bad acceptance never drops the work.
				mData.add(work);
			}
			mAdapter.notifyDataSetChanged();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parser for tab "1". Besides building rows it records each order in orderDao. It does not
	 * notify the adapter itself; updateRedHot at the end does that, and it runs even after a
	 * JSONException.
	 */
	private void updatelist2(JSONObject obj)
	{
		try
		{
			JSONArray return_data = obj.getJSONArray("return_data");
			if(return_data.length()>0){

				mListview.setVisibility(View.VISIBLE);
				mMisi.setVisibility(View.GONE);
			}
			for (int i = 0; i < return_data.length(); i++)
			{
				JSONObject msgObj = return_data.getJSONObject(i);

				JSONObject room_info = msgObj.getJSONObject("room_info");
				JSONObject repaird = msgObj.getJSONObject("repaird");

				JSONObject user_info = msgObj.getJSONObject("user_info");
				Work work = new Work();

				//获取用户信息
				work.setTrue_name(msgObj.getString("name"));
				work.setAllot_type(msgObj.getString("allot_type"));
				work.setRemarks(repaird.getString("work_remarks"));
				work.setNick_name(user_info.getString("nick_name"));
				work.setAvatar(user_info.getString("avatar"));
				if ("".equals(msgObj.getString("contact"))) {
					work.setMobile_phone(user_info.getString("mobile_phone"));
				} else {
					work.setMobile_phone(msgObj.getString("contact"));
				}
				work.setRepair_qrcode(msgObj.getString("repair_qrcode"));
				// Master name is stored through setRepaird here, while this tab reads no come-in
				// or finish times.
				work.setRepaird(repaird.getString("repair_master_name"));
				work.setOnline_pay_cost(repaird.getString("online_pay_cost"));//在线支付金额
				work.setCommunity_name(room_info.getString("community_name"));
				work.setRoom_address(room_info.getString("room_address"));
				work.setOwner_name(room_info.getString("owner_name"));
				work.setBuilding_area(room_info.getString("building_area"));
				work.setProperty_id(room_info.getString("property_id"));
				work.setProperty_full_name(room_info.getString("property_full_name"));
				work.setProperty_telephone(room_info.getString("property_telephone"));
				work.setIs_op(msgObj.getString("is_op"));//0显示操作1不显示
				work.setPosition(msgObj.getString("position"));//报修内容位置

				work.setCommunity_id(msgObj.getString("community_id"));
				work.setRepair_id(msgObj.getString("repair_id"));
				work.setRepair_no(msgObj.getString("repair_no"));
				work.setRoom_id(msgObj.getString("room_id"));
				work.setParent_class(msgObj.getString("parent_class"));
				work.setSort_class(msgObj.getString("sort_class"));
				work.setRepair_time(msgObj.getString("repair_time"));
				work.setServing_time(msgObj.getString("serving_time"));
				work.setDescription(msgObj.getString("description"));
				work.setRepair_status(msgObj.getString("repair_status"));
				work.setIs_paid(msgObj.getString("is_paid"));
				work.setPay_type(msgObj.getString("pay_type"));
				work.setPaid_fee(msgObj.getString("paid_fee"));
				work.setPaid_time(msgObj.getString("paid_time"));
				work.setCancel_reason(msgObj.getString("cancel_reason"));
				work.setPost_time(msgObj.getString("post_time"));
				JSONObject ivv_json = msgObj.getJSONObject("ivv_json");
				JSONArray images = ivv_json.getJSONArray("images");
				ArrayList<String> ims = new ArrayList<>();
				for(int j=0;j<images.length();j++){
					JSONObject temp = images.getJSONObject(j);
					String string = temp.getString("images");
					ims.add(string);
				}
				work.setImages(ims);
				JSONArray voice = ivv_json.getJSONArray("voice");
				if (voice.length() > 0)
				{
					work.setVoice(voice.getJSONObject(0).getString("voice"));
					work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url",""),voice.getJSONObject(0).getString("voice")));
					work.setVoice_time(voice.getJSONObject(0).getString("voice_time"));
				}
				JSONArray video = ivv_json.getJSONArray("video");
				if (video.length() > 0)
				{
					work.setVideo(video.getJSONObject(0).getString("video"));;
					work.setVideo_im(video.getJSONObject(0).getString("video_img"));
				}
				//验收信息
				List<Acceptance>acceptances=new ArrayList<>();
				try
				{
					JSONArray jsonArray = msgObj.getJSONArray("acceptance");
					for(int j=0;j<jsonArray.length();j++){
						JSONObject json1 = jsonArray.getJSONObject(j);
						Acceptance acceptance=new Acceptance();
						acceptance.setAcceptance_id(json1.getString("acceptance_id"));
						acceptance.setAccrepair_status(json1.getString("accrepair_status"));
						acceptance.setSatisfied(json1.getString("satisfied"));
						acceptance.setService_quality(json1.getString("service_quality"));
						acceptance.setContents(json1.getString("contents"));
						acceptance.setStars(json1.getString("stars"));
						acceptance.setPost_time(json1.getString("post_time"));
						acceptance.setReply_content(json1.getString("reply_content"));
						acceptance.setReply_time(json1.getString("reply_time"));
						acceptance.setImages(new ArrayList<String>());
						acceptances.add(acceptance);
					}
				}
				catch (Exception e)
				{

				}
				//验收信息

				work.setAcceptances(acceptances);

				mData.add(work);

				// Each order is offered to orderDao with state "0" and the stored mobile_phone; it
				// is added only when its repair id is not stored yet, so an order already present
				// keeps its stored row and state.
				OrderStateBean orderStateBean = new OrderStateBean();
				orderStateBean.setOrder_state("0");
				orderStateBean.setRepaird_id(work.getRepair_id());
				orderStateBean.setMobile_phone(SpUtil.getString("mobile_phone", ""));
				try{
					//通过工单id判断是否是重复订单
					List<OrderStateBean> byorderState = orderDao.getByRepairdid(work.getRepair_id());
					if(byorderState.size()>0){
						//这是重复的数据
							OrderStateBean orderStateBean1 = byorderState.get(0);
					}else{
						//没有重复数据就添加
					orderDao.add(orderStateBean);
					}
				}catch (SQLException e){
					// A SQLException skips the record for this order only; the loop goes on with
					// the next entry.
					e.printStackTrace();
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Outside the try so the list refresh and red-dot update happen even when parsing stopped
		// early.
		updateRedHot();
	}

	/**
	 * Parser for tab "0". It reads the master's name, phone and online cost first, and reads
	 * acceptance without its own try, so a missing or non-array acceptance ends the whole page
	 * through the outer catch.
	 */
	private void updatalist1(JSONObject obj)
	{
		try
		{
			JSONArray return_data = obj.getJSONArray("return_data");
			if(return_data.length()>0){

				mListview.setVisibility(View.VISIBLE);
				mMisi.setVisibility(View.GONE);
			}

			for (int i = 0; i < return_data.length(); i++)
			{
				JSONObject msgObj = return_data.getJSONObject(i);

				JSONObject room_info = msgObj.getJSONObject("room_info");
				JSONObject user_info = msgObj.getJSONObject("user_info");
				Work work = new Work();

				//获取用户信息
				JSONObject repaird = msgObj.getJSONObject("repaird");
				work.setAllot_type(msgObj.getString("allot_type"));
				work.setRepair_master_name(repaird.getString("repair_master_name"));
				work.setRepair_master_phone(repaird.getString("repair_master_phone"));
				work.setOnline_pay_cost(repaird.getString("online_pay_cost"));//在线支付金额
				work.setTrue_name(msgObj.getString("name"));
				work.setRemarks(repaird.getString("work_remarks"));
				work.setNick_name(user_info.getString("nick_name"));
				work.setAvatar(user_info.getString("avatar"));
				if ("".equals(msgObj.getString("contact"))) {
					work.setMobile_phone(user_info.getString("mobile_phone"));
				} else {
					work.setMobile_phone(msgObj.getString("contact"));
				}
				work.setRepair_qrcode(msgObj.getString("repair_qrcode"));
				work.setCommunity_name(room_info.getString("community_name"));
				work.setRoom_address(room_info.getString("room_address"));
				work.setOwner_name(room_info.getString("owner_name"));
				work.setBuilding_area(room_info.getString("building_area"));
				work.setProperty_id(room_info.getString("property_id"));
				work.setProperty_full_name(room_info.getString("property_full_name"));
				work.setProperty_telephone(room_info.getString("property_telephone"));
				work.setIs_op(msgObj.getString("is_op"));//0显示操作1不显示
				work.setPosition(msgObj.getString("position"));//报修内容位置

				work.setCommunity_id(msgObj.getString("community_id"));
				work.setRepair_id(msgObj.getString("repair_id"));
				work.setRepair_no(msgObj.getString("repair_no"));
				work.setRoom_id(msgObj.getString("room_id"));
				work.setParent_class(msgObj.getString("parent_class"));
				work.setSort_class(msgObj.getString("sort_class"));
				work.setRepair_time(msgObj.getString("repair_time"));
				work.setServing_time(msgObj.getString("serving_time"));
				work.setDescription(msgObj.getString("description"));
				work.setRepair_status(msgObj.getString("repair_status"));
				work.setIs_paid(msgObj.getString("is_paid"));
				work.setPay_type(msgObj.getString("pay_type"));
				work.setPaid_fee(msgObj.getString("paid_fee"));
				work.setPaid_time(msgObj.getString("paid_time"));
				work.setCancel_reason(msgObj.getString("cancel_reason"));
				work.setPost_time(msgObj.getString("post_time"));
				JSONObject ivv_json = msgObj.getJSONObject("ivv_json");
				JSONArray images = ivv_json.getJSONArray("images");
				ArrayList<String> ims = new ArrayList<>();
				for(int j=0;j<images.length();j++){
					JSONObject temp = images.getJSONObject(j);
					String string = temp.getString("images");
					ims.add(string);
				}
				work.setImages(ims);
				JSONArray voice = ivv_json.getJSONArray("voice");
				if (voice.length() > 0)
				{
					work.setVoice(voice.getJSONObject(0).getString("voice"));
					work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url",""),voice.getJSONObject(0).getString("voice")));
					work.setVoice_time(voice.getJSONObject(0).getString("voice_time"));
				}
				JSONArray video = ivv_json.getJSONArray("video");
				if (video.length() > 0)
				{
					work.setVideo(video.getJSONObject(0).getString("video"));;
					work.setVideo_im(video.getJSONObject(0).getString("video_img"));
				}
				//验收信息
				List<Acceptance>acceptances=new ArrayList<>();
				// getJSONArray throws when acceptance is absent, which skips this and every later
				// entry and the refresh below.
				JSONArray jsonArray = msgObj.getJSONArray("acceptance");
				for(int j=0;j<jsonArray.length();j++){
					JSONObject json1 = jsonArray.getJSONObject(j);
					Acceptance acceptance=new Acceptance();
					acceptance.setAcceptance_id(json1.getString("acceptance_id"));
					acceptance.setAccrepair_status(json1.getString("accrepair_status"));
					acceptance.setSatisfied(json1.getString("satisfied"));
					acceptance.setService_quality(json1.getString("service_quality"));
					acceptance.setContents(json1.getString("contents"));
					acceptance.setStars(json1.getString("stars"));
					acceptance.setPost_time(json1.getString("post_time"));
					acceptance.setReply_content(json1.getString("reply_content"));
					acceptance.setReply_time(json1.getString("reply_time"));
					acceptances.add(acceptance);
				}
				//验收信息

				work.setAcceptances(acceptances);

				mData.add(work);
			}
			// Refreshes once after the loop; not reached when any entry fails to parse.
			mAdapter.notifyDataSetChanged();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before the tab "1" adapter triggers show or miss, since those forward to
	 * mUpDataRedHot without a null check.
	 */
	public void setShowRedHot(UpDataRedHot upDataRedHot)
	{
		mUpDataRedHot=upDataRedHot;
	}

	/**
	 * Implemented by the host to show or hide the red dot; package-private, so only code in this
	 * package can supply it.
	 */
	interface UpDataRedHot
	{
		public void show();
		public void miss();
	}



	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ChirdlistFragment.
	 */
	public static ChirdlistFragment newInstance(String param1, String param2)
	{
		// Arguments are kept by the framework and given back to a recreated fragment, which is why
		// onCreate reads the parameters from the bundle rather than from fields set here.
		ChirdlistFragment fragment = new ChirdlistFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Bundle keys shared by newInstance and onCreate; changing one without the other leaves the
	 * parameters null.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments mParam1 and mParam2 stay null, and onCreateView's switch on mParam2
		// needs a value.
		if (getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDestroy()
	{

		// Pairs with the register call in onCreateView, so no events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_chirdlist, container, false);
		// The dialog must exist before any reply or requestNotSent, since both dismiss it.
		mMyDialog = DialogUtils.GetDialog(getContext());
		SpUtil = new SharePreferenceUtil(getContext());
		mMisi = (LinearLayout) mView.findViewById(R.id.misi);
		mListview = (PullToRefreshListView) mView.findViewById(R.id.listview);
		// A separate named preferences file from SpUtil; it holds app_voice_url.
		Scache = new SharePreferenceUtil(getContext(), "mlgj_cache");
		// A fresh list each time the view is built; the adapter created below is given this
		// instance, so both always share it.
		mData = new ArrayList<>();
		// Shared instance; the same store is read by updateRedHot and the tab "1" adapter.
		orderDao = OrderStateDao.getInstance(getContext());
		// Cached text of the last successful reply for this tab, written by handleMessage.
		String s = SharedPreUtils.getString(mParam2 + "-22", getContext());
		JSONObject obj = null;
		// If the cached text does not parse, obj stays null and the tab starts empty until the
		// network answers.
		try
		{
			obj = new JSONObject(s);
		}
		catch (JSONException e)
		{

		}
		// Each tab pairs one adapter with one parser; tabs "3" and "4" share CompleteWorkAdapter
		// but parse acceptance differently. Only tab "1" gets orderDao and this fragment as its
		// callback.
		switch (mParam2)
		{
			case "0":
				mAdapter = new UnabsorbedWorkAdapter(mData, getContext(), Scache);
				if (obj != null)
				{
					// The cached page is parsed after the adapter is made, so notifyDataSetChanged
					// inside the parser goes to an adapter already holding mData.
					updatalist1(obj);
				}
				break;
			case "1":
				//待处理
				mAdapter = new UnabsorbedWorkAdapter1(mData, getContext(), Scache,orderDao,this);
				if (obj != null)
				{
					// For tab "1" this also writes the cached orders into orderDao and calls
					// updateRedHot, before the list has its adapter.
					updatelist2(obj);
				}
				break;
			case "2":
				//待回访
				mAdapter = new LiveWorkAdapter(mData, getContext(), Scache);
				if (obj != null)
				{
					updatelist3(obj);
				}
				break;
			case "3":
				//已完成
				mAdapter = new CompleteWorkAdapter(mData, getContext(), Scache);
				if (obj != null)
				{
					updatalist4(obj);
				}
				break;
			case "4":
				mAdapter = new CompleteWorkAdapter(mData, getContext(), Scache);
				if (obj != null)
				{
					updatalist5(obj);
				}
				break;
		}
		// Set after the cached rows are in mData, so they show at once.
		mListview.setAdapter(mAdapter);

		// BOTH enables pull-down and pull-up, which the listener maps to first page and next page.
		mListview.setMode(PullToRefreshBase.Mode.BOTH);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull-down always restarts from page 0, and the handler then replaces the rows.
				start_num = 0;
				xutils();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-up moves to the next page first; an empty reply or requestNotSent undoes
				// it.
				start_num++;
				xutils();
			}
		});

		// Only tab "0" loads as soon as its view is built; the other tabs load when
		// setUserVisibleHint reports them visible.
		if(mParam2.equals("0")) {
			start_num = 0;
			mMyDialog.setCanceledOnTouchOutside(false);
			mMyDialog.setDText("加载数据中...");
			// The dialog appears only when the cache gave no rows, so a tab with cached rows
			// reloads quietly.
			if(mData.size()<=0){
				mMyDialog.show();
			}
			xutils();
		}

		// onCreateView can run again for the same fragment when its view is rebuilt, while
		// onDestroy unregisters once, so the check keeps it from registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		return mView;
	}

	/**
	 * 报修之后刷新待接单数据
     */
	@Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
		public void baoxiu(BaoXiuBean baoXiuBean){
		// Sticky, so a BaoXiuBean posted before registration is delivered when this fragment
		// registers; only tab "0" reloads for it.
		if(mParam2.equals("0")) {
			mListview.setRefreshing();
		}
	}

	/**
	 * 工单处理后操作之后更新数据
     */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EvenBusBean evenBusBean)
	{
		// pos is an index into mData and must match the row the adapter reported. Each tab drops
		// the row only for its own actions, since the order then belongs to another tab. A detail
		// screen opened from a push or the scanner has no row (-1): that tab reloads instead.
		int pos = evenBusBean.getPos();
		// Matched below against fixed text values; a state not listed for this tab leaves the list
		// untouched.
		String state=evenBusBean.getState();
		// Tab "0" drops the row for 无效, 接单 and 分派.
		if(mParam2.equals("0")&&(state.equals("无效")||state.equals("接单")||state.equals("分派"))){
			remove(pos);
		}else if(mParam2.equals("1")&&(state.equals("处理")||state.equals("转移")||state.equals("标记"))){
			// Tab "1" drops the row for 处理, 转移 and 标记.
			remove(pos);
		}else if(mParam2.equals("2")&&(state.equals("完成无效")||state.equals("完成转移")||state.equals("完成完工"))){
			// Tab "2" drops the row for 完成无效, 完成转移 and 完成完工; tabs "3" and "4" ignore these events.
			remove(pos);
		}

	}

	private void remove(int pos)
	{
		// A negative pos has no row to drop, so the tab reloads from the server instead.
		if (pos < 0) {
			mListview.setRefreshing();
			return;
		}
		// pos must be below mData.size(); removing shifts later rows down by one, so later event
		// positions must already account for it.
		mData.remove(pos);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// The hint can arrive before onCreateView, when mView is still null; then nothing happens,
		// and only tab "0" loads by itself in onCreateView.
		if (mView != null && isVisibleToUser)
		{
			// WorkInformation3 shows the owner's reply for the 已完成 tab ("cancle4")
			SpUtil.setString("cancle", "cancle" + mParam2);
			// Starts the list's refresh so the tab reloads each time it becomes visible.
			mListview.setRefreshing();
		}
		// Called in both cases so the framework always records the hint.
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void xutils()
	{

		// Requires a stored property_id and a network connection. Otherwise a toast is shown,
		// no request goes out, the handler is not called, and the refresh is ended here.
		if (!TextUtils.isEmpty(SpUtil.getString("property_id", "")))
		{
			if (Futil.isNetworkConnected())
			{
				// Request fields are collected as form keys; repair[...] names nest them under
				// repair.
				HashMap map = new HashMap<>();
				// Encrypt.AddMap receives the map with the api, module and action names and the
				// stored user_id and session_rndid.
				Encrypt.AddMap(map, "mlgj_api", "repair", "repair_work_list", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
				map.put("repair[property_id]", SpUtil.getString("property_id", ""));
				map.put("repair[community_id]", SpUtil.getString("community_id", ""));
				map.put("repair[repair_status]", mParam1);
				// Offset in rows, not pages: start_num 2 sends "20", matching per_pager_nums of
				// 10.
				map.put("start_num", start_num * 10 + "");
				map.put("per_pager_nums", "10");
				// Returns before the reply; the result reaches handler as message -22, where the
				// refresh ends.
				Futil.xutils(Command.TextUrl, map, handler, -22);
			}
			else
			{
				ToastUtil.show("无网络");
				requestNotSent();
			}
		}
		else
		{
			ToastUtil.show("没有小区id");
			requestNotSent();
		}
	}

	/**
	 * Cleans up when xutils sends nothing: ends the pull, closes the dialog and undoes a pull-up's
	 * increment, since the handler will not run. After a pull-down start_num is 0 and stays so.
	 */
	private void requestNotSent()
	{
		mListview.onRefreshComplete();
		mMyDialog.dismiss();
		if (start_num > 0) {
			start_num--;
		}
	}

	@Override
	public void miss()
	{
         // No null check here, unlike updateRedHot, so setShowRedHot must have been called first.
         mUpDataRedHot.miss();

		// The empty layout is shown only when no rows remain; with rows present only the dot
		// changes.
		if(mData.size()<=0) {
			mMisi.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show()
	{
		//当有未处理的数据的时候显示小红点
		mUpDataRedHot.show();

		// show always hides the empty layout, since it is called when there is unhandled work to
		// list.
		mMisi.setVisibility(View.GONE);


	}
}
