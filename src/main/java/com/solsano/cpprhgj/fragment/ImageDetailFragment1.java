/*
 * Shows one image full screen with zoom, a download progress indicator and a long-press option to
 * save it. newInstance stores the main and small image URLs as arguments, and onCreate reads them
 * back into fields. onCreateView then loads the small image into mSmail, and setImage starts the
 * zoomable load of the main one. While the main image loads, mSmail stays visible and the loading
 * view follows the download; completion hides mSmail, while an error or a cancel marks the loading
 * view as failed. Tapping either the small image or the zoomed image finishes the host activity.
 */
package com.solsano.cpprhgj.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ArithUtil;
import com.solsano.cpprhgj.Utils.DownloadImage;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yinglan.imageloadingview.ImageLoadingView;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.ZoomInImageDisplayer;
import me.xiaopan.sketch.feature.zoom.ImageZoomer;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.DownloadProgressListener;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

public class ImageDetailFragment1 extends Fragment {
    private String mImageUrl, xImageUrl;
    private SketchImageView mImageView;
    private ImageLoadingView mLoading;
    private ImageView mSmail;
    /**
     * Receives the outcome of a save started from the long-press dialog, which passes this handler
     * to DownloadImage.loadImage; only message code 601 shows the success toast, and any other
     * code is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==601){
                ToastUtil.show("保存成功");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The URLs go into a Bundle under the keys "url" and "xurl" so that they survive the system
     * recreating the fragment; onCreate reads back the same two keys.
     */
    public static ImageDetailFragment1 newInstance(String imageUrl,String xImageUrl) {
        final ImageDetailFragment1 f = new ImageDetailFragment1();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("xurl",xImageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and are handed as null to the two image loaders
        // below.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        xImageUrl=getArguments() != null ? getArguments().getString("xurl") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment1, container, false);
        mImageView = (SketchImageView) v.findViewById(R.id.show);
        mLoading= (ImageLoadingView) v.findViewById(R.id.imgLosd);
        mSmail= (ImageView) v.findViewById(R.id.imageSamile);
        mSmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               getActivity().finish();
            }
        });
        // The small image is loaded by Universal Image Loader, separately from the Sketch request
        // for the main image in setImage, and stays shown until that request completes.
        ImageLoader.getInstance().displayImage(xImageUrl,mSmail);
        setImage();
        return v;
    }
    // 设置图片
    private void setImage() {
        // The listener is installed before displayImage is called below, so the callbacks of this
        // request reach it.
        mImageView.setDisplayListener(new DisplayListener(){

            //加载完成
            @Override
            public void onCompleted(ImageFrom imageFrom, final String imageUri) {
                mLoading.loadCompleted();
                mSmail.setVisibility(View.GONE);
            }

            //开始加载
            @Override
            public void onStarted() {
                mSmail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ErrorCause errorCause) {
                mLoading.loadFaild();
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
                mLoading.loadFaild();
            }
        });
        mImageView.setDownloadProgressListener(new DownloadProgressListener() {

            @Override
            public void onUpdateDownloadProgress(int i, int i1) {
                // 做 加载进度，显示加载进度。
                double v = ArithUtil.div(i1, i);

                // The ratio that ArithUtil.div computes from the two counts Sketch reports goes
                // straight to the loading view as its progress value.
                mLoading.setProgress(v);
            }
        });

        // Lets the image view show download progress as well, alongside the separate loading view
        // driven by the listener above.
        mImageView.setShowDownloadProgress(true);

        DisplayOptions options=new DisplayOptions();
        // The main image is shown through Sketch's zoom-in displayer once loading finishes.
        options.setImageDisplayer(new ZoomInImageDisplayer());
        mImageView.setOptions(options);
        mImageView.displayImage(mImageUrl);

        mImageView.setSupportZoom(true);

        mImageView.setSupportLargeImage(true);

        // Fetched only after zoom support is switched on above; the calls below start the image at
        // three times scale with animation, turn read mode off and center the image.
        ImageZoomer zoomer = mImageView.getImageZoomer();//获取缩放、移动功能组件
        zoomer.zoom(3.0f, true);
        zoomer.setReadMode(false);
        zoomer.setScaleType(ImageView.ScaleType.CENTER); //设置图片显示类型
        zoomer.setOnViewTapListener(new ImageZoomer.OnViewTapListener() {  //设置点击监听，点击关闭当前页面
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        //设置长按监听
        zoomer.setOnViewLongPressListener(new ImageZoomer.OnViewLongPressListener() {
            @Override
            public void onViewLongPress(View view, float x, float y) {
                // A fresh dialog is built from dialog_no on every long press. Setting the width to
                // -1 (MATCH_PARENT) makes it span the screen at the bottom. Only tv_nei_bottem4,
                // relabelled to save to album, and tv_nei_bottem3, which just dismisses, stay in
                // use; the other two items and both dividers are hidden.
                final Dialog selectDialog = new Dialog(getActivity(),R.style.pn_dialog);
                selectDialog.setContentView(R.layout.dialog_no);
                selectDialog.setCancelable(true);
                Window window = selectDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = -1;
                window.setAttributes(lp);
                window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                TextView tvNeiBottem4 = (TextView) selectDialog
                        .findViewById(R.id.tv_nei_bottem4);
                View tvNeiBottem1 = selectDialog
                        .findViewById(R.id.tv_nei_bottem1);
                View tvNeiBottem2 = selectDialog
                        .findViewById(R.id.tv_nei_bottem2);
                View line = selectDialog
                        .findViewById(R.id.line);
                View line1 = selectDialog
                        .findViewById(R.id.line1);
                tvNeiBottem1.setVisibility(View.GONE);
                tvNeiBottem2.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                tvNeiBottem4.setVisibility(View.VISIBLE);
                tvNeiBottem4.setBackgroundResource(R.drawable.circular_selector);
                tvNeiBottem4.setText("保存到相册");
                tvNeiBottem4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves using the main image URL, not the small one, together with the
                        // activity and handler. The dialog closes at once without waiting for the
                        // save to report back.
                        DownloadImage.loadImage(mImageUrl,getActivity(),handler);
                        selectDialog.dismiss();
                    }
                });
                View tvNeiBottem3 = selectDialog
                        .findViewById(R.id.tv_nei_bottem3);
                tvNeiBottem3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                    }
                });
                selectDialog.show();

            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
