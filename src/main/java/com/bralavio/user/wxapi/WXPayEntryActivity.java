/*
 * Receives WeChat Pay results: the SDK intent is handed over in onCreate and again in onNewIntent,
 * and the SDK then calls onResp. A result of 0 closes the renewal screens but leaves this screen
 * open, and its funni_1 button closes PRenewActivity and then this activity. A result of -1 or -2
 * shows a failure or cancel toast and finishes, and any other code just finishes.
 */
package com.bralavio.user.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);
        // Uses the application-wide SDK instance held by SSApplication.
        wxApi = SSApplication.wxApi;
        wxApi.handleIntent(getIntent(), this);

        findViewById(R.id.funni_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSApplication.destroyActivity("PRenewActivity");
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent when this activity is reused for
        // another payment result.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        switch (resp.errCode) {

            // On success this activity stays on its layout, and the user leaves it through the
            // funni_1 button.
            case 0:
                SSApplication.destroyActivity("PRenewActivity");
                SSApplication.destroyActivity("PShellRenewActivity");
                break;
            case -1:
                Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_LONG).show();
                finish();
                break;
            case -2:
                Toast.makeText(this, R.string.weixin_pay_cancel, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
