/*
 * An ImageView that loads its picture from a URL or path through the shared BitmapUtils. As a
 * result, it uses that instance's disk cache, its timeout and the screen-sized RGB_565 display
 * config.
 */
package com.solsano.cpprhgj.httptools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

@SuppressLint("AppCompatCustomView")
public class LoadNetImageView extends ImageView {

	public LoadNetImageView(Context context) {
		super(context);
	}

	public LoadNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The bitmap is fetched asynchronously and set on this view by BitmapUtils; the context
	 * argument is not read here.
	 */
	public void setImageUrl(Context context, String fullPath) {
		BitmapUtils bitmapUtils = SingleInstanceUtils.getBitmapUtilsInstance();
		bitmapUtils.display(this, fullPath, SingleInstanceUtils.getBitmapDisplayConfigInstance());
	}
	
	
}
