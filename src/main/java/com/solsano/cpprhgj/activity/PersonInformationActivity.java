/*
 * Shows the stored user's profile and lets the user edit its avatar, nick name, ture_name,
 * birthday, department and sex. onCreate reads the UserInfo JSON from SharePreferenceUtil into
 * info and fills the views. Each edit changes its view at once and then, if the network is up,
 * sends a request built by getMap (or an upload map for the avatar) with a what code. mHandler
 * switches on those codes and, on state 1, writes the returned field into info and into
 * preferences, both under its own key and as the re-serialized UserInfo. Avatar images arrive from
 * the TakePhoto base class through takeSuccess, which starts the upload.
 */
package com.solsano.cpprhgj.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.UserInfo;
import com.solsano.cpprhgj.time.NumericWheelAdapter;
import com.solsano.cpprhgj.time.OnWheelScrollListener;
import com.solsano.cpprhgj.time.WheelView;
import com.solsano.cpprhgj.view.CircleImageView;
import com.solsano.cpprhgj.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TakePhotoActivity so the camera and gallery picks started in selction report back
 * through the takeSuccess, takeFail and takeCancel callbacks below.
 */
public class PersonInformationActivity extends TakePhotoActivity implements OnClickListener {
    RelativeLayout rel1,rel2,rel3,rel4,rel5,rel7,header;
    LayoutInflater inflater;
    TextView dep1, dep2, dep3, dep4,date,department;
    WheelView year, month, day;
    Dialog menuWindow;
    View  popView, popViews;
    Gson gson;
    TextView tv_man, tv_woman,nick,name,phone;
    CircleImageView icon;
    UserInfo info;
    String avatarPath;
    /**
     * Progress dialog from DialogUtils, created in onCreate after initView. Only the avatar upload
     * shows it, but several handler branches dismiss it.
     */
    private MyDialog dialog;

    Intent intent;
    private SharePreferenceUtil SpUtil;
    /**
     * mOptions, mConfig and mCropOptions are built once in onCreate and applied to mTakePhoto
     * before every camera or gallery pick.
     */
    private TakePhotoOptions mOptions;
    private CompressConfig mConfig;
    private CropOptions mCropOptions;
    private TakePhoto mTakePhoto;
    private Dialog selectDialog;

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeSuccess(TResult result) {
        // The library reports the compressed path only when compression ran; otherwise the
        // original file is uploaded.
        TImage image = result.getImage();
        String photo = image.isCompressed() ? image.getCompressPath() : image.getOriginalPath();
        // Shows the image and starts the upload before handing the result to the base class.
        getImageToView(photo);
        super.takeSuccess(result);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }


    /**
     * The handler runs on the main thread and switches on the what codes used by the callers: 0
     * means no network, 1 means server busy, -7 is the avatar upload, -8 to -12 are profile field
     * saves, and 10000 is the delayed dialog close.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show("服务器繁忙，请稍候重试...");
                    dialog.dismiss();
                    break;
                case -7:
                    // Reply to the avatar upload started in getImageToView with code -7.
                    JSONObject object = (JSONObject) msg.obj;
                    System.out.println(object.toString());
                    try {
                        if (object.getInt("state") == 1) {
                            dialog.dismiss();
                            // The returned URL has a host prefix removed before it is stored, so
                            // info and the "avatar" key keep the rest of the string.
                            String s = object.getString("return_data").replace("http://img.example", "");
                            info.setAvatar(s);
                            // The whole UserInfo is re-serialized so that the next onCreate, which
                            // reads only this key, sees the new avatar.
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            SpUtil.setString("avatar", s);

                            ToastUtil.show("上传成功");
                        } else {
                            ToastUtil.show("上传失败");
                            // On failure the dialog switches from the progress view to the image
                            // view. It stays up until message 10000 closes it 3000 ms later.
                            dialog.setPVisibility(View.INVISIBLE);
                            dialog.setIVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(10000, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -8:
                    // The -8 to -12 branches share one pattern: read state, parse return_data as a
                    // JSON object, and on state 1 copy one field into info and into both
                    // preference keys. The view was already updated before the request, so the
                    // failure branch only shows a toast.
                    JSONObject object1 = (JSONObject) msg.obj;
                    try {
                        int state=object1.getInt("state");
                        String data=object1.getString("return_data");
                        if(state==1){
                            JSONObject js=new JSONObject(data);
                            info.setNick_name(js.getString("nick_name"));
                            SpUtil.setString("nick_name",js.getString("nick_name"));
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            ToastUtil.show("修改成功");
                        }else{
                            ToastUtil.show("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -9:
                    JSONObject object2 =(JSONObject) msg.obj;
                    try {
                        int state =object2.getInt("state");
                        String data=object2.getString("return_data");
                        if(state==1){
                            JSONObject js=new JSONObject(data);
                            // The server field and the key are both spelled ture_name, matching
                            // the parameter ovapp_data[ture_name] sent in onActivityResult.
                            info.setTure_name(js.getString("ture_name"));
                            SpUtil.setString("ture_name",js.getString("ture_name"));
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            ToastUtil.show("修改成功");
                        }else{
                            ToastUtil.show("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -10:
                    JSONObject object3 =(JSONObject) msg.obj;
                    try {
                        int state=object3.getInt("state");
                        String data=object3.getString("return_data");
                        if(state==1){
                            JSONObject js=new JSONObject(data);
                            info.setBirthday(js.getString("birthday"));
                            SpUtil.setString("birthday",js.getString("birthday"));
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            ToastUtil.show("修改成功");
                        }else{
                            ToastUtil.show("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -11:
                    JSONObject object4 =(JSONObject) msg.obj;
                    try {
                        int state=object4.getInt("state");
                        String data=object4.getString("return_data");
                        if(state==1){
                            JSONObject js=new JSONObject(data);
                            // department_id is stored as the server returns it. The request sent
                            // index+1 of the departments array.
                            info.setDepartment_id(js.getString("department_id"));
                            SpUtil.setString("department_id",js.getString("department_id"));
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            ToastUtil.show("修改成功");
                        }else{
                            ToastUtil.show("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -12:
                    JSONObject object5 =(JSONObject) msg.obj;
                    try {
                        int state=object5.getInt("state");
                        String data=object5.getString("return_data");
                        if(state==1){
                            JSONObject js=new JSONObject(data);
                            // The stored sex value is what onCreate later compares with "男" to
                            // pick which button to highlight.
                            info.setSex(js.getString("sex"));
                            SpUtil.setString("sex",js.getString("sex"));
                            SpUtil.setString("UserInfo", gson.toJson(info));
                            ToastUtil.show("修改成功");
                        }else{
                            ToastUtil.show("修改失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    // Every edit path posts this code instead of sending a request when
                    // Futil.isNetworkConnected is false.
                    ToastUtil.show("无网络，请检查手机网络...");
                    dialog.dismiss();
                    break;
                case 10000:
                    // This message is delivered 3 seconds after it is sent, so the dialog closes
                    // then without holding the looper thread.
                    dialog.dismiss();
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be found (setheader, initView) before info is copied
        // into them, and dialog must exist before any handler branch can dismiss it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_information_main);
        mTakePhoto = getTakePhoto();

        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setCorrectImage(true);
        mOptions = builder.create();
        // Compression caps the file at 300 * 1024 = 307200 bytes and the longer side at 1000 px,
        // and does not keep the raw file.
        mConfig = new CompressConfig.Builder()
                .setMaxSize(300 * 1024)
                .setMaxPixel(1000)
                .enableReserveRaw(false)
                .create();
        CropOptions.Builder cropBuilder = new CropOptions.Builder();
        // The 400:400 ratio forces a square crop. setWithOwnCrop(false) leaves cropping to a
        // system or third-party cropper.
        cropBuilder.setAspectX(400).setAspectY(400);
        cropBuilder.setWithOwnCrop(false);
        mCropOptions = cropBuilder.create();
        inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gson=new Gson();
        SpUtil=new SharePreferenceUtil(this);
        // A stored UserInfo JSON is required here. With no key, fromJson gets null and info stays
        // null, and the reads below would throw.
        String us=SpUtil.getString("UserInfo", null);
        info=gson.fromJson(us,new TypeToken<UserInfo>(){}.getType());
        setheader();
        initView();
        dialog= DialogUtils.GetDialog(PersonInformationActivity.this);

        if(!TextUtils.isEmpty(info.getTure_name())){
            name.setText(info.getTure_name());
        }
        if(!TextUtils.isEmpty(info.getNick_name())){
            nick.setText(info.getNick_name());
        }
        if(!TextUtils.isEmpty(info.getBirthday())){
            date.setText(info.getBirthday());
        }
        // department_id must parse as an integer. Only a positive id shows role_name; 0 leaves the
        // label's layout text.
        if(Integer.parseInt(info.getDepartment_id())>0){
            department.setText(info.getRole_name());
        }
        phone.setText(info.getMobile_phone());
        // Any sex other than "男", including an empty string, highlights the woman button.
        if(info.getSex().equals("男")){
            tv_man.setBackgroundColor(getResources().getColor(R.color.titlecolor));
            tv_woman.setBackgroundColor(getResources().getColor(R.color.white));
            tv_man.setTextColor(getResources().getColor(R.color.white));
            tv_woman.setTextColor(getResources().getColor(R.color.titlecolor));
        }else{
            tv_woman.setBackgroundColor(getResources().getColor(R.color.titlecolor));
            tv_man.setBackgroundColor(getResources().getColor(R.color.white));
            tv_man.setTextColor(getResources().getColor(R.color.titlecolor));
            tv_woman.setTextColor(getResources().getColor(R.color.white));
        }
        ImageLoader.getInstance().displayImage(info.getAvatar(), icon);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed close so it cannot fire on a dialog whose activity is gone.
        mHandler.removeMessages(10000);
        super.onDestroy();
    }

    /**
     * Sets up the header's left button: rel1 inside the given layout gets the click listener and
     * clickability, and layoutId is used as a drawable for its image.
     */
    public void setLeftImageView1(RelativeLayout layout,int layoutId,OnClickListener onClickListener,boolean isClick){
        RelativeLayout rel=(RelativeLayout) layout.findViewById(R.id.rel1);
        rel.setClickable(isClick);
        ImageView imageView=(ImageView)layout.findViewById(R.id.headerview_left_imageview1);
        imageView.setImageResource(layoutId);
        rel.setOnClickListener(onClickListener);	}
    public void setMiddleTextview(RelativeLayout layout,String text){
        TextView textView=(TextView)layout.findViewById(R.id.headerview_middle_textview);
        textView.setText(text);
    }
    /**
     * Back arrow that finishes the activity, plus the page title.
     */
    public void setheader(){
        header=(RelativeLayout) findViewById(R.id.person_information_main_header);
        setLeftImageView1(header, R.drawable.left, new OnClickListener() {

            @Override
            public void onClick(View view) {
                PersonInformationActivity.this.finish();
            }
        }, true);
        setMiddleTextview(header, "个人信息");
    }
    /**
     * Rows rel1 to rel5 open the avatar picker, nick editor, name editor, date picker and
     * department list. rel7 has no case in onClick, so its clicks reach default and do nothing.
     */
    private void initView() {
        findViewById(R.id.person_information_rel1).setOnClickListener(this);
        findViewById(R.id.person_information_rel2).setOnClickListener(this);
        findViewById(R.id.person_information_rel3).setOnClickListener(this);
        findViewById(R.id.person_information_rel4).setOnClickListener(this);
        findViewById(R.id.person_information_rel5).setOnClickListener(this);
        findViewById(R.id.person_information_rel7).setOnClickListener(this);
        tv_man=(TextView)findViewById(R.id.person_information_tv_man);
        tv_woman=(TextView)findViewById(R.id.person_information_tv_woman);
        icon=(CircleImageView)findViewById(R.id.person_information_circle);
        tv_man.setOnClickListener(this);
        tv_woman.setOnClickListener(this);
        nick=(TextView)findViewById(R.id.person_information_nick);
        name=(TextView)findViewById(R.id.person_information_name);
        date=(TextView)findViewById(R.id.person_information_date);
        department=(TextView)findViewById(R.id.person_information_department);
        phone=(TextView)findViewById(R.id.person_information_phone);
        tv_man=(TextView)findViewById(R.id.person_information_tv_man);
        tv_woman=(TextView)findViewById(R.id.person_information_tv_woman);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_information_rel1:
                selction();
                break;
            case R.id.person_information_rel2:
                // EdittextActivity gets a mode in "data" (1 for the nick) and the current text in
                // "context". Its answer comes back in the "back" extra under request code 102.
                intent=new Intent(this,EdittextActivity.class);
                intent.putExtra("data", 1);
                intent.putExtra("context", nick.getText().toString());
                startActivityForResult(intent,102);
                break;
            case R.id.person_information_rel3:
                intent=new Intent(this,EdittextActivity.class);
                intent.putExtra("data", 2);
                intent.putExtra("context", name.getText().toString());
                startActivityForResult(intent, 103);
                break;
            case R.id.person_information_rel4:
                // A new date dialog and wheel view are built on every tap, so the wheels always
                // start from the current date label.
                showPopwindow(getDataPick());
                menuWindow.show();
                break;
            case R.id.person_information_rel5:
                // Preselects the list item whose text equals the department label. It keeps the
                // last match and falls back to 0 when none match, for example when the label still
                // has its layout text.
                int position=0;
                for(int i=0;i<departments.length;i++){
                    if(departments[i].equals(department.getText().toString())){
                        position=i;
                    }
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(departments, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        department.setText(departments[which]);
                        if(!Futil.isNetworkConnected()){
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                            return ;
                        }
                        HashMap<String, String> map =getMap();
                        // The department id is the array index plus one, so picking the third
                        // entry, at index 2, sends "3".
                        map.put("ovapp_data[department_id]", (which+1)+"");
                        Futil.xutils(Command.TextUrl, map, mHandler, -11);
                    }
                });
                builder.create().show();
                break;
            case R.id.person_information_tv_man:
                // The highlight is swapped before the request, so the button shows the choice even
                // if the save fails or the network is down.
                tv_man.setBackgroundColor(getResources().getColor(R.color.titlecolor));
                tv_woman.setBackgroundColor(getResources().getColor(R.color.white));
                tv_man.setTextColor(getResources().getColor(R.color.white));
                tv_woman.setTextColor(getResources().getColor(R.color.titlecolor));
                if(!Futil.isNetworkConnected()){
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    return ;
                }
                HashMap<String, String> map=getMap();
                map.put("ovapp_data[sex]", "男");
                Futil.xutils(Command.TextUrl, map, mHandler, -12);
                break;
            case R.id.person_information_tv_woman:
                tv_woman.setBackgroundColor(getResources().getColor(R.color.titlecolor));
                tv_man.setBackgroundColor(getResources().getColor(R.color.white));
                tv_man.setTextColor(getResources().getColor(R.color.titlecolor));
                tv_woman.setTextColor(getResources().getColor(R.color.white));
                if(!Futil.isNetworkConnected()){
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    return ;
                }
                HashMap<String, String> map1 =getMap();
                map1.put("ovapp_data[sex]", "女");
                Futil.xutils(Command.TextUrl, map1, mHandler, -12);
                break;
            default:
                break;
        }
    }

    private void showPopwindow(View view) {
        // The dialog uses the dialog1 style and no title bar, and its width is set to 90% of the
        // screen. On a 1080 px wide display that is (int)(1080*0.9) = 972.
        menuWindow = new Dialog(this,R.style.dialog1);
        menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindow.setContentView(view);
        WindowManager.LayoutParams params=menuWindow.getWindow().getAttributes();
        params.width=(int) (getWindowManager().getDefaultDisplay().getWidth()*0.9);
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        menuWindow.getWindow().setAttributes(params);
    }
    private View getDataPick() {
        int curYear;
        int curMonth;
        int curDate;
        Calendar c = Calendar.getInstance();
        // A stored birthday is read from the date label, which must hold year-month-day split by
        // "-". Otherwise the picker starts at today, with Calendar's zero-based month raised by
        // one.
        if(!TextUtils.isEmpty(info.getBirthday())){
            String[] ss=date.getText().toString().split("-");
            curYear=Integer.parseInt(ss[0]);
            curMonth=Integer.parseInt(ss[1]);
            curDate=Integer.parseInt(ss[2]);
        }else{
            curYear = c.get(Calendar.YEAR);
            curMonth = c.get(Calendar.MONTH) + 1;
            curDate = c.get(Calendar.DAY_OF_MONTH);
        }

        View popView = inflater.inflate(R.layout.datapick, null);
        year = (WheelView) popView.findViewById(R.id.year);
        // The year wheel covers 1950 through the current year, so an item index is the year minus
        // 1950.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950,

                c.get(Calendar.YEAR));
        year.setAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) popView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        month.setAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) popView.findViewById(R.id.day);
        // Only year and month have the scroll listener. Changing either rebuilds the day wheel
        // with that month's length.
        initDay(curYear, curMonth);
        day.setCyclic(true);

        // Indices are zero-based. A birthday of 1990-5-3 selects year index 40, month index 4 and
        // day index 2.
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);

        // Any touch on the picker's root view closes the dialog. Returning false lets the event
        // carry on as usual.
        popView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuWindow.dismiss();
                return false;
            }
        });
        // 确定
        View yesView = popView.findViewById(R.id.data_pick_yes);
        yesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leftmost "year index + 1950" is integer addition before the string join, so
                // index 40 gives "1990". Month and day are not zero-padded, giving for example
                // "1990-5-3" even though the day wheel shows "03".
                String s=year.getCurrentItem() + 1950 + "-" + (month.getCurrentItem() + 1) + "-"
                        + (day.getCurrentItem() + 1);
                date.setText(s);
                menuWindow.dismiss();
                if(!Futil.isNetworkConnected()){
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    return ;
                }
                HashMap<String, String> map=getMap();
                map.put("ovapp_data[birthday]", s);
                Futil.xutils(Command.TextUrl, map, mHandler, -10);
            }
        });

        // 取消
        View noView = popView.findViewById(R.id.data_pick_no);
        noView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
            }
        });
        return popView;
    }

    // Wheel scrolled listener
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Reads the current year and month from the wheels and rebuilds the day adapter. The day
        // wheel's current index is not changed here.
        public void onScrollingFinished(WheelView wheel) {
            Calendar c = Calendar.getInstance();
            int curYear = year.getCurrentItem() + 1950;
            int curMonth = month.getCurrentItem() + 1;
            initDay(curYear, curMonth);

        }
    };

    /**
     * Returns the number of days in a month. Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, month 2
     * has 29 when the year divides by 4 and 28 otherwise, and every other month has 30. For
     * example, (2000, 2) gives 29 and (2001, 2) gives 28.
     */
    private int getDay(int datePick_datePicker_year, int datePick_datePicker_month) {
        if (datePick_datePicker_year % 4 == 0) {
            if (datePick_datePicker_month == 1 || datePick_datePicker_month == 3
                    || datePick_datePicker_month == 5 || datePick_datePicker_month == 10
                    || datePick_datePicker_month == 12 || datePick_datePicker_month == 7
                    || datePick_datePicker_month == 8 ) {
                return 31;
            } else if (datePick_datePicker_month == 2) {
                return 29;
            } else {
                return 30;
            }
        }else{
            if (datePick_datePicker_month == 1 || datePick_datePicker_month == 3
                    || datePick_datePicker_month == 5 || datePick_datePicker_month == 10
                    || datePick_datePicker_month == 12 || datePick_datePicker_month == 7
                    || datePick_datePicker_month == 8 ) {
                return 31;
            } else if (datePick_datePicker_month == 2) {
                return 28;
            } else {
                return 30;
            }
        }
    }

    private void initDay(int curYear, int curMonth) {
        // Builds a day adapter from 1 to the month length, with days shown as two digits.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, getDay(
                curYear, curMonth), "%02d");
        day.setAdapter(numericWheelAdapter);
    }
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 300x300 crop of the image. return-data asks for the
        // bitmap in the result, which comes back under request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs each result with tempFile before any request-code check.
        Log.d("this is getImagetoView",data+"this is getImagetoView"+tempFile);
        if (resultCode == RESULT_OK && requestCode == 102) {
            Bundle bundle=data.getExtras();
            // The edited text is shown at once. It is sent to the server only when the network
            // check below passes.
            nick.setText(bundle.getString("back"));
            if(!Futil.isNetworkConnected()){
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                return ;
            }
            HashMap<String, String> map=getMap();
            map.put("ovapp_data[nick_name]", bundle.getString("back"));
            Futil.xutils(Command.TextUrl, map, mHandler, -8);

        } else if (resultCode == RESULT_OK && requestCode == 103) {
            Bundle bundle=data.getExtras();
            name.setText(bundle.getString("back"));
            if(!Futil.isNetworkConnected()){
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                return ;
            }
            HashMap<String, String> map=getMap();
            map.put("ovapp_data[ture_name]", bundle.getString("back"));
            Futil.xutils(Command.TextUrl, map, mHandler, -9);

        }
        // super runs for every request code, including the photo requests that this method does
        // not handle itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The order is significant: index + 1 is the department_id sent to the server, and the labels
     * are compared with the department text to preselect a row.
     */
    String[] departments ={"技术部","客服部","运营部","售后部"};


    /**
     * Cached temp camera file. getTempCameraFile sets it once and returns the same path for later
     * picks.
     */
    File file = null;
    /**
     * Writes the bitmap as PNG into a new file from getFile and returns its Uri. It returns null
     * only when the file cannot be opened; after other IO errors the Uri is still returned.
     */
    private Uri saveBitmap(Bitmap bmp) {

        File file1 =getFile();
        try {
            FileOutputStream out = new FileOutputStream(file1);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri=Uri.fromFile(file1);
        return uri;

    }
    public  File getFile(){
        // Creates the mlgj directory under external storage on first use. Each file is named by
        // the current time in milliseconds.
        File dir=new File(Environment.getExternalStorageDirectory(), "mlgj");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file=new File(dir, System.currentTimeMillis()+".jpg");
        return file;
    }
    private File tempFile;

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, followed by the date and time digits and ".jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return  dateFormat.format(date) + ".jpg";
    }


    private File getTempCameraFile() {
        // When external storage is not mounted, getTempMediaFile returns null, file stays null,
        // and the next call tries again.
        if (file == null) {
            file = getTempMediaFile();
        }
        return file;
    }

    public File getTempMediaFile() {
        File photoFile = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String filePath = getTempMediaFileName();
            photoFile = new File(filePath);
        }
        return photoFile;
    }

    public String getTempMediaFileName() {
        // No separator is added, so the name is joined directly onto Command.IMAGE_DIR as given.
        return this.getParentPath() + "image" +
                System.currentTimeMillis() + ".jpg";
    }

    private String getParentPath() {
        String tmpSrc = Command.IMAGE_DIR;
        // The result of mkdirs is ignored; this path is returned whether or not the directory was
        // created.
        this.mkdirs(tmpSrc);

        return tmpSrc;
    }


    /**
     * Returns true only when this call created the directory. It returns false both when the
     * directory already existed and when creation failed.
     */
    public boolean mkdirs(String filePath)
    {
        File file = new File(filePath);
        if (!file.exists())
            return file.mkdirs();

        return false;
    }
    public void selction(){
        // A bottom sheet dialog with three rows: take a photo, pick from the gallery, or cancel.
        // It fills the screen width and sits at the bottom.
        selectDialog = new Dialog(this, R.style.pn_dialog);
        selectDialog.setContentView(R.layout.dialog_no);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.setCancelable(true);

        Window window = selectDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        selectDialog.findViewById(R.id.tv_nei_bottem1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Options and compression are set again before each pick, so both paths
                        // crop to the same square and compress the same way. The result reaches
                        // takeSuccess.
                        mTakePhoto.setTakePhotoOptions(mOptions);
                        mTakePhoto.onEnableCompress(mConfig,true);
                        // The capture and the gallery pick both write their crop to the same
                        // cached temp file.
                        mTakePhoto.onPickFromCaptureWithCrop(Uri.fromFile(getTempCameraFile()),mCropOptions);
                        selectDialog.dismiss();
                    }
                });
        ((TextView)selectDialog.findViewById(R.id.tv_nei_bottem1)).setText(
                "拍照");
        selectDialog.findViewById(R.id.tv_nei_bottem2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTakePhoto.setTakePhotoOptions(mOptions);
                        mTakePhoto.onEnableCompress(mConfig,true);
                        mTakePhoto.onPickFromGalleryWithCrop(Uri.fromFile(getTempCameraFile()),mCropOptions);
                        selectDialog.dismiss();
                    }
                });
        ((TextView)selectDialog.findViewById(R.id.tv_nei_bottem2)).setText(
                "从手机相册选择");

        selectDialog.findViewById(R.id.tv_nei_bottem3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                    }
                });
        selectDialog.show();
    }

    private void getImageToView(String data)   {

        // Skipping both caches makes Glide read the new file from disk even when the same path was
        // shown before.
        Glide.with(this).load(data).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(icon);
        // Switches the shared dialog to its progress view, since the -7 failure branch may have
        // left it on the image view.
        dialog.setPVisibility(View.VISIBLE);
        dialog.setIVisibility(View.INVISIBLE);
        dialog.setDText("正在上传,请稍候...");
        dialog.show();
        HashMap<String,String> map=new HashMap<>();
        // Encrypt.setMap fills the request's fixed parameters for the avatar upload, and the user
        // id and session key identify the user. The file at data is sent with them, and the reply
        // is handled under code -7.
        Encrypt.setMap(map,"mlgj_api","upload","avatar");
        map.put("user_id",info.getUser_id());
        map.put("session_key",info.getSession_rndid());
        Futil.xutilFiles(Command.TextUrl,data,map, mHandler, -7);
    }

    /**
     * Returns a new map on each call, holding the save_userinfo parameters and credentials. Each
     * caller adds one ovapp_data[...] field and sends it with its own what code.
     */
    public HashMap<String,String> getMap(){
        HashMap<String,String> map=new HashMap<>();
        Encrypt.setMap(map,"mlgj_api","user","save_userinfo");
        map.put("user_id",info.getUser_id());
        map.put("session_key",info.getSession_rndid());
        return  map;
    }
}
