// Stand-in for TakePhoto's org.devio.takephoto.app.TakePhotoImpl: starts the camera or gallery and turns the result into a TResult.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
    static final int REQUEST_CAPTURE = 0x7A01;
    static final int REQUEST_GALLERY = 0x7A02;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        onPickFromCaptureWithCrop(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        new File(outPutUri.getPath()).getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        onPickFromGalleryWithCrop(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(context().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        start(intent, REQUEST_GALLERY);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub, while TakePhoto shows a progress dialog
        // during compression when it is true.
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("takePhoto.outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takePhoto.crop");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takePhoto.compress");
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhoto.options");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takePhoto.outPutUri", outPutUri);
        outState.putSerializable("takePhoto.crop", cropOptions);
        outState.putSerializable("takePhoto.compress", compressConfig);
        outState.putSerializable("takePhoto.options", takePhotoOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        TImage image = null;
        try {
            File cache = new File(context().getExternalCacheDir() != null
                    ? context().getExternalCacheDir() : context().getCacheDir(), "takephoto");
            cache.mkdirs();
            File source;
            if (requestCode == REQUEST_CAPTURE) {
                source = new File(outPutUri.getPath());
            } else {
                if (data == null || data.getData() == null) {
                    throw new IOException("no image was picked");
                }
                source = File.createTempFile("pick_", ".jpg", cache);
                InputStream in = context().getContentResolver().openInputStream(data.getData());
                if (in == null) {
                    throw new IOException("cannot read " + data.getData());
                }
                PhotoFiles.copy(in, source);
            }
            if (!source.isFile() || source.length() == 0) {
                throw new IOException("no photo at " + source);
            }
            File original = cropOptions != null ? new File(outPutUri.getPath()) : source;
            PhotoFiles.prepare(source, original, cropOptions,
                    takePhotoOptions != null && takePhotoOptions.isCorrectImage());
            if (requestCode == REQUEST_GALLERY && original != source) {
                source.delete();
            }
            image = new TImage(original.getPath());
            if (compressConfig != null) {
                File compressed = PhotoFiles.compress(original, compressConfig, cache);
                if (compressed != null) {
                    image.setCompressPath(compressed.getPath());
                    if (!compressConfig.isEnableReserveRaw()) {
                        original.delete();
                    }
                }
            }
        } catch (IOException | SecurityException e) {
            listener.takeFail(TResult.of(image), e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(image));
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
