/*
 * Collects a text note and up to nine photos for a form screen. The text is kept in the public
 * content field, and each photo lives in three parallel lists: decoded thumbnails with their files
 * in FileTypes, source paths in listFilePath, and re-encoded JPEG copies in images. The grid
 * adapter shows those thumbnails plus a trailing add tile. Tapping that tile opens a bottom sheet
 * that starts camera capture or gallery picking through the TakePhoto helper, whose takeSuccess
 * callback decodes the result, appends it to the lists and refreshes the grid. Tapping a thumbnail
 * opens BigImg2 at that index, and a confirmed long press removes that index from all three lists.
 */
package com.solsano.cpprhgj.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.image.BigImg2;
import com.solsano.cpprhgj.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragment;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

public class writtenWordsFragment extends TakePhotoFragment {

    private EditText word;
    private RelativeLayout rlRepairdQquestion;
    private View view;
    private MyGridView noScrollgridview;
    private GridAdapter adapter;
    public String content;
    /**
     * Paths of the added photos in grid order; the whole list goes to BigImg2 so it can page
     * through them.
     */
    private ArrayList<String> listFilePath = new ArrayList<>();
    /**
     * Thumbnail entries shown by the grid; the adapter holds this same list object, so changes
     * here appear after notifyDataSetChanged.
     */
    private List<Type> FileTypes = new ArrayList<>();
    public List<File> images = new ArrayList<>();//存放遍历的file文件
    private Dialog selectDialog;
    /**
     * Camera output file, created on the first capture and reused by later ones.
     */
    File file = null;
    private TakePhoto mTakePhoto;
    private CropOptions mCropOptions;
    private TakePhotoOptions mOptions;
    private CompressConfig mConfig;
    /**
     * Refers to the instance whose view was last created, so other classes can reach the live
     * fragment through it.
     */
    public static writtenWordsFragment writtenFragment;

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced the field, so it is cleared only while it
        // still refers to this one.
        if (writtenFragment == this) {
            writtenFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        writtenFragment = this;
        // The view is built once and kept. On later calls it is detached from its old parent
        // first, because a view that already has a parent cannot be returned for a new container.
        if (view == null) {
            view = inflater.inflate(R.layout.writtenfragment, null);
            // The options and the compression config (at most 300*1024 = 307,200 bytes, 1000 px)
            // are only built here; getView applies them to the helper before each pick.
            mTakePhoto = getTakePhoto();
            TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
            builder.setCorrectImage(true);
           //设置拍照或者图库选取后是否纠正图片
            mOptions = builder.create();
           //定义压缩文件的大小及像素，pixel是图像的宽高误差范围，这样我们能得到接近size大小的图片
            mConfig = new CompressConfig.Builder()
                    .setMaxSize(300*1024)
                    .setMaxPixel(1000)
                    .enableReserveRaw(false)
                    .create();

            // An aspect of 400 by 400 asks for a square crop.
            CropOptions.Builder builder1 = new CropOptions.Builder();
            builder1.setAspectX(400).setAspectY(400);
            builder1.setWithOwnCrop(false);
            mCropOptions=builder1.create();

            // initView must run first because addListener attaches to the word field that initView
            // looks up.
            initView();
            addListener();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void addListener() {
        word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // content is replaced with the full text on every edit and stays null until the
                // first edit.
                content = s.toString();

            }
        });
    }

    private void initView() {
        word = (EditText) view.findViewById(R.id.word);
        rlRepairdQquestion = (RelativeLayout) view.findViewById(R.id.rl_repaird_question);
        // The flag comes from the hosting activity's intent; when it is absent or false, the
        // section is hidden.
        boolean flag = getActivity().getIntent().getBooleanExtra("flag", false);
        if (!flag) {
            rlRepairdQquestion.setVisibility(View.GONE);
        }
        noScrollgridview = (MyGridView) view.findViewById(R.id.noScrollgridview);
        adapter = new GridAdapter(getActivity(),FileTypes);

        noScrollgridview.setAdapter(adapter);
    }

    /**
     * 生成照片文件名
     */
    private String getPhotoFileName() {
        // The quoted IMG in the pattern is literal text, so names are IMG_ plus date and time to
        // the second plus .jpg, and two calls within one second give the same name.
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date)
                + ".jpg";
    }


    private File getTempCameraFile() {
        // If storage was not mounted, the result is null, file stays null, and the next call tries
        // again.
        if (file == null) {
            file = getTempMediaFile();
        }
        return file;
    }

    public File getTempMediaFile() {
        File mediaFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String filename = getTempMediaFileName();
            mediaFile = new File(filename);
        }
        return mediaFile;
    }

    public String getTempMediaFileName() {
        // The directory, the word image and the millisecond time are joined with no separator
        // added; calling getParentPath also creates the directory if it is missing.
        String path = getParentPath() + "image"
                + System.currentTimeMillis() + ".jpg";
        return path;
    }

    private String getParentPath() {
        String cacheDir = Command.IMAGE_DIR;
        mkdirs(cacheDir);
        return cacheDir;
    }

    public boolean mkdirs(String path) {
        File file = new File(path);
        // Returns true only when it created the directory, so an existing folder and a failed
        // create both give false.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }

    //获取image对象，获取bitmap,存到数组里面
    @Override
    public void takeSuccess(TResult result) {
        TImage image = result.getImage();
        String originalPath = image.getOriginalPath();
        // Compression is enabled before every pick in getView, so the compressed path is preferred
        // when the helper reports one.
        if (image.isCompressed()){
            originalPath = image.getCompressPath();
        }
        getImageToView(originalPath);
        super.takeSuccess(result);
    }

    private void getImageToView(String originalPath) {
        File file = new File(originalPath);
        Bitmap bm = getimage(originalPath);
        Type type = new Type();
        type.setBm(bm);
        type.setFile(file);
        // At nine entries the oldest thumbnail is dropped before the new one is added, matching
        // the nine cells getCount allows.
        if (FileTypes.size() > 8) {
            FileTypes.remove(0);
        }
        FileTypes.add(type);
        listFilePath.add(originalPath);
        adapter.notifyDataSetChanged();
        // Only the new photo is encoded, under a name of its own, so images stays in step with
        // FileTypes and listFilePath.
        images.add(cQuality(bm, System.currentTimeMillis() + ""));
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtil.show(msg);
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only width and height; the bitmap it returns is not used.
        options.inJustDecodeBounds = true;//只读边,不读内容
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 1280f;
        float ww = 720f;
        int be = 1;//be=1表示不缩放
        // The sample size is the integer ratio of the longer side to 720 for landscape or 1280 for
        // portrait. A 4000x3000 image gives 4000/720 = 5.55, cast to 5; a 3000x4000 image gives
        // 4000/1280 = 3.125, so 3. A square image, or one within bounds, matches neither branch
        // and keeps 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / hh);
        }
        if (be <= 0) be = 1;
        options.inSampleSize = be;//设置缩放比例
        // The second decode, with bounds-only reading turned off, returns the downscaled pixels.
        bitmap = BitmapFactory.decodeFile(srcPath, options);
        return bitmap;
    }

    /***
     * 图片质量压缩，并保存为 name.jpg
     * @param bitmap 要压缩的图片
     * @param name 文件名
     * @return 保存后的文件
     */
    public static File cQuality(Bitmap bitmap,String name) {//bitmap图片不为null
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality starts at 100 and drops by 15 while the encoding is over 500 KB. Because
        // size/1024 is integer division, up to 1023 bytes past 500 KB still passes. An 800 KB
        // first pass is retried at 85, then 70, and so on.
        while (baos.size() / 1024 > 500) {
            // Resetting clears the previous attempt, so each pass measures only the new encoding.
            baos.reset();
            options -= 15;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        File outfile=null;
        File file = new File(Command.IMAGE_DIR);
        if(!file.exists()){
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
        // The output is name.jpg directly inside Command.IMAGE_DIR; FileOutputStream replaces any
        // file of that name.
        outfile = new File(file, name+".jpg");

        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(outfile);
            fs.write(baos.toByteArray());
            Log.v("TAG==",baos.size()+"");
            fs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so the stream is released even when write or flush
            // throws.
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outfile;
    }
    /**
     * Shows one cell per entry in types and, while there are fewer than nine, an extra add tile at
     * index types.size().
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        List<Type> types;

        public GridAdapter(Context context, List<Type> types) {
            inflater = LayoutInflater.from(context);
            this.types = types;
        }

        @Override
        public int getCount() {
            // 0 photos give 1 cell (the add tile only), 8 give 9, and 9 give 9 with no add tile,
            // which stops further adding from the grid.
            if (types.size() < 9) {
                return types.size() + 1;
            } else {
                return 9;
            }
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated only when there is no recycled view; its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.photo_item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.show = (LinearLayout) convertView.findViewById(R.id.show);
                holder.stbo = (ImageView) convertView.findViewById(R.id.stbo);
                holder.time = (TextView) convertView.findViewById(R.id.luyin_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are recycled, so both branches set visibility and image again instead of
            // relying on the freshly inflated state.
            if (position == types.size()) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.ios1x_021);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.image.setImageBitmap(types.get(position).getBm());
            }
            // Listeners are created on every bind so that they capture the position this view
            // currently shows.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == FileTypes.size()) {
                        selectDialog = new Dialog(getActivity(),
                                R.style.pn_dialog);
                        selectDialog.setContentView(R.layout.dialog_no);
                        selectDialog.setCanceledOnTouchOutside(true);
                        selectDialog.setCancelable(true);
                        Window window = selectDialog.getWindow();
                        WindowManager.LayoutParams wl = window.getAttributes();
                        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(wl);
                        window.setGravity(Gravity.BOTTOM);
                        TextView tvNeiBo = (TextView) selectDialog
                                .findViewById(R.id.tv_nei_bottem1);
                        tvNeiBo.setText("拍照");
                        selectDialog.findViewById(R.id.tv_nei_bottem1)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Options and compression are set just before each pick,
                                        // so every result reaches takeSuccess through the helper
                                        // with these settings.
                                        mTakePhoto.setTakePhotoOptions(mOptions);
                                        mTakePhoto.onEnableCompress(mConfig,true);
                                        // The capture is written to the cached temporary file.
                                        mTakePhoto.onPickFromCapture(Uri.fromFile(getTempCameraFile()));
                                        selectDialog.dismiss();
                                    }
                                });
                        tvNeiBo = (TextView) selectDialog
                                .findViewById(R.id.tv_nei_bottem2);
                        tvNeiBo.setText("从手机相册选择");
                        selectDialog.findViewById(R.id.tv_nei_bottem2)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mTakePhoto.setTakePhotoOptions(mOptions);
                                        mTakePhoto.onEnableCompress(mConfig,true);
                                        mTakePhoto.onPickFromGallery();
                                        selectDialog.dismiss();
                                    }
                                });
                        selectDialog.findViewById(R.id.tv_nei_bottem3)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectDialog.dismiss();
                                    }
                                });
                        selectDialog.show();
                    } else {
                        // BigImg2 gets the tapped index as select and the full path list, so the
                        // index must match listFilePath order.
                        Intent intent = new Intent(getActivity(), BigImg2.class);
                        intent.putExtra("select", position);
                        intent.putStringArrayListExtra("list", listFilePath);
                        startActivity(intent);
                    }
                }
            });
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on the add tile does nothing but still returns true, which
                    // consumes the event so no click follows.
                    if (position == FileTypes.size()) {

                    } else {
                        if (FileTypes.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("亲，你确定要删除这个吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The same index is removed from all three lists to keep them
                                    // aligned. notifyDataSetChanged then rebinds the cells, so
                                    // later listeners capture the shifted positions.
                                    FileTypes.remove(position);
                                    listFilePath.remove(position);
                                    adapter.notifyDataSetChanged();
                                    images.remove(position);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.create().show();
                        }
                    }
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Holds the views found once per inflated cell, reused through the tag when the cell is
         * recycled.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView stbo;
            TextView time;
            LinearLayout show;
        }

    }
}
