/*
 * Lists weekly reports, showing the week's bounds, a per-subject score line and four
 * knowledge-point counts in each row. Tapping a row starts PZbDetailActivity with the week bounds
 * and the stored vipId. The first subject is added when one exists.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PZbDetailActivity;
import com.bralavio.user.Parent.Data.ZhouBaoListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.NumberUtil;
import com.bralavio.user.Utils.UserPrefs;

import java.util.List;

public class ZhouBaoListAdapter extends BaseAdapter2<ZhouBaoListData> {

    public ZhouBaoListAdapter(Context context, List<ZhouBaoListData> list) {
        super(context, R.layout.item_zhou_bao_list, list);

    }

    @Override
    public void bindItemData(BaseViewHolder holder, ZhouBaoListData data, int position) {
        // The begin and end values are joined with "-".
        holder.setText(R.id.yue_bao_month1, data.getBeginTime() + "-" + data.getEndTime());

        String scoreText = "";
        // A null or empty score list leaves scoreText as "", which still clears a recycled row's
        // text.
        if (data.getLearningScoreList() != null && data.getLearningScoreList().size() > 0) {
            for (int i = 0; i < data.getLearningScoreList().size(); i++) {
                ZhouBaoListData.LearningScoreListBean bean = data.getLearningScoreList().get(i);
                if (bean != null) {
                    // Each non-null entry appends "subject:score" and two tabs, so two subjects
                    // give "A:90\t\tB:85\t\t" with trailing tabs.
                    scoreText += bean.getSubject() + ":" + NumberUtil.trimTrailingZeros(bean.getLearningScore() + "") + "\t\t";
                }
            }
        }
        holder.setText(R.id.yue_bao_month2, scoreText);
        // zhoubao_big receives the four counts in the order the getters appear here.
        holder.setText(R.id.yue_bao_month3, String.format(getContext().getString(R.string.zhoubao_big), data.getTotalKnowledgeNum(), data.getMasterWellKnowledgeNum(), data.getMasterInfirmlyKnowledgeNum(), data.getNotMasteredKnowledgeNum()));

    }


    @Override
    public void bindItemView(BaseViewHolder holder, final ZhouBaoListData data, int position) {
        holder.setViewClickListener(R.id.item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PZbDetailActivity.class);
                intent.putExtra("beginTime", data.getBeginTime());
                intent.putExtra("endTime", data.getEndTime());
                intent.putExtra("vipId", UserPrefs.getVipId());
                // The zyb_subject extra is added only when the first score entry exists and is
                // non-null. Otherwise the extra is left out.
                if (data.getLearningScoreList() != null && data.getLearningScoreList().size() > 0
                        && data.getLearningScoreList().get(0) != null) {
                    intent.putExtra("zyb_subject", data.getLearningScoreList().get(0).getSubject());
                }
                getContext().startActivity(intent);
                // The context must be a BaseActivity or this cast throws, after the detail screen
                // has already been started.
                BaseActivity activity = (BaseActivity) getContext();
            }
        });
    }

}
