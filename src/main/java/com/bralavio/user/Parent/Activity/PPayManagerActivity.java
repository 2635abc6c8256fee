/*
 * Shows the payment password screen and routes its two buttons: change password opens
 * PChangPasswordActivity, and forget password opens PForgetPassowrdActivity.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;

public class PPayManagerActivity extends BaseActivity {

    public void doClick(View view) {
        // The intent starts empty and gets its target class from the clicked id before
        // startActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.change_password_btn://修改密码
                intent.setClass(PPayManagerActivity.this, PChangPasswordActivity.class);
                break;
            case R.id.forget_password_btn://忘记密码
                intent.setClass(PPayManagerActivity.this, PForgetPassowrdActivity.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_manager_activity);
    }
}
