/*
 * Backs a list of saved account names, marks the row equal to the selected account with a dot, and
 * gives each row a delete icon. A tap on that icon reads the account from the icon's tag and asks
 * for confirmation in an alert dialog. On confirmation it removes the stored record through
 * AppUtils and then drops the name from the adapter's own list, which redraws the rows. When that
 * list becomes empty while the attached popup is showing, the popup is dismissed, so the popup
 * should be passed in through setPopupWindow for that to happen.
 */
package com.gardatro.sdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    private List<String> accounts;
    private String selectedAccount;
    private PopupWindow popupWindow;
    /**
     * Every row's delete icon shares this one listener, which tells rows apart only by the view
     * tag that getView sets to the row's account name.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String account = String.valueOf(v.getTag());
            // 弹出提示
            StringBuilder messageBuilder = new StringBuilder("您确定删除账号");
            // The account name is wrapped in a colored font tag and the whole message is parsed
            // with Html.fromHtml, so the name shows highlighted inside the confirmation text.
            messageBuilder.append(" <font color='#19c5ae'>").append(account).append("</font> ").append("的登录记录吗?");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("温馨提示")
                    .setMessage(Html.fromHtml(messageBuilder.toString()))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal happens only on the positive button: the persisted record
                            // first, then the in-memory list that drives the rows.
                            dialog.dismiss();
                            // 删除账号记录
                            AppUtils.removeAccount(context, account);
                            // 更新账号列表
                            removeAccount(account);
                        }
                    });
            builder.create().show();
        }
    };

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Redraws at once so the dot moves to the matching row; a null or empty account leaves every
     * row without a dot.
     */
    public void setSelectedAccount(String account) {
        this.selectedAccount = account;
        notifyDataSetChanged();
    }

    /**
     * Does nothing for a name that is not listed; List.remove(Object) drops only the first equal
     * entry, so a duplicated name keeps one row.
     */
    private void removeAccount(String account) {
        if (this.accounts != null && this.accounts.contains(account)) {
            this.accounts.remove(account);
            notifyDataSetChanged();
            if (this.accounts.size() == 0 && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }


    /**
     * The array is copied into a new ArrayList, so later removals change only the adapter's list
     * and not the caller's array.
     */
    public AccountListAdapter(Context context, String[] accounts) {
        this.context = context;
        this.accounts = new ArrayList<>();
        for (String item : accounts) {
            this.accounts.add(item);
        }
    }

    @Override
    public int getCount() {
        return null == accounts ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null; otherwise the position must be in range or get throws.
        if (null == accounts || accounts.size() <= 0)
            return null;
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A new row is inflated once, with its layout and view ids looked up by name through
        // ResourceUtil, and the shared delete listener is attached; recycled rows take their
        // holder back from the view tag.
        if (null == convertView) {
            int resourceId = ResourceUtil.getLayoutId(context, "ly_user_account_list_item");
            convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
            holder = new AccountViewHolder();
            holder.textView = convertView.findViewById(ResourceUtil.getId(context, "tv_item"));
            holder.dotView = convertView.findViewById(ResourceUtil.getId(context, "iv_dot"));
            holder.deleteView = convertView.findViewById(ResourceUtil.getId(context, "iv_del"));
            holder.deleteView.setOnClickListener(deleteListener);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        String data = accounts.get(position);
        if (!TextUtils.isEmpty(selectedAccount) && selectedAccount.equals(data))
            holder.dotView.setVisibility(View.VISIBLE);
        else
            holder.dotView.setVisibility(View.INVISIBLE);
        holder.textView.setText(data);
        // The tag is set on every bind because a recycled row still carries the tag of the account
        // it showed before, and without this a delete would target that old account.
        holder.deleteView.setTag(data);
        return convertView;
    }

    class AccountViewHolder {
        TextView textView;
        ImageView dotView;
        ImageView deleteView;
    }
}
