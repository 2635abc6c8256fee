/*
 * Binds homework feedback history entries. Each row shows the push time, an optional suggestion, a
 * horizontal strip of homework pictures and a label chosen by entry type, plus a button that opens
 * one of two feedback screens. Type 5 entries take the object-evaluation path for both the label
 * and the screen the button opens; every other type takes the homework-evaluation path.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PHWObjectFeedbackActivity;
import com.bralavio.user.Parent.Activity.PHwFeedbackActivity;
import com.bralavio.user.Parent.Data.HouseHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class HomeworkHistoryAdapter extends BaseAdapter2<HouseHistoryData> {

    public HomeworkHistoryAdapter(Context context, List<HouseHistoryData> list) {
        super(context, R.layout.item_homework_history, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, HouseHistoryData houseHistoryData, int position) {
        holder.setText(R.id.tv_title, houseHistoryData.getPushTime());
        // Both branches set visibility, so a holder never keeps the suggestion state of an entry
        // bound to it earlier; a null or empty suggestion hides the view.
        if (TextUtils.isEmpty(houseHistoryData.getSuggest())) {
            holder.setVisibility(R.id.tv_content, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_content, View.VISIBLE);
            holder.setText(R.id.tv_content, houseHistoryData.getSuggest());
        }
        //图片列表
        List<String> pictureList = new ArrayList<>();
        // Each element is read with getAsString, so the picture list must hold plain string
        // values; an object element would make getAsString throw.
        for (JsonElement element :
                houseHistoryData.getHomeworkPictureList()) {
            String s = element.getAsString();
            pictureList.add(s);
        }
        // With no pictures the strip is hidden. Otherwise a fresh horizontal layout manager and
        // ImageListAdapter are attached on every bind, so two picture strings give a two-item
        // strip.
        if (pictureList.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_picture);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.setVisibility(R.id.rv_picture, View.VISIBLE);
            RecyclerView.Adapter adapter = new ImageListAdapter(getContext(), pictureList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            holder.setVisibility(R.id.rv_picture, View.GONE);
        }
        if (houseHistoryData.getType() == 5) {
            holder.setText(R.id.tv_tag_title, getContext().getString(R.string.object_evaluation));
        } else {
            holder.setText(R.id.tv_tag_title, getContext().getString(R.string.hw_evaluation));
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final HouseHistoryData houseHistoryData, int position) {
        holder.setViewClickListener(R.id.bt_praise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Type 5 passes the push id through Intent.setType rather than as an extra, so the
                // object feedback screen reads it with getType(). The date, the vipId from
                // UserPrefs and the type itself go as extras.
                if (houseHistoryData.getType() == 5) {
                    intent.setClass(getContext(), PHWObjectFeedbackActivity.class);
                    intent.setType(houseHistoryData.getPushId());
                    intent.putExtra("date", houseHistoryData.getPushTime());
                    intent.putExtra("vipId", UserPrefs.getVipId());
                    intent.putExtra("page_type", houseHistoryData.getType());
                } else {
                    // Other types send only the push id, under the "pushId" extra, to the homework
                    // feedback screen.
                    intent.putExtra("pushId", houseHistoryData.getPushId());
                    intent.setClass(getContext(), PHwFeedbackActivity.class);
                }
                getContext().startActivity(intent);
            }
        });
    }
}
