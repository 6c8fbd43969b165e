/*
 * Records one equipment inspection. The user picks a task from a bottom popup, then picks one of
 * that task's units from a second popup, marks the equipment abnormal or normal, types remarks and
 * submits. The click handler and the popup item listeners share the selected task and unit fields
 * and the two backing lists. Picking a different task clears the chosen unit, so a submitted unit
 * was picked under the current task. Tasks come from "taskcno", or one task from "taskcno_one"
 * when the launching intent carries an it_id. Units come from "taskunit", and the result goes to
 * "taskinfo", after which the activity goes back on success.
 */
package com.solsano.cpprhgj.fragment;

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
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.xunjian.bean.TaskNumBean;
import com.solsano.xunjian.bean.UnitNumBean;
import com.solsano.xunjian.ui.SmoothCheckBox;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ProwleContentFragment extends Fragment implements View.OnClickListener {
    private PopupWindow mPopupWindow;
    private PopupWindow mPopupWindow1;
    private TextView mRenWu;
    /**
     * Backing list of the task popup adapter. It is cleared and refilled in place so the adapter,
     * which holds this same list, sees each new response.
     */
    private List<TaskNumBean> mUnit;
    private List<UnitNumBean> mUnit1;
    /**
     * Task the user picked, or null until one is picked. The unit request and the submit both
     * refuse to run while it is null.
     */
    private TaskNumBean mTaskNumBean;
    /**
     * Unit the user picked. It is reset to null when a different task is chosen.
     */
    private UnitNumBean mNumBean1;
    private TextView tvUnit;
    private CommonAdapter<TaskNumBean> mAdapter;
    private CommonAdapter<UnitNumBean> mAdapter1;
    private EditText mRemarks;
    public int i;
    private SmoothCheckBox mYiChang;
    private SmoothCheckBox mZhengChang;
    /**
     * Read once from the launching intent. When null or empty, the task request lists all tasks;
     * otherwise it asks for this one task.
     */
    private String mIt_id;
    private MyDialog mMyDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_prowled_content, null);
        mIt_id = getActivity().getIntent().getStringExtra("it_id");
        // The loading dialog cannot be dismissed by tapping outside, so it stays up until the
        // request's onFinished dismisses it.
        mMyDialog = DialogUtils.GetDialog(getContext());
        mMyDialog.setCanceledOnTouchOutside(false);
        // Both popups, their lists and their adapters are built here, before any view can be
        // clicked, because onClick writes into them.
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
    public void onClick(final View view) {
        // Shared by the task and unit cases of the switch. Each case assigns a fresh map before
        // using it.
        HashMap<String, String> map;
        String url;
        switch (view.getId()) {
            case R.id.patrol_main_lil3_renwu:
                mMyDialog.show();
                map = new HashMap<>();
                // For example, with it_id null or "" the map stays empty and url is "taskcno".
                // With it_id "7" the map is {it_id=7} and url is "taskcno_one".
                boolean isONE = true;
                if (!TextUtils.isEmpty(mIt_id)) {
                    map.put("it_id", mIt_id);
                    isONE = false;
                }
                url = isONE ? "taskcno" : "taskcno_one";
                // The dialog shown above is dismissed only in onFinished, which the callback gets
                // after success, error or cancellation alike.
                Futil.xutilsXC(url, map, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = null;
                        // A body that is not JSON leaves jsonObject null, so nothing is shown
                        // beyond the dialog closing.
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                        }
                        if (jsonObject != null) {
                            String state = jsonObject.optString("status");
                            if (state.equals("1")) {
                                String data = jsonObject.optString("data");
                                // A list is parsed only when data is non-empty and no it_id was
                                // given. Every other case, including empty data, is parsed as a
                                // single task object.
                                if (!TextUtils.isEmpty(data) && TextUtils.isEmpty(mIt_id)) {
                                    List<TaskNumBean> unitNumBeen = TaskNumBean.arrayTaskNumBeanFromData(data);
                                    mUnit.clear();
                                    mUnit.addAll(unitNumBeen);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    TaskNumBean unit = TaskNumBean.objectFromData(data);
                                    mUnit.clear();
                                    mUnit.add(unit);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The popup opens only on status "1", anchored at the bottom of
                                // the clicked row.
                                mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        mMyDialog.dismiss();
                    }
                });
                break;
            case R.id.patrol_main_lil3_danyuan:
                // Units are fetched by the chosen task's itc_id, so a task must be picked first.
                if (mTaskNumBean == null) {
                    ToastUtil.show("请先选择任务");
                    return;
                } else {
                    // When offline this branch does nothing: no dialog, no request and no message.
                    if (Futil.isNetworkConnected()) {
                        mMyDialog.show();
                        map = new HashMap<>();
                        map.put("itc_id", mTaskNumBean.getItc_id());
                        Futil.xutilsXC("taskunit", map, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(result);
                                } catch (JSONException e) {
                                }
                                if (jsonObject != null) {
                                    String state = jsonObject.optString("status");
                                    if (state.equals("1")) {
                                        String data = jsonObject.optString("data");
                                        // Empty data leaves the previous unit list untouched and
                                        // opens no popup.
                                        if (!TextUtils.isEmpty(data)) {
                                            List<UnitNumBean> unitNumBeen = UnitNumBean.arrayUnitNumBeanFromData(data);
                                            mUnit1.clear();
                                            mUnit1.addAll(unitNumBeen);
                                            mAdapter1.notifyDataSetChanged();
                                            mPopupWindow1.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                mMyDialog.dismiss();
                            }
                        });

                    }
                }
                break;
            case R.id.ll_yichang:
                // Clicking the row that is already checked returns early, so the two boxes act as
                // a pair where exactly one stays checked once either is chosen.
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
                break;
            case R.id.xuncha:
                // Checks run in order task, unit, abnormal/normal choice, remarks. The first one
                // missing shows its own toast and stops the submit.
                if (mTaskNumBean == null) {
                    ToastUtil.show("请选择任务");
                    return;
                }
                if (mNumBean1 == null) {
                    ToastUtil.show("请选择单元");
                    return;
                }
                if (!mYiChang.isChecked() && !mZhengChang.isChecked()) {
                    ToastUtil.show("请选择设备异常信息");
                    return;
                }
                if (TextUtils.isEmpty(mRemarks.getText().toString().trim())) {
                    ToastUtil.show("请填写备注信息");
                    return;
                }
                HashMap hashMap = new HashMap<>();
                hashMap.put("itc_id", mTaskNumBean.getItc_id());
                hashMap.put("ipu_id", mNumBean1.getIpu_id());
                // The validation above guarantees one box is checked, so "N" here means the normal
                // box was chosen.
                hashMap.put("is_abnormal", mYiChang.isChecked() ? "Y" : "N");
                // Sent in whole seconds. For example, 1234567 ms gives 1234567 / 1000 = 1234.
                hashMap.put("inspect_time", System.currentTimeMillis() / 1000 + "");
                // The same trimmed text that passed the empty check is sent.
                hashMap.put("remarks", mRemarks.getText().toString().trim());
                Futil.xutilsXC("taskinfo", hashMap, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (JSONException e) {
                            ToastUtil.show("上传失败");
                        }
                        if (object != null) {
                            if (object.optString("status").equals("1")) {
                                ToastUtil.show(object.optString("infotxt"));
                                // The fragment may have been detached while the request ran, so
                                // the activity is checked before going back.
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            } else {
                                String txt = object.optString("infotxt");
                                // The server's infotxt is shown when present; otherwise the
                                // generic upload-failed text is shown.
                                ToastUtil.show(TextUtils.isEmpty(txt) ? "上传失败" : txt);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.show("上传失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                break;
        }
    }

    /**
     * Builds a full-screen, focusable task picker whose RecyclerView is bound to mUnit. Each row
     * shows a task number, and tapping a row selects that task.
     */
    private PopupWindow initPopWindows() {
        View view = View.inflate(getActivity(), R.layout.popwindow_unit, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_unit);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUnit = new ArrayList<>();
        mAdapter = new CommonAdapter<TaskNumBean>(getActivity(), R.layout.item_unit, mUnit) {
            @Override
            protected void convert(ViewHolder holder, TaskNumBean s, int position) {
                // The label and the click below both read mUnit at the bound position.
                holder.setText(R.id.tv_unit, mUnit.get(position).getTask_no());
                holder.setOnClickListener(R.id.rv_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskNumBean item = mUnit.get(position);
                        // The unit is cleared only when a task was already selected and the new
                        // one is not equal to it. A first pick, or re-picking the same task, keeps
                        // the unit.
                        if (mTaskNumBean != null) {
                            if (!item.equals(mTaskNumBean)) {
                                mNumBean1 = null;
                                tvUnit.setText("");
                            }
                        }
                        mTaskNumBean = item;
                        String txt = mTaskNumBean.getTask_no();
                        mRenWu.setText(txt);
                        mPopupWindow.dismiss();
                    }
                });
            }
        };
        rv.setAdapter(mAdapter);

        // Translucent black backdrop behind the list.
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Any touch reaching the popup's root dismisses it. Returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
                return false;
            }
        });
        return mPopupWindow;
    }

    /**
     * Same construction as the task picker, but bound to mUnit1 and showing unit titles. Tapping a
     * row sets mNumBean1 and its label.
     */
    private PopupWindow initPopWindows1() {
        View view = View.inflate(getActivity(), R.layout.popwindow_unit, null);
        mPopupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_unit);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUnit1 = new ArrayList<>();
        mAdapter1 = new CommonAdapter<UnitNumBean>(getActivity(), R.layout.item_unit, mUnit1) {
            @Override
            protected void convert(ViewHolder holder, UnitNumBean s, int position) {
                holder.setText(R.id.tv_unit, s.getTitle());
                holder.setOnClickListener(R.id.rv_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the unit at the tapped position from the shared list, and closes
                        // the picker once the label is set.
                        mNumBean1 = mUnit1.get(position);
                        String t = mNumBean1.getTitle();
                        tvUnit.setText(t);
                        mPopupWindow1.dismiss();
                    }
                });
            }
        };
        rv.setAdapter(mAdapter1);

        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        mPopupWindow1.setBackgroundDrawable(colorDrawable);
        mPopupWindow1.setFocusable(true);
        mPopupWindow1.setAnimationStyle(R.style.PopupAnimation);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow1.isShowing()) mPopupWindow1.dismiss();
                return false;
            }
        });
        return mPopupWindow1;
    }


}
