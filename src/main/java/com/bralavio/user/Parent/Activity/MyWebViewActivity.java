package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.CommenToolBar;

/**
 * The in-app service page, opened without extras from the library binding list, the location
 * screen and the device screen. The page acts for the signed-in parent and the current child, so
 * it gets the token and the vip id in its query; bindings made on it show up in the list screens
 * once the user comes back. The title follows the page's own title.
 */
public class MyWebViewActivity extends BaseActivity {

    private static final String PAGE_URL = "https://pages.app-host.example/H5/service/index.html";

    private WebView webView;
    private CommenToolBar toolBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.my_web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links of the page stay inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !(url.startsWith("http:") || url.startsWith("https:"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    toolBar.setTitleText(title);
                }
            }
        });
        webView.loadUrl(PAGE_URL + "?accessToken=" + UserPrefs.getToken() + "&vipId=" + UserPrefs.getVipId());
    }

    /**
     * The back key (and the toolbar's back, which calls this) goes back inside the page first and
     * closes the screen on its first page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }
}
