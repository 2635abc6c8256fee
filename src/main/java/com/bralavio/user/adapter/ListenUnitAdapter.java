/*
 * Lists listening exercises by name and opens PListenActivity for the tapped exercise.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PListenActivity;
import com.bralavio.user.Parent.Data.ListenUnitData;
import com.bralavio.user.R;

import java.util.List;

public class ListenUnitAdapter extends BaseAdapter2<ListenUnitData>{

    public ListenUnitAdapter(Context context, List<ListenUnitData> list) {
        super(context, R.layout.parent_item_listen_layout_item,list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ListenUnitData data, int position) {
        holder.setText(R.id.exercise_name, data.getExerciseName());
        // The divider after the last row is hidden, and every other row sets it back to visible.
        if (position == getItemCount() - 1) {
            holder.setVisibility(R.id.exercise_driver, View.GONE);
        }else
            holder.setVisibility(R.id.exercise_driver, View.VISIBLE);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, ListenUnitData unit, int position) {
        // Only the name text is clickable, not the whole row.
        holder.setViewClickListener(R.id.exercise_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PListenActivity.class);
                // The exercise id travels as the Intent's type field, not as an extra, so the
                // opened screen has to read it with getType().
                intent.setType(unit.getExerciseId());
                getContext().startActivity(intent);
            }
        });
    }
}
