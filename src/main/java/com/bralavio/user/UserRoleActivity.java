/*
 * Entry screen that asks for missing runtime permissions on creation and offers two ways in:
 * WeChat sign-in or navigation to LoginActivity. onCreate stores the context, calls
 * requestPermissions, then wires the two buttons. The WeChat button shows a loading dialog before
 * loginWithWechat sends a SendAuth request through the shared SSApplication.wxApi. The dialog is
 * dismissed when WeChat is not installed, when a result with code 5000 arrives, or whenever the
 * activity pauses.
 */
package com.bralavio.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Student.Activity.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class UserRoleActivity extends BaseActivity {

    /**
     * Assigned in onCreate before requestPermissions, which passes it to three of its checks, so
     * that order must be kept.
     */
    private Context context;

    /**
     * Checks all six permissions one by one; if any is missing, the whole array is requested at
     * once under request code 6000.
     */
    private void requestPermissions() {
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean cam = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
        boolean read = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
        boolean write = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        boolean location_c = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        boolean location_f = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        boolean phoneState = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE));

        if (!cam || !read || !write || !location_c || !location_f || !phoneState) {
            ActivityCompat.requestPermissions(this, perms, 6000);
        }

    }

    /**
     * Called after the click handler opened the loading dialog, so the early return must close it;
     * the auth response is not received anywhere in this class.
     */
    public void loginWithWechat() {
        if (!SSApplication.wxApi.isWXAppInstalled()) {
            dismissLoading();
            Toast.makeText(UserRoleActivity.this, R.string.toast_uninstall_wechat_fail, Toast.LENGTH_LONG).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_ssj";
        SSApplication.wxApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5000 dismisses loading here; other results leave the dialog to onPause.
        if (resultCode == 5000) {
            dismissLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_user);
        context = this;
        requestPermissions();

        // log in with wechat
        findViewById(R.id.txt_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start loading

                showLoading(getString(R.string.txt_loading));

                loginWithWechat();
            }
        });


        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for the WeChat app pauses this activity, which clears the loading dialog left
        // open by the login click.
        dismissLoading();
    }
}
