/*
 * Inflates the wait layout into a dialog with its own style and looks up the text, spinner and
 * icon once. Its setters let callers switch between a spinning wait and an icon with a message.
 */
package com.solsano.cpprhgj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

/** The shared wait dialog: a spinner or an icon, and a line of text. */
public class MyDialog extends Dialog {
    private TextView text;
    private ProgressBar progress;
    private ImageView icon;

    public MyDialog(Context context) {
        super(context, R.style.dialog1);
        setContentView(R.layout.dialog_wait);
        text = (TextView) findViewById(R.id.dialog_wait_text);
        progress = (ProgressBar) findViewById(R.id.dialog_wait_progress);
        icon = (ImageView) findViewById(R.id.dialog_wait_icon);
        // A tap outside the dialog doesn't dismiss it. The back key still can, since cancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);
    }

    public void setDText(String s) {
        text.setText(s);
    }

    public void setPVisibility(int visibility) {
        progress.setVisibility(visibility);
    }

    public void setIVisibility(int visibility) {
        icon.setVisibility(visibility);
    }
}
