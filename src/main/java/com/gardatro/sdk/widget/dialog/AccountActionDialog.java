/*
 * Runs an SMS-code step in one dialog for four flows, chosen by the Action passed in, with null
 * meaning the visitor flow. Send and confirm check the account field, start an ApiManager request
 * behind a LoadingDialog, and route the callback's result to resultHandler as message 1 or 2. The
 * handler turns any failure into a toast. A successful send starts a 60-second resend lock. A
 * successful confirm closes this dialog and then either announces the bind or unbind and calls
 * clean() on the SDK, or opens a password dialog with the account and code.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;

/**
 * 手机号（找回密码时为账号）加短信验证码的弹窗：
 * 默认为游客绑定账号，另有绑定手机、解绑手机、找回密码
 */
public class AccountActionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Null selects the visitor flow in every branch below, since each if chain tests the three
     * constants and falls through to else.
     */
    private Action action;
    /**
     * Set by setMobile to prefill the account field, then overwritten by submit with the typed
     * account, which the handler passes on.
     */
    private String mobile;
    /**
     * Holds the SMS code: it prefills the code field and is handed to the next password dialog.
     */
    private String token;

    private EditText accountInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private CountDownTimer countDownTimer;

    /**
     * Replaced by each send or submit; the handler dismisses whichever one is stored last.
     */
    private LoadingDialog loadingDialog;

    /**
     * Bound to the main looper, so the dismiss, toasts, timer and dialog changes below run on the
     * main thread. msg.what tells the requests apart: 1 for sendCode, 2 for submit.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // msg.obj must be the ApiResult. A failure of either request only shows its message
            // and keeps the dialog open for another try.
            ApiResult result = (ApiResult) msg.obj;
            if (!result.isSuccess()) {
                ToastUtils.show(context, result.getMessage());
                return;
            }
            if (msg.what == 1) {
                ToastUtils.show(context, "验证码已发送");
                // The resend lock starts only after a successful send, so a failed send can be
                // retried at once.
                countDownTimer.start();
            } else if (msg.what == 2) {
                // The dialog is removed on every successful confirm, before the flow's next step
                // runs.
                LoginManager.getInstance().removeDialog(AccountActionDialog.this);
                if (action == Action.TYPE_ACCOUNT_BIND) {
                    ToastUtils.show(context, context.getString(ResourceUtil.getStringId(context, "ly_user_center_bind_phone_success")));
                    GardaTroGameSDK.getInstance().clean();
                } else if (action == Action.TYPE_UNBIND) {
                    ToastUtils.show(context, context.getString(ResourceUtil.getStringId(context, "ly_user_center_unbind_phone_success")));
                    GardaTroGameSDK.getInstance().clean();
                } else if (action == Action.TYPE_FORGET) {
                    // The forgot-password and visitor flows go on to a password dialog with the
                    // account and checked code that submit stored.
                    LoginManager.getInstance().showSetPwdDialog(mobile, token);
                } else {
                    LoginManager.getInstance().showSetAccountPwdDialog(mobile, token);
                }
            }
        }
    };

    public AccountActionDialog(Context context) {
        this(context, null);
    }

    public AccountActionDialog(Context context, Action action) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_account_action"));
        this.action = action;
    }

    @Override
    protected void initViews() {
        findViewById(ResourceUtil.getId(context, "tv_back")).setOnClickListener(this);

        TextView titleText = findViewById(ResourceUtil.getId(context, "tv_title"));
        accountInput = findViewById(ResourceUtil.getId(context, "et_account"));
        codeInput = findViewById(ResourceUtil.getId(context, "et_code"));
        sendCodeButton = findViewById(ResourceUtil.getId(context, "btn_send_code"));
        Button confirmButton = findViewById(ResourceUtil.getId(context, "btn_confirm"));

        // Only the forget flow turns the account field into free text with an account hint; the
        // others keep the layout's input type and hint.
        if (action == Action.TYPE_ACCOUNT_BIND) {
            titleText.setText(ResourceUtil.getStringId(context, "ly_bind_phone"));
            confirmButton.setText(ResourceUtil.getStringId(context, "ly_confirm_bind"));
        } else if (action == Action.TYPE_UNBIND) {
            titleText.setText(ResourceUtil.getStringId(context, "ly_unbind_phone"));
            confirmButton.setText(ResourceUtil.getStringId(context, "ly_confirm_unbind"));
        } else if (action == Action.TYPE_FORGET) {
            titleText.setText(ResourceUtil.getStringId(context, "ly_forget_pwd"));
            accountInput.setHint(ResourceUtil.getStringId(context, "ly_hint_account"));
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            confirmButton.setText(ResourceUtil.getStringId(context, "ly_next"));
        } else {
            titleText.setText(ResourceUtil.getStringId(context, "ly_bind_account"));
            confirmButton.setText(ResourceUtil.getStringId(context, "ly_next"));
        }

        // Prefills the fields from setMobile or setToken, with the cursor placed after the account
        // text.
        if (!TextUtils.isEmpty(mobile)) {
            accountInput.setText(mobile);
            accountInput.setSelection(mobile.length());
        }
        if (!TextUtils.isEmpty(token)) {
            codeInput.setText(token);
        }

        final int countdownTextRes = ResourceUtil.getStringId(context, "ly_code_countdown");
        // Counts 60 s in 1 s steps, and the first tick comes right at start(), so the button is
        // disabled at once. The label shows whole seconds left: for example, 45,300 ms gives 45.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(String.format(context.getString(countdownTextRes), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Once the 60 s run out, the button can send again.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(ResourceUtil.getStringId(context, "ly_get_code"));
            }
        };

        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(context, "tv_back")) {
            LoginManager.getInstance().removeDialog(this);
            // Only the forget flow reopens the login dialog; the other flows just close.
            if (action == Action.TYPE_FORGET) {
                LoginManager.getInstance().showLoginDialog();
            }
        } else if (id == ResourceUtil.getId(context, "btn_send_code")) {
            sendCode();
        } else if (id == ResourceUtil.getId(context, "btn_confirm")) {
            submit();
        }
    }

    /**
     * The forget flow accepts any non-empty account name; every other flow needs
     * AppUtils.isPhoneNumber to pass. A toast explains each refusal.
     */
    private boolean isAccountValid(String account) {
        if (action == Action.TYPE_FORGET) {
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(context, "请输入账号");
                return false;
            }
        } else if (!AppUtils.isPhoneNumber(account)) {
            ToastUtils.show(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void sendCode() {
        String account = accountInput.getText().toString().trim();
        if (!isAccountValid(account)) {
            return;
        }

        // SMS type by flow: unbind is 3, forget is 2, and phone bind and visitor bind are 1.
        // checkSmsCode in submit uses the same 2 and 1.
        int type;
        if (action == Action.TYPE_UNBIND) {
            type = 3;
        } else if (action == Action.TYPE_FORGET) {
            type = 2;
        } else {
            type = 1;
        }

        loadingDialog = new LoadingDialog(context, "正在发送");
        loadingDialog.show();

        ApiManager.getInstance().sendSmsCode(context, account, type, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                AppUtils.sendMessage(resultHandler, result, 1);
            }
        });
    }

    private void submit() {
        String account = accountInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!isAccountValid(account)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(context, "请输入验证码");
            return;
        }

        // Stored before the request, so the handler can hand both values to the next dialog once
        // the check succeeds.
        mobile = account;
        token = code;

        loadingDialog = new LoadingDialog(context, "提交中");
        loadingDialog.show();

        SdkCallbacks.ResultCallback callback = new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                AppUtils.sendMessage(resultHandler, result, 2);
            }
        };

        // Phone bind and unbind finish in this one call. The forget and visitor flows only have
        // the code checked here and continue in the dialog the handler opens.
        if (action == Action.TYPE_ACCOUNT_BIND) {
            ApiManager.getInstance().bindPhone(context, account, code, callback);
        } else if (action == Action.TYPE_UNBIND) {
            ApiManager.getInstance().unbindPhone(context, account, code, callback);
        } else if (action == Action.TYPE_FORGET) {
            ApiManager.getInstance().checkSmsCode(context, account, code, 2, callback);
        } else {
            ApiManager.getInstance().checkSmsCode(context, account, code, 1, callback);
        }
    }

    /**
     * Reaches the field only if called before initViews reads it.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public enum Action {
        TYPE_ACCOUNT_BIND, TYPE_UNBIND, TYPE_FORGET
    }
}
