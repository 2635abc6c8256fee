/*
 * Shows a goods detail page in a WebView, loading the URL passed in the intent extra "goods_url".
 * The WebViewClient shows the progress bar from page start to page finish and cancels loads that
 * hit an SSL error. The WebChromeClient feeds load progress into the same bar. onCreate reads the
 * intent first, then sets up the view and its settings, then binds the two clients.
 */
package com.bralavio.user.Parent.Activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.View.CommenToolBar;

public class PMyGoodsDetailActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String goodsUrl = "";
    private CommenToolBar toolbar;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so the WebView follows links itself instead of handing
            // them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of a page whose certificate fails validation instead of
            // continuing.
            handler.cancel();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum.
            progressBar.setProgress(newProgress);
        }
    };

    private void readIntent() {
        // Replaces the empty default with whatever the intent holds under this key.
        goodsUrl = getIntent().getStringExtra("goods_url");
    }

    private void bindWebClients() {
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.mygoodsdetail_webview);
        progressBar = (ProgressBar) findViewById(R.id.mygoodsdetail_progress);
        toolbar = (CommenToolBar) findViewById(R.id.toolbar);
        toolbar.setBackBtnImg(R.drawable.toolbar_back_dark);
        webView.loadUrl(goodsUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page load
        // some insecure subresources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);  //打开本地缓存提供JS调用
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_my_goods_detail);
        // The intent must be read before initWebView, which loads goodsUrl.
        readIntent();
        initWebView();
        bindWebClients();
    }
}
