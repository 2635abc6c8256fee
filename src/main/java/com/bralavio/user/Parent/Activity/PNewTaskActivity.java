/*
 * Displays the activity_pnew_task layout and does nothing else; all of its content comes from that
 * layout alone.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

public class PNewTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnew_task);
    }
}
