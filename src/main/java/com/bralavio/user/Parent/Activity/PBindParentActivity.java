/*
 * Lets the user bind a parent by entering a phone number, picking a relation from a drop-down list
 * and entering a name, then posting all three to addParentsRole. onCreate binds the views and
 * fills the drop-down from the R.array.relation resource. doClick opens and closes that list, and
 * tapping a row copies the relation into et_relation and closes it. On the bind button, doClick
 * checks the three inputs in turn and only then calls submitBind, which encrypts phone and name
 * and closes the screen once the server reports success.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBindParentActivity extends BaseActivity {

    private EditText etPhone;
    private RecyclerView relation_rv;
    private TextView et_relation;
    private ImageView iv_arr;
    private EditText etName;

    /**
     * Adapter for the relation drop-down: each row shows one relation name in tv_role. Its click
     * listener reads the activity's view fields at tap time, and onCreate has assigned them before
     * setting this adapter.
     */
    class RoleAdapter extends BaseAdapter2<String> {

        public RoleAdapter(List<String> list) {
            super(PBindParentActivity.this, R.layout.item_role, list);
        }

        @Override
        public void bindItemData(BaseViewHolder helper, String item, int position) {
            // Concatenating with "" turns a null item into the text "null" instead of passing null
            // to setText.
            helper.setText(R.id.tv_role, "" + item);
        }

        @Override
        public void bindItemView(BaseViewHolder helper, String item, int position) {
            helper.setViewClickListener(R.id.tv_role, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the list and switching the arrow back to the unclicked image matches
                    // the closing branch in doClick, so the arrow stays in step with the list.
                    relation_rv.setVisibility(View.GONE);
                    iv_arr.setImageResource(R.drawable.variety_course_personal_unclick);
                    et_relation.setText(item + "");

                }
            });
        }
    }

    private void submitBind() {
        Map<String, Object> params = new HashMap<>();
        // vipId is taken from the launching Intent's type field, not from an extra, so the caller
        // must put it there.
        params.put("vipId", getIntent().getType());
        // Phone and name are each encrypted with CryptoUtils.encryptRsa using the same literal key
        // string; roleName is sent as the plain text shown in et_relation.
        params.put("phone", CryptoUtils.encryptRsa(etPhone.getText().toString(), "MIGfMA0GCSaXKYo7ZQIBGRFEH2PAQAPVuKIAxXQibMr0uAmtX3pmXOGstG8v12anX6G4lx9XEVMdpNjnd5rfvdpfVvOU5aZ4UG3riqH9P6WqNwgX6wn9dmp65edbN/gNTe+0VHGiLD0F351ETUp/axfAf0FRm6974loFBVcnwElMmB8MBrDG2cmAhUjsZBV4Cngo6ZHilWRcSx7xDpVLVHVU"));
        params.put("roleName", et_relation.getText().toString());
        params.put("name", CryptoUtils.encryptRsa(etName.getText().toString(), "MIGfMA0GCSaXKYo7ZQIBGRFEH2PAQAPVuKIAxXQibMr0uAmtX3pmXOGstG8v12anX6G4lx9XEVMdpNjnd5rfvdpfVvOU5aZ4UG3riqH9P6WqNwgX6wn9dmp65edbN/gNTe+0VHGiLD0F351ETUp/axfAf0FRm6974loFBVcnwElMmB8MBrDG2cmAhUjsZBV4Cngo6ZHilWRcSx7xDpVLVHVU"));
        RetrofitClient.getInstance().getApiService()
                .addParentsRole(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        ToastUtils.showToast(PBindParentActivity.this, "" + apiResponse.getMessage());
                        // The server's message is toasted for every response, but the screen
                        // closes only when status equals "success", so any other status leaves the
                        // form filled in for another try.
                        if("success".equals(apiResponse.getStatus())){
                            finish();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer's shared error handling runs first, then the generic
                        // update-failure toast.
                        super.accept(throwable);
                        ToastUtils.showToast(PBindParentActivity.this, getString(R.string.data_update_fail));
                    }
                });
    }

    public void doClick(View v){
        switch (v.getId()){
            case R.id.ll_relation:
                // Any open soft keyboard is dismissed through relation_rv's window token before
                // the list is shown or hidden.
                hide_keyboard_from(relation_rv);
                if(relation_rv.getVisibility() == View.GONE){
                    relation_rv.setVisibility(View.VISIBLE);
                    iv_arr.setImageResource(R.drawable.variety_course_personal);
                }else{

                    iv_arr.setImageResource(R.drawable.variety_course_personal_unclick);
                    relation_rv.setVisibility(View.GONE);
                }

                break;

            case R.id.btn_bind:
                // Checks run in the order phone format, relation, name. The first that fails shows
                // its own toast and returns, so only one message appears and submitBind runs only
                // when all three pass. TextUtils.isEmpty rejects only zero-length text, so a name
                // made of spaces passes.
                if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
                    ToastUtils.showToast(this, getString(R.string.correct_phone));
                    return;
                }
                if (TextUtils.isEmpty(et_relation.getText())) {
                    ToastUtils.showToast(this, getString(R.string.relation_hint));
                    return;
                }
                if (TextUtils.isEmpty(etName.getText())) {
                    ToastUtils.showToast(this, getString(R.string.name_hint));
                    return;
                }
                submitBind();

                break;



        }
    }

    /**
     * Hides the soft keyboard of the window holding the given view; with HIDE_NOT_ALWAYS, a
     * keyboard shown with SHOW_FORCED stays up.
     */
    public void hide_keyboard_from(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_bind_parent);
        etPhone = (EditText) findViewById(R.id.et_parent_phone);
        relation_rv = (RecyclerView) findViewById(R.id.relation_rv);
        relation_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        et_relation = (TextView) findViewById(R.id.et_relation);
        etName = (EditText) findViewById(R.id.etName);
        iv_arr = (ImageView) findViewById(R.id.iv_arr);
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Relation options come from R.array.relation and are converted to Strings because
        // RoleAdapter is typed on String; they appear in resource order.
        CharSequence [] CharSlist = getResources().getTextArray(R.array.relation);
        List<String > list = new ArrayList<>();
        for (CharSequence cs: CharSlist){
            list.add(cs.toString());
        }
        relation_rv.setAdapter(new RoleAdapter(list));


    }
}
