/*
 * Shows an account-deletion notice whose next button opens PDeleteUserActivity.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

public class PDeleteUserMessageActivity extends BaseActivity {
    private Context context;

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                startActivity(new Intent(context, PDeleteUserActivity.class));
                // Finishing means going back from the reason list skips this notice.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_pdelete_user_message);
        context = this;
    }
}
