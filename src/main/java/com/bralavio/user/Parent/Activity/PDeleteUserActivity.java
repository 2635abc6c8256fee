/*
 * Lets the user pick one of five reasons for deleting their account, confirm in a dialog, and then
 * cancels the role on the server. The inner adapter tracks one selected position, and doClick only
 * opens the confirmation once a reason is chosen. Confirming calls cancelAccount. On success it
 * clears the stored user prefs except the guide flag, finishes the activities held by
 * AtyContainer, and opens PBusinessActivity.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PDeleteUserActivity extends BaseActivity {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Backs the adapter by reference; it is filled after the adapter is attached, and a notify
     * then shows the items.
     */
    private List<String> options = new ArrayList<>();
    private SelectableRoleAdapter adapter;
    private Dialog dialog;

    /**
     * Single-choice list in which selectedPosition of -1 means nothing is picked yet. That is the
     * value doClick checks before allowing the confirmation.
     */
    private class SelectableRoleAdapter extends BaseAdapter2<String> {
        private int selectedPosition = -1;

        public SelectableRoleAdapter(Context context, List<String> items) {
            super(context, R.layout.item_role, items);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String item, int position) {
            holder.setText(R.id.roleName, item);
            // Each row shows the selected icon only at the stored position, so exactly one row or
            // none looks checked.
            if (selectedPosition == position) {
                holder.setImageResource(R.id.selector, R.drawable.select);
            } else {
                holder.setImageResource(R.id.selector, R.drawable.nonselect);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String item, final int position) {
            // The whole row container acts as the tap target, not only the selector icon.
            holder.setViewClickListener(R.id.roleContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                }
            });
        }

        /**
         * Refreshes every row, not only the new one, so the row that was checked before loses its
         * check mark.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // The chosen reason is only checked for presence here and is not sent with the
                // cancel request.
                if (adapter.getSelectedPosition() != -1) {
                    showCancelDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.can_not_be_empty));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_pdelete_user);
        context = this;
        recyclerView = findViewById(R.id.deleteAccountOptions);
        adapter = new SelectableRoleAdapter(this, options);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        options.add(getString(R.string.delete_option1));
        options.add(getString(R.string.delete_option2));
        options.add(getString(R.string.delete_option3));
        options.add(getString(R.string.delete_option4));
        options.add(getString(R.string.delete_option5));
        adapter.notifyDataSetChanged();
    }

    private void cancelAccount() {
        // The loading indicator is dismissed in both the success and error paths, so every outcome
        // hides it again.
        showLoading("");
        RetrofitClient.getInstance().getApiService().cancelRole(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogUtils.log("PDeleteUserActivity", "cancelRole datas= " + response.toString());
                        PDeleteUserActivity.this.dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
                            // keep the guide flag across clearing the stored user data
                            boolean firstFlag = UserPrefs.hasUseGuide();
                            UserPrefs.clear();
                            UserPrefs.setHasUseGuide(firstFlag);
                            // The other activities are closed before PBusinessActivity is started,
                            // so the stack does not keep screens of the deleted account.
                            AtyContainer.getInstance().finishAllActivity();
                            startActivity(new Intent(context, PBusinessActivity.class));
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LogUtils.log("PDeleteUserActivity", "cancelRole throwable = " + throwable.getMessage());
                        PDeleteUserActivity.this.dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.network_error));
                    }
                });
    }

    /**
     * The dialog is kept in a field so both buttons and onDestroy can dismiss it.
     */
    private void showCancelDialog() {
        dialog = DialogUtils.showConfirmDialog(context, getString(R.string.sure_cancel), getString(R.string.delete_not_recoverable), getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                cancelAccount();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still open does not outlive the activity window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
