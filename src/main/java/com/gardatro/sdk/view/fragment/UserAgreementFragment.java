/*
 * Displays the user agreement in a WebView with JavaScript enabled and caching off, so the page is
 * fetched fresh each time the view is created. The close button simply forwards to the activity's
 * back handling. Link taps are loaded inside the same WebView.
 */
package com.gardatro.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.gardatro.sdk.util.ResourceUtil;

public class UserAgreementFragment extends Fragment {
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ly_fragment_user_agreement_layout"), container, false);
        view.findViewById(ResourceUtil.getId(getActivity(), "iv_close")).setOnClickListener(backClickListener);
        final WebView webView = view.findViewById(ResourceUtil.getId(getActivity(), "ly_webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this WebView and returns true, so links do not
                // leave the fragment for an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only defers to the default behaviour; nothing extra happens when a page
                // finishes.
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Progress updates are received but ignored.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });

        webView.loadUrl("http://sdk-portal.example/user_agreement.html");
        return view;
    }
}
