/*
 * Shows a grid of payment methods for one order, with an optional percentage discount.
 * onCreateView reads the order and rebate from the arguments and finds the views, then setupViews
 * fills in the bill text and total and wires the grid. A tap applies the discount to the order,
 * maps grid positions 0 to 3 to an IPayment class and a channel bundle, and starts payment,
 * passing each result to GardaTroPayActivity.
 */
package com.gardatro.sdk.view.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gardatro.sdk.GardaTroGameSDKStatusCode;
import com.gardatro.sdk.adapter.PaySwitchAdapter;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.interfaces.IPayment;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroPayActivity;

/**
 * 说明：支付方式
 */
public class PaySwitchFragment extends Fragment {

    private GardaTroPayInfo payInfo;

    /**
     * Discount percentage from the "rebate" argument; -1 when absent, and only values above zero
     * change the price.
     */
    private int rebate;

    private ImageView closeButton;

    private TextView billText, sumText;

    private GridView channelGrid;

    private PaySwitchAdapter adapter;

    /**
     * Set on the first tap and never cleared in this class, so the discount and the payment run at
     * most once per fragment.
     */
    private boolean paying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ly_fragment_pay_switch_layout"), container, false);
        // Precondition: the arguments must hold a GardaTroPayInfo under "info".
        Bundle arg = getArguments();
        payInfo = (GardaTroPayInfo) arg.getSerializable("info");
        rebate = arg.getInt("rebate", -1);

        closeButton = root.findViewById(ResourceUtil.getId(getActivity(), "ly_pay_close"));
        billText = root.findViewById(ResourceUtil.getId(getActivity(), "ly_pay_bill_text"));
        sumText = root.findViewById(ResourceUtil.getId(getActivity(), "ly_pay_sum_money"));
        channelGrid = root.findViewById(ResourceUtil.getId(getActivity(), "ly_pay_cp_list"));

        setupViews();

        return root;
    }

    private void setupViews() {
        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //金额
        int currentMoney = payInfo.getMoney();
        billText.setText(payInfo.getGoodsName() + " × " + payInfo.getCount());
        // Shows the undiscounted amount, e.g. 1990 as "¥ 19.9"; the discount is applied only when
        // a method is tapped.
        sumText.setText("¥ " + ((float) currentMoney) / 100);

        //支付方式列表
        adapter = new PaySwitchAdapter(getActivity(), rebate);
        channelGrid.setAdapter(adapter);
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果有下单操作，直接返回不走下面流程。
                if (paying) return;
                paying = true;

                //修改打折价格
                if (rebate > 0) {
                    // Integer math truncates, e.g. 999 at rebate 85 gives 84915 / 100 = 849. The
                    // new price is written back into payInfo, the same object passed to pay below.
                    // The product is an int, so it stays exact only while money times rebate fits
                    // in an int.
                    int discountMoney = (payInfo.getMoney() * rebate) / 100;
                    payInfo.setMoney(discountMoney);
                }

                try {
                    String channel = null;
                    Bundle bundle = new Bundle();
                    // Positions 0, 1 and 3 all load the NOWPAY class and differ only in
                    // payChannelType; position 2 loads the ZFB class. Any other position leaves
                    // channel null, so no payment starts.
                    switch (position) {
                        case 0:
                            channel = "com.gardatro.sdk.payment.GardaTroNOWPAY";
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "weixin");
                            break;
                        case 1:
                            channel = "com.gardatro.sdk.payment.GardaTroNOWPAY";
                            bundle.putString("payChannel","nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "qqwallet");
                            break;
                        case 2:
                            channel = "com.gardatro.sdk.payment.GardaTroZFB";
                            bundle.putString("payChannel", "zfb");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "zfb");
                            break;
                        case 3:
                            channel = "com.gardatro.sdk.payment.GardaTroNOWPAY";
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "bankonline");
                            break;
                    }
                    if (!TextUtils.isEmpty(channel)) {
                        // Class.forName throws if the class is absent, which lands in the catch
                        // below.
                        final Class<?> cls = Class.forName(channel);
                        if (cls != null) {
                            IPayment payment = (IPayment) cls.newInstance();
                            payment.pay(getActivity(), payInfo, bundle, new IGardaTroCallBack() {
                                @Override
                                public void callBack(int code, Object msg) {
                                    ((GardaTroPayActivity) getActivity()).sendPayResult(code, msg);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Failures show a toast and are reported to the activity as CODE_PAY_ERR.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "支付异常", Toast.LENGTH_SHORT).show();
                    ((GardaTroPayActivity) getActivity()).sendPayResult(GardaTroGameSDKStatusCode.CODE_PAY_ERR, "支付异常");
                }
            }
        });
    }
}
