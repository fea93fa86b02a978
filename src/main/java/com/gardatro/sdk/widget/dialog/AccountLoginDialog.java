/*
 * Account-and-password login dialog. initViews prefills the fields from saved preferences, caps
 * input lengths from the current user's limits, wires the buttons, and builds a drop-down of saved
 * accounts that refills both fields when an entry is picked. The login button validates the input,
 * shows a loading dialog and calls ApiManager.loginAccount. Its callback saves the credentials on
 * success and forwards the result to a main-looper handler, which closes the loading dialog and
 * either finishes the login through LoginManager or shows the error. The register, quick-game and
 * forgot-password links each remove this dialog before LoginManager opens the next one.
 */
package com.gardatro.sdk.widget.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.adapter.AccountListAdapter;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;

/**
 * 账号登录弹窗
 */
public class AccountLoginDialog extends BaseDialog {

    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Saved account names from AppUtils.getAccounts. The last element is used for prefill when no
     * usable last username is stored, and a null or empty array means no account drop-down is
     * built.
     */
    private String[] savedAccounts;
    /**
     * Created only when savedAccounts is non-empty, so otherwise it stays null and the list button
     * does nothing.
     */
    private PopupWindow accountPopup;
    private AccountListAdapter accountAdapter;

    private LoadingDialog loadingDialog;
    private RelativeLayout popupAnchor;

    /**
     * Receives login results posted from the ApiManager callback. Because it is bound to the main
     * looper, the dismiss, toast and LoginManager calls run on the UI thread whichever thread
     * delivers the callback. msg.obj must hold an ApiResult.
     */
    private Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                // The dialog is removed before onLoginSuccess is reported.
                LoginManager.getInstance().removeDialog(AccountLoginDialog.this);
                LoginManager.getInstance().onLoginSuccess();
            } else {
                ToastUtils.show(context, result.getMessage());
            }
        }
    };

    public AccountLoginDialog(Context context, IGardaTroCallBack callBack) {
        super(context, ResourceUtil.getLayoutId(context, "ly_dialog_account_login"));
        this.callBack = callBack;
    }

    @Override
    protected void initViews() {
        popupAnchor = findViewById(ResourceUtil.getId(context, "rl_pop"));

        if (GardaTroGameSDK.getInstance().getGameSetting().isHide()) {
            findViewById(ResourceUtil.getId(context, "iv_logo")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getId(context, "tv_title")).setVisibility(View.VISIBLE);
        }

        accountInput = findViewById(ResourceUtil.getId(context, "et_account"));
        passwordInput = findViewById(ResourceUtil.getId(context, "et_pwd"));

        // The length caps come from SdkConfig.currentUser's limits, so currentUser and its user
        // limit must be set before this dialog is initialised.
        accountInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(SdkConfig.currentUser.getUserLimit().getUnameLenMax())
        });

        passwordInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(SdkConfig.currentUser.getUserLimit().getPwdLenMax())
        });

        // 设置最后使用的用户名和密码
        String lastUsername = PrefsUtil.getString(context, "uname", "");
        savedAccounts = AppUtils.getAccounts(context);

        // The stored "uname" is used unless it is empty or AppUtils.isLyPrefixed accepts it;
        // otherwise the last saved account is used. Example: with saved accounts {"a","b"} and an
        // empty "uname", the fields get "b" and the password stored under key "b".
        if(!TextUtils.isEmpty(lastUsername) && !AppUtils.isLyPrefixed(lastUsername)){
            accountInput.setText(lastUsername);
            passwordInput.setText(PrefsUtil.getString(context, lastUsername, ""));
            // Placing the cursor at the end lets the user keep typing after the prefilled name.
            accountInput.setSelection(lastUsername.length());
        } else if (savedAccounts != null && savedAccounts.length > 0) {
            String username = savedAccounts[savedAccounts.length - 1];
            accountInput.setText(username);
            passwordInput.setText(PrefsUtil.getString(context, username, ""));
            accountInput.setSelection(username.length());
        }

        findViewById(ResourceUtil.getId(context, "btn_into_game")).setOnClickListener(loginClickListener);
        findViewById(ResourceUtil.getId(context, "tv_fast_reg")).setOnClickListener(registerClickListener);
        findViewById(ResourceUtil.getId(context, "tv_fast_game")).setOnClickListener(quickGameClickListener);
        findViewById(ResourceUtil.getId(context, "tv_forget_pwd")).setOnClickListener(forgetPwdClickListener);
        findViewById(ResourceUtil.getId(context, "iv_account_list")).setOnClickListener(accountListClickListener);

        // Must run after the prefill above, because the adapter's selected account is taken from
        // accountInput's current text.
        populateAccountList();
    }

    private void populateAccountList() {
        if (savedAccounts != null && savedAccounts.length > 0) {
            View root = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutId(context, "ly_user_account_list"), null
            );
            ListView accountListView = root.findViewById(ResourceUtil.getId(context, "lv_user_list"));

            accountAdapter = new AccountListAdapter(getContext(), savedAccounts);
            accountAdapter.setSelectedAccount(accountInput.getText().toString().trim());
            accountListView.setAdapter(accountAdapter);

            accountPopup = new PopupWindow(getContext());
            accountPopup.setWidth(AppUtils.dpToPx(getContext(), 250));
            // With more than four accounts the popup gets a fixed 100dp height so the list
            // scrolls. Five accounts give 100dp; four give wrap-content.
            if (savedAccounts != null && savedAccounts.length > 4) {
                accountPopup.setHeight(AppUtils.dpToPx(getContext(), 100));
            } else {
                accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A background drawable together with focusable and outside-touchable lets a tap
            // outside the popup close it.
            accountPopup.setBackgroundDrawable(new BitmapDrawable());
            accountPopup.setContentView(root);
            accountPopup.setFocusable(true);
            accountPopup.setOutsideTouchable(true);

            // The adapter is given the popup window it is shown in; the item listener below
            // dismisses that popup after a pick.
            accountAdapter.setPopupWindow(accountPopup);

            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking an entry replaces both fields, reading the password stored under
                    // that username and defaulting to empty.
                    String username = String.valueOf(accountAdapter.getItem(position));
                    accountInput.setText(username);
                    passwordInput.setText(PrefsUtil.getString(context, username, ""));
                    accountInput.setSelection(username.length());

                    if (accountPopup != null && accountPopup.isShowing()) {
                        accountPopup.dismiss();
                    }
                }
            });
        }
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The raw, untrimmed text is what gets sent; only the adapter's selection uses the
            // trimmed value.
            final String username = accountInput.getText().toString();
            final String password = passwordInput.getText().toString();

            // Each check shows the tip from the user limit when present, else a built-in message,
            // and returns before any request is sent.
            if (TextUtils.isEmpty(username)) {
                ToastUtils.show(
                        v.getContext(), TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getUnameTip()) ?
                                "请输入用户名/邮箱" : SdkConfig.currentUser.getUserLimit().getUnameTip()
                );
                return;
            }

            if (!AppUtils.isLengthValid(password)) {
                ToastUtils.show(
                        v.getContext(), TextUtils.isEmpty(SdkConfig.currentUser.getUserLimit().getPwdTip()) ?
                                "密码长度6到20位" : SdkConfig.currentUser.getUserLimit().getPwdTip()
                );
                return;
            }

            // A new LoadingDialog is created for each attempt; the handler dismisses whichever one
            // the field holds when the result arrives.
            loadingDialog = new LoadingDialog(context, "正在登录");
            loadingDialog.show();
            ApiManager.getInstance().loginAccount(username, password, new SdkCallbacks.ResultCallback() {
                @Override
                public void onResultWithData(ApiResult result, Bundle data) {
                    if (result.isSuccess()) {
                        // Saved only on success and before the handler runs, so the next time this
                        // dialog opens it prefills this username and password.
                        PrefsUtil.putString(context, "uname", username);
                        AppUtils.saveAccount(context, username, password);
                    }
                    // The result travels in obj for the handler to cast back.
                    Message msg = Message.obtain();
                    msg.obj = result;

                    loginHandler.sendMessage(msg);
                }
            });
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().removeDialog(AccountLoginDialog.this);
            LoginManager.getInstance().showRegisterDialog();
        }
    };

    private View.OnClickListener quickGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().removeDialog(AccountLoginDialog.this);
            LoginManager.getInstance().showQuickRegister();
        }
    };

    private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().removeDialog(AccountLoginDialog.this);
            // The forgot-password dialog is given an empty array.
            LoginManager.getInstance().showForgetPwdDialog(new String[0]);
        }
    };

    private View.OnClickListener accountListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap closes the drop-down. Before opening, the highlighted entry is
            // resynchronised with the text currently in the account field, and the popup is shown
            // below popupAnchor only when the adapter has items.
            if (accountPopup != null) {
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    if (accountAdapter != null) {
                        accountAdapter.setSelectedAccount(accountInput.getText().toString().trim());
                        if (accountAdapter.getCount() > 0) {
                            accountPopup.showAsDropDown(popupAnchor);
                        }
                    }
                }
            }
        }
    };

}
