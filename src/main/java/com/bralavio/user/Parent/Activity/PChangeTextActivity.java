/*
 * Lets the user edit one profile value and hands it back to the screen that opened it. onCreate
 * reads the field kind from the launching intent's type. initViews then shapes the screen for that
 * kind: a grade spinner, a phone field capped at 11 characters, or a free-text field with a
 * matching hint and title. setListeners wires the toolbar's right button to validate the value,
 * package it and finish with result code 7000, echoing the same type so the caller can tell which
 * field changed.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.View.CommenToolBar;

public class PChangeTextActivity  extends BaseActivity {

    /**
     * Type strings that switch the screen into phone-number mode, both in initViews and in the
     * check on confirm.
     */
    private String phoneType = "set_phone";
    private String parentPhoneType = "set_parent_phone";
    private CommenToolBar toolBar;
    private EditText inputField;
    private String type;
    private Context context;
    private Spinner spinner;
    /**
     * Spinner position of the chosen grade; it stays 0 until the user picks one, and position 0 is
     * returned as an empty string.
     */
    private int selectedGrade;
    private RelativeLayout spinnerLayout;
    private RelativeLayout textLayout;
    CharSequence[] gradeOptions;

    private void initViews() {
        inputField= (EditText) findViewById(R.id.input_field);
        spinner= (Spinner) findViewById(R.id.spinner);
        toolBar= (CommenToolBar) findViewById(R.id.home_toolbar);
        textLayout = (RelativeLayout) findViewById(R.id.text_layout);
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinner_layout);
        // Loaded for every type so the confirm handler can map selectedGrade back to its label.
        gradeOptions = getResources().getTextArray(R.array.grade_list);
        if ("set_grade".equals(type)){//年级，用spinner
            spinnerLayout.setVisibility(View.VISIBLE);
            // Grade mode hides the text layout, so on confirm whatever inputField holds is
            // replaced by the spinner choice.
            textLayout.setVisibility(View.GONE);
            inputField.setHint(getString(R.string.grade));
            toolBar.setTitleText(getString(R.string.grade));
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, gradeOptions);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedGrade = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
        else if ("set_address".equals(type)){//地址
            inputField.setHint(getString(R.string.address));
            toolBar.setTitleText(getString(R.string.address));
        }
        else if ("set_plan".equals(type)){//学习计划
            inputField.setHint(getString(R.string.study_plan));
            toolBar.setTitleText(getString(R.string.study_plan));
        }
        else if ("set_childname".equals(type)){//编辑孩子昵称
            inputField.setHint(getString(R.string.child_nickname));
            toolBar.setTitleText(getString(R.string.child_nickname));

        }
        else if ("set_parentname".equals(type)){//编辑家长名字
            inputField.setHint(getString(R.string.parent_name));
            toolBar.setTitleText(getString(R.string.parent_name));

        }
        else {
            //电话在第二个if里面了
            inputField.setHint(type);
            // Unrecognised types, including the two phone types, show the raw type string as hint
            // and title; for the phone types both are overwritten by the block below.
            toolBar.setTitleText(type);
        }
        // Runs after the chain above so the phone settings replace the fallback title and hint.
        if(type.equals(phoneType)||type.equals(parentPhoneType)){//家长电话，孩子电话，输入的只能是电话号码
            toolBar.setTitleText(getString(R.string.phone_number));
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setHint(R.string.phone_number);
            InputFilter[] filters = new InputFilter[1];
            // Caps typed input at 11 characters; the confirm handler still checks the format with
            // CommonUtils.isPhoneNumber.
            filters[0] = new InputFilter.LengthFilter(11);
            inputField.setFilters(filters);
        }else {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT );
        }
    }

    private void setListeners(){
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newInfo=inputField.getText().toString().trim();
                // For phone types an invalid number only shows a toast and keeps the screen open;
                // every other type is returned without validation.
                if((type.equals(phoneType)||type.equals(parentPhoneType))&&!CommonUtils.isPhoneNumber(newInfo)){//手机
                    Toast.makeText(context, getString(R.string.error_phone),Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent();
                    // Echo the type back so the caller can tell which field this result belongs
                    // to.
                    intent.setType(type);
                    if("set_grade".equals(type)){
                        // Position 0 of grade_list is returned as an empty string; e.g. position 3
                        // returns gradeOptions[3] as text.
                        if ((0==selectedGrade)){
                            newInfo = "";
                        }else {
                            newInfo = gradeOptions[selectedGrade].toString();
                        }
                    }
                    intent.putExtra("intent_chage__info", newInfo);
                    setResult(7000, intent);
                    finish();
                    // Passing 0 for both animations closes the screen without a transition.
                    overridePendingTransition(0, 0);
                }
            }
        });
        findViewById(R.id.delete_text_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputField.setText(null);
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pchange_text);
        context=PChangeTextActivity.this;
        // type must be read before initViews, which branches on it.
        type = getIntent().getType();
        initViews();
        setListeners();

    }
}
