/*
 * Entry screen for the test: its single button, load_button, opens PFirstTestActivity.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

public class PBeginTestAcvity extends BaseActivity{


    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_begin_test);
        // context holds this activity for the click listener, where this would refer to the
        // listener.
        context = this;
        findViewById(R.id.load_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish() follows, so this screen stays on the back stack beneath
                // PFirstTestActivity.
                startActivity(new Intent(context, PFirstTestActivity.class));
            }
        });
    }
}
