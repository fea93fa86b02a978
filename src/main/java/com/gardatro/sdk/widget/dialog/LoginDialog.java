/*
 * One layout serves four account flows, chosen by DialogType: password login, registration (with
 * an optional captcha and random credentials), setting a name and password, and resetting a
 * password. initViews, run on first show, shows and hides views for the type, and onClick
 * validates input and starts one ApiManager request per action. Each callback saves credentials on
 * success and posts the ApiResult to resultHandler with a code in msg.what, and the handler
 * decides what happens next. randomMode must be set before the first show because initViews reads
 * it; mobile and token are read at click time.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.task.ScreenshotTask;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.widget.ToastUtils;

public class LoginDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Only read in the TYPE_REG branch of initViews; true prefills a random name and password and
     * retitles the screen with the ly_key_play string.
     */
    private boolean randomMode;
    /**
     * Set from outside; passed back when returning to the previous dialog and sent with the bind
     * and reset requests.
     */
    private String token;
    private String mobile;
    private DialogType dialogType;
    private CheckBox agreementCheck;
    private ImageView captchaImage;
    private EditText captchaInput;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * A new instance is made for each request; the handler dismisses whichever one is current.
     */
    private LoadingDialog loadingDialog;

    /**
     * Every API callback posts here, so view and dialog work runs on the main thread whatever
     * thread the callback used. Codes: 1 login, 2 register, 3 visitor login, 4 bind account, 5
     * reset password, 6 captcha image.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Dismissed first for every code, so it closes whether the request succeeded or
            // failed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                // Login (1) and visitor login (3) both end the flow: the dialog is removed and
                // LoginManager is told the login succeeded.
                if (msg.what == 1) {
                    LoginManager.getInstance().removeDialog(LoginDialog.this);
                    LoginManager.getInstance().onLoginSuccess();
                } else if (msg.what == 2) {
                    // A successful registration hands this dialog to ScreenshotTask instead of
                    // closing it here.
                    new ScreenshotTask(context, LoginDialog.this).execute();
                } else if (msg.what == 3) {
                    LoginManager.getInstance().removeDialog(LoginDialog.this);
                    LoginManager.getInstance().onLoginSuccess();
                } else if (msg.what == 4) {
                    // After binding, ScreenshotTask runs with false, a success toast is shown and
                    // the SDK's clean() is called.
                    new ScreenshotTask(context, LoginDialog.this, false).execute();
                    ToastUtils.show(context, context.getString(ResourceUtil.getStringId(context, "ly_user_center_bind_phone_success")));
                    GardaTroGameSDK.getInstance().clean();
                } else if (msg.what == 5) {
                    LoginManager.getInstance().removeDialog(LoginDialog.this);
                    ToastUtils.show(context, context.getString(ResourceUtil.getStringId(context, "ly_settings_succ")));
                    GardaTroGameSDK.getInstance().clean();
                } else if (msg.what == 6) {
                    findViewById(ResourceUtil.getId(context, "bar")).setVisibility(View.GONE);
                    captchaImage.setVisibility(View.VISIBLE);
                    // On success the captcha arrives as base64 image data in the result's message
                    // field.
                    String imageData = result.getMessage();
                    captchaImage.setImageDrawable(AppUtils.base64ToDrawable(imageData));
                }
            } else if (msg.what == 6) {
                findViewById(ResourceUtil.getId(context, "bar")).setVisibility(View.GONE);
                findViewById(ResourceUtil.getId(context, "tv_msg")).setVisibility(View.VISIBLE);
            } else {
                // Any other failure shows the server's message as a toast and leaves the dialog
                // open for another try.
                ToastUtils.show(context, result.getMessage());
            }
        }
    };

    public LoginDialog(Context context, DialogType dialogType) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_account_login_reg"));
        this.dialogType = dialogType;
    }

    @Override
    protected void initViews() {
        accountInput = findViewById(ResourceUtil.getId(context, "et_account"));
        passwordInput = findViewById(ResourceUtil.getId(context, "et_pwd"));

        // Hints and length caps come from SdkConfig.currentUser's user limits, so currentUser must
        // be set before the first show; empty tips fall back to the built-in text.
        accountInput.setHint(TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getUnameTip()) ? "请输入用户名/邮箱" : SdkConfig.currentUser.getUserLimit().getUnameTip());
        passwordInput.setHint(TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getPwdTip()) ? "密码长度6到20位" : SdkConfig.currentUser.getUserLimit().getPwdTip());

        // LengthFilter only caps typing at the maximum; the minimum is checked on submit by
        // isValidPassword.
        InputFilter accountLengthFilter = new InputFilter.LengthFilter(SdkConfig.currentUser.getUserLimit().getUnameLenMax());
        InputFilter passwordLengthFilter = new InputFilter.LengthFilter(SdkConfig.currentUser.getUserLimit().getPwdLenMax());
        accountInput.setFilters(new InputFilter[] { accountLengthFilter });
        passwordInput.setFilters(new InputFilter[] { passwordLengthFilter });

        findViewById(ResourceUtil.getId(context, "iv_back")).setOnClickListener(this);

        ((CheckBox) findViewById(ResourceUtil.getId(context, "cb_switch"))).setOnCheckedChangeListener(passwordToggleListener);
        Button loginRegBtn = findViewById(ResourceUtil.getId(context, "btn_login_reg"));

        // Registration shows the agreement row and the password as plain text, hides the
        // visibility switch, and sets up the captcha if enabled.
        if (dialogType == DialogType.TYPE_REG) {
            findViewById(ResourceUtil.getId(context, "ll_agreement")).setVisibility(View.VISIBLE);
            // tv_agreement reacts to clicks only when the game setting's isHide() is false.
            if (!GardaTroGameSDK.getInstance().getGameSetting().isHide()) {
                findViewById(ResourceUtil.getId(context, "tv_agreement")).setOnClickListener(this);
            }
            // agreementCheck is assigned only here, and register() is only reached for TYPE_REG,
            // so it is set whenever register reads it.
            agreementCheck = findViewById(ResourceUtil.getId(context, "cb_agreement"));

            findViewById(ResourceUtil.getId(context, "rl_layout")).setVisibility(View.GONE);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            findViewById(ResourceUtil.getId(context, "cb_switch")).setVisibility(View.GONE);
            showCaptcha();

            if (randomMode) {
                ((TextView) findViewById(ResourceUtil.getId(context, "tv_title"))).setText(ResourceUtil.getStringId(context, "ly_key_play"));
                loginRegBtn.setText(ResourceUtil.getStringId(context, "ly_key_play"));

                // Random mode prefills a generated name and password; iv_random regenerates them
                // and iv_tip opens the hint dialog.
                String account = AppUtils.randomName();
                accountInput.setText(account);
                passwordInput.setText(AppUtils.randomPassword());
                passwordInput.requestFocus();
                ImageView tipView = findViewById(ResourceUtil.getId(context, "iv_tip"));
                tipView.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(this);
                ImageView random = findViewById(ResourceUtil.getId(context, "iv_random"));
                random.setVisibility(View.VISIBLE);
                random.setOnClickListener(this);
            } else {
                ((TextView) findViewById(ResourceUtil.getId(context, "tv_title"))).setText(ResourceUtil.getStringId(context, "ly_reg"));
                loginRegBtn.setText(ResourceUtil.getStringId(context, "ly_reg"));
            }
        } else if (dialogType == DialogType.TYPE_SET_ACCOUNT_PWD) {
            ((TextView) findViewById(ResourceUtil.getId(context, "tv_title"))).setText(ResourceUtil.getStringId(context, "ly_bind_set_name_pwd"));
            findViewById(ResourceUtil.getId(context, "rl_layout")).setVisibility(View.GONE);
            loginRegBtn.setText(ResourceUtil.getStringId(context, "ly_finish"));
            // A generated name is prefilled so the user only has to choose a password, which is
            // shown as plain text.
            accountInput.setText(AppUtils.randomName());
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.requestFocus();

            findViewById(ResourceUtil.getId(context, "cb_switch")).setVisibility(View.GONE);
        } else if (dialogType == DialogType.TYPE_SET_PWD) {
            ((TextView) findViewById(ResourceUtil.getId(context, "tv_title"))).setText(ResourceUtil.getStringId(context, "ly_sign_set_new_pwd"));
            // Reset needs no account, so rl and view_line are hidden as well; onClick returns
            // before reading the account for this type.
            findViewById(ResourceUtil.getId(context, "rl")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(context, "view_line")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(context, "rl_layout")).setVisibility(View.GONE);

            loginRegBtn.setText(ResourceUtil.getStringId(context, "ly_settings"));
        } else {
            // Plain login enables the quick-play and forgot-password links and prefills the last
            // name saved under "uname", unless it is empty or AppUtils.isLyPrefixed accepts it.
            findViewById(ResourceUtil.getId(context, "tv_fast_game")).setOnClickListener(this);
            findViewById(ResourceUtil.getId(context, "tv_forget_pwd")).setOnClickListener(this);

            String lastUsername = PrefsUtil.getString(context, "uname", "");
            if (!TextUtils.isEmpty(lastUsername) && !AppUtils.isLyPrefixed(lastUsername)) {
                accountInput.setText(lastUsername);
                passwordInput.requestFocus();
            }
        }

        loginRegBtn.setOnClickListener(this);
    }

    private void showCaptcha() {
        // captchaInput and captchaImage are assigned only here, so they stay null when captchas
        // are off; register checks the same flag, and refreshCaptcha is only reached from here or
        // from clicks wired here.
        if (ApiManager.getInstance().getStatus().isCaptchaEnabled()) {
            findViewById(ResourceUtil.getId(context, "rl_cap")).setVisibility(View.VISIBLE);
            findViewById(ResourceUtil.getId(context, "view_cap")).setVisibility(View.VISIBLE);
            findViewById(ResourceUtil.getId(context, "tv_msg")).setOnClickListener(this);
            captchaInput = findViewById(ResourceUtil.getId(context, "et_ver_code"));
            captchaImage = findViewById(ResourceUtil.getId(context, "iv_ver_code"));
            captchaImage.setOnClickListener(this);
            refreshCaptcha();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back removes this dialog and reopens the one that led here, handing mobile and token
        // back for the two set flows.
        if (viewId == ResourceUtil.getId(context, "iv_back")) {
            LoginManager.getInstance().removeDialog(this);
            if (dialogType == DialogType.TYPE_SET_ACCOUNT_PWD) {
                LoginManager.getInstance().showAccountDialog(new String[] { mobile, token });
            } else if (dialogType == DialogType.TYPE_SET_PWD) {
                LoginManager.getInstance().showForgetPwdDialog(new String[] { mobile, token });
            } else {
                LoginManager.getInstance().showLoginDialog();
            }
        } else if (viewId == ResourceUtil.getId(context, "btn_login_reg")) {
            // The password is checked first for every type, so the reset flow never reads the
            // account field.
            final String password = passwordInput.getText().toString();
            if (!isValidPassword(password)) {
                ToastUtils.show(context, TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getPwdTip()) ? "密码长度6到20位" : SdkConfig.currentUser.getUserLimit().getPwdTip());
                return;
            }

            if (dialogType == DialogType.TYPE_SET_PWD) {
                setPassword(password);
                return;
            }

            final String account = accountInput.getText().toString();
            if (!isValidUsername(account)) {
                ToastUtils.show(context, TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getUnameTip()) ? "请输入用户名/手机号" : SdkConfig.currentUser.getUserLimit().getUnameTip());
                return;
            }

            if (dialogType == DialogType.TYPE_REG) {
                // Registration is blocked when the limit flag is on and either no condition is
                // configured, or a condition exists and is met. Example: condition true, met
                // false, limited true makes both terms false, so registration goes ahead.
                boolean conditionalBlock = ApiManager.getInstance().getStatus().hasRegisterCondition() && ApiManager.getInstance().getStatus().isRegisterConditionMet() && ApiManager.getInstance().getStatus().isRegisterLimited();
                boolean directBlock = !ApiManager.getInstance().getStatus().hasRegisterCondition() && ApiManager.getInstance().getStatus().isRegisterLimited();
                if (conditionalBlock || directBlock) {
                    ToastUtils.show(context, ApiManager.getInstance().getStatus().getRegisterLimitMessage());
                    return;
                }

                register(account, password);
            } else if (dialogType == DialogType.TYPE_SET_ACCOUNT_PWD) {
                bindAccount(account, password);
            } else {
                login(account, password);
            }
        } else if (viewId == ResourceUtil.getId(context, "tv_agreement")) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity; the
            // extra "action" is set to 1.
            Intent intent = new Intent(context, GardaTroMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("action", 1);
            context.startActivity(intent);
        } else if (viewId == ResourceUtil.getId(context, "tv_fast_game")) {
            // Visitor login needs no input; on success the visitor's name from
            // SdkConfig.currentUser is saved under "uname" for the next prefill.
            loadingDialog = new LoadingDialog(context, "正在登录");
            loadingDialog.show();
            ApiManager.getInstance().visitorLogin(context, null, new SdkCallbacks.ResultCallback() {
                @Override
                public void onResultWithData(ApiResult result, Bundle data) {
                    if (result.isSuccess()) {
                        PrefsUtil.putString(context, "uname", SdkConfig.currentUser.getUserName());
                    }

                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }
            });
        } else if (viewId == ResourceUtil.getId(context, "tv_forget_pwd")) {
            LoginManager.getInstance().removeDialog(this);
            // An empty array, since this path has no mobile or token.
            LoginManager.getInstance().showForgetPwdDialog(new String[0]);
        } else if (viewId == ResourceUtil.getId(context, "iv_random")) {
            String account = AppUtils.randomName();
            accountInput.setText(account);
            passwordInput.setText(AppUtils.randomPassword());
            // Moves the cursor to the end of the new password.
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (viewId == ResourceUtil.getId(context, "iv_tip")) {
            LoginManager.getInstance().showHintDialog();
        } else if (viewId == ResourceUtil.getId(context, "iv_ver_code") || viewId == ResourceUtil.getId(context, "tv_msg")) {
            refreshCaptcha();
        }
    }

    /**
     * Reset uses mobile as the account name: on success it becomes the saved "uname", is stored
     * through saveAccount, and the password is also written to prefs under the mobile string as
     * key. Result code 5.
     */
    private void setPassword(final String password) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        ApiManager.getInstance().resetPassword(context, mobile, token, password, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    PrefsUtil.putString(context, "uname", mobile);
                    AppUtils.saveAccount(context, mobile, password);
                    PrefsUtil.putString(context, mobile, password);
                }

                Message message = Message.obtain();
                message.what = 5;
                message.obj = result;
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * On success the cid named by GardaTroMainActivity.defaultTitle is removed, and the title is
     * cleared only if that removal returns true. currentUser then gets the mobile, trial flag 0
     * and the new name, and the credentials are saved. Result code 4.
     */
    private void bindAccount(final String account, final String password) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        ApiManager.getInstance().bindAccountWithSms(context, account, token, password, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    if (AppUtils.removeCid(context, GardaTroMainActivity.defaultTitle)) {
                        GardaTroMainActivity.defaultTitle = "";
                    }

                    SdkConfig.currentUser.setMobile(mobile);
                    SdkConfig.currentUser.setIsTrial(0);
                    PrefsUtil.putString(context, "uname", account);
                    AppUtils.saveAccount(context, account, password);
                    SdkConfig.currentUser.setUserName(account);
                }

                Message message = Message.obtain();
                message.what = 4;
                message.obj = result;
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Credentials are saved only on success; the result reaches the handler as code 1 either way.
     */
    private void login(final String account, final String password) {
        loadingDialog = new LoadingDialog(context, "正在登录");
        loadingDialog.show();

        ApiManager.getInstance().loginAccount(account, password, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    PrefsUtil.putString(context, "uname", account);
                    AppUtils.saveAccount(context, account, password);
                }

                Message message = Message.obtain();
                message.what = 1;
                message.obj = result;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void register(final String account, final String password) {
        // The agreement is checked before the captcha or any network call.
        if (!agreementCheck.isChecked()) {
            ToastUtils.show(context, context.getString(ResourceUtil.getStringId(context, "ly_sign_uncheck_agreement")));
            return;
        }

        String captcha;
        // When captchas are off an empty captcha is sent, using the same flag that decided whether
        // showCaptcha set up the input.
        if (ApiManager.getInstance().getStatus().isCaptchaEnabled()) {
            captcha = captchaInput.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.show(context, "请输入验证码");
                return;
            }
        } else {
            captcha = "";
        }

        loadingDialog = new LoadingDialog(context, "正在注册");
        loadingDialog.show();

        // Saves credentials on success and posts code 2 whatever the outcome.
        ApiManager.getInstance().registerAccount(account, password, captcha, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    PrefsUtil.putString(context, "uname", account);
                    AppUtils.saveAccount(context, account, password);
                }

                Message message = Message.obtain();
                message.what = 2;
                message.obj = result;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void refreshCaptcha() {
        // The spinner is shown and the image and retry text are hidden until code 6 arrives and
        // switches them back.
        findViewById(ResourceUtil.getId(context, "bar")).setVisibility(View.VISIBLE);
        findViewById(ResourceUtil.getId(context, "tv_msg")).setVisibility(View.GONE);
        captchaImage.setVisibility(View.GONE);

        ApiManager.getInstance().fetchCaptcha(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = result;
                resultHandler.sendMessage(message);
            }
        });
    }

    private boolean isValidUsername(String username) {
        // Only emptiness is checked; the length cap comes from the input filter.
        return !AppUtils.isEmpty(username);
    }

    private boolean isValidPassword(String password) {
        // Both bounds are inclusive: with limits 6 and 20, a 5-character password fails while 6 or
        // 20 characters pass.
        return !AppUtils.isEmpty(password) && password.length() >= SdkConfig.currentUser.getUserLimit().getPwdLenMin() && password.length() <= SdkConfig.currentUser.getUserLimit().getPwdLenMax();
    }

    /**
     * A field initializer, so it exists before initViews attaches it to cb_switch; checked shows
     * the password as plain text.
     */
    private CompoundButton.OnCheckedChangeListener passwordToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Puts the cursor back at the end of the text after the transformation changes.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    };

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRandomMode(boolean randomMode) {
        this.randomMode = randomMode;
    }

    /**
     * TYPE_LOGIN has no branch of its own; it takes the final else in initViews and onClick.
     */
    public enum DialogType {
        TYPE_LOGIN, TYPE_REG, TYPE_SET_ACCOUNT_PWD, TYPE_SET_PWD
    }
}
