package com.solsano.cpprhgj.constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.receiver.DownAPKService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests to the backend and small helpers shared by every screen. */
public class Futil {

    /** Posts the form; the reply JSONObject comes back as msg.obj with msg.what = what, or what 1 on failure. */
    public static void xutils(String url, HashMap<String, String> map, Handler handler, int what) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.addBodyParameter(e.getKey(), e.getValue());
        }
        x.http().post(params, new JsonCallback(handler, what));
    }

    /**
     * Posts the form as multipart with a report's files: parts "voice", "images", "video" and the
     * video's thumbnail "thumb" (a path, or null); the reply comes back as in xutils.
     */
    public static void xutilsFiles(String url, List<File> voices, List<File> images, List<File> videos, String thumb,
                                   HashMap<String, String> map, Handler handler, int what) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.addBodyParameter(e.getKey(), e.getValue());
        }
        for (File f : voices) {
            params.addBodyParameter("voice", f);
        }
        for (File f : images) {
            params.addBodyParameter("images", f);
        }
        for (File f : videos) {
            params.addBodyParameter("video", f);
        }
        if (thumb != null) {
            params.addBodyParameter("thumb", new File(thumb));
        }
        params.setMultipart(true);
        x.http().post(params, new JsonCallback(handler, what));
    }

    /** Posts the form as multipart with the pictures as parts "images"; the reply comes back as in xutils. */
    public static void xutilsFile(String url, List<File> images, HashMap<String, String> map, Handler handler, int what) {
        xutilsFiles(url, new ArrayList<File>(), images, new ArrayList<File>(), null, map, handler, what);
    }

    /** Posts the form to the backend; the reply's text comes to the callback. */
    public static Callback.Cancelable xutilsXC(HashMap<String, String> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(Command.TextUrl);
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.addBodyParameter(e.getKey(), e.getValue());
        }
        return x.http().post(params, callback);
    }

    /** Posts the form with the action named (the older patrol API, unsigned) to the backend. */
    public static Callback.Cancelable xutilsXC(String action, HashMap<String, String> map, Callback.CommonCallback<String> callback) {
        HashMap<String, String> form = new HashMap<>(map);
        form.put("a", action);
        return xutilsXC(form, callback);
    }

    /** Posts the form as multipart: File values as files, the others as text. */
    public static Callback.Cancelable xutilsXCO(HashMap<String, Object> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(Command.TextUrl);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() instanceof File) {
                params.addBodyParameter(e.getKey(), (File) e.getValue());
            } else {
                params.addBodyParameter(e.getKey(), (String) e.getValue());
            }
        }
        params.setMultipart(true);
        return x.http().post(params, callback);
    }

    /** Posts the form as multipart with the one file at path as part "file"; the reply comes back as in xutils. */
    public static void xutilFiles(String url, String path, HashMap<String, String> map, Handler handler, int what) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.addBodyParameter(e.getKey(), e.getValue());
        }
        params.addBodyParameter("file", new File(path));
        params.setMultipart(true);
        x.http().post(params, new JsonCallback(handler, what));
    }

    static class JsonCallback implements Callback.CommonCallback<String> {
        private Handler handler;
        private int what;

        JsonCallback(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onSuccess(String result) {
            try {
                handler.sendMessage(Message.obtain(handler, what, new JSONObject(result)));
            } catch (JSONException e) {
                onError(e, false);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            JSONObject busy = new JSONObject();
            try {
                busy.put("state", 0);
                busy.put("return_data", "服务器繁忙，请稍候重试...");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendMessage(Message.obtain(handler, 1, busy));
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppcationUtils.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "1" when the reply's state is 1; otherwise its state, after showing its message. */
    public static String judge(String json, Context context) {
        try {
            JSONObject obj = new JSONObject(json);
            String state = obj.getString("state");
            if (!"1".equals(state) && obj.opt("return_data") instanceof String) {
                showToast(context, obj.getString("return_data"));
            }
            return state;
        } catch (JSONException e) {
            return "0";
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton("确定", null).show();
    }

    /** Shows the confirm layout (tv_villagename, tv_cancle, tv_comfirm) in the dialog and returns it. */
    public static View initDialog(Context context, Dialog dialog) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong, null);
        dialog.setContentView(view);
        dialog.show();
        return view;
    }

    public static boolean isServiceRunning() {
        return DownAPKService.running;
    }

    /** Whether the activity of the class named is the one in front. */
    public static boolean isForeground(Context context, String className) {
        return className.equals(AppcationUtils.getInstance().getAppcationHome().getResumedActivity());
    }

    public static boolean isLogin() {
        SharePreferenceUtil sp = new SharePreferenceUtil(AppcationUtils.getInstance().getContext());
        return !TextUtils.isEmpty(sp.getString("user_id", "")) && !TextUtils.isEmpty(sp.getString("session_rndid", ""));
    }

    /** A stored value of the default preferences: type 1 an int, 2 a String, else a boolean. */
    public static Object getValue2(Context context, String key, int type) {
        SharePreferenceUtil sp = new SharePreferenceUtil(context);
        switch (type) {
            case 1:
                return sp.getInt(key, 0);
            case 2:
                return sp.getString(key, "");
            default:
                return sp.getBoolean(key, false);
        }
    }
}
