/*
 * Lets the user pick children to attach to a master account and submit them. Each resume reloads
 * the user's info and lists only children that are main and not yet bound to a master; if none
 * qualify, the add-child screen opens once per activity instance. Taps on items toggle each
 * child's select flag and its vip id in selectedVipIds, and confirm posts the master id from the
 * intent with that list, finishing on success.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMasterChildActivity extends BaseActivity {

    private String logTag = "PMasterChildActivity";

    /**
     * Backing list shared with the adapter; loadChildren refills it in place so the adapter keeps
     * the same reference.
     */
    private List<PChildInfo> children;
    /**
     * Vip ids chosen by the item clicks and sent by unbindChildren; cleared on each reload along
     * with the list.
     */
    private List<String> selectedVipIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChildAdapter adapter;
    private PChildInfo masterChild;
    private Context context;
    /**
     * Guards the automatic jump to the add-child screen so coming back to this screen does not
     * open it again.
     */
    private boolean addChildShown;

    /**
     * Sends masterId and the selected vip ids to the bindMaster endpoint with the user's token. A
     * "success" status finishes the activity; the server's message is toasted for every reply, and
     * an error shows a generic failure toast instead.
     */
    private void unbindChildren() {
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        // The empty-string prefix turns the numeric master id into text, e.g. 12 becomes "12".
        params.put("masterId", "" + masterChild.getMasterId());
        params.put("vipIdList", selectedVipIds);
        RetrofitClient.getInstance().getApiService().bindMaster(UserPrefs.getToken(), AppUtil
                .toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse apiResponse) throws Exception {
                dismissLoading();

                if ("success".equals(apiResponse.getStatus())) {
                    finish();
                }
                ToastUtils.showToast(context, apiResponse.getMessage());
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {

                dismissLoading();
                super.accept(throwable);
                ToastUtils.showToast(context, getString(R.string.hp_unbind_fail));
            }
        });
    }

    /**
     * Fetches user info, takes its child list and rebuilds children from the entries where
     * getIsBindMaster is false and getIsMain is true. A missing or non-array list returns without
     * touching the displayed data.
     */
    private void loadChildren() {
        RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken()).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                PUserInfo puserInfo = gson.fromJson(response.getData(), PUserInfo.class);

                JsonElement childArray = puserInfo.getChildList();

                if (childArray == null || !childArray.isJsonArray()) {
                    return;
                }

                JsonArray array = childArray.getAsJsonArray();
                if (array != null && array.size() > 0) {
                    children.clear();
                    // Selections are dropped because the child objects are recreated from JSON
                    // with fresh flags.
                    selectedVipIds.clear();
                    for (int i = 0; i < array.size(); i++) {
                        PChildInfo child = gson.fromJson(array.get(i).toString(), PChildInfo.class);
                        Logger.info(logTag, child.toString());

                        // For example, a main child already bound to a master is skipped, while an
                        // unbound main child is listed.
                        if (!child.getIsBindMaster() && child.getIsMain()){
                            children.add(child);
                        }
                    }
                }

                // When no child qualifies, the add-child screen opens once instead of showing an
                // empty list.
                if (children.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else if (!addChildShown) {
                    //没有子账号可以添加，跳去添加
                    addChildShown = true;
                    Intent intent = new Intent(context, PAddChildActivity.class);
                    startActivity(intent);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
            }
        });
    }

    /**
     * Routes the add-child, cancel and confirm buttons by view id; other ids do nothing.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvAddChild:
                Intent intent = new Intent(context, PAddChildActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvConfirm:
                unbindChildren();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmaster_child);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        masterChild = (PChildInfo) getIntent().getSerializableExtra("pChildInfo");
        children = new ArrayList<>();
        // Children are laid out in one horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChildAdapter(context, children);
        recyclerView.setAdapter(adapter);

        context = this;
    }

    /**
     * Reloading on resume refreshes the list after returning from the add-child screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadChildren();
    }

    /**
     * Binds each child's head, name and selection state; its click listener edits both the child
     * object and the shared selectedVipIds.
     */
    private class ChildAdapter extends BaseAdapter2<PChildInfo> {

        public ChildAdapter(Context mContext, List<PChildInfo> mDatas) {
            super(mContext, R.layout.item_pchild_select, mDatas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, PChildInfo pChildInfo, int position) {
            holder.setImageUrl(R.id.ivHead, pChildInfo.getImgUrl());
            holder.setText(R.id.tvName, pChildInfo.getChildName());
            holder.setText(R.id.tvNameBg, pChildInfo.getChildName());
            if (pChildInfo.isSelect()) {
                // Selected items get the highlighted background and a visible reject mark;
                // unselected ones set it INVISIBLE, which keeps the mark's space.
                holder.setBackgroundRes(R.id.ivHeadBg, R.mipmap.child_bg_selected_webapp);
                holder.setVisibility(R.id.ivReject, View.VISIBLE);
            } else {
                holder.setBackground(R.id.ivHeadBg, null);
                holder.setVisibility(R.id.ivReject, View.INVISIBLE);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, PChildInfo pChildInfo, int position) {

            // Toggle the child's selection and its vip id in the unbind list
            holder.setViewClickListener(R.id.layoutItem, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contains checks keep selectedVipIds free of duplicates; tapping A, then
                    // B, then A again leaves only B's vip id.
                    if (pChildInfo.isSelect()) {
                        if (selectedVipIds.contains(pChildInfo.getVipId()))
                            selectedVipIds.remove(pChildInfo.getVipId());
                        pChildInfo.setSelect(false);
                    } else {
                        if (!selectedVipIds.contains(pChildInfo.getVipId()))
                            selectedVipIds.add(pChildInfo.getVipId());
                        pChildInfo.setSelect(true);
                    }

                    // Redraws every item so the background and mark follow the new flag.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
