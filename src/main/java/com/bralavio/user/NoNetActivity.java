/*
 * Offline screen: its button finishes the activity only when AppUtil reports a network connection.
 * That returns the user to the screen that started it, such as MainActivity, whose onResume then
 * tries again. Otherwise a long toast appears and the screen stays.
 */
package com.bralavio.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Utils.AppUtil;

public class NoNetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_net);

        findViewById(R.id.fixed_text_family_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isNetworkConnected(NoNetActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(NoNetActivity.this, R.string.no_net, Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
