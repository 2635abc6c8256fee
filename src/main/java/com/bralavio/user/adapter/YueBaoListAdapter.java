/*
 * Lists monthly reports, filling three texts per row from format strings with the year, month,
 * score, peer proportion and score change. Tapping a row starts PYbDetailActivity with that year
 * and month and the vipId stored in UserPrefs.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PYbDetailActivity;
import com.bralavio.user.Parent.Data.YueBaoListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.NumberUtil;
import com.bralavio.user.Utils.UserPrefs;

import java.util.List;

public class YueBaoListAdapter extends BaseAdapter2<YueBaoListData> {

    public YueBaoListAdapter(Context context, List<YueBaoListData> list) {
        super(context, R.layout.item_yue_bao_list, list);

    }

    @Override
    public void bindItemData(BaseViewHolder holder, YueBaoListData data, int position) {
        // yuebao_month2 receives the year, then the month.
        holder.setText(R.id.yue_bao_month1, String.format(getContext().getString(R.string.yuebao_month2), data.getYear(), data.getMonth()));

        // The score goes through its string form so trimTrailingZeros can drop a trailing
        // fractional zero.
        holder.setText(R.id.yue_bao_month2, String.format(getContext().getString(R.string.yuebao_month1), data.getMonth(), NumberUtil.trimTrailingZeros(data.getLearningScore() + "")));
        String comparisonText = null;
        // A change of zero counts as an increase. The two branches differ only in the up or down
        // word, and the change is passed with its sign as is.
        if (data.getIncreasedScore() >= 0) {
            // The proportion is a fraction truncated to a whole percent: 0.756 gives "75%". The
            // month is passed twice because yuebao_month3 takes it in two slots.
            comparisonText = String.format(getContext().getString(R.string.yuebao_month3), data.getMonth(), ((int) (data.getTranscendedStudentProportion() * 100)) + "%", data.getMonth(), getContext().getString(R.string.yuebao_up), NumberUtil.trimTrailingZeros(data.getIncreasedScore()+""));
        } else {
            comparisonText = String.format(getContext().getString(R.string.yuebao_month3), data.getMonth(), ((int) (data.getTranscendedStudentProportion() * 100)) + "%", data.getMonth(), getContext().getString(R.string.yuebao_down), NumberUtil.trimTrailingZeros(data.getIncreasedScore()+""));
        }
        holder.setText(R.id.yue_bao_month3, comparisonText);


    }


    @Override
    public void bindItemView(BaseViewHolder holder, final YueBaoListData data, int position) {
        holder.setViewClickListener(R.id.item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PYbDetailActivity.class);
                intent.putExtra("year", data.getYear());
                intent.putExtra("month", data.getMonth());
                // The vipId is read from UserPrefs at tap time, not taken from the row data.
                intent.putExtra("vipId", UserPrefs.getVipId());
                getContext().startActivity(intent);
            }
        });
    }

}
