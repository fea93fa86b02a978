/*
 * Countdown shown before automatic login with a saved token. A ValueAnimator counts from 3 down to
 * 0 over three seconds, refreshing the switch-account button label. When it ends, the dialog is
 * removed and either login() runs, or the regular login dialog opens if the switch button
 * cancelled the countdown. login() puts the token on the current user and calls
 * ApiManager.checkLogin; a main-looper handler then reports success to LoginManager, or shows the
 * error and falls back to the login dialog.
 */
package com.gardatro.sdk.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;

/**
 * 自动登录前的倒计时弹窗
 */
public class WelcomeDialog extends BaseDialog {

    private String token;

    /**
     * Set only from onAnimationCancel and read in onAnimationEnd to choose between auto-login and
     * the login dialog.
     */
    private boolean countdownCancelled;
    private LoadingDialog loadingDialog;

    private Button switchAccountButton;
    private ValueAnimator countdownAnimator;
    /**
     * Starts at 0, so the first update with value 3 still sets the label; after that the label is
     * rewritten only when the integer value changes.
     */
    private int lastCountdownValue;

    private Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                LoginManager.getInstance().onLoginSuccess();
            } else {
                ToastUtils.show(context, result.getMessage());
                // On failure the welcome dialog has already been removed in onAnimationEnd, so the
                // login dialog is opened as the fallback.
                LoginManager.getInstance().showLoginDialog();
            }
        }
    };

    public WelcomeDialog(Context context, String token, IGardaTroCallBack callBack) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_welcome"));
        this.token = token;
        this.callBack = callBack;
    }

    @Override
    protected void initViews() {
        String username = PrefsUtil.getString(context, "uname", "");
        if (!TextUtils.isEmpty(username)) {
            TextView usernameText = findViewById(ResourceUtil.getId(context, "tv_account"));
            usernameText.setText(username);
        }

        switchAccountButton = findViewById(ResourceUtil.getId(context, "btn_switch_account"));
        switchAccountButton.setOnClickListener(switchClickListener);

        final int switchTextRes = ResourceUtil.getStringId(context, "ly_switch_account");
        // The label shows 3 before the animator's first frame, covering the start delay.
        switchAccountButton.setText(String.format(context.getString(switchTextRes, 3)));

        // The identity interpolator keeps the countdown linear, so each integer step covers about
        // a third of the 3000ms duration, which begins after a 200ms start delay.
        countdownAnimator = ValueAnimator.ofInt(3, 0);
        countdownAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Zero is never shown, so the label stays at 1 when the countdown finishes.
                if (value > 0 && lastCountdownValue != value) {
                    switchAccountButton.setText(String.format(context.getString(switchTextRes), value));
                    lastCountdownValue = value;
                }
            }
        });
        // ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd, so the flag is
        // already set when the end handler decides.
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The dialog is removed in both branches, before the next step starts.
                LoginManager.getInstance().removeDialog(WelcomeDialog.this);
                if (!countdownCancelled) {
                    login();
                } else {
                    LoginManager.getInstance().showLoginDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                countdownCancelled = true;
            }
        });
        countdownAnimator.setStartDelay(200);
        countdownAnimator.setDuration(3000);
        countdownAnimator.start();
    }

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling ends the animation early, which leads through onAnimationEnd to the login
            // dialog instead of auto-login.
            countdownAnimator.cancel();
        }
    };

    private void login() {
        loadingDialog = new LoadingDialog(context, "正在登录");
        loadingDialog.show();

        // checkLogin takes no token argument, so the token is placed on SdkConfig.currentUser
        // before the call.
        SdkConfig.currentUser.setToken(token);
        ApiManager.getInstance().checkLogin(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                Message msg = Message.obtain();
                msg.obj = result;
                loginHandler.sendMessage(msg);
        }});
    }

}
