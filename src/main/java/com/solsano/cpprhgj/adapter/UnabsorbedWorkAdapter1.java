/*
 * Turns a list of Work orders into rows. Each row shows a video thumbnail, a voice clip, an image
 * grid or the text description, with an unread badge taken from the OrderStateDao records. Row
 * buttons lead to three server actions: a normal role confirms and receives the order, an admin
 * role transfers it to a chosen person and time, and the cancel button marks it invalid with a
 * remark. Each action first passes handler and code -10000 to Encrypt.GetSaveToken. The handler's
 * -10000 branch then reads the shared flag, orderNum and mPos fields, set by the click that opened
 * the dialog, to choose the request and later the row to remove on success. Voice clips play in a
 * bottom dialog through one shared MediaPlayer while a countdown thread shows the remaining
 * seconds.
 */
package com.solsano.cpprhgj.adapter;

import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.WorkInformation1to1;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.OrderStateBean;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.dateselecter.SelectDateDialog1;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg1;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.cpprhgj.view.GridViewForScrollView;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.zxing.viewutils.PopwindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from the inherited data list; context, inflater and Scache are also inherited from
 * LinkedListAdapter, because this class does not declare them.
 */
public class UnabsorbedWorkAdapter1 extends LinkedListAdapter<Work> {

    private EditText edtRemarks;
    private LinearLayout workZhuanyiLilTime;
    private TextView tvAppoitment;
    /**
     * Field initialisers run after the super constructor returns, so SpUtil is built from whatever
     * context the superclass has stored by then; it is a separate instance from the scache passed
     * to the constructor.
     */
    private SharePreferenceUtil SpUtil = new SharePreferenceUtil(context);
    private UpDateRedHot mUpDateRedHot;
    private OrderStateDao orderDao;
    /**
     * Candidate people for a transfer. The -28 reply replaces it wholesale, and it feeds both the
     * transfer list and the detail screen; the detail intent casts it to ArrayList, so it must be
     * one at runtime.
     */
    public List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
    private Spinner spAttenant;
    /**
     * Repair id of the order whose action is in progress; set by the dispatch or cancel click and
     * read later by the request builders once the save token arrives.
     */
    public String orderNum;
    private Work mWork;
    private String userid;
    private TextView tvTransfer;
    private LinearLayout workZhuanyiLilUser;
    private EditText edtRemarks1;
    private EditText dispatchWorkEtBeizhu;
    private String serviceTime;
    private ImageView ivRight2;
    /**
     * True after the cancel button and false after the dispatch button; the -10000 branch uses it
     * to choose between the invalid request and the receive or accept request.
     */
    private boolean flag;
    private View popView;
    /**
     * Set only by the spinner in showAllocateDialog; null until then, and passed as is to the
     * detail screen.
     */
    private String repairdWho = null;
    /**
     * Row index captured at click time and removed from data when a -29, -30 or -41 reply reports
     * state 1.
     */
    private int mPos;
    /**
     * Progress dialog shown by xutilsRepairedWho while the person list is requested, and dismissed
     * by the handler's -28 branch.
     */
    private final MyDialog mMyDialog;

    /**
     * Only the scache argument goes to the superclass; the dao and the red-dot callback are kept
     * here for badge updates and for hiding the indicator.
     */
    public UnabsorbedWorkAdapter1(List<Work> data, Context context, SharePreferenceUtil scache,
                                  OrderStateDao orderDao,
                                  UpDateRedHot pUpDateRedHot) {
        super(data, context, scache);
        this.mUpDateRedHot = pUpDateRedHot;
        this.orderDao = orderDao;
        mMyDialog = DialogUtils.GetDialog(context);
    }

    class InnerTask extends AsyncTask<Void, Void, Void> {

        List<String> strs;
        Context context;
        SharePreferenceUtil Scache;
        GridViewForScrollView gv;

        public InnerTask(List<String> ps, Context pc, SharePreferenceUtil scache, GridViewForScrollView pgv) {
            strs = ps;
            context = pc;
            Scache = scache;
            gv = pgv;

        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    /**
     * Builds or recycles a row, then rebinds every view from data.get(position). Because rows are
     * recycled, each media branch sets the visibility of all media views; otherwise a row reused
     * from a video order could keep its thumbnail. Listeners are created again on each bind and
     * capture this position and this Work.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        viewholder1 holder = null;
        // A new row inflates work_item with attachToRoot false so the list attaches it. It also
        // gets one ImageAdapter2 that its grid reuses on every later bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_item, parent, false);
            holder = new viewholder1();
            holder.tvinformation = (TextView) convertView
                    .findViewById(R.id.work_item_information);
            holder.lilyuyin = (LinearLayout) convertView
                    .findViewById(R.id.work_item_lil_yuyin);
            holder.ivshipin = (ImageView) convertView
                    .findViewById(R.id.work_item_iv_shipin);
            holder.ivleibie = (ImageView) convertView
                    .findViewById(R.id.work_item_iv_leibie);
            holder.gv = (GridView) convertView
                    .findViewById(R.id.work_item_lil_tupian);
            holder.ivji = (ImageView) convertView
                    .findViewById(R.id.work_item_ji);
            holder.btnDispatch = (Button) convertView
                    .findViewById(R.id.work_item_btn_dispatch);
            holder.btnCancle = (Button) convertView
                    .findViewById(R.id.work_item_btn_cancle);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.time);
            holder.danhao = (TextView) convertView
                    .findViewById(R.id.danhao);
            holder.tvMore = (TextView) convertView
                    .findViewById(R.id.tv_more);
            holder.yuyin_time = (TextView) convertView.findViewById(R.id.work_item_time);
            holder.ivshipins = (ImageView) convertView.findViewById(R.id.work_item_iv_shipins);
            holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            holder.notify_flag = (ImageView) convertView.findViewById(R.id.notify_item_flag);
            // The grid adapter starts with an empty list and is refilled through addAllClear only
            // when the row shows images.
            List<String> strings = new ArrayList<>();
            holder.adapter = new ImageAdapter2(strings, context, Scache);
            holder.gv.setAdapter(holder.adapter);
            // The grid is made non-focusable so it does not take focus from the list row around
            // it.
            holder.gv.setFocusable(false);
            holder.iv_left_order = (LoadNetImageView) convertView.findViewById(R.id.iv_left_order);
            // The holder is stored as the row's tag so a recycled convertView skips the
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (viewholder1) convertView.getTag();
        }

        //当前list中的数据与数据库中对比,有未读数据则显示红点
        try {
            // Only the first stored state record for this repair id decides the badge. "0" shows
            // it and any other value hides it. With no record, the badge is hidden.
            List<OrderStateBean> orderStateBeans = orderDao.getByRepairdid(data.get(position).getRepair_id());
            if (orderStateBeans.size() > 0) {
                String order_state = orderStateBeans.get(0).getOrder_state();
                if (order_state.equals("0")) {
                    //未读
                    holder.notify_flag.setVisibility(View.VISIBLE);
                } else {
                    //已读
                    holder.notify_flag.setVisibility(View.GONE);
                }
            } else {
                holder.notify_flag.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            // A database failure only logs, and the badge keeps whatever visibility the recycled
            // row had.
            e.printStackTrace();
        }

        final Work wo = data.get(position);
        // Any role other than exactly normal, an empty stored role included, gets the transfer
        // label. The click handler below acts only for normal and admin.
        if (!SpUtil.getString("role", "").equals("normal")) {
            holder.btnDispatch.setText("转移工单");
        } else {
            holder.btnDispatch.setText("处理工单");
        }
        // The attachment type is chosen by priority: a non-empty video first, then a voice clip,
        // then a non-empty image list, else the text description. An order with both voice and
        // images shows only the voice row. getImages() is reached only when video and voice are
        // empty, and it must not be null there.
        if (!TextUtils.isEmpty(wo.getVideo())) {
            holder.ivshipin.setVisibility(View.VISIBLE);
            holder.ivshipins.setVisibility(View.VISIBLE);
            holder.lilyuyin.setVisibility(View.GONE);
            holder.gv.setVisibility(View.GONE);
            holder.tvinformation.setVisibility(View.GONE);
            holder.iv_left_order.setImageResource(R.drawable.mlgj_1x37);
            // The thumbnail comes from getVideo_im, while a tap plays getVideo.
            ImageLoader.getInstance().displayImage(wo.getVideo_im(),
                    holder.ivshipin);
        } else if (!TextUtils.isEmpty(wo.getVoice())) {
            holder.ivshipin.setVisibility(View.GONE);
            holder.ivshipins.setVisibility(View.GONE);
            holder.lilyuyin.setVisibility(View.VISIBLE);
            holder.gv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(wo.getVoice_time())) {
                // The seconds value gets a trailing double quote, so a voice_time of 12 shows as
                // 12".
                holder.yuyin_time.setText(wo.getVoice_time() + "\"");
            } else {
                holder.yuyin_time.setText("");
            }
            holder.tvinformation.setVisibility(View.GONE);
            holder.iv_left_order.setImageResource(R.drawable.mlgj_1x35);

        } else if (wo.getImages().size() > 0) {
            holder.ivshipin.setVisibility(View.GONE);
            holder.ivshipins.setVisibility(View.GONE);
            holder.lilyuyin.setVisibility(View.GONE);
            holder.gv.setVisibility(View.VISIBLE);
            holder.tvinformation.setVisibility(View.GONE);
            holder.iv_left_order.setImageResource(R.drawable.mlgj_1x36);
            // addAllClear replaces the images a recycled row held before, and the adapter is set
            // on the grid again after it is refilled.
            holder.adapter.addAllClear(wo.getImages());
            holder.gv.setAdapter(holder.adapter);
        } else {
            holder.ivshipin.setVisibility(View.GONE);
            holder.ivshipins.setVisibility(View.GONE);
            holder.lilyuyin.setVisibility(View.GONE);
            holder.gv.setVisibility(View.GONE);
            holder.tvinformation.setVisibility(View.VISIBLE);
            holder.tvinformation.setText(wo.getDescription());
            holder.iv_left_order.setImageResource(R.drawable.mlgj_1x34_1);

        }
        holder.tv_time.setText(wo.getRepair_time());
        holder.danhao.setText(wo.getRepair_no());
        // mWork, orderNum and flag are shared fields. Setting flag to false here makes the later
        // -10000 reply choose receive or accept instead of invalid.
        holder.btnDispatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mWork = data.get(position);
                orderNum = mWork.getRepair_id();
                flag = false;
                if (SpUtil.getString("role", "").equals("normal")) {
                    //物业工单处理
                    final Dialog dialog = new Dialog(context, R.style.selectdialog);
                    // The view returned by Futil.initDialog is searched for the cancel, confirm
                    // and message texts of the confirmation dialog.
                    View alertContentView = Futil.initDialog(context, dialog);
                    TextView tv_cancle = (TextView) alertContentView
                            .findViewById(R.id.tv_cancle);
                    TextView tv_comfirm = (TextView) alertContentView
                            .findViewById(R.id.tv_comfirm);
                    TextView content = (TextView) alertContentView.findViewById(R.id.tv_villagename);
                    content.setText("是否确定处理该工单");
                    tv_cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    tv_comfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Confirming marks the order read before anything is sent: the first
                            // state record is set to 1, and if no record with state 0 remains, the
                            // red-dot host is told to hide through miss().
                            mPos = position;

                            String repaird = data.get(position).getRepair_id();
                            try {
                                List<OrderStateBean> orderStateBeans = orderDao.getByRepairdid(repaird);
                                if (orderStateBeans.size() > 0) {
                                    OrderStateBean orderStateBean = orderStateBeans.get(0);
                                    orderStateBean.setOrder_state("1");
                                    orderDao.update(orderStateBean);
                                    List<OrderStateBean> hadReadOrders = orderDao.getByorderState("0");
                                    if (hadReadOrders.size() <= 0) {
                                        mUpDateRedHot.miss();
                                    }
                                    // Reached only when a state record existed; rebinding the rows
                                    // hides this row's badge.
                                    notifyDataSetChanged();
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // With is_autograph equal to F, the order goes to ScrawlActivity with
                            // orderNum and position under the extra keys orderNum and postion, and
                            // no request is sent. Any other value, empty included, fetches a save
                            // token so the -10000 branch sends the receive request.
                            if (SpUtil.getString("is_autograph", "").equals("F")) {
                                Intent intent = new Intent(context, ScrawlActivity.
                                        class);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("postion", position);
                                context
                                        .startActivity(intent);
                            } else {
                                Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),
                                        handler, -10000);
                            }
                        }
                    });
                } else if (SpUtil.getString("role", "").equals(
                        "admin")) {
                    // Only an admin reaches changeOrder; roles other than normal and admin do
                    // nothing on this click.
                    mPos = position;
                    changeOrder(position);

                }
            }
        });
        // Opens a full-screen, focusable popup with a semi-transparent black background that holds
        // the video player for this order.
        holder.ivshipin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = View.inflate(context, R.layout.popwindow, null);
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow.setBackgroundDrawable(dw);      //设置popwindow背景
                popupWindow.setFocusable(true);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);     //设置动画
                // Any touch on the content view dismisses the popup; returning false leaves the
                // touch unconsumed, so it still reaches the views underneath.
                contentView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return false;
                    }
                });
                final JCVideoPlayerStandard video = (JCVideoPlayerStandard) contentView.findViewById(R.id.custom_videoplayer_standard);
                video.setUp(wo.getVideo(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
                // Only logs; the player gets wo.getVideo() without the app_video_url prefix.
                Log.d("TTTTT    ", Scache.getString("app_video_url", "") + wo.getVideo());
                // Releasing the player on dismiss stops playback however the popup closes, whether
                // by a touch on the content or by the player's back button.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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


        // Does nothing when voice_time is empty. Otherwise parseInt needs a plain integer: a value
        // such as 12.5 throws NumberFormatException.
        holder.lilyuyin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(wo.getVoice_time())) {
                    voiceShow(Integer.parseInt(wo.getVoice_time()), wo.getVoice());
                }
            }
        });
        // Sets flag to true so the token reply leads to editInvalidXutils. Also captures mPos and
        // orderNum for that request and for the later row removal.
        holder.btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flag = true;
                mPos = position;
                orderNum = data.get(position).getRepair_id();
                final Dialog LsDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                LsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View loginView = inflater.inflate(R.layout.dispatch_work_cancle, null);
                // iv and edtRemarks are shared fields. editInvalidXutils reads the remark from
                // whichever edtRemarks was assigned last, and showAllocateDialog also reassigns
                // it.
                iv = (ImageView) loginView.findViewById(R.id.dispatch_work_iv_cancle);
                edtRemarks = (EditText) loginView.findViewById(R.id.dispatch_work_et_beizhu);
                Button btnYes = (Button) loginView.findViewById(R.id.dispatch_work_btn_yes);
                LsDialog.setContentView(loginView);
                LsDialog.show();
                btnYes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Without network the click does nothing and the dialog stays open; with
                        // network the dialog closes right after the token request starts.
                        if (Futil.isNetworkConnected()) {
                            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),
                                    handler, -10000);
                            LsDialog.dismiss();
                        }
                    }
                });
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LsDialog.dismiss();
                    }
                });
            }
        });

        // Opens BigImg1 at the tapped index with the order's full image list.
        holder.gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                context.startActivity(new Intent(
                        context, BigImg1.class)
                        .putExtra("select", arg2)
                        .putStringArrayListExtra("list",
                                wo
                                        .getImages()));
            }
        });

        // Marks the order read, clears unread records that match no listed order, then opens the
        // detail screen.
        holder.rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String repair_id = data.get(position).getRepair_id();
                try {
                    List<OrderStateBean> orderStateBeans = orderDao.getByRepairdid(repair_id);
                    if (orderStateBeans.size() > 0) {
                        OrderStateBean orderStateBean = orderStateBeans.get(0);
                        orderStateBean.setOrder_state("1");
                        orderDao.update(orderStateBean);
                        // After the update, the remaining state-0 records decide the indicator: if
                        // none are left, the host is told to hide it.
                        List<OrderStateBean> hadReadOrderList = orderDao.getByorderState("0");
                        if (hadReadOrderList.size() <= 0) {
                            mUpDateRedHot.miss();
                        } else {
                            // justList counts unread records whose repair id equals that of any
                            // order in data. With two unread records of which one matches an order
                            // here, it is 1 and nothing is removed. If neither matches, it is 0
                            // and every state-0 record is removed, because none belongs to a
                            // listed order.
                            int justList = 0;
                            for (int i = 0; i < hadReadOrderList.size(); i++) {
                                OrderStateBean orderStateBean1 = hadReadOrderList.get(i);
                                for (int j = 0; j < data.size(); j++) {
                                    if (data.get(j).getRepair_id().equals(orderStateBean1.getRepaird_id())) {
                                        justList++;
                                    }
                                }
                            }
                            if (justList == 0) {
                                // The state-0 records are fetched again and passed to
                                // orderDao.remove as one list.
                                List<OrderStateBean> hadReadOrderLists = orderDao.getByorderState("0");
                                orderDao.remove(hadReadOrderLists);
                            }
                        }

                        // Runs only when a state record existed, so the rebinding hides this row's
                        // badge.
                        notifyDataSetChanged();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // The detail screen always starts, even when the state update failed or found no
                // record. It receives the Work, the current return_data, the spinner pick, the
                // position, the serving time and the repair id.
                context.startActivity(new Intent(context,
                        WorkInformation1to1.class)
                        .putExtra("flag", 1)
                        .putExtra("work", data.get(position))
                        .putParcelableArrayListExtra("return_data", (ArrayList<? extends Parcelable>) return_data)
                        .putExtra("repairdWho", repairdWho)
                        .putExtra("position", position).
                                putExtra("service_time", data.get(position).getServing_time())
                        .putExtra("repaird_id", data.get(position).getRepair_id()));

            }
        });
        return convertView;
    }

    /**
     * Removes by index and refreshes; an index outside data makes List.remove throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void reMove(int i) {
        data.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one work_item row plus the row's own grid adapter, stored as the row's
     * tag.
     */
    public class viewholder1 {
        TextView tvinformation;
        LinearLayout lilyuyin;
        ImageView ivshipin;
        ImageView ivleibie;
        ImageView ivji;
        GridView gv;
        public TextView tvMore;
        Button btnDispatch;
        Button btnCancle;
        TextView tv_time;
        TextView danhao;
        ImageAdapter2 adapter;
        TextView yuyin_time;
        ImageView ivshipins;
        RelativeLayout rel;
        public ImageView notify_flag;
        public LoadNetImageView iv_left_order;
    }


    /**
     * Returns an oval shape painted with the platform's transparent color.
     */
    private Drawable getDrawable() {
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(
                context.getResources().getColor(
                        android.R.color.transparent));
        return mDrawable;
    }

    /**
     * Shared by every voice dialog this adapter opens. It is created on the first play and
     * released and set to null when a dialog is cancelled.
     */
    MediaPlayer mediaPlayer;

    /**
     * True while playback runs; the countdown thread reads it to decide whether to sleep and tick.
     */
    boolean playState = false;

    /**
     * Pause position in milliseconds, where 0 means start from the beginning; cleared on
     * completion and on cancel.
     */
    int currenttime = 0;


    /**
     * pI is the clip length in seconds and the starting value of the countdown; uri is the data
     * source handed to the player.
     */
    void voiceShow(final int pI, String uri) {
        final String path = uri;
        final int time = pI;
        final Dialog dialog = new Dialog(context,
                R.style.pn_dialog);
        dialog.setContentView(R.layout.repairs_activity_luyin_pop);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Full width plus bottom gravity places the dialog along the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        final Button ivbo = (Button) dialog.findViewById(R.id.start_luyin);
        final TextView ivtime = (TextView) dialog.findViewById(R.id.wancheng);
        ivtime.setText(pI + "");
        ivbo.setBackgroundResource(R.drawable.mlgj_1x86);

        dialog.findViewById(R.id.start_luyin).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When idle, a tap starts or resumes playback; while playing, a tap pauses
                        // it.
                        if (playState == false) {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }

                            // An earlier countdown thread is interrupted so only one thread posts
                            // ticks; the old one returns at its next sleep, which throws
                            // InterruptedException.
                            if (thread != null) {
                                thread.interrupt();
                            }
                            thread = new UpdateProgress(
                                    ivtime);
                            try {
                                // reset followed by setDataSource and prepare runs on every start,
                                // because completion leaves the player stopped and a stopped
                                // player must be prepared again before it can start.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(path);
                                mediaPlayer.prepare();
                                // Resuming seeks to the saved position and shortens the countdown.
                                // A 30-second clip paused at 12500 ms resumes counting from 30 -
                                // 12 = 18, because integer division drops the 500 ms.
                                if (currenttime != 0) {
                                    mediaPlayer.seekTo(currenttime);
                                    thread.setTime(time - currenttime / 1000);
                                } else {
                                    ivtime.setText(pI + "");
                                    thread.setTime(time);
                                }
                                // playState is set before the thread starts, so the thread's first
                                // iteration sleeps and ticks instead of being skipped.
                                playState = true;
                                thread.start();
                                mediaPlayer.start();
                                ivbo.setBackgroundResource(R.drawable.mlgj_1x89);
                                mediaPlayer
                                        .setOnCompletionListener(new OnCompletionListener() {

                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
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

                            // Pausing stores the position in currenttime for the resume seek. If
                            // the player had already finished, only playState is cleared.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                currenttime = mediaPlayer
                                        .getCurrentPosition();
                                playState = false;
                            } else {
                                playState = false;
                            }
                            ivbo.setBackgroundResource(R.drawable.mlgj_1x86);
                        }
                    }
                });
        /*
         * 关闭语音停止播放
         */
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The player is released and set to null so the next play creates a fresh one;
                // currenttime is cleared so a new dialog does not resume mid-clip.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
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
     * Most recent countdown thread; replaced on every start.
     */
    UpdateProgress thread;

    /**
     * Counts seconds down onto ivtime. Its Handler is created when the thread object is
     * constructed inside the click, on the UI thread, so handleMessage runs there and may update
     * the TextView.
     */
    class UpdateProgress extends Thread {

        TextView ivtime;
        int time;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ivtime.setText(msg.what + "");
                super.handleMessage(msg);
            }
        };

        public UpdateProgress(TextView pIvtime) {
            ivtime = pIvtime;
        }

        public void setTime(int pTime) {
            time = pTime;
        }

        /**
         * Each iteration in which playState is true sleeps 900 ms and posts the remaining count as
         * msg.what: with time 3 it posts 2, 1 and 0. While playState is false, iterations are
         * skipped without sleeping, so after a pause the loop runs out quickly and the thread
         * ends.
         */
        public void run() {
            for (int i = 0; i < time; i++) {
                if (playState) {
                    try {
                        Thread.sleep(900);
                    } catch (InterruptedException e) {
                        return;
                    }
                    handler.sendEmptyMessage(time - i - 1);
                }
            }
        }

    }

    /**
     * Requests the people who can take the order in the stored property and community. The
     * handler's -28 branch dismisses the progress dialog shown here and displays the list. With no
     * property id or no network, nothing is sent and no dialog appears.
     */
    private void xutilsRepairedWho() {
        if (TextUtils.isEmpty(SpUtil.getString("property_id", "")))
            return;
        if (!Futil.isNetworkConnected())
            return;
        HashMap<String, String> params = new HashMap<>();
        Encrypt.AddMap(params, "mlgj_api", "repair", "repair_who",
                SpUtil.getString("user_id", ""),
                SpUtil.getString("session_rndid", ""));
        params.put("property_id", SpUtil.getString("property_id", ""));
        params.put("community_id", SpUtil.getString("community_id", ""));
        Futil.xutils(Command.TextUrl, params,
                handler, -28);

        mMyDialog.setDText("正在请求人员列表");
        mMyDialog.show();
    }


    /**
     * Sends the receive request for orderNum with the fresh save token; the -41 branch handles the
     * reply, whatever its state.
     */
    private void RepairReceiverXutils(String s) {
        if (!Futil.isNetworkConnected())
            return;
        HashMap<String, String> params2 = new HashMap<>();
        Encrypt.AddMap(params2, "mlgj_api", "repair", "receive",
                SpUtil.getString("user_id", ""),
                SpUtil.getString("session_rndid", ""));
        params2.put("repair_id", orderNum);
        params2.put("save_token", s);
        Futil.xutils(Command.TextUrl, params2, handler, -41);

    }

    /**
     * Sends the admin transfer. It needs a person picked in the transfer list, which fills
     * tvTransfer and userid; with tvTransfer empty it shows a toast and returns. With no property
     * id or no network it returns silently.
     */
    private void allocateXutils(String s) {
        if (TextUtils.isEmpty(tvTransfer.getText().toString())) {
            ToastUtil.show("请选择用户");
            return;
        }
        if (TextUtils.isEmpty(SpUtil.getString("property_id", "")))
            return;
        if (!Futil.isNetworkConnected())
            return;
        HashMap<String, String> params1 = new HashMap<>();
        Encrypt.AddMap(params1, "mlgj_api", "repair", "accept",
                SpUtil.getString("user_id", ""),
                SpUtil.getString("session_rndid", ""));
        params1.put("rep[property_id]", SpUtil.getString("property_id", ""));
        params1.put("save_token", s);
        params1.put("rep[repair_who]", userid);
        // serviceTime is the order's serving time when the transfer dialog opened. An empty string
        // sends the fixed as-soon-as-possible text; any other value, null included, sends what
        // tvAppoitment shows, which is empty if no date was picked.
        if ("".equals(serviceTime)) {
            params1.put("rep[appointed_time]", "尽快");
        } else {
            params1.put("rep[appointed_time]", tvAppoitment.getText()
                    .toString());
        }
        params1.put("type", "S");
        params1.put("rep[repair_id]", orderNum);
        params1.put("rep[remarks]", dispatchWorkEtBeizhu
                .getText().toString());
        Futil.xutils(Command.TextUrl, params1,
                handler, -29);
    }

    /**
     * Marks orderNum invalid with the remark typed in edtRemarks and the stored property and
     * community ids; the -30 branch handles the reply.
     */
    private void editInvalidXutils(String s) {
        if (!Futil.isNetworkConnected())
            return;
        HashMap<String, String> params1 = new HashMap<>();
        Encrypt.AddMap(params1, "mlgj_api", "repair", "edit_invalid",
                SpUtil.getString("user_id", ""),
                SpUtil.getString("session_rndid", ""));
        params1.put("property_id", SpUtil.getString("property_id", ""));
        params1.put("community_id", SpUtil.getString("community_id", ""));
        params1.put("save_token", s);
        params1.put("rep[repair_id]", orderNum);
        params1.put("rep[work_remarks]", edtRemarks
                .getText().toString());
        Futil.xutils(Command.TextUrl, params1,
                handler, -30);
    }

    /**
     * Opens a full-screen dialog with a spinner over return_data and a remark box; the yes button
     * fetches a token so the -10000 branch continues. The spinner only sets repairdWho, while
     * allocateXutils reads userid and tvTransfer.
     */
    private void showAllocateDialog(int pos) {

        serviceTime = data.get(pos).getServing_time();
        final Dialog allocateDg = new Dialog(context, R.style.Dialog_Fullscreen);
        allocateDg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View loginView = inflater.inflate(R.layout.popupwindow_home, null);
        LinearLayout ll_allRoot = (LinearLayout) loginView.findViewById(R.id.ll_allRoot);
        iv = (ImageView) loginView.findViewById(R.id.dispatch_work_iv_cancle);

        spAttenant = (Spinner) loginView.findViewById(R.id.sp_attendant);
        edtRemarks = (EditText) loginView.findViewById(R.id.dispatch_work_et_beizhu);
        Button btnYes = (Button) loginView
                .findViewById(R.id.dispatch_work_btn_yes);

        allocateDg.setContentView(loginView);
        allocateDg.setCanceledOnTouchOutside(true);
        allocateDg.show();

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                allocateDg.dismiss();
            }
        });
        SpinnerAdapter arr_adapter_attendant = new SpinnerAdapter(
                context, return_data);
        spAttenant.setAdapter(arr_adapter_attendant);
        arr_adapter_attendant.notifyDataSetChanged();
        spAttenant.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                repairdWho = return_data.get(position).getUser_id();
                Log.d("ssssssssss    ", repairdWho + "");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Futil.isNetworkConnected()) {
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),
                            handler, -10000);
                    allocateDg.dismiss();
                }
            }
        });

    }

    /**
     * Null observers are ignored; any other observer is passed to the superclass.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    //转移工单弹窗
    private void changeOrder(int pos) {
        // Opens the transfer dialog at 80% of the screen width, so on a 1080 px wide display
        // lp.width is 864. The context must be an Activity for the cast that reaches
        // getWindowManager.
        serviceTime = data.get(pos).getServing_time();

        final Dialog Zdialog = new Dialog(context, R.style.dialog);
        final View view = View.inflate(context, R.layout.work_zhuanyi, null);
        Zdialog.setContentView(view);
        Window dialogWindow = Zdialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        lp.width = (int) (0.80 * width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        Zdialog.show();
        // Touches outside do not close the dialog; only the cancel icon or a yes tap with network
        // does.
        Zdialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.work_zhuanyi_iv_cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Zdialog.dismiss();
            }
        });
        view.findViewById(R.id.dispatch_work_btn_yes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With network the dialog closes and the token request starts, and because flag is
                // false and the role is admin, allocateXutils follows. Without network the dialog
                // stays open and a toast is shown.
                if (Futil.isNetworkConnected()) {
                    Zdialog.dismiss();
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),
                            handler, -10000);

                } else {
                    Futil.showToast(context, "网络似乎有问题...");
                }
            }
        });
        // These views are kept in fields because the handler, transferPop, showDataSelecter and
        // allocateXutils read them after this method returns.
        workZhuanyiLilUser = (LinearLayout) view.findViewById(R.id.work_zhuanyi_lil_user);
        tvTransfer = (TextView) view.findViewById(R.id.tv_transfer);

        workZhuanyiLilTime = (LinearLayout) view.findViewById(R.id.work_zhuanyi_lil_time);
        tvAppoitment = (TextView) view.findViewById(R.id.tv_appoitment);
        dispatchWorkEtBeizhu = (EditText) view
                .findViewById(R.id.dispatch_work_et_beizhu);
        workZhuanyiLilUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the user row fetches the people list, which the -28 branch then drops
                // down below workZhuanyiLilUser.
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
     * One Time object reused and set to now each time the date picker opens.
     */
    private Time time = new Time();

    /**
     * Writes the picked date into tvAppoitment. Month and day below 10 get a leading zero but hour
     * and minute do not: month 3, day 7, hour 9 and minute 5 give -03-07  9-5 after the year.
     */
    private void showDataSelecter() {
        SelectDateDialog1 selectDateDialog = new SelectDateDialog1(context,
                new SelectDateDialog1.OnClickListener() {

                    @Override
                    public boolean onSure(int year, int month, int day, int hour,
                                          int minute, long timeStamp) {
                        if (month < 10) {
                            if (day < 10) {
                                tvAppoitment.setText(year + "-0" + month + "-0" + day + "  " + hour
                                        + "-" + minute);
                            } else {
                                tvAppoitment.setText(year + "-0" + month + "-" + day + "  " + hour
                                        + "-" + minute);
                            }
                        } else {
                            if (day < 10) {
                                tvAppoitment.setText(year + "-" + month + "-0" + day + "  " + hour
                                        + "-" + minute);
                            } else {
                                tvAppoitment.setText(year + "-" + month + "-" + day + "  " + hour
                                        + "-" + minute);
                            }
                        }

                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        return false;
                    }
                });
        // The picker opens at the current moment; Time.month counts from 0 to 11 and is passed on
        // unchanged.
        time.setToNow();
        int hour = time.hour;
        Log.d("TAG", "showDataSelecter: hour=" + hour);
        selectDateDialog.show(time.year, time.month, time.monthDay, hour, time.minute);
    }

    /**
     * Builds the shared PopwindowUtils popup over return_data. Picking a row dismisses it and
     * stores the display name in tvTransfer and the id in userid for allocateXutils; the -28
     * branch shows the popup.
     */
    public void transferPop() {
        popView = PopwindowUtils.popwindow(R.layout.pop_transfer);
        ListView lv_transfer = (ListView) popView.findViewById(R.id.lv_transfer);
        SpinnerAdapter arr_transfer_pop = new SpinnerAdapter(context, return_data);
        lv_transfer.setAdapter(arr_transfer_pop);
        arr_transfer_pop.notifyDataSetChanged();

        lv_transfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopwindowUtils.popwindow.dismiss();
                tvTransfer.setText(return_data.get(position).getTure_name());
                userid = return_data.get(position).getUser_id();
            }
        });

    }

    /**
     * Close icon of whichever cancel or allocate dialog was opened last.
     */
    private ImageView iv;
    /**
     * Bound to the Looper of the thread that constructs the adapter. Every token result and
     * request reply handled by this adapter is dispatched here by msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("adapter1", msg.obj + "");
            // -28 brings the person list. The progress dialog is dismissed first whatever the
            // result; only when Futil.judge returns 1 is return_data replaced and the popup shown
            // under the user row.
            if (msg.what == -28) {
                mMyDialog.dismiss();
                String judge = Futil.judge(msg.obj.toString(), context);
                if (judge.equals("1")) {
                    //接受任务的暂时人员列表
                    Gson gson = new Gson();
                    RepairdMasterBean asyTasksMagistrates = gson.fromJson(msg.obj.toString(), RepairdMasterBean.class);
                    return_data = asyTasksMagistrates.getReturn_data();
                    transferPop();
                    PopwindowUtils.popwindow.showAsDropDown(workZhuanyiLilUser, 0, 0, 1);
                }
            } else if (msg.what == -10000) {
                // -10000 brings the token result, and obj must be a JSONObject. flag chooses
                // invalid over receive or accept, and a role other than normal or admin sends
                // nothing.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String state = obj.getString("state");
                    if (state.equals("1")) {
                        JSONObject jo = obj.getJSONObject("return_data");
                        String save_token = jo.getString("save_token");
                        if (flag) {
                            editInvalidXutils(save_token);
                        } else {
                            if (SpUtil.getString("role", "").equals("normal")) {
                                RepairReceiverXutils(save_token);
                            } else if (SpUtil.getString("role", "").equals
                                    ("admin")) {
                                allocateXutils(save_token);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -29) {
                // -29 is the accept reply. On state 1 it shows a toast, removes the mPos row and
                // calls miss() once the list is empty; any other state is silent.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String state = obj.getString("state");
                    if (state.equals("1")) {
                        Futil.showToast(context,
                                obj.getString("return_data"));
                        data.remove(mPos);
                        if (data.size() <= 0) {
                            mUpDateRedHot.miss();
                        }
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -30) {
                // -30 is the invalid reply and follows the same steps as -29: on state 1 it shows
                // a toast, removes the row and may call miss().
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String state = obj.getString("state");
                    if (state.equals("1")) {
                        Futil.showToast(context,
                                obj.getString("return_data"));
                        data.remove(mPos);
                        if (data.size() <= 0) {
                            mUpDateRedHot.miss();
                        }
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -41) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // State is read as an int here and as a string in the other branches; org.json
                    // converts between numeric strings and numbers in both directions, so either
                    // form of the reply parses.
                    String state = obj.getInt("state") + "";
                    if (state.equals("1")) {
                        Futil.showToast(context,
                                obj.getString("return_data"));
                        data.remove(mPos);
                        if (data.size() <= 0) {
                            mUpDateRedHot.miss();
                        }
                        notifyDataSetChanged();
                    } else {
                        Futil.showToast(context,
                                obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -52) {
                // -52 writes obj's text into the appointment field, which is set only after
                // changeOrder has run.
                tvAppoitment.setText(msg.obj.toString());
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Callback to the host that owns the red-dot indicator; within this adapter only miss() is
     * called.
     */
    public interface UpDateRedHot {
        void miss();

        void show();
    }

}
