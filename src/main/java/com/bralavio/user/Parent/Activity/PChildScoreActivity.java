/*
 * Shows a web page in a WebView and lets that page call back into the activity through a
 * JavaScript bridge registered as "android". onCreate appends the stored token, vip id and fixed
 * flags to the base page address, then loads it. The page can close the screen, force a return to
 * the login screen, or ask to share a score card. A share request parses the JSON into
 * LotteryShareData, fills an off-screen card view, and three seconds later captures it and passes
 * it to ImageLoader.shareToWechat. It also sets pendingShareReport, so the next onResume posts a
 * share record to the server.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.LotteryShareData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.WeixinLogActivity;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * @Package: com.bralavio.user.Parent.Activity
 * @ClassName: PChildScoreActivity
 */
public class PChildScoreActivity extends BaseActivity {
    private Context context;
    private WebSettings webSettings;
    private WebView webView;
    /**
     * Log tag passed to Logger.debug by the web client and the bridge.
     */
    private String tag = "PChildScoreActivity";
    /**
     * Set to true after the captured card has been passed to the share call. onResume reads it to
     * decide whether to call reportShareIntegral. Both the success and the error callback of that
     * request set it back to false.
     */
    private boolean pendingShareReport;
    /**
     * Written on the UI thread just before showShareCard runs. The delayed runnable reads it three
     * seconds later, so it uses whatever value is current when the capture happens.
     */
    private int shareType; // 1 微信好友，2 朋友圈

    /**
     * Runs on the UI thread, since both bridge callers post to it. It keeps the sncode for the
     * later report and reuses one inflated card view across shares. Level 1 and level 2 get their
     * own labels; every other level, including 0, keeps the default label set just above.
     */
    private void showShareCard(LotteryShareData data) {
        showLoading("");
        snCode = data.getSncode();
        if (shareCardView == null) {
            // Inflated without a parent and never attached to the screen. It is kept in
            // shareCardView so that repeat shares rebind the same view.
            shareCardView = LayoutInflater.from(context).inflate(R.layout.card_view_share_score, null);
        }
        ImageView ivBg = shareCardView.findViewById(R.id.iv_background);
        ImageView ivPaintingShow = shareCardView.findViewById(R.id.iv_painting_show);
        ImageView ivQrcode = shareCardView.findViewById(R.id.iv_qrcode);

        TextView tvMealPrice = shareCardView.findViewById(R.id.tv_meal_price);
        TextView tvMealLevel = shareCardView.findViewById(R.id.tv_meal_level);
        TextView tvMealName = shareCardView.findViewById(R.id.tv_meal_name);

        ImageLoader.loadImage(context, data.getImgUrl(), ivBg);
        // The target size is 145dp, converted to pixels by DisplayUtils.dp2px for the current
        // screen.
        ImageLoader.loadSizedImage(context, DisplayUtils.dp2px(context, 145.0F), data.getImg(), ivPaintingShow);
        ImageLoader.loadImage(context, data.getShareImg(), ivQrcode);
        // The price is shown with a currency suffix appended as plain text, with no number
        // formatting applied.
        tvMealPrice.setText(data.getPrice() + "元");
        tvMealName.setText(data.getName());
        String levelName = "三";
        switch (data.getLevel()) {
            case 1:
                levelName = "一";
                break;
            case 2:
                levelName = "二";
                break;
        }
        tvMealLevel.setText(String.format(getString(R.string.word_card_meal_level), levelName));
        // 延迟3秒截图后分享
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.shareToWechat(ImageLoader.captureView(shareCardView), shareType);
                pendingShareReport = true;
                dismissLoading();
            }
        }, 3 * 1000);

    }

    private View shareCardView;
    private String snCode;
    private Dialog dialog;
    /**
     * Base page address. onCreate appends the query parameters once per instance, and isPageUrl
     * compares scheme and host against the resulting string.
     */
    private String url = "https://web.example/lucky_draw/index.html?";

    /**
     * Only delegates to the default behaviour; it is set so that the WebView has a chrome client.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("http")) {
                return false;
            }
            if (isPageUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.debug(tag, "e=" + e.getMessage());
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of continuing with the request.
            handler.cancel();
        }
    }

    /**
     * Matches when the scheme and host of target equal those of the page URL, ignoring case; path,
     * port and query are not compared. For example, a target on the same host with a different
     * path counts as a page URL. A page URL with no scheme or host never matches.
     */
    private boolean isPageUrl(String target) {
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Finds the running-process entry whose pid equals this process and returns its name. Returns
     * null when context is null or no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Settings and the bridge are configured before loadUrl, so the first page load already has
     * JavaScript and the "android" object. The toolbar back button finishes the screen directly,
     * without walking the WebView history.
     */
    private void initWebView() {
        webView = findViewById(R.id.web_weebview);
        configureWebSettings();
        webView.loadUrl(url);
        findViewById(R.id.view_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);              // 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);// 设置localstorage
        webSettings.setDatabaseEnabled(true);//开启 database storage API 功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A single directory under the app's files dir is used as both the database path and the
        // app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        webSettings.setDatabasePath(cacheDirPath); //设置数据库缓存路径
        webSettings.setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录
        webSettings.setAppCacheEnabled(true);  //开启 Application Caches 功能
        // Exposes JsBridge to page scripts as window.android. Every @JavascriptInterface method on
        // it is callable from any page loaded in this WebView.
        webView.addJavascriptInterface(new JsBridge(), "android");

        // Android 5.0起https页面不加载http脚本，http图片等仍可加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Both clients are installed after the settings. PageWebViewClient decides which URLs stay
        // in the WebView and rejects SSL errors.
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread. For that reason
     * the share methods post their work with runOnUiThread before touching views.
     */
    public class JsBridge {
        @JavascriptInterface
        public void tokenExpired(String data) {
            redirectToLogin();
        }

        @JavascriptInterface
        public void finish() {
            PChildScoreActivity.this.finish();
        }

        @JavascriptInterface
        public void wechatFriend(final String data) {
            Logger.debug(tag, "wechatFriend data=" + data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        shareType = 1;
                        LotteryShareData lotteryShareData = BaseActivity.gson.fromJson(data, LotteryShareData.class);
                        showShareCard(lotteryShareData);
                    } catch (Exception e) {
                        Logger.debug(tag, "e=" + e.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.error_msg_data_exception));
                    }
                }
            });
        }

        @JavascriptInterface
        public void circleFriends(final String data) {
            Logger.debug(tag, "circleFriends data=" + data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        shareType = 2;
                        LotteryShareData lotteryShareData = BaseActivity.gson.fromJson(data, LotteryShareData.class);
                        showShareCard(lotteryShareData);
                    } catch (Exception e) {
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.error_msg_data_exception));
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList.getCurrentIndex() > 1) {
                webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_weebview_layout);
        // From API 28, WebView data directories cannot be shared between processes. A process
        // other than the main package process therefore gets its own suffix, set here before
        // initWebView creates any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // The base address already ends in "?", so the first parameter attaches directly. isType
        // and platform are fixed values.
        url += "accessToken=" + UserPrefs.getToken()
                + "&vipId=" + UserPrefs.getVipId()
                + "&isType=2"
                + "&platform=Android";
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingShareReport) {
            reportShareIntegral();
        }
    }

    /**
     * Sends a JSON body of vipId, type 3 and the sncode of the last shown card, with the token
     * passed as a separate argument. The transformer delivers results on the main thread. The
     * error path runs ErrorConsumer's own handling first, then shows a toast. Both paths clear
     * pendingShareReport.
     */
    private void reportShareIntegral() {
        Map<String, Object> options = new HashMap<>();
        options.put("vipId", UserPrefs.getVipId());
        options.put("type", 3);
        options.put("sncode", snCode);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                BaseActivity.gson.toJson(options));
        RetrofitClient.getInstance().getApiService()
                .addShareMsgIntegral(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse result) throws Exception {
                        Logger.debug("STUDY_REPORT", "shareMsgAddIntegral data=" + result);
                        pendingShareReport = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.debug("STUDY_REPORT", "shareMsgAddIntegral throwable=" + throwable);
                        ToastUtils.showToast(context, getString(R.string.tip_unavailable_app));
                        pendingShareReport = false;
                    }
                });
    }

    /**
     * Overwrites the stored token before opening WeixinLogActivity, then finishes this screen so
     * back does not return to it.
     */
    public void redirectToLogin() {
        UserPrefs.setToken("");
        Intent intent = new Intent(context, WeixinLogActivity.class);
        startActivity(intent);
        finish();
    }
}
