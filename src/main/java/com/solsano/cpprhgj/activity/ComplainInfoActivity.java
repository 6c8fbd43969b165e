/*
 * Shows one complaint or consultation entry with its images and any reply, and lets the user
 * submit a reply. onCreate reads the feedback id from the "feedback_list" extra, starts the
 * feedback_info request with a progress dialog, and binds the views. The handler parses the
 * response into datas, and initData then fills the views. Submitting takes two requests. The
 * header's submit action first asks for a save token. On success, ComfirmOReplyXutils posts
 * reply_feedback with the typed text and any images collected by writtenWordsFragment, and the
 * screen closes when the server reports success. SpUtil and Scache are inherited from
 * BaseActivity2.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.ImageAdapter3;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.FeedbackBean;
import com.solsano.cpprhgj.fragment.writtenWordsFragment;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.cpprhgj.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainInfoActivity extends BaseActivity2 {
    private RelativeLayout header;
    private RelativeLayout rlUserInfo;
    private LoadNetImageView ivAvater;
    private TextView tvNickName;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvContent;
    private MyGridView lvContentPic;
    private EditText etReplyContent;
    private Context context;
    private LinearLayout llReply;
    private LinearLayout llReplyContent;
    private TextView tvReplyTime;
    private TextView tvReplyContent;
    private MyGridView lvReplyContentPic;
    private writtenWordsFragment fragment;
    private TextView tvLeftContentName;
    private TextView tvLeftReplyName;
    private MyDialog mMyDialog;
    private String mFeedback_id;
    /**
     * Stays null until the feedback_info response is parsed. initData and ComfirmOReplyXutils both
     * read it. They are reached only after a successful parse, since the submit action is
     * installed inside initData.
     */
    private FeedbackBean.ReturnDataBean.FeedbackListBean datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_info);
        context = this;
        mMyDialog = DialogUtils.GetDialog(this);
        // Whatever this extra holds, including null when it is absent, is sent as the feedback_id
        // parameter.
        mFeedback_id = getIntent().getStringExtra("feedback_list");
        feedbackXutils();
        initView();
    }

    private void feedbackXutils() {
        // Builds the feedback_info request from the service name, the stored user id, the session
        // key and the feedback id being shown.
        HashMap<String, String> TopElocationMap = new HashMap<String, String>();
        Encrypt.setMap(TopElocationMap, "mlgj_api", "service", "feedback_info");
        TopElocationMap.put("user_id", SpUtil.getString("user_id", ""));
        TopElocationMap.put("session_key", SpUtil.getString("session_rndid", ""));
        TopElocationMap.put("feedback_id", mFeedback_id);
        String TopEUrl = Command.TextUrl;
        String mapToString = TopElocationMap.toString();
        // The response comes back to handler with what -108. That branch dismisses the progress
        // dialog shown next.
        Futil.xutils(TopEUrl, TopElocationMap, handler, -108);
        mMyDialog.show();
    }

    /**
     * Requires datas to be non-null. When the contact is the anonymous marker, the address and
     * avatar are hidden and the name is shown greyed out. Otherwise the avatar URL is loaded
     * through ImageLoader. The file URLs from the post's images and from the reply's images are
     * collected into two separate lists. Each list feeds its own grid and its own image viewer.
     */
    private void initData() {
        String contact = datas.getContact();
        tvAddress.setText(contact);
        tvContent.setText(datas.getContent());
        tvTime.setText(datas.getPost_time());
        tvNickName.setText(datas.getUser_info().getTrue_name());
        tvReplyContent.setText(datas.getReply_content());
        tvReplyTime.setText(datas.getReply_time());
        if (datas.getContact().equals("匿名")){
            tvAddress.setVisibility(View.GONE);
            ivAvater.setVisibility(View.GONE);
            tvNickName.setText("匿名");
            tvNickName.setTextColor(getResources().getColor(R.color.gray_text));
            tvNickName.setPadding(10,0,0,0);
        }else {
            ImageLoader.getInstance().displayImage(datas.getUser_info().getAvatar(),ivAvater);
        }
        // Declared final because the click listener below captures it and sends it to the viewer.
        final ArrayList<String> picList = new ArrayList<>();
        Log.d("imagejson      ",datas.getImages_json().size()+"");
        for (int i = 0 ; i<datas.getImages_json().size(); i++){
            picList.add(datas.getImages_json().get(i).getFile());
        }
        final ArrayList<String> picReplyList = new ArrayList<>();
        for (int i = 0 ; i<datas.getReply_images().size(); i++){
            picReplyList.add(datas.getReply_images().get(i).getFile());
        }
        ImageAdapter3 adapter = new ImageAdapter3(picList,context,Scache);
        lvContentPic.setAdapter(adapter);
        ImageAdapter3 adapter1 = new ImageAdapter3(picReplyList,context,Scache);
        lvReplyContentPic.setAdapter(adapter1);
        adapter.notifyDataSetChanged();
        adapter1.notifyDataSetChanged();
        lvContentPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped index together with the full list, so the viewer opens on that
                // picture but can still reach the others. For example, tapping the third thumbnail
                // sends select=2.
                startActivity(new Intent(context,BigImg3.class).putExtra("select",position).putStringArrayListExtra("list",picList));
            }
        });
        lvReplyContentPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context,BigImg3.class).putExtra("select",position).putStringArrayListExtra("list",picReplyList));
            }
        });
        // When is_reply is exactly "Y", the existing reply is shown and the input area is hidden.
        // Any other value shows the input area and hides the reply block. In both cases a submit
        // action is installed; only the arguments to setRightTextView differ.
        if (datas.getIs_reply().equals("Y")) {
            // 显示回复内容
            llReply.setVisibility(View.GONE);
            llReplyContent.setVisibility(View.VISIBLE);
            setRightTextView(header, "提交", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a completely empty field is blocked. Text made of spaces alone passes
                    // on to the token request.
                    if ("".equals(etReplyContent.getText().toString())) {
                        Futil.showToast(context, "请输入回复信息");
                    } else {
                        // First step of submitting: fetch a save token. The handler's -10000
                        // branch then sends the actual reply.
                        Encrypt.GetSaveToken(SpUtil.getString("save_id", ""), handler, -10000);
                    }
                }
            }, true, false);
        } else {
            // 隐藏回复内容
            setRightTextView(header, "提交", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("".equals(etReplyContent.getText().toString())) {
                        Futil.showToast(context, "请输入回复信息");
                    } else {
                        Encrypt.GetSaveToken(SpUtil.getString("save_id", ""), handler, -10000);
                    }
                }
            }, true);
            llReplyContent.setVisibility(View.GONE);
            llReply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views and places a fresh writtenWordsFragment into fl_text_pic. It keeps a
     * reference to that fragment because ComfirmOReplyXutils later reads the picked images from
     * it. The header title and the two section labels switch between complaint and consultation
     * wording, using the same preference value as the list screen.
     */
    private void initView() {
        header = (RelativeLayout) findViewById(R.id.rl_title);
        rlUserInfo = (RelativeLayout) findViewById(R.id.rl_user_info);
        ivAvater = (LoadNetImageView) findViewById(R.id.iv_avater);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        lvContentPic = (MyGridView) findViewById(R.id.lv_content_pic);
        etReplyContent = (EditText) findViewById(R.id.et_reply_content);
        llReply = (LinearLayout) findViewById(R.id.ll_reply);
        llReplyContent = (LinearLayout) findViewById(R.id.ll_reply_content);
        tvReplyTime = (TextView) findViewById(R.id.tv_reply_time);
        tvReplyContent = (TextView) findViewById(R.id.tv_reply_content);
        lvReplyContentPic = (MyGridView) findViewById(R.id.lv_reply_content_pic);
        tvLeftContentName = (TextView) findViewById(R.id.tv_left_content_name);
        tvLeftReplyName = (TextView) findViewById(R.id.tv_left_reply_name);
        getFragmentManager();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_text_pic, fragment = new writtenWordsFragment());
        ft.commit();
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, true);
        if (SpUtil.getString("complainandconsult", "").equals("complain")) {
            setMiddleTextview(header, "投诉详情");
            tvLeftContentName.setText("投诉内容");
            tvLeftReplyName.setText("投诉回复");
        } else if (SpUtil.getString("complainandconsult", "").equals("consult")) {
            setMiddleTextview(header, "咨询详情");
            tvLeftContentName.setText("咨询内容");
            tvLeftReplyName.setText("咨询回复");
        }

    }

    /**
     * Sends reply_feedback with the save token, the shown feedback id and the typed reply. If the
     * fragment holds any images, it uses the file-upload call; otherwise it uses the plain
     * request. Both results arrive at what -50. It needs datas to be set and the fragment to have
     * been created in initView.
     */
    private void ComfirmOReplyXutils(String saveToken) {

        HashMap<String, String> TopElocationMap = new HashMap<String, String>();
        Encrypt.setMap(TopElocationMap, "mlgj_api", "service", "reply_feedback");
        TopElocationMap.put("user_id", SpUtil.getString("user_id", ""));
        TopElocationMap.put("session_key", SpUtil.getString("session_rndid", ""));
        TopElocationMap.put("save_token", saveToken);
        TopElocationMap.put("feed[feedback_id]", datas.getFeedback_id());
        TopElocationMap.put("feed[reply_content]", etReplyContent.getText().toString());
        if (fragment.images.size() > 0) {
            Futil.xutilsFile(Command.TextUrl, fragment.images, TopElocationMap, handler, -50);
        } else {
            Futil.xutils(Command.TextUrl, TopElocationMap, handler, -50);
        }
    }

    // 网络请求结果处理
    private Handler handler = new Handler() {
        // Dispatches network results on msg.what and treats msg.obj as a JSONObject in every
        // branch.
        @Override
        public void handleMessage(Message msg) {

            // Token response. Only state 1 leads on to the reply request; other states and JSON
            // errors show a message.
            if (msg.what == -10000) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        JSONObject json = jsonObject.getJSONObject("return_data");
                        String save_id = json.getString("save_token");
                        ComfirmOReplyXutils(save_id);
                    } else {
                        Futil.showToast(context, jsonObject.optString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Futil.showToast(context, "提交失败");
                }
            } else if (msg.what == -50) {
                // On state 1, the server message is shown and the screen closes. Any other state
                // or parse error leaves the screen open and shows a message.
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        Futil.showToast(context, jsonObject.getString("return_data"));
                        finish();
                    } else {
                        Futil.showToast(context, jsonObject.optString("return_data"));
                    }
                } catch (Exception e) {
                    Futil.showToast(context, "提交失败");
                }
            } else if (msg.what == -1002) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        Futil.showToast(context, jsonObject.getString("return_data"));
                        finish();
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == -108) {
                // Dismissed first so the progress dialog closes on both success and failure.
                mMyDialog.dismiss();
                JSONObject jsonObject = (JSONObject) msg.obj;
                // Compared as text through optString, so both a numeric 1 and the string "1" count
                // as success.
                if (jsonObject.optString("state").equals("1")) {
                    // The entry sits under return_data.feedback_list. Gson maps it onto
                    // FeedbackListBean, and the views are filled only when the mapping yields an
                    // object.
                    JSONObject json = jsonObject.optJSONObject("return_data").optJSONObject
                            ("feedback_list");
                    Gson gson = new Gson();
                    datas = gson.fromJson(json.toString(), FeedbackBean.ReturnDataBean
                            .FeedbackListBean.class);
                    if (datas != null) {
                        initData();
                    }
                } else {
                    // On failure the server's return_data text is shown as the message, and the
                    // views keep their layout defaults.
                    ToastUtil.show(jsonObject.optString("return_data"));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop action on the given image, asking for a 1:1 crop at 320 by 320 pixels
     * returned directly as data. The request code is 103.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 103);
    }
}
