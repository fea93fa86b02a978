/*
 * Two-button dialog that hands the player's choice back through ActionListener. A click on either
 * button first removes the dialog through LoginManager, then calls onConfirm or onCancel with the
 * clicked view. The listener therefore runs after the dialog is gone and may open another one.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.view.View;

import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.util.ResourceUtil;

/**
 * 确认/取消弹窗（悬浮窗权限提示）
 */
public class ActionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private ActionListener listener;

    public ActionDialog(Context context, ActionListener listener) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_action"));
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        findViewById(ResourceUtil.getId(context, "btn_confirm")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "btn_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LoginManager.getInstance().removeDialog(this);
        int id = v.getId();
        if (id == ResourceUtil.getId(context, "btn_confirm")) {
            listener.onConfirm(v);
        } else if (id == ResourceUtil.getId(context, "btn_cancel")) {
            listener.onCancel(v);
        }
    }

    public interface ActionListener {
        void onConfirm(View v);

        void onCancel(View v);
    }
}
