/*
 * Shows the current child's profile and the child's valid services, reloading both on every
 * resume. onResume calls fetchChildInfo. Its success path binds the name and avatar and only then
 * calls fetchServiceList, so the service list is requested only after child info has been parsed.
 * Both requests post the renew VIP id from UserPrefs with the saved token. Both subscriptions go
 * into one CompositeDisposable that onDestroy clears.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.Parent.Data.ZYBServiceData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.ServiceTypeAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PZYBServiceActivity extends BaseActivity {

    private Context mContext;
    private TextView mTvChildName;
    private RoundedImageView mIvHeadImg;
    private TextView mTvRenew;

    private LinearLayout mLlEmpty;
    private TextView mTvEmptySay;
    private RecyclerView mRecyclerView;

    /**
     * Set from the child-info response. bindChildInfo reads it, so it must be assigned before that
     * call.
     */
    private PSettingsChildInfo mChildInfo;

    /**
     * The same list object the adapter was built with, so it is refilled in place and followed by
     * notifyDataSetChanged; replacing the object would leave the adapter on the old list.
     */
    private List<ZYBServiceData> mList;
    private ServiceTypeAdapter mAdapter;

    /**
     * Holds both network subscriptions so that onDestroy can dispose any that are still pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_z_y_b_service);
        mContext = this;

        mTvChildName = findViewById(R.id.tv_child_name);
        mIvHeadImg = findViewById(R.id.iv_head_img);
        mTvRenew = findViewById(R.id.tv_renew);

        mLlEmpty = findViewById(R.id.ll_empty);
        mTvEmptySay = findViewById(R.id.tv_empty_say);
        mRecyclerView = findViewById(R.id.recycler_view);

        mTvRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PRenewActivity.class);
                // The renew screen receives the same renew VIP id that both requests here send,
                // under the key "mCurrentChild".
                intent.putExtra("mCurrentChild", UserPrefs.getRenewVip());
                startActivity(intent);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new ServiceTypeAdapter(mContext, mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the renew screen, so anything changed
        // there is fetched again.
        fetchChildInfo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // clear() disposes every subscription still in the set, so a late response does not reach
        // the callbacks below.
        mDisposables.clear();
        super.onDestroy();
    }

    private void fetchChildInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getRenewVip());
        mDisposables.add(RetrofitClient.getInstance().getApiService().getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                // Any status other than "success" only changes the empty-message text; the
                // visibility of the empty layout and the list is left as it was.
                if ("success".equals(response.getStatus())) {
                    mChildInfo = BaseActivity.gson.fromJson(response.getData().toString(), PSettingsChildInfo.class);
                    Logger.log("PZYBServiceActivity", mChildInfo.toString());
                    bindChildInfo();
                } else {
                    mTvEmptySay.setText(R.string.set_not_buy_my_service);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // After super.accept has handled the throwable, the same empty message as a failed
                // status is shown.
                mTvEmptySay.setText(R.string.set_not_buy_my_service);
            }
        }));
    }

    private void bindChildInfo() {
        mTvChildName.setText(mChildInfo.getChildName());
        // An empty or null image URL falls back to the bundled default head image instead of a
        // network load.
        if (TextUtils.isEmpty(mChildInfo.getImgUrl())) {
            ImageLoader.loadResource(mContext, R.drawable.ic_p_default_head_img, mIvHeadImg);
        } else {
            ImageLoader.load(mContext, mChildInfo.getImgUrl(), mIvHeadImg);
        }

        // Chained here so the service list is fetched only after the child info was parsed and
        // bound.
        fetchServiceList();
        // This only hides the renew button for a child that is not the main one; nothing here
        // makes it visible again.
        if (!mChildInfo.getIsMain()) {
            mTvRenew.setVisibility(View.GONE);
        }
    }

    private void fetchServiceList() {
        // The loading indicator opened here is closed with dismissLoading first thing in both the
        // success and the error callbacks.
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getRenewVip());
        mDisposables.add(RetrofitClient.getInstance().getApiService().findZybServiceList(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                dismissLoading();
                if ("success".equals(response.getStatus())) {
                    JsonArray list = response.getData().get("list").getAsJsonArray();
                    if (list != null && list.size() > 0) {
                        // Old rows are dropped only when the new array has entries. For an empty
                        // array, mList keeps its contents and only the list view is hidden.
                        mList.clear();
                        for (JsonElement element : list) {
                            ZYBServiceData data = BaseActivity.gson.fromJson(element, ZYBServiceData.class);
                            // Entries whose isValid is false are skipped, so 3 entries with one
                            // invalid give 2 rows. If all are invalid, the empty branch below is
                            // taken.
                            if (data.getIsValid()) {
                                mList.add(data);
                            }
                        }
                        if (mList.size() > 0) {
                            mLlEmpty.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLlEmpty.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            mTvEmptySay.setText(R.string.set_not_buy_my_service);
                        }
                    } else {
                        mLlEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mTvEmptySay.setText(R.string.set_not_buy_my_service);
                    }
                } else {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mTvEmptySay.setText(R.string.set_not_buy_my_service);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissLoading();
                super.accept(throwable);
                // Same empty state as a failed status or an empty list, shown after super.accept
                // has handled the throwable.
                mLlEmpty.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mTvEmptySay.setText(R.string.set_not_buy_my_service);
            }
        }));
    }
}
