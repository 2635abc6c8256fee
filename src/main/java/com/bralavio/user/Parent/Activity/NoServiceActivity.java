package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.UserPrefs;

/**
 * Shown instead of the mistake book, the reports and the service-centre features while the
 * current child has no study service. It only explains that and leads to where the service can be
 * bought: the first purchase of the homework service for a main child, otherwise the service
 * screen of the current child; it never opens the feature itself.
 */
public class NoServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_service);
        findViewById(R.id.no_service_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PChildInfo child = SSApplication.getCurrentChild();
                if (child != null && child.getIsMain()) {
                    startActivity(new Intent(NoServiceActivity.this, PFirstBuyHomeWorkActivity.class).putExtra("pChildInfo", child));
                    finish();
                    return;
                }
                // The service screen reads its child from the renew vip id, as the home menu
                // sets it before opening that screen.
                UserPrefs.setRenewVip(UserPrefs.getVipId());
                startActivity(new Intent(NoServiceActivity.this, PZYBServiceActivity.class));
                finish();
            }
        });
    }
}
