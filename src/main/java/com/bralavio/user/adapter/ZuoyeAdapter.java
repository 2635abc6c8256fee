/*
 * Lists homework entries, each with a logo, child name, creation time and a horizontal strip of
 * pictures parsed from raw JSON. The item's type decides which of two text buttons is shown.
 * Either button stores the row's ZuoyeData in the static SSApplication.homeworkData. It then
 * starts PCorrectionActivity for a result, so the data passes through that field rather than
 * intent extras.
 */
package com.bralavio.user.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PCorrectionActivity;
import com.bralavio.user.Parent.Data.ZuoyeData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;

import java.util.ArrayList;
import java.util.List;

public class ZuoyeAdapter extends BaseAdapter2<ZuoyeData> {

    private BaseActivity activity;

    /**
     * Supplied by the caller and used on every bind to turn each raw JsonElement into a
     * ZuoyeMohuData.
     */
    private Gson gson;

    public ZuoyeAdapter(BaseActivity activity, List<ZuoyeData> list, Gson gson) {
        super(activity, R.layout.item_layout_zuoye, list);
        this.activity = activity;
        this.gson = gson;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ZuoyeData data, int position) {
        holder.setImageUrl(R.id.zuoye_logo, data.getImgUrl());
        holder.setText(R.id.zuoye_child_name, data.getChildName());
        holder.setText(R.id.zuoye_create_time, data.getCreateTime());

        RecyclerView rv = (RecyclerView) holder.getView(R.id.zuoye_img);
        // A new layout manager and HomeworkPictureAdapter are set on every bind, so a recycled row
        // shows only this item's pictures.
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        List<ZuoyeMohuData> list = new ArrayList<>();
        // The elements are parsed again on each bind, not cached. getList must be non-null.
        for (JsonElement element : data.getList()) {
            ZuoyeMohuData mo = gson.fromJson(element, ZuoyeMohuData.class);
            list.add(mo);
        }

        rv.setAdapter(new HomeworkPictureAdapter(activity, list));

        // Type 0 shows zuoye_text1 and the zuoye_text1 course string. Any other type shows
        // zuoye_text2 with the zuoye_text2 string. Both visibilities are set every time because
        // rows are recycled.
        if (data.getType() == 0) {
            holder.setVisibility(R.id.zuoye_text1, View.VISIBLE);
            holder.setVisibility(R.id.zuoye_text2, View.GONE);

            holder.setText(R.id.zuoye_course_text, String.format(activity.getString(R.string.zuoye_text1), data.getCourseName()));
        } else {
            holder.setVisibility(R.id.zuoye_text1, View.GONE);
            holder.setVisibility(R.id.zuoye_text2, View.VISIBLE);

            holder.setText(R.id.zuoye_course_text, String.format(activity.getString(R.string.zuoye_text2), data.getCourseName()));
        }

    }

    @Override
    public void bindItemView(BaseViewHolder holder, final ZuoyeData data, int position) {
        holder.setViewClickListener(R.id.zuoye_text2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PCorrectionActivity.class);
                // The static field is written just before the launch, so the field holds the row
                // tapped most recently.
                SSApplication.homeworkData = data;
                // Both buttons start the activity with the same request code, 0.
                activity.startActivityForResult(intent, 0);
            }
        });

        holder.setViewClickListener(R.id.zuoye_text1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PCorrectionActivity.class);
                SSApplication.homeworkData = data;
                activity.startActivityForResult(intent, 0);
            }
        });

    }

}
