/*
 * Builds request parameter bundles for startup, account, SMS, binding, payment, captcha and
 * heartbeat calls, sends them through HttpRequest, and turns each response into an ApiResult for
 * the caller's ResultCallback. One shared instance holds the Context and init callback that init
 * stores, and addCommonParams reads that Context for device and app fields. Startup runs init,
 * then initWithRetry, then loadRuntimeConfig, whose result goes to a main-looper Handler that
 * either schedules another attempt or reports to the init callback. Login-type responses are
 * written into SdkConfig.currentUser, and later requests read its token, uid and vToken back.
 */
package com.gardatro.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gardatro.sdk.ApiUrls;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.AccountStatus;
import com.gardatro.sdk.model.ApiResponse;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.DeviceUtils;
import com.gardatro.sdk.util.Logger;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroPayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {

    // what 0: init failed, retried until three attempts were made; what 1: init succeeded
    private Handler  handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread because the Handler is bound to the main Looper, so the init
        // callback is always invoked there whatever thread delivered the HTTP response.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // retryCount is raised before each attempt. After the first failure it is 1,
                    // so a retry is scheduled. After the third failure it is 3, so the failure is
                    // reported with the server message carried in msg.obj. A fourth request is
                    // never sent.
                    if (retryCount >= 3) {
                        if (callback != null) {
                            callback.callBack(GardaTroGameSDKStatusCode.CODE_INIT_ERR, String.valueOf(msg.obj));
                        }
                    } else {
                        // postDelayed here is the Handler's own method, so the next attempt also
                        // starts on the main thread, 3000 ms after the failure.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initWithRetry();
                            }
                        }, 3000);
                    }
                    break;
                case 1:
                    if (callback != null) {
                        // The flag is set only when a callback is present.
                        SdkConfig.initialized=true;
                        // The success text is a string resource looked up by name through
                        // LoginManager's Context, not through the Context stored by init.
                        callback.callBack(GardaTroGameSDKStatusCode.CODE_INIT_SUCC, LoginManager.getInstance().getContext().getString(ResourceUtil.getStringId(LoginManager.getInstance().getContext(),"ly_code_init_succ")));
                    }
                    break;
            }
        }
    };
    /**
     * Counts startup attempts. init resets it to 0, and each initWithRetry call raises it before
     * sending.
     */
    private  volatile int retryCount = 0;
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static ApiManager instance;

    /**
     * Holds the runtime flags decoded from the init response. init clears it to null, and it is
     * replaced only when that response's payload parses as JSON.
     */
    private AccountStatus status;
    /**
     * The Context passed to init. addCommonParams, registerWithCaptcha and loadRuntimeConfig read
     * it, so their device and app fields depend on init having run.
     */
    private Context context;

    /**
     * Receives CODE_INIT_SUCC or CODE_INIT_ERR from the handler.
     */
    private IGardaTroCallBack callback;

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status=status;


    }

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Resets all startup state so a repeated init starts fresh: old status is dropped and the
     * attempt count goes back to 0, giving the full three attempts again.
     */
    public void init(Context context, IGardaTroCallBack callback) {
        this.context = context;
        this.callback = callback;
        status = null;
        retryCount = 0;
        initWithRetry();
    }

    /**
     * The count is raised before the request so the handler's check sees the number of attempts
     * already made. A success result becomes what 1; a failure becomes what 0 with the result
     * message, which decides between retrying and reporting.
     */
    private void initWithRetry() {
        retryCount++;
        Logger.logError("count:"+retryCount);
        loadRuntimeConfig(new SdkCallbacks.ResultCallback() {
            @Override
            public void onResultWithData(ApiResult result, Bundle data) {
                if (result.isSuccess()) {
                    Logger.logInfo("success:"+status);
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = result.getMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private static Bundle createBundle() {
        return new Bundle();
    }

    /**
     * Adds the fields that most requests share: game id, platform (falling back to "gardatro" when
     * SdkConfig.platform is empty), time in seconds, ad channel ids, device and network
     * identifiers, device type "1", SDK version, app version and package name. The token is added
     * only when the current user has a non-empty one. Because putString overwrites, a key set
     * before this call with the same name is replaced, so a caller that needs its own deviceId or
     * token must put it afterwards.
     */
    private void addCommonParams(Bundle bundle) {
        bundle.putString("src", SdkConfig.gameId);
        bundle.putString("platform", TextUtils.isEmpty(SdkConfig.platform) ? "gardatro" : SdkConfig.platform);
        bundle.putString("timestamp", AppUtils.currentTimeSeconds());
        bundle.putString("adChannelId", SdkConfig.adChannelId);
        bundle.putString("adChannelChildId", SdkConfig.adChannelChildId);
        bundle.putString("ip", DeviceUtils.getIpAddress(context));
        bundle.putString("deviceId", DeviceUtils.getDeviceId(context));
        bundle.putString("deviceType", "1");
        bundle.putString("deviceModel", DeviceUtils.getDeviceModel());
        bundle.putString("macAdress", DeviceUtils.getMacAddress(context));
        bundle.putString("osVersion", DeviceUtils.getOsVersion());
        bundle.putString("sdkVersion", "2.0.4");
        bundle.putString("gameVersion", AppUtils.getVersionName(context));
        bundle.putString("bundleId", AppUtils.getPackageName(context));
        bundle.putString("wifiSsid", DeviceUtils.getWifiSsid(context));
        if (!AppUtils.isEmpty(SdkConfig.currentUser.getToken())) {
            bundle.putString("token", SdkConfig.currentUser.getToken());
        }
    }

    /**
     * On success, the returned username and password are copied into currentUser's user-limit
     * record. On failure that record is left alone. The callback gets the parsed result either
     * way.
     */
    public void fetchUserLimit(final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.userLimitUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (parser.getResult().isSuccess()) {

                    SdkConfig.currentUser.getUserLimit().setUsername(parser.getString("username"));
                    SdkConfig.currentUser.getUserLimit().setPassword(parser.getString("password"));
                }
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }

        });
    }

    /**
     * Passes every field handling to currentUser.update; nothing is checked here first.
     */
    public void updateUser(ResponseParser parser) {
        SdkConfig.currentUser.update(parser);
    }

    /**
     * Builds the response handler shared by checkLogin, visitorLogin, sendLogin and
     * registerWithCaptcha. Each parsed response, failed or not, goes through updateUser before the
     * result is reported, so currentUser reflects the latest reply by the time the callback runs.
     */
    public SdkCallbacks.ResponseCallback userUpdateListener(final SdkCallbacks.ResultCallback callback) {
        return new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                updateUser(parser);
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        };
    }

    /**
     * Same flow as userUpdateListener, except that update is called with true as a second
     * argument. logout uses this.
     */
    public SdkCallbacks.ResponseCallback forcedUserUpdateListener(final SdkCallbacks.ResultCallback callback) {
        return new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                SdkConfig.currentUser.update(parser,true);
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        };
    }

    /**
     * Besides the common fields, including the stored token when there is one, AppUtils.putSdkInfo
     * adds its own fields before sending.
     */
    public void checkLogin(SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        AppUtils.putSdkInfo(params);
        new HttpRequest().send(ApiUrls.checkLoginUrl, params, userUpdateListener(callback));
    }

    public void logout(SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        AppUtils.putSdkInfo(params);
        new HttpRequest().send(ApiUrls.logoutUrl, params, forcedUserUpdateListener(callback));
    }

    public void visitorLogin(Context context, String deviceId, SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        if (!TextUtils.isEmpty(deviceId)) {
            // Written after addCommonParams, so a caller-supplied id replaces the device id. An
            // empty or null one keeps the id that DeviceUtils reported.
            params.putString("deviceId", deviceId);
        }
        params.putString("deviceType", "1");
        new HttpRequest().send(ApiUrls.visitorUrl, params, userUpdateListener(callback));
    }

    /**
     * Sends the real name and id number with the common fields. Only the result is reported, and
     * currentUser is not changed.
     */
    public void requestRealNameVerify(String realName, String idCard, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        params.putString("cnname", realName);
        params.putString("cardnum", idCard);
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.setIdentifyCardUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    /**
     * The plain password is hashed with md5Upper before sending, and the mobile field is sent as
     * an empty string.
     */
    public void registerAccount(String username, String password, String captcha, SdkCallbacks.ResultCallback callback) {
        registerWithCaptcha(username, "", AppUtils.md5Upper(password), captcha, callback);
    }

    /**
     * sendLogin puts the password into the request exactly as given, so this is the entry point
     * for plain text. Direct callers of sendLogin must pass an already hashed value.
     */
    public void loginAccount(String username, String password, SdkCallbacks.ResultCallback callback) {
        sendLogin(username, AppUtils.md5Upper(password), callback);
    }

    public void sendLogin(String username, String password, SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        params.putString("uname", username);
        params.putString("password", password);
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.loginUrl, params, userUpdateListener(callback));
    }

    public void registerWithCaptcha(String username, String mobile, String password, String captcha, SdkCallbacks.ResultCallback callback) {
        // The registration IP comes from the Context stored by init, not from a parameter.
        String registerIp = DeviceUtils.getIpAddress(context);
        Bundle params = createBundle();
        params.putString("uname", username);
        params.putString("password", password);
        params.putString("email", "");
        params.putString("mobile", mobile);
        params.putString("gender", "");
        params.putString("regip", registerIp);
        params.putString("capCode", captcha);
        addCommonParams(params);
        AppUtils.putSdkInfo(params);
        new HttpRequest().send(ApiUrls.userRegCapUrl, params, userUpdateListener(callback));
    }

    public void sendSmsCode(Context context, String phoneOrUsername, int recoveryType, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        String requestUrl = ApiUrls.sendBindSmsUrl;
        // recoveryType picks the endpoint and fields. With 3, mobile and uid go to the unbind SMS
        // URL. With 2, uname goes to the reset-password SMS URL. With 1, mobile and uid go to the
        // bind SMS URL. Any other value still sends to the bind SMS URL, carrying only the common
        // fields.
        if (3 == recoveryType) {
            params.putString("mobile", phoneOrUsername);
            params.putString("uid", SdkConfig.currentUser.getUid());
            requestUrl = ApiUrls.sendUnbindSmsUrl;
        } else if (2 == recoveryType) {
            params.putString("uname", phoneOrUsername);
            requestUrl = ApiUrls.sendRestPwdSmsUrl;
        } else if (1 == recoveryType) {
            params.putString("mobile", phoneOrUsername);
            params.putString("uid", SdkConfig.currentUser.getUid());
        }
        addCommonParams(params);
        new HttpRequest().send(requestUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    public void checkSmsCode(Context context, String value, String code, int verifyType, final SdkCallbacks.ResultCallback callback) {
        // Any other verifyType returns at once: no request is sent and the callback is never
        // called.
        if (verifyType != 1 && verifyType != 2) {
            return;
        }
        Bundle params = createBundle();
        params.putString("smscode", code);
        String requestUrl = ApiUrls.checkPhoneSmsUrl;
        // With 1, the current login token is sent as vtoken together with the phone to the visitor
        // check URL. With 2, the username goes to the phone SMS check URL.
        if (verifyType == 1) {
            params.putString("vtoken", SdkConfig.currentUser.getToken());
            params.putString("phone", value);
            requestUrl = ApiUrls.checkVisitorSmsUrl;
        } else {
            params.putString("uname", value);
        }
        addCommonParams(params);
        new HttpRequest().send(requestUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                // Runs even on failure. In that case the parser holds no data, so getString yields
                // "" and the stored vToken is cleared. resetPassword and bindAccount later send
                // this vToken.
                SdkConfig.currentUser.setvToken(parser.getString("token"));
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    /**
     * The server identifies the user through the vToken that a successful checkSmsCode stored, so
     * that call has to come first. Only the hashed new password and that token are added to the
     * common fields.
     */
    public void resetPassword(Context context, String username, String smsCode, String password, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        params.putString("password", AppUtils.md5Upper(password));
        params.putString("token", SdkConfig.currentUser.getvToken());
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.gameForgetPwdUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    public void bindAccountWithSms(Context context, String username, String smsCode, String password, SdkCallbacks.ResultCallback callback) {
        // Passing a null phone means bindAccount leaves the phone field out.
        bindAccount(context, null, username, smsCode, password, callback);
    }

    /**
     * Each optional field is sent only when non-empty: vtoken from currentUser, uname, the
     * md5Upper-hashed password, and phone. smscode is always sent, even when null.
     */
    public void bindAccount(Context context, String phone, String username, String code, String password, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        if (!AppUtils.isEmpty(SdkConfig.currentUser.getvToken())) {
            params.putString("vtoken", SdkConfig.currentUser.getvToken());
        }
        if (!AppUtils.isEmpty(username)) {
            params.putString("uname", username);
        }
        params.putString("smscode", code);
        if (!AppUtils.isEmpty(password)) {
            params.putString("password", AppUtils.md5Upper(password));
        }
        if (!AppUtils.isEmpty(phone)) {
            params.putString("phone", phone);
        }
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.bindPhoneUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    public void unbindPhone(Context context, String phone, String code, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        params.putString("mobile", phone);
        params.putString("smscode", code);
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.unbindPhoneUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }

    public void bindPhone(Context context, String phone, String code, SdkCallbacks.ResultCallback callback) {
        // Clearing vToken first keeps vtoken out of the request. With an empty username and null
        // password, only phone, smscode and the common fields are sent.
        SdkConfig.currentUser.setvToken("");
        bindAccount(context, phone, "", code, null, callback);
    }

    /**
     * Both passwords are hashed with md5Upper. They are put after the common fields but use
     * different keys, so nothing is overwritten.
     */
    public void changePassword(Context context, String oldPassword, String newPassword, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        params.putString("oldpwd", AppUtils.md5Upper(oldPassword));
        params.putString("newpwd", AppUtils.md5Upper(newPassword));
        new HttpRequest().send(ApiUrls.updatePwdByOldUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (callback != null) {
                    callback.onResult(parser.getResult());
                }
            }
        });
    }


    /**
     * Both amount and quantity carry info.getMoney(), coinPay is 0, and product is "game_"
     * followed by the game id. For example, game id 12 gives "game_12". On success, the returned
     * orderId is stored in GardaTroPayActivity.lyOrderId and handed back with payParam in the
     * bundle. On failure, the callback gets an empty bundle, not null.
     */
    public void submitPayOrder(String payChannel, String channelId, String orderType, GardaTroPayInfo info, final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        // partner takes SdkConfig.platform as it is, without the "gardatro" fallback that
        // addCommonParams applies to the platform field.
        params.putString("partner", SdkConfig.platform);
        params.putString("orderType", orderType);
        params.putString("payChannel",payChannel);
        params.putString("channelId", channelId);
        params.putString("ext", info.getCallbackInfo());
        params.putString("currency", "11");
        params.putString("product", "game_" + SdkConfig.gameId);
        params.putString("orderId", info.getOrderId());
        params.putInt("amount", info.getMoney());
        params.putInt("coinPay", 0);
        params.putInt("quantity", info.getMoney());
        params.putString("serverId", SdkConfig.serverId);
        params.putString("notify", info.getCallbackUrl());
        params.putString("return", info.getReturnUrl());
        // Holds the orderId from the last successful order response, so a later order sends it
        // back when it is non-empty.
        if (!AppUtils.isEmpty( GardaTroPayActivity.lyOrderId)) {
            params.putString("lyOrderId", GardaTroPayActivity.lyOrderId);
        }
        if (!AppUtils.isEmpty(info.getGoodsId())) {
            params.putString("goodsId", info.getGoodsId());
        }
        params.putString("goodsName", info.getGoodsName());
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.createOrderUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                Bundle bundle = new Bundle();
                if (parser.getResult().isSuccess()) {
                     GardaTroPayActivity.lyOrderId = parser.getString("orderId");
                    bundle.putString("orderId", parser.getString("orderId"));
                    bundle.putString("payParam", parser.getString("payParam"));
                }
                if (callback != null) {
                    callback.onResultWithData(parser.getResult(), bundle);
                }
            }
        });
    }

    /**
     * Sends no common fields, only AppUtils.buildStatInfo output encrypted with the current
     * millisecond time, which also goes along as t. A successful reply's dataStr is decrypted with
     * the server's own t and then mapped into a new AccountStatus from the "fp" and "ucc" objects.
     * Absent keys fall back to false, null or an empty list.
     */
    private void loadRuntimeConfig(final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.putString("data", AppUtils.encrypt(AppUtils.buildStatInfo(context), timestamp));
        params.putString("t", timestamp);
        new HttpRequest().send(ApiUrls.initUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (parser.getResult().isSuccess()) {
                    String result = AppUtils.decrypt(parser.getString("dataStr"), parser.getString("t"));
                    Logger.logInfo("result:" + result);
                    AccountStatus status = new AccountStatus();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject fpJsonObject = getJsonObjectOrNull(jsonObject, "fp");
                        if (fpJsonObject != null) {
                            boolean loginBlocked = getBooleanOrFalse(fpJsonObject, "fl");
                            boolean registerBlocked = getBooleanOrFalse(fpJsonObject, "fr");
                            boolean cc = getBooleanOrFalse(fpJsonObject, "cc");
                            boolean tc = getBooleanOrFalse(fpJsonObject, "tc");
                            String fpMsg = getStringOrNull(fpJsonObject, "msg");
                            JSONArray plistJsonArray = getJsonArrayOrNull(fpJsonObject, "plist");
                            List<String> plist = new ArrayList<>();
                            // A missing or empty plist still gives an empty list, not null.
                            if (plistJsonArray != null && plistJsonArray.length() > 0) {
                                for (int i = 0; i < plistJsonArray.length(); i++) {
                                    plist.add(plistJsonArray.getString(i));
                                }
                            }
                            status.setFl(loginBlocked);
                            status.setFr(registerBlocked);
                            status.setCc(cc);
                            status.setTc(tc);
                            status.setMsg(fpMsg);
                            status.setPlist(plist);
                        }

                        JSONObject uccJsonObject = getJsonObjectOrNull(jsonObject, "ucc");
                        if (uccJsonObject != null) {
                            status.setUif(getBooleanOrFalse(uccJsonObject, "uif"));
                            status.setCapOn(getBooleanOrFalse(uccJsonObject, "capOn"));
                        }
                        // Reached only when the decrypted text parsed. A JSON failure leaves
                        // status as it was, which after init is null.
                        setStatus(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The server result is reported even when the payload failed to parse, so init can
                // report success while status is still null.
                if (callback != null) {
                    callback.onResultWithData(parser.getResult(), null);
                }
            }
        });
    }

    /**
     * Reads the raw body itself and takes data as a string. errno 1000 with non-empty data passes
     * that string into the result. errno 1000 with empty data becomes -990000. A missing errno
     * becomes -1, and a body that is not JSON becomes -990000.
     */
    public void fetchCaptcha(SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        new HttpRequest().send(ApiUrls.capUrl, params, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = response.getBody();
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errno = getIntOrDefault(jsonObject, "errno");
                    if (1000 == errno) {
                        String dataString = getStringOrNull(jsonObject, "data");
                        if (!TextUtils.isEmpty(dataString)) {
                            callback.onResult(ApiResult.create(1000, dataString, null));
                            return;
                        }
                        errno = -990000;
                    }
                    callback.onResult(ApiResult.create(errno, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(ApiResult.create(-990000, null, null));
                }
            }
        });
    }

    /**
     * Copies every common field into a JSON object, encrypts it with the current millisecond time,
     * and sends a single lypreData field of the form ciphertext, underscore, timestamp.
     */
    public void sendHeartbeat(final SdkCallbacks.ResultCallback callback) {
        Bundle params = createBundle();
        addCommonParams(params);
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : params.keySet()) {
                jsonObject.put(key, params.getString(key));
            }
            String json = jsonObject.toString();
            String timestamp = String.valueOf(System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("lypreData", AppUtils.encrypt(json, timestamp) + "_" + timestamp);
            new HttpRequest().send(ApiUrls.checkFdUrl, bundle, new SdkCallbacks.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    // The result starts as -990000 with no data. It becomes 1000, carrying code
                    // (-1 when absent) and message, only when the server succeeds and the
                    // decrypted text is non-empty and parses. Every other path reports the
                    // default.
                    Bundle extraData = null;
                    ApiResult result = ApiResult.create(-990000, null, null);
                    try {
                        ResponseParser parser = new ResponseParser().parse(response.getBody());
                        if (parser.getResult().isSuccess()) {
                            String resultString = AppUtils.decrypt(parser.getString("dataStr"), parser.getString("t"));
                            Logger.logInfo(resultString);
                            if (!TextUtils.isEmpty(resultString)) {
                                Bundle data = new Bundle();
                                JSONObject jsonObject = new JSONObject(resultString);
                                data.putInt("code", getIntOrDefault(jsonObject, "code"));
                                data.putString("message", getStringOrNull(jsonObject, "message"));
                                result = ApiResult.create(1000, null, null);
                                extraData = data;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onResultWithData(result, extraData);
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Returns null on any exception, including a missing key.
     */
    private static String getStringOrNull(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when the key is missing or the value cannot be read as a boolean.
     */
    private static boolean getBooleanOrFalse(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns -1 when the key is missing or the value cannot be read as an int.
     */
    private static int getIntOrDefault(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns null when the key is missing or its value is not a JSON object.
     */
    private static JSONObject getJsonObjectOrNull(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONObject(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or its value is not a JSON array.
     */
    private static JSONArray getJsonArrayOrNull(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONArray(name);
        } catch (Exception e) {
            return null;
        }
    }
}
