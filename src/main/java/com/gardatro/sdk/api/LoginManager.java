/*
 * Coordinates the SDK's login flow as one process-wide instance. It picks a live Activity to host
 * dialogs, shows the login, registration, account and identity dialogs, and keeps each dialog in a
 * list so they can all be closed together. Results go to the callback passed to begin, which must
 * run first: it stores that callback and loads input limits cached in the "ly_user_limit"
 * preferences into the current user. After a successful login the token is saved, a follow-up
 * dialog is chosen from the user's flags, and a heartbeat is polled on the main looper; repeated
 * heartbeat failures or code 1019 end the session.
 */
package com.gardatro.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroUser;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.model.UserLimit;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.widget.ToastUtils;
import com.gardatro.sdk.widget.dialog.AccountActionDialog;
import com.gardatro.sdk.widget.dialog.AccountLoginDialog;
import com.gardatro.sdk.widget.dialog.ActionDialog;
import com.gardatro.sdk.widget.dialog.BaseDialog;
import com.gardatro.sdk.widget.dialog.HintDialog;
import com.gardatro.sdk.widget.dialog.LoadingDialog;
import com.gardatro.sdk.widget.dialog.LoginDialog;
import com.gardatro.sdk.widget.dialog.RealNameAuthDialog;
import com.gardatro.sdk.widget.dialog.UpdatePwdDialog;
import com.gardatro.sdk.widget.dialog.UserInfoDialog;
import com.gardatro.sdk.widget.dialog.WelcomeDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
    /**
     * Set only by begin; until then, success, cancel and logout results are not reported.
     */
    private IGardaTroCallBack callback;
    private Activity loginActivity;
    /**
     * Counts heartbeat schedulings since startHeartbeat last reset it to 0.
     */
    private int retryCount = 0;
    private Runnable heartbeatTask;
    /**
     * Bound to the main looper, so heartbeat results sent as what 1001 are handled on the UI
     * thread, where dialogs and toasts can be shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                onHeartbeatResult((ApiResult)msg.obj, msg.peekData());
            }
        }
    };
    /**
     * Every dialog shown through this class is added here; removeDialog and dismissAll are the
     * only places that take entries out.
     */
    private List<BaseDialog> dialogs = new ArrayList<>();
    /**
     * Static, reset to false by begin and set to true only after a successful limit fetch, so each
     * session fetches the limits before its first login dialog and fetches again if that fetch
     * failed.
     */
    private static boolean limitSynced = false;
    private Activity topActivity;
    private Activity pendingActivity;

    public void setTopActivity(Activity topActivity) {
        this.topActivity = topActivity;
    }

    public void setPendingActivity(Activity pendingActivity) {
        this.pendingActivity = pendingActivity;
    }

    private LoginManager() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization runs that only once.
     */
    private static class InstanceHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Tries topActivity, then loginActivity, then pendingActivity, skipping any that are null or
     * finishing, and otherwise falls back to the SDK's stored context, which need not be an
     * Activity.
     */
    public Context getContext() {
        if (null != topActivity && !topActivity.isFinishing())
            return topActivity;
        if (null != loginActivity && !loginActivity.isFinishing())
            return loginActivity;
        if (null != pendingActivity && !pendingActivity.isFinishing())
            return pendingActivity;
        return GardaTroGameSDK.getInstance().getContext();
    }

    public void begin(Activity activity, IGardaTroCallBack callback) {
        limitSynced = false;
        this.loginActivity = activity;
        this.callback = callback;
        this.loadUserLimit();
    }

    /**
     * When nothing has been cached yet, the defaults apply: the two tip strings and a length range
     * of 6 to 20 for both user name and password.
     */
    public void loadUserLimit() {
        SharedPreferences preferences = getContext().getSharedPreferences("ly_user_limit", Context.MODE_PRIVATE);
        UserLimit userLimit = SdkConfig.currentUser.getUserLimit();
        userLimit.setUnameTip(preferences.getString("unameTip", "请输入用户名/手机号"));
        userLimit.setPwdTip(preferences.getString("pwdTip", "密码长度6到20位"));
        userLimit.setUnameLenMax(preferences.getInt("unameLenMax", 20));
        userLimit.setUnameLenMin(preferences.getInt("unameLenMin", 6));
        userLimit.setPwdLenMax(preferences.getInt("pwdLenMax", 20));
        userLimit.setPwdLenMin(preferences.getInt("pwdLenMin", 6));
    }

    public void showLoginDialog() {
        // With the limits synced the dialog opens at once; otherwise a loading dialog stays up
        // during the fetch, and the handler opens the login dialog whether the fetch succeeded or
        // not.
        if (limitSynced) {
            AccountLoginDialog dialog = new AccountLoginDialog(getContext(), callback);
            dialogs.add(dialog);
            dialog.show();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
            this.fetchUserLimit(
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            AccountLoginDialog dialog = new AccountLoginDialog(getContext(), callback);
                            dialogs.add(dialog);
                            dialog.show();
                        }
                    }
            );
        }
    }

    public void showRegisterDialog() {
        LoginDialog loginDialog = new LoginDialog(getContext(), LoginDialog.DialogType.TYPE_REG);
        dialogs.add(loginDialog);
        loginDialog.show();
    }

    public void showQuickRegister() {
        LoginDialog loginDialog = new LoginDialog(getContext(), LoginDialog.DialogType.TYPE_REG);
        loginDialog.setRandomMode(true);
        dialogs.add(loginDialog);
        loginDialog.show();
    }

    public void showSetAccountPwdDialog(String accountName, String binding) {
        LoginDialog setAccountDialog = new LoginDialog(getContext(), LoginDialog.DialogType.TYPE_SET_ACCOUNT_PWD);
        setAccountDialog.setMobile(accountName);
        setAccountDialog.setToken(binding);
        dialogs.add(setAccountDialog);
        setAccountDialog.show();
    }

    public void showSetPwdDialog(String accountName, String binding) {
        LoginDialog setPwdDialog = new LoginDialog(getContext(), LoginDialog.DialogType.TYPE_SET_PWD);
        setPwdDialog.setMobile(accountName);
        setPwdDialog.setToken(binding);
        dialogs.add(setPwdDialog);
        setPwdDialog.show();
    }

    public void showAccountDialog(String... info) {
        AccountActionDialog accountActionDialog = new AccountActionDialog(getContext());
        // Mobile and token are set only when exactly two strings are given; with any other count
        // the dialog opens without them.
        if (info.length == 2) {
            accountActionDialog.setMobile(info[0]);
            accountActionDialog.setToken(info[1]);
        }
        dialogs.add(accountActionDialog);
        accountActionDialog.show();
    }

    public void showAccountBindDialog() {
        AccountActionDialog accountBindDialog = new AccountActionDialog(getContext(), AccountActionDialog.Action.TYPE_ACCOUNT_BIND);
        dialogs.add(accountBindDialog);
        accountBindDialog.show();
    }

    public void showUnbindDialog() {
        AccountActionDialog unbindDialog = new AccountActionDialog(getContext(), AccountActionDialog.Action.TYPE_UNBIND);
        dialogs.add(unbindDialog);
        unbindDialog.show();
    }

    public void showForgetPwdDialog(String... info) {
        AccountActionDialog accountActionDialog = new AccountActionDialog(getContext(), AccountActionDialog.Action.TYPE_FORGET);
        if (info.length == 2) {
            accountActionDialog.setMobile(info[0]);
            accountActionDialog.setToken(info[1]);
        }
        dialogs.add(accountActionDialog);
        accountActionDialog.show();
    }

    public void showTokenLogin(String token) {
        WelcomeDialog welcomeDialog = new WelcomeDialog(getContext(), token, callback);
        dialogs.add(welcomeDialog);
        welcomeDialog.show();
    }

    public void showUserInfoDialog(GardaTroUser user) {
        UserInfoDialog userInfoDialog = new UserInfoDialog(getContext(), user);
        dialogs.add(userInfoDialog);
        userInfoDialog.show();
    }

    public void showActionDialog(ActionDialog.ActionListener callback) {
        ActionDialog actionDialog = new ActionDialog(getContext(), callback);
        dialogs.add(actionDialog);
        actionDialog.show();
    }

    public void showIdentifyDialog() {
        RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(getContext());
        dialogs.add(realNameAuthDialog);
        realNameAuthDialog.show();
    }

    /**
     * Token login runs only with a non-empty saved token and the autoLogin preference, which
     * defaults to true, still set; otherwise the manual login dialog opens.
     */
    public void autoLogin() {
        String token = PrefsUtil.getString(getContext(), "token", "");
        boolean autoLogin = PrefsUtil.getBoolean(getContext(), "autoLogin", true);
        if (TextUtils.isEmpty(token) || !autoLogin) {
            this.showLoginDialog();
        } else {
            this.showTokenLogin(token);
        }
    }

    public void showUpdatePwdDialog() {
        UpdatePwdDialog updatePwdDialog = new UpdatePwdDialog(getContext());
        dialogs.add(updatePwdDialog);
        updatePwdDialog.show();
    }

    public void showHintDialog() {
        HintDialog hintDialog = new HintDialog(getContext());
        dialogs.add(hintDialog);
        hintDialog.show();
    }

    /**
     * On success, copies the limits now held by the current user into the preferences that
     * loadUserLimit reads; the handler is messaged in both outcomes, so the waiting loading dialog
     * is closed either way.
     */
    private void fetchUserLimit(final Handler handler) {
        ApiManager.getInstance().fetchUserLimit(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(final ApiResult result, Bundle data) {
                final SharedPreferences preferences = getContext().getSharedPreferences("ly_user_limit", Context.MODE_PRIVATE);
                if (result.isSuccess()) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("unameTip", SdkConfig.currentUser.getUserLimit().getUnameTip());
                    editor.putString("pwdTip", SdkConfig.currentUser.getUserLimit().getPwdTip());
                    editor.putInt("unameLenMin", SdkConfig.currentUser.getUserLimit().getUnameLenMin());
                    editor.putInt("unameLenMax", SdkConfig.currentUser.getUserLimit().getUnameLenMax());
                    editor.putInt("pwdLenMin", SdkConfig.currentUser.getUserLimit().getPwdLenMin());
                    editor.putInt("pwdLenMax", SdkConfig.currentUser.getUserLimit().getPwdLenMax());
                    editor.apply();
                    limitSynced = true;
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Dialogs not in the list are ignored, so a dialog already cleared by dismissAll is not
     * dismissed a second time here.
     */
    public void removeDialog(BaseDialog dialog) {
        if (dialogs.contains(dialog)) {
            dialogs.remove(dialog);
            dialog.dismiss();
        }
    }

    /**
     * Besides closing every listed dialog, this cancels a pending heartbeat task, so it stops
     * polling as well.
     */
    public void dismissAll() {
        if (dialogs.size() > 0) {
            for (BaseDialog dialog : dialogs) {
                dialog.dismiss();
            }
            dialogs.clear();
        }
        if (null != heartbeatTask) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * The token is saved and success reported before any other step; when the game setting reports
     * isDjGame, no follow-up dialog is shown and no heartbeat starts.
     */
    public void onLoginSuccess() {
        PrefsUtil.putString(getContext(), "token", SdkConfig.currentUser.getToken());
        if (null != callback)
            callback.callBack(GardaTroGameSDKStatusCode.CODE_LOGIN_SUCC, SdkConfig.currentUser);

        if(GardaTroGameSDK.getInstance().getGameSetting().isDjGame()){
            return;
        }

        if (!SdkConfig.currentUser.isTrial() && SdkConfig.currentUser.isIdentifyOn() && "0".equals(SdkConfig.currentUser.getIdentify())) {
            this.showIdentifyDialog();
        } else if (SdkConfig.userInfoCheckOn) {
            // && binds before ||, so the identity branch runs for a non-trial user with flag 1, or
            // whenever showUserInfo is false; a trial user with showUserInfo true gets the info
            // dialog instead.
            if (!SdkConfig.currentUser.isTrial() && SdkConfig.currentUser.getFlag() == 1 || !SdkConfig.showUserInfo) {
                if (SdkConfig.currentUser.isIdentifyOn() && "0".equals(SdkConfig.currentUser.getIdentify())) {
                    this.showIdentifyDialog();
                }
            } else {
                this.showUserInfoDialog(SdkConfig.currentUser);
            }
        } else {
            // Without userInfoCheckOn, trial users and any flag other than 1 see the info dialog,
            // and the identity prompt is left for non-trial users with flag 1.
            if (SdkConfig.currentUser.isTrial() || SdkConfig.currentUser.getFlag() != 1) {
                this.showUserInfoDialog(SdkConfig.currentUser);
            } else if (SdkConfig.currentUser.isIdentifyOn() && "0".equals(SdkConfig.currentUser.getIdentify())) {
                this.showIdentifyDialog();
            }
        }
        startHeartbeat();
    }

    private void startHeartbeat() {
        if (ApiManager.getInstance().getStatus().isHeartbeatOn()) {
            this.retryCount = 0;
            // The first heartbeat waits 120000 ms (two minutes); retries after a failed result
            // wait 3000 ms.
            scheduleHeartbeat(120000L);
        }
    }

    private void scheduleHeartbeat(long delay) {
        if (null != heartbeatTask)
            handler.removeCallbacks(heartbeatTask);
        // The count rises on every scheduling, including the first one from startHeartbeat, so it
        // goes 1, 2, 3 and the third failed result in a row pushes it to 4, which ends the
        // session.
        if (++retryCount > 3) {
            try {
                // The toast text is decoded from Base64 at run time with flag 0, the DEFAULT
                // decoding.
                ToastUtils.show(getContext(), new String(Base64.decode("5pWw5o2u6I635Y+W5aSx6LSl77yM6K+35qOA5p+l572R57uc5piv5ZCm5q2j5bi4",0)));
            } catch (Exception e){
                // a failed toast does not stop the logout
            }
            handleSessionExpired();
            return;
        }
        // A new task is kept in heartbeatTask so the next scheduling or dismissAll can cancel it;
        // its API callback passes the result with what 1001, the code the handler sends to
        // onHeartbeatResult.
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                ApiManager.getInstance().sendHeartbeat(new SdkCallbacks.ResultCallback() {
                    @Override
                    public void onResultWithData(ApiResult result, Bundle data) {
                        AppUtils.sendMessage(handler, 1001, result, data);
                    }
                });
            }
        };
        handler.postDelayed(heartbeatTask, delay);
    }

    /**
     * dismissAll runs first, which also cancels polling; with an Activity context the SDK's logout
     * does the rest, otherwise the float is hidden, the token removed, loggedIn cleared and logout
     * reported straight to the callback.
     */
    private void handleSessionExpired() {
        dismissAll();
        Context context = getContext();
        if (context instanceof Activity)
            GardaTroGameSDK.getInstance().logout((Activity) getContext());
        else {
            GardaTroGameSDK.getInstance().hideFloat(getContext());
            PrefsUtil.remove(getContext(), "token");
            SdkConfig.loggedIn = false;
            if (null != callback)
                callback.callBack(GardaTroGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
        }
    }

    /**
     * A failed request or a success without a bundle retries after 3 s; otherwise the bundle's
     * code decides: -1, also the value when the code is absent, retries, 0 schedules nothing
     * further, and any other code shows a non-empty message as a toast, with only 1019 ending the
     * session.
     */
    private void onHeartbeatResult(final ApiResult result, final Bundle data) {
        int code = -1;
        String message = null;
        if (result.isSuccess()) {
            if (null == data) {
                scheduleHeartbeat(3000L);
                return;
            } else {
                code = data.getInt("code", -1);
                message = data.getString("message");
            }
        } else {
            scheduleHeartbeat(3000L);
            return;
        }

        switch (code) {
        case -1:
            scheduleHeartbeat(3000L);
            break;
        case 0:
            break;
        default:
            try {
                if (!TextUtils.isEmpty(message) && getContext() != null) {
                    ToastUtils.show(getContext(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (1019 == code) {
                handleSessionExpired();
            }
            break;
        }
    }

    /**
     * Reports CODE_LOGIN_ERR with no user.
     */
    public void onLoginCancel() {
        if (null != callback)
            callback.callBack(GardaTroGameSDKStatusCode.CODE_LOGIN_ERR, null);
    }
}
