/*
 * Shows a payment page in a WebView and returns the outcome to the caller through setResult. The
 * "type" extra picks the mode. Type 1 loads the "payInfo" HTML in the titled layout with the back
 * text hidden. Type 2 loads the "payInfo" URL with a Referer header in a WebView that is never
 * attached to a layout, and hands weixin pay links to an external app. Other types load the URL in
 * the titled layout. For type 2 with an order id, the return from that app triggers an order query
 * whose ApiResult is returned under "result"; other exits return RESULT_OK with no result extra.
 */
package com.gardatro.sdk.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardatro.sdk.ApiUrls;
import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.task.OrderQueryTask;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.Logger;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.widget.ToastUtils;
import com.gardatro.sdk.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ScancodeH5Activity extends GardaTroBaseActivity {

    /**
     * Comes from the layout, or is created here for type 2; only the created one is destroyed in
     * onDestroy.
     */
    private WebView webView;

    //loading框
    private LoadingDialog loadingDialog;

    //订单id
    private String orderId;

    //渠道类型
    private int payType;

    //是否安装微信
    private boolean weixinInstalled;

    //上次支付时间，避免重复提交
    private long lastPayTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            payType = intent.getIntExtra("type", 0);
            if (payType == 2) {
                orderId = intent.getStringExtra("orderId");
                // Checked once at creation; an install made while this screen is open is not seen.
                weixinInstalled = AppUtils.isPackageInstalled(this, "com.tencent.mm");
                // Never set as the content view, so for type 2 the only visible thing is the
                // loading dialog.
                webView = new WebView(this);
            } else {
                setContentView(ResourceUtil.getLayoutId(this, "ly_h5_webview"));
                ((TextView) findViewById(ResourceUtil.getId(this, "tv_title"))).setText(intent.getStringExtra("title"));
                if (payType == 1) {
                    findViewById(ResourceUtil.getId(this, "tv_back")).setVisibility(View.GONE);
                }
                findViewById(ResourceUtil.getId(this, "iv_close")).setOnClickListener(closeListener);
                findViewById(ResourceUtil.getId(this, "tv_back")).setOnClickListener(backListener);
                webView = findViewById(ResourceUtil.getId(this, "webview"));
            }
            // Set up before loading so the clients below already handle the first page.
            configureWebView();
            if (payType == 1) {
                String html = intent.getStringExtra("payInfo");
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else if (payType == 2) {
                Map<String, String> extraHeaders = new HashMap<>();
                // The header goes only with this first load; URLs reloaded in
                // shouldOverrideUrlLoading carry no extra headers.
                extraHeaders.put("Referer", ApiUrls.payHost);
                webView.loadUrl(intent.getStringExtra("payInfo"), extraHeaders);
            } else {
                webView.loadUrl(intent.getStringExtra("payInfo"));
            }
            // Dismissed by the chrome client once progress reaches 100, or when the screen closes.
            loadingDialog = new LoadingDialog(this, "正在初始化");
            loadingDialog.show();
        } else {
            // Without an intent, the screen closes at once and returns no result.
            finish();
        }
    }

    private void configureWebView() {
        if (webView != null) {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.logError("url:" + url);
                    if (url.startsWith("weixin://wap/pay?")) {
                        if (!weixinInstalled) {
                            ToastUtils.show(ScancodeH5Activity.this, "该手机未安装微信，不能使用微信支付");
                            // Finishes without setResult, so the caller receives RESULT_CANCELED.
                            ScancodeH5Activity.this.finish();
                        } else {
                            synchronized (ScancodeH5Activity.class) {
                                long now = System.currentTimeMillis();
                                // Blocks repeats within 15 seconds. For example, a link at t=0
                                // launches, one at t=10000 is ignored, and one at t=16000 launches
                                // again. The lock is on the class, so it is shared across
                                // instances.
                                if (lastPayTime == 0 || now - lastPayTime > 15000) {
                                    lastPayTime = now;
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    // Request 1001 is handled in onActivityResult whatever result
                                    // code comes back.
                                    ScancodeH5Activity.this.startActivityForResult(intent, 1001);
                                }
                            }
                        }
                    } else {
                        // Every other URL is reloaded in the same WebView; returning true keeps
                        // the WebView from also loading it itself.
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // If a page never reaches 100, the dialog stays open until onDestroy.
                    if (newProgress == 100 && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //查询订单状态
        if (requestCode == 1001 && !TextUtils.isEmpty(orderId)) {
            // The screen stays open until the query calls back, then returns its ApiResult under
            // "result".
            OrderQueryTask task = new OrderQueryTask(this, orderId, new SdkCallbacks.ResultCallback() {
                @Override
                public void onResultWithData(ApiResult result, Bundle data) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            task.execute();
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Close returns RESULT_OK with no extras, just like a system back press.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };


    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Steps back through page history first and closes only when there is none.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (payType == 2) {
            // Only the WebView created in onCreate is destroyed here.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike tv_back, the system back button skips page history and closes at once.
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

}
