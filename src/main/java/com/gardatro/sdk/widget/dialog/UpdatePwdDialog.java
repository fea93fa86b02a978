/*
 * Change-password dialog whose own onClick routes by view id. The back icon removes the dialog;
 * the update button runs submitPwdChange, which validates the three fields, shows a loading dialog
 * and calls ApiManager.changePassword. The callback stores the new password under the current
 * user's name on success. It then passes the result to a main-looper handler, which shows the
 * outcome and, on success, removes the dialog and calls the SDK's clean().
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;

/**
 * 修改密码界面
 */
public class UpdatePwdDialog extends BaseDialog implements View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    private LoadingDialog loadingDialog;

    /**
     * Runs on the main looper, so the dismiss, toast and LoginManager calls happen on the UI
     * thread. msg.obj must hold an ApiResult.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                ToastUtils.show(context, "密码设置成功");
                LoginManager.getInstance().removeDialog(UpdatePwdDialog.this);
                GardaTroGameSDK.getInstance().clean();
            } else {
                ToastUtils.show(context, result.getMessage());
            }
        }
    };

    public UpdatePwdDialog(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_update_pwd"));
    }

    @Override
    protected void initViews() {
        findViewById(ResourceUtil.getId(context, "iv_back")).setOnClickListener(this);

        oldPwdInput = findViewById(ResourceUtil.getId(context, "et_old_pwd"));
        newPwdInput = findViewById(ResourceUtil.getId(context, "et_new_pwd"));
        confirmPwdInput = findViewById(ResourceUtil.getId(context, "et_new_pwd_re"));
        findViewById(ResourceUtil.getId(context, "btn_update")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at runtime, so they are compared in an if chain.
        if (id == ResourceUtil.getId(context, "iv_back")) {
            LoginManager.getInstance().removeDialog(this);
        } else if (id == ResourceUtil.getId(context, "btn_update")) {
            submitPwdChange();
        }
    }

    private void submitPwdChange() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        final String confirmPwd = confirmPwdInput.getText().toString().trim();

        // The checks run in a fixed order: empty old, empty new, empty confirm, then length, then
        // match. The first failure shows its toast and returns without sending a request.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(context, "请输入旧密码");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.show(context, "请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.show(context, "请再次输入新密码");
            return;
        }

        if (!isLengthValid(oldPwd, newPwd, confirmPwd)) {
            // The length failure toast uses the password tip from the user limit, with no built-in
            // fallback.
            ToastUtils.show(context, SdkConfig.currentUser.getUserLimit().getPwdTip());
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.show(context, "两次密码输入不一致");
            return;
        }

        loadingDialog = new LoadingDialog(context, "提交中");
        loadingDialog.show();

        // confirmPwd is sent as the new password; it equals newPwd once the match check has
        // passed.
        ApiManager.getInstance().changePassword(context, oldPwd, confirmPwd, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    // Stored under the username key, matching the username-keyed lookup the
                    // account login dialog uses to prefill the password.
                    PrefsUtil.putString(context, SdkConfig.currentUser.getUserName(), confirmPwd);
                }
                Message message = Message.obtain();
                message.obj = result;
                updateHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns true only when all three lengths lie within the inclusive range [pwdLenMin,
     * pwdLenMax] of the current user's limit. With 6 and 20, a 5-character old password fails even
     * if both new entries are valid.
     */
    private boolean isLengthValid(String oldPwd, String newPwd, String confirmPwd) {
        boolean oldPwdValid =
                oldPwd.length() >= SdkConfig.currentUser.getUserLimit().getPwdLenMin()
                && oldPwd.length() <= SdkConfig.currentUser.getUserLimit().getPwdLenMax();

        boolean newPwdValid =
                newPwd.length() >= SdkConfig.currentUser.getUserLimit().getPwdLenMin()
                && newPwd.length() <= SdkConfig.currentUser.getUserLimit().getPwdLenMax();

        boolean confirmPwdValid =
                confirmPwd.length() >= SdkConfig.currentUser.getUserLimit().getPwdLenMin()
                        && confirmPwd.length() <= SdkConfig.currentUser.getUserLimit().getPwdLenMax();

        return oldPwdValid && newPwdValid && confirmPwdValid;
    }

}
