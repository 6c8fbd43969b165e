/*
 * Shows contacts grouped under sort names in an expandable list. Each child row has a dial action
 * and a delete button. A delete runs two requests chained through one Handler. The button drops
 * the entry locally and asks Encrypt.GetSaveToken for a save token under code -10000. The handler
 * then passes a successful token to deleteXutils, which posts contacts_del under code -43, and
 * toasts the server's reply. The wab_id field carries the entry's id across that chain.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.TongxunluBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order, stored by reference, so deletes that mutate a group's contacts list
     * are seen by anyone holding the same list.
     */
    private List<TongxunluBean.ReturnDataBean.ContactsListBeanX> datas;
    private Context context;
    private ListView listView;
    private SharePreferenceUtil SpUtils;
    /**
     * Id of the entry being deleted, set from its own save-token request when the token comes
     * back; deleteXutils reads it.
     */
    private String wab_id;
    public AddressListAdapter(Context context, List<TongxunluBean.ReturnDataBean.ContactsListBeanX> datas, ListView listView) {
        this.context = context;
        this.datas = datas;
        this.listView = listView;
        // Supplies the user_id and session_rndid values that both requests send.
        SpUtils = new SharePreferenceUtil(context);
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Read live from the group's contacts list, so a group emptied by deletes still shows its
        // header with no children.
        return datas.get(groupPosition).getContacts_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tvName;
        // No holder is kept for headers, so the name view is looked up on every bind.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_address_list,null);
            tvName = (TextView) convertView.findViewById(R.id.tv_phone_name);
        }else{
            tvName = (TextView) convertView.findViewById(R.id.tv_phone_name);
        }

        tvName.setText(datas.get(groupPosition).getSort_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if(convertView==null){
            viewholder=new Viewholder();
            convertView = View.inflate(context, R.layout.child_item_phone_detail, null);
            viewholder.tvPhoneName = (TextView) convertView.findViewById(R.id.tv_phone_name);
            viewholder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_number);
            viewholder.ivCallPhone = (ImageView) convertView.findViewById(R.id.iv_call_phone);
            viewholder.llFontview = (LinearLayout) convertView.findViewById(R.id.ll_fontview);
            viewholder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewholder);
        }else{
            viewholder= (Viewholder) convertView.getTag();
        }

        viewholder.tvPhoneName.setText(datas.get(groupPosition).getContacts_list().get(childPosition).getContacts());
        viewholder.tvPhoneNumber.setText(datas.get(groupPosition).getContacts_list().get(childPosition).getPhone());
        // Listeners are set again on every bind, so a recycled row captures its current positions.
        // The list is read at click time, so those positions must still be valid then.
        viewholder.ivCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. NEW_TASK lets the start succeed when context is not an Activity.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+datas.get(groupPosition).getContacts_list().get(childPosition).getPhone()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is captured before removal because, after remove(childPosition), the same
                // index points at the next contact.
                final String id = datas.get(groupPosition).getContacts_list().get(childPosition).getWab_id();
                // The row disappears at once, before any server answer. A failed request only
                // toasts and does not restore the entry.
                datas.get(groupPosition).getContacts_list().remove(childPosition);
                // request a save token first; the delete call follows in the handler
                Encrypt.GetSaveToken(SpUtils.getString("user_id",""), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Stores this entry's id in the shared field before forwarding, so
                        // deleteXutils, reached through case -10000, sends it.
                        wab_id = id;
                        handler.handleMessage(msg);
                    }
                }, -10000);
                // Refreshes the list straight after the local removal, without waiting for either
                // request.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class Viewholder{
        public TextView tvPhoneName;
        public TextView tvPhoneNumber;
        public ImageView ivCallPhone;
        public LinearLayout llFontview;
        public Button btnDelete;
    }
    //删除通讯录
    private void deleteXutils(String save_token){
        // Without a connection nothing is sent and no toast appears.
        if(Futil.isNetworkConnected()){
            HashMap<String,String> map = new HashMap<String,String>();
            Encrypt.setMap(map,"mlgj_api","contacts","contacts_del");
            map.put("user_id", SpUtils.getString("user_id",""));
            map.put("session_key",  SpUtils.getString("session_rndid",""));
            map.put("save_token", save_token);
            map.put("wab_id", wab_id);
            // The reply comes back to handler under code -43.
            Futil.xutils(Command.TextUrl,map,handler,-43);
        }
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -10000:
                    JSONObject json= (JSONObject) msg.obj;
                    try {
                        // Only state 1 continues. Any other state shows the failure toast. A
                        // missing state or return_data.save_token throws JSONException and also
                        // shows the toast. Neither case sends the delete request.
                        if(json.getInt("state")==1){
                            String token=json.getJSONObject("return_data").getString("save_token");
                            deleteXutils(token);
                        }else{
                            Futil.showToast(context,"删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Futil.showToast(context,"删除失败");
                    }
                    break;
                case -43:
                    JSONObject json1= (JSONObject) msg.obj;
                    try {
                        if(json1.getInt("state")==1){
                            // On success, return_data itself is the toast text.
                            Futil.showToast(context,json1.getString("return_data"));
                        }else{
                            Futil.showToast(context,"删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Futil.showToast(context,"删除失败");
                    }
                    break;
                // Code 1 shows the same failure toast.
                case 1:
                    Futil.showToast(context,"删除失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
