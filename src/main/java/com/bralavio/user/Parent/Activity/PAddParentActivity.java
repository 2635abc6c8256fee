/*
 * Lists the family roles bound to one member id and lets the user unbind them. The member id
 * arrives in the launching intent's type field and is sent with both requests. loadRoles runs on
 * each resume and on pull-to-refresh, fills the shared roles list and notifies RoleAdapter.
 * Tapping a row's unbind area opens a confirmation dialog whose confirm button calls removeRole,
 * which reloads the list after a successful unbind. The back control opens PBindParentActivity
 * with the same id rather than closing this screen.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.RoleData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PAddParentActivity extends BaseActivity{

    Context context;
    /**
     * Holds the confirmation dialog last built by RoleAdapter, so the dialog's own button
     * listeners can reach it and dismiss it.
     */
    Dialog dialog;
    private RecyclerView recyclerView;
    private JsonElement roleList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Member id read from the intent's type in onCreate; loadRoles and removeRole both send it as
     * "vipId", and the back button forwards it.
     */
    private String vipId;
    private TextView emptyView;
    private RoleAdapter adapter;
    /**
     * Same list instance the adapter wraps, so it must be changed in place and never reassigned.
     */
    private List<RoleData> roles;

    /**
     * Posts the member id with the user token. On the main thread it turns the "roleList" array in
     * the response data into RoleData objects and swaps them into the shared list. A non-success
     * status or an empty array hides the list instead.
     */
    private void loadRoles() {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().getParentsRoleList(UserPrefs.getToken(),
                AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse baseResponse) throws Exception {
                        // The refresh spinner is stopped in both the success and error callbacks,
                        // so a pull-to-refresh never stays spinning.
                        refreshLayout.setRefreshing(false);
                        if ("success".equals(baseResponse.getStatus())) {
                            roleList = baseResponse.getData().get("roleList");
                            List<RoleData> data = new ArrayList<>();
                            for (JsonElement element : roleList.getAsJsonArray()) {
                                data.add(BaseActivity.gson.fromJson(element, RoleData.class));
                            }
                            if (data.size() > 0) {
                                // Clearing and refilling the existing list keeps the adapter's
                                // reference valid; a three-item reply replaces all old rows with
                                // exactly those three.
                                roles.clear();
                                roles.addAll(data);
                                adapter.notifyDataSetChanged();

                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                hideRoleList();
                            }
                        } else {
                            hideRoleList();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.setRefreshing(false);
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Shared by the empty-array and non-success branches of loadRoles, so both leave the screen
     * with neither the list nor emptyView shown.
     */
    private void hideRoleList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Asks the server to unbind one role from the member id; on a "success" status the list is
     * fetched again so the removed row disappears. The server message is toasted whatever the
     * status, and appending an empty string turns a null message into the text "null".
     */
    final void removeRole(String RoleUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        map.put("roleUserId", RoleUserId);
        RetrofitClient.getInstance().getApiService().unbindParentsRole(UserPrefs.getToken(),
                AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse baseResponse) throws Exception {
                        if ("success".equals(baseResponse.getStatus()))
                            loadRoles();
                        ToastUtils.showToast(context, baseResponse.getMessage() + "");
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        ToastUtils.showToast(context, getString(R.string.service_error));
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_add_parent);
        context = this;
        // The caller supplies the member id through the intent's type field instead of an extra.
        vipId = getIntent().getType();
        emptyView = (TextView) findViewById(R.id.view_line);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the bind screen carrying the member id in the same type field, without
                // finishing this activity.
                Intent intent = new Intent(context, PBindParentActivity.class);
                intent.setType(vipId);
                context.startActivity(intent);
            }
        });
        roles = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new RoleAdapter(roles);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoles();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list whenever the screen returns to the foreground,
        // including after coming back from the bind screen.
        loadRoles();
    }

    /**
     * Adapter over the activity's roles list; it keeps its own reference to that same list to
     * detect the last row.
     */
    class RoleAdapter extends BaseAdapter2<RoleData> {

        private List<RoleData> roles;

        public RoleAdapter(List<RoleData> mDatas) {
            super(PAddParentActivity.this.context, R.layout.item_role, mDatas);
            this.roles = mDatas;
        }

        /**
         * Picks the role label background by substring tests on the role name against localized
         * strings. The groups are tried in order, so a name matching both a blue and a red string
         * gets blue, and one matching neither gets orange.
         */
        @Override
        public void bindItemData(BaseViewHolder holder, final RoleData item, final int position) {
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_role, item.getRoleName());
            if (item.getRoleName().contains(getString(R.string.people_ta_grand)) ||
                    item.getRoleName().contains(getString(R.string.people_ta_house)) ||
                    item.getRoleName().contains(getString(R.string.people_ta_father))) {
                holder.setBackgroundRes(R.id.tv_role, R.drawable.bg_role_blue);
            } else if (item.getRoleName().contains(getString(R.string.people_ta_other)) ||
                    item.getRoleName().contains(getString(R.string.people_ta_mother)) ||
                    item.getRoleName().contains(getString(R.string.people_ta_grandpa))) {
                holder.setBackgroundRes(R.id.tv_role, R.drawable.bg_role_red);
            } else {
                holder.setBackgroundRes(R.id.tv_role, R.drawable.bg_role_orange);
            }

            holder.setImageUrl(R.id.roleImage, item.getImgUrl());

            // The last item hides its divider line
            if (position + 1 == roles.size()) {
                holder.setVisibility(R.id.view_line, View.GONE);
            } else {
                holder.setVisibility(R.id.view_line, View.VISIBLE);
            }
        }

        /**
         * Wires each row's unbind area to a confirmation dialog; the item is captured final, so
         * the confirm listener removes the row that was tapped.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, final RoleData item, int position) {
            holder.setViewClickListener(R.id.rl_unbind, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The built dialog is stored in the activity field before either button can
                    // run, because both listeners dismiss it through that field.
                    dialog = DialogUtils.showConfirmDialog(context, getString(R.string.dialog_remove_title), getString(R.string.dialog_remove_content), getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The dialog is dismissed first, then the unbind request is sent with
                            // the tapped item's roleUserId.
                            removeRole(item.getRoleUserId());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Shows the dialog only if showConfirmDialog returned one that is not already
                    // on screen.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        }
    }
}
