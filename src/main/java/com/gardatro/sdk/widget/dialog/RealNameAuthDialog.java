/*
 * Real-name verification dialog that collects a name and an ID number and submits them through
 * ApiManager.requestRealNameVerify. When the status forces verification, the back button is hidden
 * and only an exit link that ends the process is offered. Otherwise, back closes the dialog and
 * may reopen the user info dialog. Results return through a main-looper handler, which on success
 * marks the current user as identified and calls the SDK's clean().
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;

/**
 * 实名认证页面
 */
public class RealNameAuthDialog extends BaseDialog {

    private EditText realNameInput;
    private EditText idNumberInput;

    private LoadingDialog loadingDialog;

    /**
     * The loading dialog is dismissed for any message, but only messages with what == 1 are acted
     * on.
     */
    private Handler submitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if(1 == msg.what) {
                ApiResult result = (ApiResult) msg.obj;
                if (result.isSuccess()) {
                    // The identify flag is set locally to "1" as soon as the server reports
                    // success, before the dialog is removed.
                    SdkConfig.currentUser.setIdentify("1");
                    ToastUtils.show(context, "提交成功");
                    LoginManager.getInstance().removeDialog(RealNameAuthDialog.this);
                    GardaTroGameSDK.getInstance().clean();
                } else {
                    ToastUtils.show(context, TextUtils.isEmpty(result.getMessage()) ? "提交失败" : result.getMessage());
                }
            }
        }
    };

    public RealNameAuthDialog(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_real_name_auth"));
    }

    @Override
    protected void initViews() {
        realNameInput = findViewById(ResourceUtil.getId(context, "et_real_name"));
        idNumberInput = findViewById(ResourceUtil.getId(context, "et_name_id"));

        // In forced mode the dialog offers no way back; the exit link calls System.exit(0), which
        // ends the whole process.
        if (ApiManager.getInstance().getStatus().isForceVerify()) {
            findViewById(ResourceUtil.getId(context, "iv_back")).setVisibility(View.GONE);
            TextView exitButton = findViewById(ResourceUtil.getId(context, "tv_exit"));
            exitButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            exitButton.getPaint().setAntiAlias(true);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(0);
                }
            });
        } else {
            findViewById(ResourceUtil.getId(context, "tv_exit")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(context, "iv_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().removeDialog(RealNameAuthDialog.this);
                    // After going back, the user info dialog is reopened for trial users or when
                    // the flag is anything other than 1.
                    if (SdkConfig.currentUser.isTrial() || SdkConfig.currentUser.getFlag() != 1) {
                        LoginManager.getInstance().showUserInfoDialog(SdkConfig.currentUser);
                    }
                }
            });
        }

        findViewById(ResourceUtil.getId(context, "btn_auth_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth();
            }
        });
    }

    private void submitAuth() {
        String realName = realNameInput.getText().toString().trim();
        String idNumber = idNumberInput.getText().toString().trim();
        // Both fields must be non-empty after trimming, and the ID number must be exactly 15 or 18
        // characters long. For example, a 16-character number is rejected with a toast and no
        // request is sent. Only the length is checked here, not the content.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNumber)) {
            if (idNumber.length() != 15 && idNumber.length() != 18) {
                ToastUtils.show(getContext(), "身份证号输入错误");
                return;
            }
        } else {
            ToastUtils.show(getContext(), "身份证号、姓名不能为空");
            return;
        }

        loadingDialog = new LoadingDialog(context, "提交认证");
        loadingDialog.show();

        ApiManager.getInstance().requestRealNameVerify(realName, idNumber, new SdkCallbacks.ResultCallback(){
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                Message message = Message.obtain();
                message.obj = result;
                // what = 1 is the only code the handler responds to.
                message.what = 1;
                submitHandler.sendMessage(message);
            }
        });
    }

}
