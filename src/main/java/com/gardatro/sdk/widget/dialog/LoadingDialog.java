/*
 * Progress dialog with no buttons, so the code that shows it must dismiss it. A non-empty message
 * replaces the text of tv_msg when the views are built; null or empty keeps the layout's own text.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.gardatro.sdk.util.ResourceUtil;

/**
 * 加载中弹窗
 */
public class LoadingDialog extends BaseDialog {

    private String message;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_loading"));
        this.message = message;
    }

    @Override
    protected void initViews() {
        if (!TextUtils.isEmpty(message)) {
            TextView messageText = findViewById(ResourceUtil.getId(context, "tv_msg"));
            messageText.setText(message);
        }
    }
}
