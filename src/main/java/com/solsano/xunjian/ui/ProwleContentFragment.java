/*
 * Records one patrol result: the user picks a task, then a unit of that task, marks the equipment
 * as abnormal or normal, types remarks and submits it with Futil.xutilsXC. Task and unit lists
 * come from the server and are shown in two full-screen popup lists, both built once in
 * onCreateView before any click can reach onClick. Choosing an entry stores it in mTaskNumBean or
 * mNumBean1 and writes its label onto the page. Submitting reads these fields, so the unit picker
 * needs a chosen task, and switching to another task clears the chosen unit. After a successful
 * upload the fragment backs out of its activity.
 */
package com.solsano.xunjian.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.xunjian.bean.TaskNumBean;
import com.solsano.xunjian.bean.UnitNumBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ProwleContentFragment extends Fragment implements View.OnClickListener {
    public int i;
    private TextView mRenWu;//任务
    /**
     * Read from the activity intent in onCreateView; when non-empty it is sent as it_id and
     * switches the task request to the single-task endpoint.
     */
    private String mTask_cid;//任务cid  有传入为任务巡查   没有为单元巡查
    private TextView tvUnit;
    /**
     * Backing list of mAdapter, created in initPopWindows and always changed in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<TaskNumBean> mUnit;//任务集合
    private PopupWindow mPopupWindow;//任务选择框
    private PopupWindow mPopupWindow1;//单元选择框
    /**
     * Backing list of mAdapter1, refilled in place from each taskunit reply.
     */
    private List<UnitNumBean> mUnit1;//单元集合
    private CommonAdapter<TaskNumBean> mAdapter;
    private CommonAdapter<UnitNumBean> mAdapter1;
    private SmoothCheckBox mYiChang;
    private SmoothCheckBox mZhengChang;
    private EditText mRemarks;
    /**
     * Null until a unit is picked in the unit popup, and reset to null when a different task is
     * chosen; the submit branch refuses to send while it is null.
     */
    private UnitNumBean mNumBean1;//巡查编号1
    /**
     * Set only by the task popup; its itc_id drives both the unit request and the upload.
     */
    private TaskNumBean mTaskNumBean;//巡查编号2
    private String mState;
    /**
     * One progress dialog shared by the task and unit requests; each request's onFinished hides
     * it.
     */
    private MyDialog mMyDialog;
    private String mTask_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params in the XML are not applied against
        // the container.
        View view = View.inflate(getActivity(), R.layout.fragment_prowled_content, null);
        Intent intent = getActivity().getIntent();
        mTask_cid = intent.getStringExtra("task_cid");//任务编码
        mState = intent.getStringExtra("state");
        // The hosting intent must carry a state extra, because equals is called on it directly;
        // task_name is read only when state is not Y.
        if (!mState.equals("Y")) {
            mTask_name = intent.getStringExtra("task_name");
        }

        mMyDialog = DialogUtils.GetDialog(getContext());
        // Touching outside does not close the dialog, so the user waits until the running request
        // finishes.
        mMyDialog.setCanceledOnTouchOutside(false);
        // Both popups and their adapters must exist before initView attaches click handlers, since
        // onClick fills mUnit, mUnit1 and shows the popups.
        initPopWindows();
        initPopWindows1();
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.patrol_main_lil3_renwu).setOnClickListener(this);
        view.findViewById(R.id.patrol_main_lil3_danyuan).setOnClickListener(this);
        mRemarks = (EditText) view.findViewById(R.id.edt_tv);
        tvUnit = (TextView) view.findViewById(R.id.tv_unit);
        mRenWu = (TextView) view.findViewById(R.id.renweu);
        view.findViewById(R.id.ll_yichang).setOnClickListener(this);
        view.findViewById(R.id.ll_zhengchang).setOnClickListener(this);
        view.findViewById(R.id.xuncha).setOnClickListener(this);
        mYiChang = (SmoothCheckBox) view.findViewById(R.id.ck_yichang);
        mZhengChang = (SmoothCheckBox) view.findViewById(R.id.ck_zhengchang);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_yichang:
                //异常
                if (mYiChang.isChecked()) {
                    return;
                }
                mYiChang.setChecked(true, true);
                mZhengChang.setChecked(false, true);
                break;
            case R.id.ll_zhengchang:
                if (mZhengChang.isChecked()) {
                    return;
                }
                mYiChang.setChecked(false, true);
                mZhengChang.setChecked(true, true);
                //正常

                break;
            case R.id.patrol_main_lil3_danyuan:
                //单元
                //任务未选
                if (mTaskNumBean == null) {
                    ToastUtil.show("请先选择任务");
                    return;
                }
                //有网
                if (Futil.isNetworkConnected()) {
                    mMyDialog.show();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("itc_id", mTaskNumBean.getItc_id());
                    Futil.xutilsXC("taskunit", map, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            JSONObject object = null;
                            try {
                                // A reply that is not JSON leaves object null, so no popup opens;
                                // the dialog still closes in onFinished.
                                object = new JSONObject(result);
                            } catch (JSONException e) {
                            }
                            if (object != null) {
                                if (object.optString("status").equals("1")) {
                                    String data = object.optString("data");//数据
                                    // The popup opens only for status 1 with non-empty data, and
                                    // the old units are replaced rather than appended.
                                    if (!TextUtils.isEmpty(data)) {
                                        List<UnitNumBean> unitNumBeen = UnitNumBean.arrayUnitNumBeanFromData(data);
                                        mUnit1.clear();
                                        mUnit1.addAll(unitNumBeen);
                                        mAdapter1.notifyDataSetChanged();
                                        mPopupWindow1.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after success, error or cancellation, so the
                            // dialog is hidden in every outcome.
                            mMyDialog.dismiss();
                        }
                    });
                }

                break;
            case R.id.patrol_main_lil3_renwu:
                //任务

                mMyDialog.show();
                HashMap<String, String> map = new HashMap<>();
                // Without a cid the request is taskcno with an empty map; with one, for example
                // cid 12, it becomes taskcno_one with it_id=12.
                if (!TextUtils.isEmpty(mTask_cid)) {
                    map.put("it_id", mTask_cid);
                }
                Futil.xutilsXC(TextUtils.isEmpty(mTask_cid) ? "taskcno" : "taskcno_one", map, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (JSONException e) {
                        }
                        if (object != null) {
                            if (object.optString("status").equals("1")) {
                                String data = object.optString("data");//数据
                                // Array parsing is used only when data is non-empty and no cid was
                                // given; every other case, including empty data, is parsed as one
                                // task object, giving a list of at most one entry.
                                if (!TextUtils.isEmpty(data) && TextUtils.isEmpty(mTask_cid)) {
                                    mUnit.clear();
                                    try {
                                        List<TaskNumBean> taskNumBeen = TaskNumBean.arrayTaskNumBeanFromData(data);
                                        mUnit.addAll(taskNumBeen);
                                    } catch (Exception e) {
                                        // A reply that fails to parse leaves the list empty
                                        // instead of half filled.
                                        mUnit.clear();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mUnit.clear();
                                    try {
                                        TaskNumBean taskNumBeen = TaskNumBean.objectFromData(data);
                                        mUnit.add(taskNumBeen);
                                    } catch (Exception e) {
                                        mUnit.clear();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Runs for every status 1 reply, so the popup can open with an
                                // empty list.
                                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        mMyDialog.dismiss();
                    }
                });
                break;
            case R.id.xuncha:
                //任务未选
                if (mTaskNumBean == null) {
                    ToastUtil.show("请选择任务");
                    return;
                }
                //单元未选
                if (mNumBean1 == null) {
                    ToastUtil.show("请选择单元");
                    return;
                }

                if (!mYiChang.isChecked() && !mZhengChang.isChecked()) {
                    ToastUtil.show("请选择设备异常信息");
                    return;
                }

                //备注未填
                if (TextUtils.isEmpty(mRemarks.getText().toString().trim())) {
                    ToastUtil.show("请填写备注信息");
                    return;
                }
                HashMap<String, String> xuncha = new HashMap<>();
                xuncha.put("itc_id", mTaskNumBean.getItc_id());
                xuncha.put("ipu_id", mNumBean1.getIpu_id());
                // Y when abnormal is checked; otherwise normal must be checked, because of the
                // check above.
                xuncha.put("is_abnormal", mYiChang.isChecked() ? "Y" : "N");
                // Whole seconds since the epoch as a decimal string; for example 12345678 ms
                // becomes 12345 through integer division.
                xuncha.put("inspect_time", System.currentTimeMillis() / 1000 + "");
                // Trimmed the same way as in the check above, so remarks made only of spaces are
                // rejected and never sent.
                xuncha.put("remarks", mRemarks.getText().toString().trim());
                // This request shows no progress dialog. Network errors and non-JSON replies show
                // the fixed failure message.
                Futil.xutilsXC("taskinfo", xuncha, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (JSONException e) {
                            ToastUtil.show("上传失败");
                        }
                        if (object != null) {
                            // On status 1 the server's infotxt is shown and the screen is left;
                            // the getActivity check covers a reply that arrives after the fragment
                            // has been detached.
                            if (object.optString("status").equals("1")) {
                                //上传成功
                                ToastUtil.show(object.optString("infotxt"));
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            } else {
                                //上传失败
                                String msg = object.optString("infotxt");
                                if (TextUtils.isEmpty(msg)) {
                                    //失败原因为空
                                    msg = "上传失败";
                                }
                                ToastUtil.show(msg);

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.show("上传失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });


                break;
        }
    }

    /**
     * Builds the task picker: a full-screen focusable popup holding a RecyclerView over mUnit,
     * whose rows set the chosen task and close the popup.
     */
    private PopupWindow initPopWindows() {

        View view = View.inflate(getActivity(), R.layout.popwindow_unit, null);
        mPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        RecyclerView rv_unit = (RecyclerView) view.findViewById(R.id.rv_unit);
        rv_unit.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUnit = new ArrayList<>();
        mAdapter = new CommonAdapter<TaskNumBean>(getActivity(), R.layout.item_unit, mUnit) {
            @Override
            protected void convert(ViewHolder holder, TaskNumBean s, int position) {


                // Reads the item from mUnit by position, which is the same element the adapter
                // passes in as s.
                TaskNumBean Unit = mUnit.get(position);
                if (Unit == null) {
                    return;
                }

                // Each row shows the task number in the shared item_unit layout.
                holder.setText(R.id.tv_unit, Unit.getTask_no());
                holder.setOnClickListener(R.id.rv_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择任务，任务变更时清空已选单元
                        TaskNumBean numBean = mUnit.get(position);
                        // Choosing a task that is not equal to the current one clears the unit,
                        // because units belong to a task; equality depends on TaskNumBean's
                        // equals, and the first choice clears nothing.
                        if (mTaskNumBean != null) {
                            if (!numBean.equals(mTaskNumBean)) {
                                mNumBean1 = null;
                                tvUnit.setText("");
                            }
                        }
                        mTaskNumBean = numBean;
                        String task_no = mTaskNumBean.getTask_no();
                        //要显示的数据
                        mRenWu.setText(task_no);
                        // Closing here leaves the new task visible in mRenWu; the unit field stays
                        // as it was unless the check above cleared it.
                        mPopupWindow.dismiss();
                    }
                });
            }
        };
        rv_unit.setAdapter(mAdapter);
        // Semi-transparent black backdrop with alpha 0xb0, that is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Touches that reach the popup's root view close it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
        return mPopupWindow;
    }

    /**
     * Builds the unit picker in the same way as the task picker, over mUnit1; picking a row sets
     * mNumBean1 and shows its title in tvUnit.
     */
    private PopupWindow initPopWindows1() {

        View view = View.inflate(getActivity(), R.layout.popwindow_unit, null);
        mPopupWindow1 = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        RecyclerView rv_unit = (RecyclerView) view.findViewById(R.id.rv_unit);
        rv_unit.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUnit1 = new ArrayList<>();
        mAdapter1 = new CommonAdapter<UnitNumBean>(getActivity(), R.layout.item_unit, mUnit1) {
            @Override
            protected void convert(ViewHolder holder, UnitNumBean s, final int position) {
                UnitNumBean Unit = mUnit1.get(position);
                holder.setText(R.id.tv_unit, Unit.getTitle());
                holder.setOnClickListener(R.id.rv_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The position captured when the row was bound is used to look up the
                        // unit, so it relies on mUnit1 not changing while the popup is open.
                        mNumBean1 = mUnit1.get(position);
                        String title = mNumBean1.getTitle();

                        //要显示的数据
                        tvUnit.setText(title);
                        mPopupWindow1.dismiss();
                    }
                });

            }
        };
        rv_unit.setAdapter(mAdapter1);
        // Same semi-transparent black backdrop as the task popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow1.setBackgroundDrawable(dw);
        mPopupWindow1.setFocusable(true);
        mPopupWindow1.setAnimationStyle(R.style.PopupAnimation);
        // As with the task picker, a touch reaching the root view closes the popup without
        // consuming the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow1.isShowing()) {
                    mPopupWindow1.dismiss();
                }
                return false;
            }
        });
        return mPopupWindow1;
    }
}
