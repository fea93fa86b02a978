/*
 * Single-button dialog whose layout holds the message. Pressing confirm only removes it through
 * LoginManager and reports nothing back to the code that opened it.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.view.View;

import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.util.ResourceUtil;

/**
 * 一键试玩的账号密码提示
 */
public class HintDialog extends BaseDialog {

    public HintDialog(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_hint"));
    }

    @Override
    protected void initViews() {
        findViewById(ResourceUtil.getId(context, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().removeDialog(HintDialog.this);
            }
        });
    }
}
