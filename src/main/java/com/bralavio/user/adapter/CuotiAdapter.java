/*
 * Shows wrong-question records in item_cuoti rows, each with its creation time, its week and a
 * horizontal strip of picture URLs parsed from JSON. A delete button appears only when childInfo
 * marks the main account, and it attaches a CuotiDeleteClickListener. That listener opens a
 * confirmation dialog stored in the package-visible dialog field, and ConfirmClickListener then
 * calls deleteCuoti. deleteCuoti posts the homework id plus the shared knowHowDetails list to the
 * server. On a "success" status the item is removed locally, and when the list becomes empty the
 * hosting Activity is finished.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class CuotiAdapter extends BaseAdapter2<PCuotiData> {

    /**
     * The same list object that was passed to the superclass constructor is kept here. appendItems
     * and deleteCuoti change it in place and then call notifyDataSetChanged.
     */
    private List<PCuotiData> cuotiItems;
    private Gson gson;
    private ArrayList<PCuotiData.KnowHowDetailList> knowHowDetails;
    /**
     * Package-private so the listener classes can set, show and clear it. Only one confirmation
     * dialog is tracked at a time.
     */
    Dialog dialog;
    Context context;
    private PChildInfo childInfo;

    public CuotiAdapter(Context context, List<PCuotiData> items, Gson gson,
                        ArrayList<PCuotiData.KnowHowDetailList> knowHowDetails, PChildInfo childInfo) {
        super(context, R.layout.item_cuoti, items);
        this.context = context;
        this.cuotiItems = items;
        this.gson = gson;
        this.knowHowDetails = knowHowDetails;
        this.childInfo = childInfo;
    }

    /**
     * Appends to the end of the backing list and redraws every row. Passing a null list makes
     * addAll throw.
     */
    public void appendItems(List<PCuotiData> list) {
        cuotiItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PCuotiData data, int position) {

        // Only the main account may delete, so the button is hidden when childInfo is null or is
        // not the main child.
        if (childInfo != null && childInfo.getIsMain()) {
            holder.setVisibility(R.id.ib_cuoti_delete, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.ib_cuoti_delete, View.GONE);
        }

        holder.setText(R.id.tv_question_time, String.format(context.getString(R.string.cuoti_train_format), data.getCreateTime(), data.getWeek()));

        RecyclerView rv_image = (RecyclerView) holder.getView(R.id.rv_image);
        // Each bind creates a fresh horizontal layout manager and, when there are pictures, a
        // fresh ImageListAdapter for the nested list.
        rv_image.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,
                false));

        // Each JSON element is mapped to PictureList and only its picture URL is kept. For
        // example, three elements give a three-URL list for ImageListAdapter.
        if (data.getPictureList() != null && data.getPictureList().size() > 0) {
            List<String> list = new ArrayList<>();
            for (JsonElement j : data.getPictureList()) {
                PCuotiData.PictureList bean = gson.fromJson(j, PCuotiData.PictureList.class);
                list.add(bean.getPictureUrl());

            }
            if (list.size() > 0) {
                rv_image.setVisibility(View.VISIBLE);

                ImageListAdapter adapter = new ImageListAdapter(context, list);
                rv_image.setAdapter(adapter);
            }
        } else {
            // With no pictures, the nested list is hidden. The other branch sets it visible
            // explicitly, so the bound state never depends on an earlier bind.
            rv_image.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, PCuotiData data, int position) {
        holder.setViewClickListener(R.id.ib_cuoti_delete, new CuotiDeleteClickListener(this, data));
    }

    /**
     * 点击删除按钮
     */
    final void deleteCuoti(PCuotiData data) {
        // The request body holds homeworkId and knowHowDetailList, sent with the user token. The
        // response is delivered on the main thread through ioToMainSchedulerTransformer, and
        // errors go to ErrorConsumer. Any status other than "success" leaves the list unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("homeworkId", data.getHomeworkId());
        map.put("knowHowDetailList", this.knowHowDetails);
        RetrofitClient.getInstance().getApiService().deleteWrongBookQuestion(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                if ("success".equals(response.getStatus())) {
                    ToastUtils.showToast(context, response.getMessage());
                    cuotiItems.remove(data);
                    notifyDataSetChanged();
                    // context is cast to Activity here, so the adapter must be built with an
                    // Activity for the last deletion to close the screen.
                    if (cuotiItems.size() < 1) {
                        ((Activity) context).finish();
                    }
                }
            }
        }, new ErrorConsumer());
    }

}
