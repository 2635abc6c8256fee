/*
 * Inflates a fixed layout for this screen and defines a doClick hook that reads the tapped view's
 * id and triggers no action.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

public class PAllowStydyActivity extends BaseActivity {

    public void doClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_allow_study);

    }
}
