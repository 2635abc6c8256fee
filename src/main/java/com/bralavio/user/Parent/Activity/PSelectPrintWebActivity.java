/*
 * Loads a wrong-question web page in a WebView, passes it the recommended question list, and
 * prints the rendered page to a PDF that is then opened in PPrintDetailActivity. onCreate reads
 * intent extras, configures the WebView, starts the load and then builds params; when a page
 * finishes loading, pageClient calls the page's initWrongBook function with params as JSON. The
 * page calls back through JsBridge, registered as "android": wrongBookData shows or hides the
 * loading layout, and tokenExpired clears the token and opens the login screen. Tapping the
 * loading layout disables it and runs submitPrintTask, which enables it again on each of its
 * outcomes.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.FileKeyInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.PdfUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.WeixinLogActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PSelectPrintWebActivity extends BaseActivity {
    private Context context;
    private Map<String, Object> params;
    private WebView webView;
    private LinearLayout loadingLayout;
    /**
     * wrongBookUrl is the page loaded into the WebView. printSubject and printDescribe come from
     * the intent and are stored with the key info of each saved PDF.
     */
    private String logTag = PSelectPrintWebActivity.class.getSimpleName(), wrongBookUrl = "https://wrongbook.example/index.html#/wrong-book", printSubject, printDescribe;
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(logTag, "url:" + url);
            // Builds a javascript: call whose argument is params as a JSON object, for example
            // initWrongBook({"platform":"ANDROID","questionList":[...]}). This runs on every page
            // finish, and the value the page returns is only logged.
            String jsMethod = "javascript:initWrongBook(" + gson.toJson(params) + ")";
            Logger.debug(logTag, "script:" + jsMethod);
            webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                @Override//js执行完毕回调函数
                public void onReceiveValue(String s) {
                    Logger.debug("Native", s);//js函数的返回值
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("ansen", "拦截url:" + url);
            // One fixed URL is blocked with a toast instead of being loaded.
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(context,"国内不能访问google,拦截该url",Toast.LENGTH_LONG).show();
                return true;
            }
            // Schemes other than http and https are handed to other apps via ACTION_VIEW. If no
            // app can take them, startActivity throws and the default handling decides instead.
            // http and https return false, so the WebView loads them itself.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e){
                    //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
            return false;
        }

    };
    private WebChromeClient chromeClient = new WebChromeClient(){//这个类是处理显示网页内容的，例如alert，html文本显示，js调试，js加载进度等。
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton("确定",null)
                    .setCancelable(false)
                    .create()
                    .show();
            // The alert is confirmed right after the dialog is shown, so page script carries on
            // without waiting for the button.
            result.confirm();
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.debug("ansen","网页标题:" + title);
        }
    };

    private void readIntentExtras(){
        String startTime = getIntent().getStringExtra("start_time");
        String endTime = getIntent().getStringExtra("end_time");
        printSubject = getIntent().getStringExtra("print_subject");
        String cuotiYear = getIntent().getStringExtra("cuoti_year");
        int cuotiYearTime = getIntent().getIntExtra("cuoti_time_time",2);
        String lastPage = getIntent().getStringExtra("lastPage");
        printDescribe = getIntent().getStringExtra("print_describe");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initWebView(){
        webView = (WebView)findViewById(R.id.print_web_view);
        loadingLayout = (LinearLayout)findViewById(R.id.web_loading_layout);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(pageClient);
        WebSettings webSettings = webView.getSettings();
        // Registers JsBridge under the name "android", so page script calls
        // window.android.wrongBookData(...) and window.android.tokenExpired(...).
        webView.addJavascriptInterface(new JsBridge(), "android");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // Caching is off, so each load fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);//不允许页面缩放
        webSettings.setBuiltInZoomControls(true);//显示放大缩小按钮
        webSettings.setDisplayZoomControls(false);//使放大缩小按钮不显示
        webSettings.setMixedContentMode(0);

        webView.loadUrl(wrongBookUrl);
    }

    public void doClick(View v){
        switch (v.getId()){
            case R.id.header_back_ayout:
                finish();
                break;
            case R.id.web_loading_layout:
                // Disabling the layout before printing stops a second tap from starting another
                // print task while one is running.
                loadingLayout.setClickable(false);
                submitPrintTask();
                break;
        }
    }

    /**
     * Called from the JS bridge, whose methods run off the main thread, so the visibility change
     * is posted to the UI thread. A status of 1 shows the layout and any other value hides it.
     */
    public void setLoadingVisible(final int status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(status == 1){
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                else{
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates an empty PDF named after the current millisecond count under StoragePaths.printDir
     * and fills a FileKeyInfo with type, time, user, local path, subject and description. It then
     * prints the WebView into the file. keyInfo is saved only after a successful print.
     */
    private void submitPrintTask(){
        showLoading(getString(R.string.loading_print_content));
        Long currentTime = System.currentTimeMillis();
        FileKeyInfo keyInfo = new FileKeyInfo();
        keyInfo.setType("print_pdf");
        keyInfo.setTime(DateUtils.formatTime(currentTime));
        keyInfo.setUserInfo(UserPrefs.getVipId());
        File printFile = new File(StoragePaths.printDir, currentTime + ".pdf");

        try{
            // Parent directories and the file are created only when the file does not exist yet.
            // Any error aborts with a toast and enables the layout again.
            if(!MediaFileUtils.fileExists(printFile)){
                printFile.getParentFile().mkdirs();
                printFile.createNewFile();
            }
        }
        catch (Exception e){
            dismissLoading();
            loadingLayout.setClickable(true);
            ToastUtils.showToast(context, getString(R.string.print_failed));
            return;
        }

        Logger.debug(logTag, "file path:" + printFile.getAbsolutePath());
        keyInfo.setLocalFileKey(printFile.getAbsolutePath());
        keyInfo.setFileKey("print_pdf_wrong");

        keyInfo.setDescribe(printDescribe);
        keyInfo.setSubject(printSubject);

        PdfUtil.printWebPage(context, webView, printFile, new PdfUtil.PdfCallback() {
            @Override
            public void onSuccess(File file) {
                keyInfo.save();
                dismissLoading();
                loadingLayout.setClickable(true);
                // The detail screen receives all of this activity's own extras plus its origin tag
                // and the file key; the PDF path travels in the intent's type field.
                Intent intent = new Intent(context, PPrintDetailActivity.class).putExtras(getIntent());
                intent.putExtra("print_from", logTag);
                intent.putExtra("filekey", keyInfo.getFileKey());
                intent.setType(file.getAbsolutePath());
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                loadingLayout.setClickable(true);
                ToastUtils.showToast(context, getString(R.string.print_failed));
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_webview);
        Logger.debug(logTag, "onCreate");
        context = this;
        readIntentExtras();
        initWebView();
        // params is filled after loadUrl is issued. This works because onPageFinished is delivered
        // on the main thread after onCreate returns.
        params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("questionList", SSApplication.getRecommendList());
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity that ends before initWebView assigned the view.
        if(webView != null){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Page script calls these methods on a WebView background thread, not on the main thread.
     */
    public class JsBridge{
        @JavascriptInterface
        public void wrongBookData(String jsonData){
            Logger.debug(logTag, "wrongBookData:" + jsonData);
            // An empty payload is ignored. Otherwise initStatus decides visibility:
            // {"initStatus":1} shows the loading layout and {"initStatus":0} hides it.
            if(!TextUtils.isEmpty(jsonData)){
                JsonObject jObj = gson.fromJson(jsonData, JsonObject.class);
                int loadText = jObj.get("initStatus").getAsInt();
                setLoadingVisible(loadText);
            }
        }

        @JavascriptInterface
        public void tokenExpired(String data){
            navigateToLogin();
        }
    }

    /**
     * Clears the stored token, opens the login screen and closes this screen; tokenExpired in the
     * bridge calls it.
     */
    public void navigateToLogin(){
        UserPrefs.setToken("");
        startActivity(new Intent(context, WeixinLogActivity.class));
        finish();
    }
}
