/*
 * Lists pay channels, each row showing the channel's name and an icon. The icon's drawable name is
 * built as "ly_pay_channel_" plus the channel key plus "_port", with the key "bankonlineh5" mapped
 * to "bankonline". When that name finds no drawable, keys containing "weixin" fall back to the
 * weixin portrait icon and all other keys to the generic "normal" icon.
 */
package com.gardatro.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.sdk.model.ListItemHolder;
import com.gardatro.sdk.model.PayChannel;
import com.gardatro.sdk.util.ResourceUtil;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {
    private Context context;
    private List<PayChannel> payChannels;

    public PayChannelAdapter(Context context, List<PayChannel> payChannels) {
        this.context = context;
        this.payChannels = payChannels;
    }

    @Override
    public int getCount() {
        return payChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return payChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder = ListItemHolder.get(
                context,
                convertView, parent,
                ResourceUtil.getLayoutId(context, "ly_pay_list_i"),
                position
        );
        PayChannel channel = payChannels.get(position);
        ((TextView)holder.getView(ResourceUtil.getId(context, "ly_pay_type"))).setText(channel.getName());
        // Example: key "bankonlineh5" gives "ly_pay_channel_bankonline_port" and key "zfb" gives
        // "ly_pay_channel_zfb_port"; the portrait suffix is used whatever the orientation.
        StringBuilder resName = new StringBuilder("ly_pay_channel_");
        resName.append("bankonlineh5".equals(channel.getPayChannel()) ? "bankonline" : channel.getPayChannel())
                .append("_port");
        int resId = ResourceUtil.getDrawableId(context, resName.toString());
        // A result of zero or less counts as a missing drawable; a key such as "weixinh5" with no
        // icon of its own then reaches the weixin icon through the contains check.
        if(resId<=0){
            if(channel.getPayChannel().contains("weixin")){
                resId = ResourceUtil.getDrawableId(context,"ly_pay_channel_weixin_port");
            }else{
                resId = ResourceUtil.getDrawableId(context,"ly_pay_channel_normal");
            }
        }
        ((ImageView)holder.getView(ResourceUtil.getId(context, "ly_pay_icon"))).setBackgroundResource(resId);
        return holder.getConvertView();
    }
}
