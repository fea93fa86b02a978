/*
 * Shows a user's name and offers one of two bind flows, chosen by whether the user is a trial
 * account. initViews and onClick both ask user.isTrial(), so the label and the flow the button
 * opens always agree. Trial users get the account dialog and others get the phone-bind dialog.
 * Either button first removes this dialog, and btn_into_game does nothing more.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.GardaTroUser;
import com.gardatro.sdk.util.ResourceUtil;

/**
 * 登录后的绑定提示：游客绑定账号，未绑定手机的用户绑定手机
 */
public class UserInfoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Must be non-null before initViews, which reads its name and trial flag.
     */
    private GardaTroUser user;

    public UserInfoDialog(Context context, GardaTroUser user) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_user_info"));
        this.user = user;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_account"))).setText(user.getUserName());

        TextView messageText = findViewById(ResourceUtil.getId(context, "tv_msg"));
        Button bindButton = findViewById(ResourceUtil.getId(context, "btn_bind"));
        if (user.isTrial()) {
            messageText.setText(ResourceUtil.getStringId(context, "ly_user_info_trial_tip"));
            bindButton.setText(ResourceUtil.getStringId(context, "ly_bind_account"));
        } else {
            messageText.setText(ResourceUtil.getStringId(context, "ly_user_info_phone_tip"));
            bindButton.setText(ResourceUtil.getStringId(context, "ly_bind_phone"));
        }
        bindButton.setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "btn_into_game")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LoginManager.getInstance().removeDialog(this);
        if (v.getId() == ResourceUtil.getId(context, "btn_bind")) {
            if (user.isTrial()) {
                LoginManager.getInstance().showAccountDialog(new String[0]);
            } else {
                LoginManager.getInstance().showAccountBindDialog();
            }
        }
    }
}
