/*
 * Loads every external image's path and album name with one MediaStore query and groups them into
 * albums in a LinkedHashMap. The albums show in a list, and picking one swaps the list for a grid
 * of that album. All picks live in one chosen list shared by every album, so the limit counts
 * across albums and picks survive switching. The header's back arrow steps from the grid to the
 * album list before it closes the screen. 完成 returns chosen with RESULT_OK.
 */
package com.solsano.cpprhgj.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity;
import com.solsano.cpprhgj.adapter.ListAdapter;
import com.solsano.cpprhgj.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks pictures from the phone's albums: an album first, then up to "can_add_image_size" of its
 * pictures; 完成 returns them as "image_list".
 */
public class ImageBucketChooseActivity extends BaseActivity {
    /**
     * Insertion order follows the newest-first query, so an album's place is set by its most
     * recent picture and each album lists its pictures newest first.
     */
    private final LinkedHashMap<String, List<ImageItem>> buckets = new LinkedHashMap<>();
    private final ArrayList<ImageItem> chosen = new ArrayList<>();
    private ListView bucketList;
    private GridView grid;
    /**
     * Upper bound on chosen.size(), taken from the caller with 9 as the default.
     */
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_bucket_choose);
        max = getIntent().getIntExtra("can_add_image_size", 9);
        bucketList = (ListView) findViewById(R.id.image_bucket_list);
        grid = (GridView) findViewById(R.id.image_bucket_grid);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.image_bucket_header);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grid and album list share the screen with only one visible, so back from the
                // grid returns to the albums instead of leaving.
                if (grid.getVisibility() == View.VISIBLE) {
                    grid.setVisibility(View.GONE);
                    bucketList.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        }, true);
        setMiddleTextview(header, "相册");
        setRightTextView(header, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("image_list", chosen));
                finish();
            }
        }, true);
        // Column 0 is the file path and column 1 the album name, matching the getString indexes
        // below.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (c.moveToNext()) {
            // An album's list is made on the first row that names it; later rows only append to
            // it.
            if (!buckets.containsKey(c.getString(1))) {
                buckets.put(c.getString(1), new ArrayList<ImageItem>());
            }
            buckets.get(c.getString(1)).add(new ImageItem(c.getString(0)));
        }
        c.close();
        final List<String> names = new ArrayList<>(buckets.keySet());
        List<String> rows = new ArrayList<>();
        // Row text is the album name with its count, e.g. 12 pictures in Camera give "Camera（12）".
        for (String name : names) {
            rows.add(name + "（" + buckets.get(name).size() + "）");
        }
        bucketList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBucket(buckets.get(names.get(position)));
            }
        });
    }

    private void showBucket(final List<ImageItem> items) {
        bucketList.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
        // Square cells a third of the screen wide, e.g. a 1080 px screen gives 360 px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final ListAdapter<ImageItem> adapter = new ListAdapter<ImageItem>(items, this) {
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(context);
                    iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    iv.setPadding(6, 6, 6, 6);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // contains finds the same ImageItem objects kept in buckets, so a reopened album
                // still marks its picks; the colour shows around the picture through the 6 px
                // padding.
                iv.setBackgroundResource(chosen.contains(data.get(position)) ? R.color.titlecolor : android.R.color.transparent);
                Glide.with(ImageBucketChooseActivity.this).load(new File(data.get(position).getSourcePath())).into(iv);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a picked picture unpicks it even at the limit, a new pick past max only
                // shows the toast, and the refresh redraws the highlights.
                ImageItem item = items.get(position);
                if (chosen.contains(item)) {
                    chosen.remove(item);
                } else if (chosen.size() >= max) {
                    ToastUtil.show("最多选择" + max + "张");
                } else {
                    chosen.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
