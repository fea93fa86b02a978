/*
 * Shows the payment channel picker for one order and starts payment through the channel the user
 * taps. On creation the fragment fills in the order name and amount, then asks the pay-init
 * endpoint for channels. The network callback turns the reply into one message code for the
 * main-thread handler. The handler either fills the grid or reports an error to
 * GardaTroPayActivity and opens a verify or bind dialog. A tap on the grid loads that channel's
 * IPayment class by name and passes its result back to the activity.
 */
package com.gardatro.sdk.view.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gardatro.sdk.ApiUrls;
import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.adapter.PayChannelAdapter;
import com.gardatro.sdk.api.HttpRequest;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.api.ResponseParser;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.interfaces.IPayment;
import com.gardatro.sdk.model.ApiResponse;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.PayChannel;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.DeviceUtils;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroPayActivity;
import com.gardatro.sdk.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayChannelListFragment extends Fragment {

    /**
     * Order being paid, read from the "info" argument in onCreateView; the same object is handed
     * to the payment call.
     */
    private GardaTroPayInfo payInfo;

    /**
     * Channels last delivered by the handler with code 1; the adapter is built over this list.
     */
    private List<PayChannel> channels;

    private GridView channelGrid;

    private PayChannelAdapter adapter;

    private LoadingDialog loadingDialog;

    /**
     * Guards against starting a second payment: set on the first grid tap and not cleared anywhere
     * in this class, so later taps on the same fragment do nothing.
     */
    private boolean paying = false;

    /**
     * Codes from loadPayChannels: 0 load failed, 1 channel list in obj, 2 identity not verified, 3
     * phone not bound, 4 payment refused with optional text in obj. Each code first dismisses the
     * loading dialog. The handler is bound to the main looper, so this UI work runs on the main
     * thread. A reply that comes after the pay screen has closed is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (msg.what == 0) {
                Toast.makeText(getActivity(), "支付列表获取失败,请稍后重试", Toast.LENGTH_SHORT).show();
                ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "支付列表获取失败");
            } else if (1 == msg.what) {
                // Unchecked cast; loadPayChannels puts an ArrayList of PayChannel in obj for code
                // 1.
                channels = (List<PayChannel>) msg.obj;
                showChannels();
            } else if (2 == msg.what) {
                Toast.makeText(getActivity(), "请先实名认证", Toast.LENGTH_SHORT).show();
                ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "未实名认证");
                LoginManager.getInstance().showIdentifyDialog();
            } else if (3 == msg.what) {
                Toast.makeText(getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
                ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "未绑定手机");
                // A trial account gets the account dialog with no arguments; a regular account
                // goes straight to phone binding.
                if (SdkConfig.currentUser.isTrial()) {
                    LoginManager.getInstance().showAccountDialog(new String[0]);
                } else {
                    LoginManager.getInstance().showAccountBindDialog();
                }
            } else if (4 == msg.what) {
                String text = (String) msg.obj;
                // Code 4 carries text only for a minor, so every other refusal falls back to the
                // generic message.
                if (TextUtils.isEmpty(text)) {
                    text = "暂不能支付";
                }
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, text);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ly_fragment_npay_layout"), container, false);

        // Precondition: the arguments Bundle must exist and hold a GardaTroPayInfo under "info",
        // or the lines below throw.
        payInfo = (GardaTroPayInfo) getArguments().getSerializable("info");
        View close = root.findViewById(ResourceUtil.getId(getActivity(), "iv_close"));
        close.setOnClickListener(closeListener);
        TextView orderName = root.findViewById(ResourceUtil.getId(getActivity(), "tv_order_name"));
        orderName.setText(payInfo.getGoodsName());
        // Money is an int divided by 100 for display, e.g. 1990 becomes "19.9" and 600 becomes
        // "6.0", since String.valueOf on a float keeps at least one decimal.
        float money = ((float) payInfo.getMoney()) / 100;
        String amount = String.valueOf(money);
        // The order label is the amount followed by the ly_abs_yuan string; the total line below
        // shows the bare number.
        StringBuffer orderMoney = new StringBuffer(amount).append(getActivity().getString(ResourceUtil.getStringId(getActivity(), "ly_abs_yuan")));
        TextView orderTextMoney = root.findViewById(ResourceUtil.getId(getActivity(), "tv_order_money"));
        orderTextMoney.setText(orderMoney.toString());

        TextView totalMoney = root.findViewById(ResourceUtil.getId(getActivity(), "tv_total_money"));
        totalMoney.setText(amount);
        
        // When the game setting's hide flag is on, the bottom note is swapped for the
        // ly_pay_result_reminder_hide text.
        if(GardaTroGameSDK.getInstance().getGameSetting().isHide()) {
            TextView bottom = root.findViewById(ResourceUtil.getId(getActivity(), "tv_bottom"));
            bottom.setText(ResourceUtil.getStringId(getActivity(), "ly_pay_result_reminder_hide"));
        }

        channelGrid = root.findViewById(ResourceUtil.getId(getActivity(), "ly_pay_cp_list"));

        // Loading starts right away; the grid stays empty until the handler receives code 1.
        loadPayChannels();

        return root;
    }

    /**
     * Posts game id, user token, SDK version and, on an emulator only, type=emulator to the
     * pay-init URL while a loading dialog shows. Each path of the callback sends exactly one
     * handler code: 2 or 3 when certification is "0", 4 when payable is "0", 1 with the enabled
     * channels, and 0 when the request fails or the list is missing or malformed.
     */
    private void loadPayChannels() {
        Bundle bundle = new Bundle();
        String gameId = SdkConfig.gameId;
        bundle.putString("game", gameId);
        if (DeviceUtils.isEmulator(getActivity())) {
            bundle.putString("type", "emulator");
        }
        bundle.putString("token", SdkConfig.currentUser.getToken());
        bundle.putString("sdkVersion", "2.0.4");
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        HttpRequest request = new HttpRequest();
        request.send(ApiUrls.payInitUrl, bundle, new SdkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ResponseParser parser = new ResponseParser().parse(response.getBody());
                if (parser.getResult().isSuccess()) {
                    String certification = parser.getString("certification");
                    if (!TextUtils.isEmpty(certification)) {
                        // 0:未实名 1:未成年
                        if ("0".equals(certification)) {
                            // An unverified trial account goes down the phone-binding path (code
                            // 3) instead of the identity path (code 2).
                            if (SdkConfig.currentUser.isTrial()) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                            return;
                        } else {
                            // payable is only checked when certification is present and not "0";
                            // an empty certification skips straight to the channel list.
                            String payable = parser.getString("payable");
                            if (!TextUtils.isEmpty(payable)) {
                                // 0:不能支付
                                if ("0".equals(payable)) {
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    // Only certification "1" attaches the minor text; any other
                                    // value leaves obj null and the handler uses its default.
                                    if ("1".equals(certification)) {
                                        msg.obj = "未成年不能支付";
                                    }
                                    handler.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                    }
                    JSONArray array = parser.getJsonArray("payChannels");
                    if (array != null) {
                        int length = array.length();
                        try {
                            List<PayChannel> channels = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Disabled entries are skipped; a missing status, name, payChannel
                                // or childChannel key throws JSONException and turns the whole
                                // reply into code 0.
                                if (!object.getBoolean("status")) continue;
                                PayChannel channel = new PayChannel();
                                channel.setName(object.getString("name"));
                                channel.setPayChannel(object.getString("payChannel"));
                                channel.setPayChannelType(object.getString("childChannel"));
                                channel.setAvailable(true);
                                channels.add(channel);
                            }
                            // An empty or all-disabled array still sends code 1, with an empty
                            // list.
                            Message msg = Message.obtain();
                            msg.obj = channels;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showChannels() {
        adapter = new PayChannelAdapter(getActivity(), channels);
        // With fewer than two channels, including none, the grid drops to one column; otherwise it
        // keeps the column count from the layout.
        if (channels.size() < 2) {
            channelGrid.setNumColumns(1);
        }
        channelGrid.setAdapter(adapter);
        channelGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * The close icon defers to the activity's back handling; the host must be a
     * GardaTroPayActivity or the cast throws.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((GardaTroPayActivity) getActivity()).onBackPressed();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //如果有下单操作，直接返回不走下面流程。
            if (paying) return;
            paying = true;

            PayChannel channel = (PayChannel) adapter.getItem(position);
            try {
                // The class name is built from the upper-cased channel, e.g. "zfb" becomes
                // GardaTroZFB. Locale.US keeps the case mapping the same on every device locale. A
                // missing class, a failed cast or a null channel all end up in the catch below.
                final Class<?> cls = Class.forName("com.gardatro.sdk.payment.GardaTro" + channel.getPayChannel().toUpperCase(Locale.US));
                if (cls != null) {
                    // newInstance needs an accessible no-argument constructor, and the loaded
                    // class must implement IPayment.
                    IPayment payment = (IPayment) cls.newInstance();
                    // orderType is fixed at "2"; payChannel and payChannelType come from the
                    // reply's payChannel and childChannel fields.
                    Bundle bundle = new Bundle();
                    bundle.putString("payChannel", channel.getPayChannel());
                    bundle.putString("orderType", "2");
                    bundle.putString("payChannelType", channel.getPayChannelType());
                    // The channel's result code and message are passed unchanged to the activity's
                    // sendPayResult.
                    payment.pay(getActivity(), payInfo, bundle, new IGardaTroCallBack() {
                        @Override
                        public void callBack(int code, Object msg) {
                            ((GardaTroPayActivity) getActivity()).sendPayResult(code, msg);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure to load, create or start the channel shows a toast and is sent as
                // CODE_PAY_ERR with the channel name.
                e.printStackTrace();
                Toast.makeText(getActivity(), channel.getName() + "支付异常", Toast.LENGTH_SHORT).show();
                ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, channel.getName() + "支付异常");
            }

        }
    };

}
