/*
 * Shows a list of image paths in a grid, loading each one through Glide into xc_img_item cells.
 * When canClick is false, one extra cell after the last image shows the selection image instead,
 * and image cells also report long presses. Taps on either view go to the Click callback with the
 * cell position.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solsano.cpprhgj.R;

import java.util.List;

public class XCAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * False adds the trailing selection cell and long-press reporting; true shows only the images.
	 */
	private boolean mCanClick;
	private List<String> types;
	private Click mClick;

	public void setClick(Click mClick) {
		this.mClick = mClick;
	}

	public XCAdapter(Context context, List<String> types, boolean canClick) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mCanClick = canClick;
		this.types = types;

	}

	public int getCount() {

		// E.g. three paths with canClick false give four cells: positions 0 to 2 are images and 3
		// is the selection cell.
		return mCanClick ? types.size() : types.size() + 1;
	}

	/**
	 * Valid only for image positions; the extra selection cell has no entry in types.
	 */
	public Object getItem(int i) {
		return types.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xc_img_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			holder.imageSelect= (ImageView) convertView.findViewById(R.id.selct_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views are hidden first so a recycled cell carries no visibility over from its
		// previous position before the branch picks one.
		holder.imageSelect.setVisibility(View.GONE);
		holder.image.setVisibility(View.GONE);
		if (!mCanClick&&position == types.size()) {
			holder.imageSelect.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.imageSelect.setVisibility(View.GONE);
			// Both the disk and memory caches are skipped, so each bind loads the source again;
			// there is no transformation or fade, and fitCenter scales the image to fit the view.
			Glide.with(mContext)
					.load(types.get(position))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.dontTransform()
					.dontAnimate()
					.skipMemoryCache(true)
					.fitCenter()
					.into(holder.image);
		}
		// Listeners are replaced on every bind so a recycled cell captures its current position.
		// mClick must be set before the user taps.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mClick.onClick(position);
			}
		});
		holder.imageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mClick.onClick(position);
			}
		});
		// Long presses are reported only when canClick is false; canClick is fixed per adapter, so
		// cells never mix the two behaviors.
		if (!mCanClick)holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mClick.longClick(position);
				return true;
			}
		});
		return convertView;
	}


	public class ViewHolder {
		public ImageView image;
		public ImageView imageSelect;
	}

	public interface Click {
		void onClick(int position);
		void longClick(int position);
	}
}
