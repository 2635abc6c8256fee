/*
 * Launch screen. onCreate starts MainWorkService, using a foreground start on API 26 and above,
 * and registers this activity with SSApplication under "MainActivity". The screen then moves on
 * either when its button is tapped or 500 ms after each resume. navigateNext sends the user to
 * NoNetActivity when offline, otherwise to the guide on first use or to PBusinessActivity once
 * UserPrefs records the guide as used. It starts nothing while TalkActivity is running.
 */
package com.bralavio.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.TalkActivity;
import com.bralavio.user.Service.MainWorkService;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.UserPrefs;

/**
 * 软件欢迎启动界面
 *
 */
public class MainActivity extends BaseActivity {

    private Context context;
    /**
     * Becomes true only after a successful startActivity. It stays false when offline or when
     * TalkActivity is running, so every resume tries again.
     */
    private boolean navigated;

    private void navigateNext() {
        if (!AppUtil.isNetworkConnected(context)) {
            startActivity(new Intent(context, NoNetActivity.class));
            return;
        }

        Intent toIntent = new Intent();

        if(UserPrefs.hasUseGuide()){
            toIntent.setClass(MainActivity.this, PBusinessActivity.class);
        }else{
            toIntent.setClass(MainActivity.this, GuideActivity.class);
        }

        // Checked after the target is chosen but before it starts; returning here leaves navigated
        // false.
        if (CommonUtils.isActivityRunning(MainActivity.this, TalkActivity.class.getName())) {
            return;
        }

        startActivity(toIntent);
        navigated = true;
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });
        // Registration lets SSApplication.destroyActivity("MainActivity") finish this screen
        // later, since it never finishes itself here.
        SSApplication.registerActivity(this,"MainActivity");

        Intent intent = new Intent(this, MainWorkService.class);
        // From Android O on, a background start must be a foreground-service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 500 ms after every resume until the next screen has been opened, so a return from
        // NoNetActivity tries again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!navigated) {
                    navigateNext();
                }
            }
        }, 500);
    }
}
