/*
 * Shows the uploaded files of an owner-audit entry as image cells, loading each file URL into a
 * LoadNetImageView through the shared ImageLoader instance. Each cell inflates
 * item_pic_owner_audit once and keeps its image view in a ViewHolder tag for reuse.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.bean.OwnerAuditBean;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

//adapter  业主详情页面图片展示
public class OwnerAuditpicAdpter extends BaseAdapter {
    private List<OwnerAuditBean.ReturnDataBean.UpFilesBean> datas;
    private Context context;
    SharePreferenceUtil Scache;

    public OwnerAuditpicAdpter(Context context, List<OwnerAuditBean.ReturnDataBean.UpFilesBean> mDatas) {
        this.datas = mDatas;
        this.context = context;
        // Opens the preference store named mlgj_cache.
        Scache = new SharePreferenceUtil(context, "mlgj_cache");
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        // New cells inflate and find the image view once; recycled cells take the holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_pic_owner_audit, null);
            holder.lnvImg = (LoadNetImageView) view.findViewById(R.id.lnv_img);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // displayImage replaces whatever a recycled cell showed with the file at this position.
        ImageLoader.getInstance().displayImage(datas.get(position).getFile(), holder.lnvImg);
        return view;
    }

    class ViewHolder {
        LoadNetImageView lnvImg;
    }
}
