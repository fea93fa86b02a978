/*
 * Shows the account centre for SdkConfig.currentUser: name, real-name status, phone binding state
 * and an auto-login switch stored under the "autoLogin" preference. Every click goes through the
 * single onClick, which compares the view id with ids resolved by ResourceUtil. Most actions first
 * close this screen with onBackPressed and then open a LoginManager dialog. Logout shows a loading
 * dialog, calls ApiManager.logout, and its callback posts message 0 to a main-looper handler. That
 * handler clears the local login state, notifies the game callback and backs out of the screen.
 */
package com.gardatro.sdk.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroUser;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.service.GardaTroFloatService;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.widget.dialog.LoadingDialog;

/**
 * 用户中心页面
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Created by logout and dismissed by the handler once the logout callback arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * Snapshot of SdkConfig.currentUser taken in onCreateView; several checks below read
     * SdkConfig.currentUser directly instead.
     */
    private GardaTroUser user;
    private TextView autoLoginTip;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Message 0 is the one logout sends, via its callback.
            if (msg.what == 0) {
                // Teardown order: stop the floating service, mark logged out, drop the saved
                // token, mark the token invalid, dismiss LoginManager's dialogs, then report
                // CODE_LOGOUT_SUCC and leave the screen.
                getActivity().stopService(new Intent(getActivity(), GardaTroFloatService.class));
                SdkConfig.loggedIn = false;
                PrefsUtil.remove(getActivity(), "token");
                SdkConfig.tokenValid = false;
                LoginManager.getInstance().dismissAll();
                // The static callback may be unset, so the logout notification is skipped then.
                if (GardaTroMainActivity.callBack != null) {
                    GardaTroMainActivity.callBack.callBack(GardaTroGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
                }
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Saves the switch state immediately and swaps the tip text; these two strings match those
     * chosen in onCreateView, so both places must change together.
     */
    private CompoundButton.OnCheckedChangeListener autoLoginChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PrefsUtil.putBoolean(getActivity(), "autoLogin", isChecked);
            if (isChecked) {
                autoLoginTip.setText(Html.fromHtml("关闭后每次进入游戏时可<font color='#19c5ae'>重新选择登录方式</font>"));
            } else {
                autoLoginTip.setText(Html.fromHtml("开启后将<font color='#19c5ae'>自动使用最近登录的账号</font>进入游戏"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ly_fragment_n_user_center_layout"), container, false);
        user = SdkConfig.currentUser;
        view.findViewById(ResourceUtil.getId(getActivity(), "iv_close")).setOnClickListener(this);
        // The logout button only gets a listener when the game setting supports logout; otherwise
        // it is hidden entirely.
        if (GardaTroGameSDK.getInstance().getGameSetting().isSupportLogout()) {
            view.findViewById(ResourceUtil.getId(getActivity(), "btn_logout")).setOnClickListener(this);
        } else {
            view.findViewById(ResourceUtil.getId(getActivity(), "btn_logout")).setVisibility(View.GONE);
        }
        view.findViewById(ResourceUtil.getId(getActivity(), "ll_package")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(getActivity(), "ll_update_pwd")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(getActivity(), "ll_service")).setOnClickListener(this);
        autoLoginTip = view.findViewById(ResourceUtil.getId(getActivity(), "tv_auto_login_tip"));
        ((TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_name"))).setText(user.getUserName());
        TextView realName = view.findViewById(ResourceUtil.getId(getActivity(), "tv_real_name_auth"));
        // Only an identify value of "0" makes the label clickable; any other value, including
        // null, shows the already-verified text and background with no listener.
        if ("0".equals(SdkConfig.currentUser.getIdentify())) {
            realName.setOnClickListener(this);
        } else {
            realName.setText(ResourceUtil.getStringId(getActivity(), "ly_already_real_name"));
            realName.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "ly_auth_already_label_bg"));
        }
        TextView tvPhone = view.findViewById(ResourceUtil.getId(getActivity(), "tv_is_bind_phone"));
        // Treated as bound when hasBindMobile is true or the flag equals 1; otherwise the layout's
        // default text and colour stay. The listener is attached in both cases, and onClick picks
        // unbind or bind.
        if (SdkConfig.currentUser.hasBindMobile() || SdkConfig.currentUser.getFlag() == 1) {
            tvPhone.setText(ResourceUtil.getStringId(getActivity(), "ly_bind"));
            tvPhone.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity(), "ly_color_main")));
        }
        tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPhone.getPaint().setAntiAlias(true);//抗锯齿
        tvPhone.setOnClickListener(this);

        CheckBox autoLoginSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "cb_auto_login_switch"));
        // Defaults to true when the preference has never been written.
        autoLoginSwitch.setChecked(PrefsUtil.getBoolean(getActivity(), "autoLogin", true));
        if (autoLoginSwitch.isChecked()) {
            autoLoginTip.setText(Html.fromHtml("关闭后每次进入游戏时可<font color='#19c5ae'>重新选择登录方式</font>"));
        } else {
            autoLoginTip.setText(Html.fromHtml("开启后将<font color='#19c5ae'>自动使用最近登录的账号</font>进入游戏"));
        }
        // Attached after setChecked so the initial state does not trigger a preference write.
        autoLoginSwitch.setOnCheckedChangeListener(autoLoginChangeListener);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each branch resolves the id by name through ResourceUtil, so the names must match those
        // used in onCreateView.
        int id = view.getId();
        if (id == ResourceUtil.getId(getActivity(), "iv_close")) {
            getActivity().onBackPressed();
        } else if (id == ResourceUtil.getId(getActivity(), "tv_real_name_auth")) {
            // Trial users must bind a phone before real-name verification.
            if (user.isTrial()) {
                Toast.makeText(getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
            } else {
                // Closes this screen before opening the dialog, so the dialog is not layered over
                // the account centre.
                getActivity().onBackPressed();
                LoginManager.getInstance().showIdentifyDialog();
            }
        } else if (id == ResourceUtil.getId(getActivity(), "tv_is_bind_phone")) {
            getActivity().onBackPressed();
            // Uses the same condition as the label in onCreateView, so the label and the action
            // agree: bound accounts get unbind, trial users get the account dialog with no names,
            // and other users get the bind dialog.
            if (SdkConfig.currentUser.hasBindMobile() || SdkConfig.currentUser.getFlag() == 1) {
                LoginManager.getInstance().showUnbindDialog();
            } else {
                if (user.isTrial()) {
                    LoginManager.getInstance().showAccountDialog(new String[0]);
                } else {
                    LoginManager.getInstance().showAccountBindDialog();
                }
            }
        } else if (id == ResourceUtil.getId(getActivity(), "btn_logout")) {
            logout();
        } else if (id == ResourceUtil.getId(getActivity(), "ll_package")) {
            Toast.makeText(getActivity(), "暂未开启", Toast.LENGTH_SHORT).show();
        } else if (id == ResourceUtil.getId(getActivity(), "ll_update_pwd")) {
            // Password change is offered only to non-trial accounts.
            if (!SdkConfig.currentUser.isTrial()) {
                getActivity().onBackPressed();
                LoginManager.getInstance().showUpdatePwdDialog();
            } else {
                Toast.makeText(getActivity(), "请先绑定账号", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceUtil.getId(getActivity(), "ll_service")) {
            // When the game setting hides it, the service entry only shows a toast; otherwise it
            // shows a one-button info dialog.
            if (GardaTroGameSDK.getInstance().getGameSetting().isHide()) {
                Toast.makeText(getActivity(), "暂不支持", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示")
                        .setMessage("游戏过程中遇到任何问题，请在公众号: demo_game_service 下留言，谢谢!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    /**
     * 用户注销
     */
    private void logout() {
        // The dialog stays up until the handler receives the logout callback's message.
        loadingDialog = new LoadingDialog(getActivity(), "正在注销");
        loadingDialog.show();
        ApiManager.getInstance().logout(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                // The result is not passed on, so the handler's teardown runs whenever this
                // callback fires, whatever the result.
                handler.sendEmptyMessage(0);
            }
        });
    }
}
