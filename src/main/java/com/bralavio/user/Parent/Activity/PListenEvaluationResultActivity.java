/*
 * Shows one evaluation report in a WebView, built from a relative path passed as the
 * evaluation_result extra. onCreate first reads the extra and completes the address, and stops if
 * the activity finished because no path was given. Otherwise initWebView configures the WebView,
 * installs clients for geolocation prompts, certificate errors and link handling, and loads the
 * page. isReportOrigin uses the stored url to decide which origin may get location access.
 */
package com.bralavio.user.Parent.Activity;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.View.CommenToolBar;

import java.lang.reflect.Method;

public class PListenEvaluationResultActivity extends BaseActivity {

    private WebView webView;
    /**
     * Stays empty until readUrlFromIntent sets it; isReportOrigin refuses every origin while it is
     * empty.
     */
    private String url = "";

    private void readUrlFromIntent() {
        String address = getIntent().getStringExtra("evaluation_result");
        // A missing or empty extra finishes the activity, and onCreate checks isFinishing so that
        // WebView setup is skipped.
        if (TextUtils.isEmpty(address)) {
            finish();
            return;
        }

        // The extra is treated as a path relative to a fixed base address.
        url = "https://api.eduapp.example/" + address;
    }

    private void initWebView() {
        CommenToolBar toolBar = findViewById(R.id.toolbar_webview);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // With no cache, each visit fetches the report again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);//支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns on WebView content debugging only when the app's FLAG_DEBUGGABLE bit is set.
            // Any reflection failure is ignored, so debugging stays at its default.
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
            } catch (Exception e) {
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location only to the report page's own origin. Passing false for retain
                // means the choice is not remembered, so it is asked again next time.
                callback.invoke(origin, isReportOrigin(origin), false);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors always abort the load
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links load inside this same WebView. Other schemes return false and are left
                // to the WebView's default handling.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        webView.loadUrl(url);
    }

    private boolean isReportOrigin(String origin) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri requester = Uri.parse(origin);
        return page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(requester.getScheme())
                && page.getHost() != null
                && page.getHost().equalsIgnoreCase(requester.getHost())
                && page.getPort() == requester.getPort();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plisten_evaluation_result);

        readUrlFromIntent();
        // readUrlFromIntent may have called finish(); returning here keeps an empty url from being
        // loaded.
        if (isFinishing()) {
            return;
        }

        initWebView();
    }
}
