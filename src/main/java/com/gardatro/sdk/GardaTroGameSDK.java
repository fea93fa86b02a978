/*
 * Provides the game-facing singleton that runs initialization, login, payment, logout and the
 * floating window, all reading and writing the static flags in SdkConfig. init must run on the
 * main thread and come first. It stores settings through applySetting and hooks LoginManager so a
 * login success sets SdkConfig.loggedIn. It then starts ApiManager initialization, either directly
 * or via GardaTroMainActivity when permissions are missing. login requires SdkConfig.initialized,
 * while pay, showFloat and logout require SdkConfig.loggedIn; each shows a toast and returns when
 * its flag is false. Results reach the game through the callback stored by BaseSDK, which pay and
 * showFloat also hand to the activities they use.
 */
package com.gardatro.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.service.GardaTroFloatService;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.view.activity.GardaTroPayActivity;
import com.gardatro.sdk.widget.ToastUtils;
import com.gardatro.sdk.widget.dialog.ActionDialog;
import com.gardatro.sdk.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class GardaTroGameSDK extends BaseSDK {
    /**
     * Checked on API 23 and above before initialization continues. If any is missing, the whole
     * array goes to GardaTroMainActivity.
     */
    private static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_SMS};
    /**
     * Application context from init, so the singleton does not keep the calling activity alive.
     */
    private Context context;
    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private GardaTroGameSDK() {
    }

    private LoadingDialog loadingDialog;
    private Handler handler;

    /**
     * Fetched once, when the singleton is constructed.
     */
    private LoginManager loginManager = LoginManager.getInstance();

    public static GardaTroGameSDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * class initialization makes that creation thread-safe.
     */
    static class SingletonHolder {
        private static final GardaTroGameSDK instance = new GardaTroGameSDK();
    }

   public void init(final Activity activity, GardaTroGameSetting gameSetting, final IGardaTroCallBack callBack) {
        // Thrown before the try block, so a call from the wrong thread reaches the caller as an
        // exception, not as a CODE_INIT_ERR callback.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalArgumentException("Call the method in the main thread ");
        }
        try {
            // 参数检查
            if (activity == null || callBack == null) {
                // This exception, and the one applySetting rethrows for a missing game id or sign
                // key, both end in the catch below.
                throw new Exception("参数异常");
            }
            this.context = activity.getApplicationContext();
            // 保存参数
            applySetting(gameSetting, callBack);
            // The wrapper marks SdkConfig.loggedIn on CODE_LOGIN_SUCC before forwarding every
            // code. It reads the callback field at call time, so a callback stored by a later init
            // is used.
            loginManager.begin(activity,new IGardaTroCallBack() {
                @Override
                public void callBack(int code, Object data) {
                    if(code == GardaTroGameSDKStatusCode.CODE_LOGIN_SUCC) {
                        SdkConfig.loggedIn = true;
                    }
                    if(callback != null) {
                        callback.callBack(code, data);
                    }
                }
            });

            // On API 23 and above, when any permission is missing, GardaTroMainActivity opens with
            // action 3 and the permission array, and initData is not called here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext = activity.getApplicationContext();
                if(AppUtils.hasPermissions(appContext, permissions)) {
                    initData();
                }else {
                    Intent intent = new Intent(activity, GardaTroMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("action", 3);
                    intent.putExtra("permissions", permissions);
                    activity.startActivity(intent);
                }
            }else {
                initData();
            }
        } catch (Exception e) {
            // Reported only if a callback was stored by this or an earlier applySetting. A failure
            // before that step on the first init produces no callback.
            if (callback != null) {
                SdkConfig.initialized = false;
                callback.callBack(
                        GardaTroGameSDKStatusCode.CODE_INIT_ERR,
                        activity.getString(ResourceUtil.getStringId(activity, "ly_code_init_err"))
                );
            }
        }
    }

    /**
     * Takes its context from LoginManager rather than this class; init hands the activity to
     * LoginManager.begin before reaching here.
     */
    public void initData(){
        ApiManager.getInstance().init(LoginManager.getInstance().getContext().getApplicationContext(), callback);
    }

    /**
     * 登录
     */
    public void login(final Activity activity) {
        // Without initialization, login only shows a toast.
        if (!SdkConfig.initialized) {
            // 未初始化
            ToastUtils.show(activity, activity.getString(ResourceUtil.getStringId(activity, "ly_code_no_init")));
            return;
        }
        // Since && binds tighter than ||, login is refused when a conditional block has its
        // condition met, or when an unconditional block is set. For example, conditional=true,
        // conditionMet=false, blocked=true lets login proceed. The block message appears after
        // 1500 ms.
        if(ApiManager.getInstance().getStatus().isConditional() && ApiManager.getInstance().getStatus().isConditionMet() && ApiManager.getInstance().getStatus().isLoginBlocked() ||
                (!ApiManager.getInstance().getStatus().isConditional() && ApiManager.getInstance().getStatus().isLoginBlocked())){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity, ApiManager.getInstance().getStatus().getBlockMessage());
                }
            }, 1500);
            return ;
        }

        // For isDjGame the account UI is skipped and a visitor login runs directly.
        if(getGameSetting().isDjGame()){
            startLogin(activity);
        }else {
            // Other games first clear open SDK dialogs and the float, then choose one of three
            // flows: the saved account list, a first-time fast visitor login, or autoLogin.
            LoginManager.getInstance().setTopActivity(activity);
            LoginManager.getInstance().dismissAll();
            hideFloat(activity);
            GardaTroMainActivity.defaultTitle = "";
            //需要检测用户是否显示过用户列表
            ArrayList<String> cidArrayList =  AppUtils.readCidList(activity);
            // A non-empty saved cid list clears stored preferences and opens GardaTroMainActivity
            // with action 2 and the list under "cids".
            if(cidArrayList != null && cidArrayList.size() > 0) {
                PrefsUtil.clear(activity);
                Intent intent = new Intent(activity, GardaTroMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("action", 2);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("cids", cidArrayList);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }else {
                // Fast visitor login runs only while fastLoginDone is false and no token is saved.
                // startLogin sets fastLoginDone after a success, so later calls fall through to
                // autoLogin.
                if(SdkConfig.fastLogin && !SdkConfig.fastLoginDone && TextUtils.isEmpty(PrefsUtil.getString(activity, "token", ""))){//cid中没有用户数据
                    startLogin(activity);
                }else{
                    loginManager.autoLogin();
                }
            }
        }
    }

    /**
     * 支付
     */
    public void pay(Activity activity, GardaTroPayInfo payInfo) {
        // Payment needs a logged-in state and a payInfo with a non-empty callback URL.
        if (!SdkConfig.loggedIn) {
            // 未登录
            ToastUtils.show(activity, activity.getString(ResourceUtil.getStringId(activity, "ly_code_no_login")));
            return;
        }
        if (payInfo == null || AppUtils.isEmpty(payInfo.getCallbackUrl())) {
            ToastUtils.show(activity, activity.getString(ResourceUtil.getStringId(activity, "ly_code_param_err")));
            return;
        }

        // The callback goes through a static field, since it cannot travel in the Intent; payInfo
        // travels as a Serializable extra under "info".
        LoginManager.getInstance().setPendingActivity(activity);
        GardaTroPayActivity.payCallBack = callback;
        Intent intent = new Intent(activity, GardaTroPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", payInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示悬浮窗
     */
    public void showFloat(final Activity activity) {
        if (!SdkConfig.loggedIn) {
            // 未登录
            ToastUtils.show(activity, activity.getString(ResourceUtil.getStringId(activity, "ly_code_no_login")));
            return;
        }
        // Stored on GardaTroMainActivity even when the float cannot start yet.
        GardaTroMainActivity.callBack = callback;

        // On API 23 and above without overlay permission, a dialog offers to open the system
        // setting with request code 1001. The float starts only if the game forwards
        // onActivityResult to BaseSDK and the permission was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            LoginManager.getInstance().showActionDialog(new ActionDialog.ActionListener() {
                @Override
                public void onConfirm(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 1001);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(activity, "请在应用设置中开起悬浮窗权限");
                    }
                }

                @Override
                public void onCancel(View v) {

                }
            });
        } else {
            // Below API 23, or with the permission granted, the service starts at once.
            activity.startService(new Intent(activity, GardaTroFloatService.class));
            SdkConfig.floatShowing = true;
        }
    }


    /**
     * 隐藏悬浮窗
     */
    public void hideFloat(Context context) {
        // A null context does nothing and leaves floatShowing unchanged. clean uses this overload
        // with LoginManager's context.
        if(context != null) {
            context.stopService(new Intent(context, GardaTroFloatService.class));
            SdkConfig.floatShowing = false;
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat(Activity activity) {
        // Chosen for Activity arguments, as in BaseSDK.onDestroy; a null activity does nothing.
        if(activity != null) {
            activity.stopService(new Intent(activity, GardaTroFloatService.class));
            SdkConfig.floatShowing = false;
        }
    }

    public void logout(final Activity activity) {
        if (!SdkConfig.loggedIn) {
            // 未登录
            ToastUtils.show(activity, activity.getString(ResourceUtil.getStringId(activity, "ly_code_no_login")));
            return;
        }
        // The loading dialog blocks the UI until the server call returns.
        final LoadingDialog dialog = new LoadingDialog(activity, "正在注销");
        dialog.show();
        ApiManager.getInstance().logout(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                // The local session is cleared whatever the server replies, because result is not
                // checked. Posting to the activity's UI thread keeps dialog and toast work on the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        hideFloat(activity);
                        PrefsUtil.remove(activity, "token");
                        SdkConfig.loggedIn = false;
                        LoginManager.getInstance().dismissAll();
                        if (callback != null) {
                            callback.callBack(GardaTroGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the local session without a server call or toast, using LoginManager's context
     * because no activity is passed. Like logout, it reports CODE_LOGOUT_SUCC.
     */
    public void clean(){
        hideFloat(LoginManager.getInstance().getContext());
        PrefsUtil.remove(LoginManager.getInstance().getContext(), "token");
        SdkConfig.currentUser.logout();
        LoginManager.getInstance().dismissAll();
        if (callback != null) {
            callback.callBack(GardaTroGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
        }
    }

    /**
     * Runs a visitor login behind a loading dialog. The API callback hands its result to a
     * main-looper Handler as a Message, so the dialog and LoginManager are handled on the main
     * thread.
     */
    private void startLogin(final Activity activity) {
        loadingDialog = new LoadingDialog(activity, "正在登录");
        loadingDialog.show();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ApiResult result = (ApiResult) msg.obj;
                // On failure, fast-login mode falls back to autoLogin; otherwise the login is
                // reported as cancelled.
                if (result.isSuccess()) {
                    //登录成功
                    LoginManager.getInstance().onLoginSuccess();
                    // Setting fastLoginDone stops login from choosing the visitor flow again.
                    if(SdkConfig.fastLogin) SdkConfig.fastLoginDone = true;
                } else {
                    //登录失败，是否需要快速登录
                    if(SdkConfig.fastLogin){
                        loginManager.autoLogin();
                    }else {
                        LoginManager.getInstance().onLoginCancel();
                    }
                }
            }
        };
        ApiManager.getInstance().visitorLogin(activity, null,
                new SdkCallbacks.ResultCallback() {
                    @Override
                    public void onResultWithData(ApiResult result, Bundle data) {
                        if (result.isSuccess()) {
                            // The visitor's user name is saved under "uname" before the result is
                            // posted.
                            PrefsUtil.putString(activity, "uname", SdkConfig.currentUser.getUserName());
                        }
                        Message message = Message.obtain();
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
    }

    public Context getContext() {
        return context;
    }
}
