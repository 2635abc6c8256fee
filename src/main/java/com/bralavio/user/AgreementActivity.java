/*
 * Shows a full-screen web page chosen by the launching Intent's type string. onCreate reads
 * getIntent().getType() and matches it against fixed screen tags, then sets the toolbar title and
 * loads the matching page into the WebView. Any other type, including null, falls through to the
 * registration-agreement page. onDestroy hides and destroys the WebView before the base class runs
 * its own teardown.
 */
package com.bralavio.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.View.CommenToolBar;

public class AgreementActivity extends BaseActivity {

    private WebView webView;
    private CommenToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        webView = (WebView) findViewById(R.id.webview);
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        // The Intent's type field carries the calling screen's tag, not a MIME type. Each equals
        // call is made on the literal, so a null type matches nothing and reaches the final else.
        String type = getIntent().getType();
        if ("PRenewActivity".equals(type)) {
            toolBar.setTitleText("");
            webView.loadUrl("https://img.app-host.example/h5/html/homeworkRenew.html");
        } else if("PBusinessActivity".equals(type)){
            toolBar.setTitleText(getString(R.string.agreement_title_four));
            webView.loadUrl("https://pages.app-host.example/H5/AppExplain/explain.html");
        }else if("PSettingsActivity".equals(type)){
            toolBar.setTitleText(getString(R.string.update_info));
            webView.loadUrl("https://img.app-host.example/h5/instructions/About-Us.html");
        }else if("PShellRenewActivity".equals(type)){
            toolBar.setTitleText(getString(R.string.title_shell_renew));
            webView.loadUrl("https://img.app-host.example/h5/html/communication.html");
        }else if("PAttention".equals(type)){
            toolBar.setTitleText("");
            webView.loadUrl("https://img.app-host.example/h5/attention-page/mattersNeedAttention.html");
        }else if("PAgreement".equals(type)){
            toolBar.setTitleText(getString(R.string.title_activity_agreement));
            webView.loadUrl("https://pages.app-host.example/H5/agreement/CustomerServiceAgreement.html");
        }else if("PProtocol".equals(type)){
            toolBar.setTitleText(getString(R.string.agreement_title_three));
            webView.loadUrl("https://pages.app-host.example/H5/agreement/PrivacyPolicy.html");
        } else {
            toolBar.setTitleText(getString(R.string.title_regist_agreement));
            webView.loadUrl("https://img.app-host.example/protocol.html");
        }
    }
    @Override
    protected void onDestroy() {
        // webView is null only if onCreate never reached its findViewById call.
        if(webView != null){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // destroy() comes after the visibility change because a destroyed WebView must not be
            // touched again.
            webView.destroy();
        }
        // The base class teardown runs last, after the WebView has been released.
        super.onDestroy();
    }
}
