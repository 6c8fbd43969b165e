/*
 * Lets the user draw a signature on a full-screen ScrawlBoardView, saves it as a JPEG, and opens
 * ShowQianActivity to preview it. The order number, list position and optional parameter map
 * arrive as intent extras and are passed on unchanged. Submitting writes the board bitmap to a
 * file on a background thread while a progress dialog shows. On success the thread sends message
 * 100 to mHandler, which starts the preview screen; on failure it posts a toast to the main
 * thread. The static mScrawlActivity points to the latest instance, so the preview screen can
 * close this one after a successful submit.
 */
package com.solsano.cpprhgj.myqianming.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.myqianming.util.BitmapUtil;
import com.solsano.cpprhgj.myqianming.widget.ScrawlBoardView;
import com.solsano.cpprhgj.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

public class ScrawlActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ScrawlBoardView boardView;
    /**
     * Set in onCreate and not cleared here; ShowQianActivity calls finish on it after a successful
     * submit.
     */
    public static ScrawlActivity mScrawlActivity;
    private File mF;
    private String mOrderNum;
    /**
     * Is -1 when the extra is absent; the preview screen posts its list-update event only when
     * this is not -1.
     */
    private int mPostion;
    private MyDialog mMyDialog;

    private HashMap<String, String> mMap;
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scral);
        context = this;
        mScrawlActivity = this;
        mMyDialog = DialogUtils.GetDialog(this);

        Intent intent = getIntent();
        mOrderNum = intent.getStringExtra("orderNum");
        mPostion = intent.getIntExtra("postion", -1);
        mMap = (HashMap<String, String>) intent.getSerializableExtra("map");

        boardView = (ScrawlBoardView) findViewById(R.id.board_view);
        Button btnClear = (Button) findViewById(R.id.delent);
        btnClear.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tijiao).setOnClickListener(this);

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.white_bg);

        // post defers the resize until the board has been laid out, so its size is known. The
        // runnable already runs on the UI thread, so runOnUiThread executes its body immediately.
        boardView.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap resizedBitmap = BitmapUtil.resizeBitmap(bitmap, boardView);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boardView.setBackgroud(resizedBitmap);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delent:
                boardView.clearScrawlBoard();
                break;
            case R.id.tijiao:
                // The returned File is not used here; the path reaches the handler through mF.
                bitmap2File(boardView.getSrawBoardBitmap());
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    public File bitmap2File(final Bitmap bitmap) {
        File tempFile = null;
        try {
            // Creates a uniquely named file in the default temporary directory. If that throws,
            // tempFile stays null and the fixed cache file below is used instead, and each such
            // submit overwrites it.
            tempFile = File.createTempFile("" + UUID.randomUUID().toString(), ".jpg");
        } catch (IOException e) {

        }
        if (tempFile == null) {
            String filePath = getCacheDir() + File.separator + "qianming.jpg";
            tempFile = new File(filePath);
        }
        mF = tempFile;
        // createTempFile already creates its file, so this branch matters only for the fallback; a
        // failure here is only printed, and opening the stream below then reports it.
        if (!mF.exists())
            try {
                mF.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        mThread = new Thread() {

            @Override
            public void run() {
                super.run();
                OutputStream stream = null;
                try {
                    stream = new FileOutputStream(mF);
                    // Quality 50 on the 0–100 scale. A false return from compress is turned into
                    // an IOException, so both kinds of failure share one path that closes the
                    // stream, dismisses the dialog and shows the error toast.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)) {

                        stream.flush();
                        stream.close();

                        // Only the id is sent; the handler reads the file path from mF on the main
                        // thread.
                        mHandler.sendEmptyMessage(100);
                    } else {
                        throw new IOException("compress failed");
                    }
                } catch (IOException e) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mMyDialog.dismiss();
                            ToastUtil.show("提交签名失败");
                        }
                    });
                }
            }
        };
        mThread.start();
        // Shown right after the thread starts; whichever handler path runs dismisses it.
        mMyDialog.show();
        return mF;
    }

    /**
     * Created on the main thread, so handleMessage and the posted failure Runnable both run on the
     * UI thread, where starting activities and showing toasts is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Intent intent = new Intent(ScrawlActivity.this, ShowQianActivity.class);

                intent.putExtra("path", mF.getAbsolutePath());
                intent.putExtra("orderNum", mOrderNum);
                intent.putExtra("postion", mPostion);
                // The map is forwarded only when it is non-empty, so the next screen sees null for
                // both a missing and an empty map.
                if (mMap != null && !mMap.isEmpty()) {
                    intent.putExtra("map", mMap);
                }
                startActivity(intent);
                mMyDialog.dismiss();
            }
        }
    };


}
