/*
 * Base for the SDK's dialogs: it inflates a layout given by resource id, makes the dialog
 * non-cancelable, then calls the subclass's initViews hook to bind its views.
 */
package com.gardatro.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.util.ResourceUtil;

/**
 * @desc dialog基类
 */
public abstract class BaseDialog extends Dialog {
    protected IGardaTroCallBack callBack;
    protected Context context;
    private int layoutId;

    public BaseDialog(Context context, int layoutId, int themeId) {
        super(context, themeId);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after setContentView, so subclasses can call findViewById there;
        // onCreate, and with it initViews, fires on the first show().
        setContentView(layoutId);
        setCancelable(false);
        initViews();
    }

    public BaseDialog(Context context, int layoutId) {
        this(context, layoutId, ResourceUtil.getStyleId(context, "ly_dialog_theme"));
    }

    protected abstract void initViews();
}
