/*
 * Records a video through LLQVideoActivity once RECORD_AUDIO and CAMERA are granted, then shows
 * the recording's thumbnail with play and delete icons. The recording and the saved thumbnail are
 * published through the static fields videoFile and video_path, so every instance and any other
 * class see the latest values. Tapping delete removes the file, clears videoFile and restores the
 * placeholder image. A denied permission leads either to a settings dialog or to a toast,
 * depending on whether the system would still show a rationale.
 */
package com.solsano.cpprhgj.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.recorder.LLQVideoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class videoFragment extends Fragment implements View.OnClickListener {

	private ImageView ivVideo;
	private ImageView ivDelete;
	/**
	 * Set by onActivityResult after a recording and set to null on delete; the delete icon is
	 * visible only while it is set.
	 */
	public static File videoFile;
	private static final int VIDEO_CAPTURE = 501;
	private AlertDialog mAlertDialog;
	
	/**
	 * Cached so the layout is inflated and wired only once per instance.
	 */
	private View view; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.video_fragment, null);
			initView();
		}
		// A view that still has a parent cannot be added again, so it is detached from the
		// container of the previous onCreateView before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private ImageView ivPlay;
	private void initView() {
		ivVideo = (ImageView) view.findViewById(R.id.iv_video);
		ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivDelete.setVisibility(View.INVISIBLE);
		ivVideo.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		
		ivPlay = (ImageView) view.findViewById(R.id.iv_play);
	}
	
	/**
	 * Below API 23, or with a null context or permission list, this returns true; otherwise it
	 * returns false at the first permission not granted. Example: with CAMERA granted and
	 * RECORD_AUDIO denied, it returns false at the first entry.
	 */
	private static boolean hasPermissions(Context context, String...permissions) {
        // 下面的代码只能用于 Android 6.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
	
	/**
	 * 删除视频和录制视频
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			ivPlay.setVisibility(View.INVISIBLE);
			ivDelete.setVisibility(View.INVISIBLE);
			ivVideo.setImageResource(R.drawable.icon_n_108);
			// videoFile is set here, because the delete icon only becomes visible after a
			// recording was loaded.
			if (videoFile.exists()) { 
				videoFile.delete(); 
			}
			videoFile = null; 
			break;

		case R.id.iv_video:
			String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            };
			// Request code 112 is the one matched in onRequestPermissionsResult; the recorder is
			// started only on a later tap, once both permissions are granted.
			if (!hasPermissions(getContext(), permissions)) {
				requestPermissions(permissions, 112);
			} else {
			Intent intent = new Intent(getActivity(), LLQVideoActivity.class);
			startActivityForResult(intent, VIDEO_CAPTURE);
			}
			break;
		default:

			break;
		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode == 112){
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // The choice is made on the denied permission. A false
                    // answer after a denial sends the user to the settings dialog.
                    boolean isReminded = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                    if(!isReminded) {
                            // The dialog is built once and reused, and the isShowing check keeps
                            // it from opening twice when both permissions are denied in the same
                            // result. Its negative button opens this app's settings page, and the
                            // positive one only dismisses.
                            if (mAlertDialog == null) {
                                mAlertDialog = new AlertDialog.Builder(getContext()).setMessage("跳转权限设置,授予麦克风和相机权限")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 跳转到应用设置页
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                            }
                            if (!mAlertDialog.isShowing()) {
                                mAlertDialog.show();
                            }
                    } else {
                        // Shown once per denied permission for which a rationale is still allowed,
                        // so two denials give two toasts.
                        Toast.makeText(getContext(), "请授予麦克风和相机权限后使用", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_VIDEO carrying a "file" extra counts as a finished recording.
		if (requestCode == VIDEO_CAPTURE && resultCode == LLQVideoActivity.RESULT_VIDEO) {
			// A null data intent leaves the image and icons unchanged.
			if (data != null) {
				String file = data.getStringExtra("file"); // 录像文件
				videoFile = new File(file); 

				Bitmap bitmap = getBitmap(file);
				ivVideo.setImageBitmap(bitmap);
				ivPlay.setVisibility(View.VISIBLE);
				ivDelete.setVisibility(View.VISIBLE);
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Absolute path of the last thumbnail JPEG written by getBitmap; it is set even when no frame
	 * could be read.
	 */
	public static String video_path;

	/**
	 * 使用ThumbnailUtils类提供的方法得到图片
	 * 
	 * @param videoPath
	 * @return 视频的第一帧图片或null
	 */
public Bitmap getBitmap(String videoPath){

   // createVideoThumbnail needs API 8; if the version cannot be parsed it is -1, and null is
   // returned.
   if(getAndroidSDKVersion() >= 8){
       Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);

       // This local shadows the static videoFile, so writing the thumbnail never touches the
       // recording reference.
       File videoFile = null;

       try
       {
           // Creates a temp file in the default temp directory, named from the current time; on
           // IOException a path under Command.IMAGE_DIR is used instead.
           videoFile = File.createTempFile("" + System.currentTimeMillis(), ".jpg");

       }
       catch (IOException e)
       {
           videoFile = new File(Command.IMAGE_DIR,""+System.currentTimeMillis()+".jpg");
       }
       FileOutputStream out = null;
       try
       {
           out = new FileOutputStream(videoFile);
           // A null thumbnail still leaves an empty file behind, because the stream is opened
           // before this check.
           if (bitmap != null) {
               bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
           }
       }
       catch (FileNotFoundException e)
       {
           e.printStackTrace();
       } finally
       {
           // Inside the finally block, this runs on success and on failure alike: the stream is
           // closed if it opened, and video_path is set either way.
           if (out != null) {
               try {
                   out.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }

           video_path = videoFile.getAbsolutePath();
       }

       return bitmap;
   }

   return null;

}

/**
 * Build.VERSION.SDK is a string, so it is parsed; a non-numeric value prints the error and returns
 * -1.
 */
public int getAndroidSDKVersion() {
       int version = -1;
       try {
           version = Integer.valueOf(android.os.Build.VERSION.SDK);
       } catch (NumberFormatException e) {
           System.out.println(e.toString());
       }
       return version;
   }

}
