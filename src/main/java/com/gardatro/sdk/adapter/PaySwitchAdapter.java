/*
 * Shows a fixed menu of four payment types, each row with a label, an icon and an optional
 * discount text. The icon set is chosen once in the constructor from the screen orientation:
 * landscape gets the "_land" drawables and every other orientation the "_port" ones. names and
 * channelKeys run in parallel by index, so position 0 pairs the first label with the weixin icon,
 * position 1 with qqwallet, and so on.
 */
package com.gardatro.sdk.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.sdk.model.ListItemHolder;
import com.gardatro.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PaySwitchAdapter extends BaseAdapter {
    private Context context;
    private int discount;
    /**
     * Read only once, at construction, so a later rotation changes the icons only if a new adapter
     * is built.
     */
    private int orientation; // screen orientation
    /**
     * The row count comes from this array's length, so channelKeys needs an entry at each of its
     * indices.
     */
    private String[] names = {"微信", "QQ钱包", "支付宝", "银行卡支付"};
    private List<String> channelKeys;

    public PaySwitchAdapter(Context context, int discount) {
        channelKeys = new ArrayList<>();
        this.context = context;
        this.discount = discount;
        this.orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape, including an undefined orientation, falls to the
        // portrait set.
        if(this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            channelKeys.add("ly_pay_channel_weixin_land");
            channelKeys.add("ly_pay_channel_qqwallet_land");
            channelKeys.add("ly_pay_channel_zfb_land");
            channelKeys.add("ly_pay_channel_bankonline_land");
        } else {
            channelKeys.add("ly_pay_channel_weixin_port");
            channelKeys.add("ly_pay_channel_qqwallet_port");
            channelKeys.add("ly_pay_channel_zfb_port");
            channelKeys.add("ly_pay_channel_bankonline_port");
        }
    }

    @Override
    public int getCount() {
        return names.length;
    }

    /**
     * Rows carry no item object and no distinct id, so the position is the only thing that
     * identifies the chosen payment type.
     */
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
        ListItemHolder holder = ListItemHolder.get(
                context,
                convertView, parent,
                ResourceUtil.getLayoutId(context, "ly_pay_switch_list_item"),
                position
        );
        ((TextView)holder.getView(ResourceUtil.getId(context, "ly_pay_type"))).setText(names[position]);
        ((ImageView)holder.getView(ResourceUtil.getId(context, "ly_pay_icon"))).setImageResource(ResourceUtil.getDrawableId(context, channelKeys.get(position)));
        // One discount applies to every row; for example 8 shows "8折", while zero or a negative
        // value hides the view with GONE so it takes no space.
        if (this.discount > 0) {
            ((TextView)holder.getView(ResourceUtil.getId(context, "ly_pay_discount"))).setText(this.discount + "折");
        } else {
            ((TextView)holder.getView(ResourceUtil.getId(context, "ly_pay_discount"))).setVisibility(View.GONE);
        }
        return holder.getConvertView();
    }

}
