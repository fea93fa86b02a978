/*
 * Shows one row per cid string, labeled "账号" plus a 1-based number beside the cid itself; position
 * 0, for example, reads "账号1". Rows come from ListItemHolder.get with a layout looked up by name.
 * The list is stored as passed, not copied, and getCount calls size on it, so it must not be null.
 */
package com.gardatro.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatro.sdk.model.ListItemHolder;
import com.gardatro.sdk.util.ResourceUtil;

import java.util.ArrayList;

public class CidListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> cids;

    public CidListAdapter(Context context, ArrayList<String> cids) {
        this.context = context;
        this.cids = cids;
    }

    @Override
    public int getCount() {
        return cids.size();
    }

    @Override
    public Object getItem(int position) {
        return cids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder gets the position along with the layout id; the label adds 1 to the position
        // so numbering starts at 1.
        ListItemHolder holder = ListItemHolder.get(
                context,
                convertView, parent,
                ResourceUtil.getLayoutId(context, "ly_cids_list_item"),
                position
        );
        ((TextView)holder.getView(ResourceUtil.getId(context, "tv_account"))).setText("账号" + (position + 1));
        ((TextView)holder.getView(ResourceUtil.getId(context, "tv_cid"))).setText(cids.get(position));
        return holder.getConvertView();
    }
}
