/*
 * Shows one week as day cells of equal width, each with a weekday label, a day number or a special
 * today label, and markers for homework and problems. The width is computed once in the
 * constructor and applied to each cell on bind. Text colour, label, background and marker
 * visibility are all set on every bind, so a reused cell has no leftover state. bindItemView is
 * empty, so cells have no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.MainWeekData;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.List;

public class WeekAdapter extends BaseAdapter2<MainWeekData> {
    private int itemWidth;
    public WeekAdapter(Context context,List<MainWeekData> data){
        super(context, R.layout.item_main_week,data);
       // 78% of the screen width split into 7 equal parts. Example: a 1080px screen gives 1080 ×
       // 0.78 / 7 ≈ 120.34, truncated to 120px per cell.
       itemWidth= (int) (DisplayUtils.getScreenWidth(context)*0.78/7);
    }

    @Override
    public void bindItemData(BaseViewHolder helper, MainWeekData item, int position) {
        LinearLayout item_week = (LinearLayout) helper.getView(R.id.item_week);
        ViewGroup.LayoutParams layoutParams = item_week.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        item_week.setLayoutParams(layoutParams);

        helper.setText(R.id.tv_item_week_week,item.getWeek());
        // Today shows a white string resource on a gray circle in place of its number. Other days
        // show the day number in gray and clear the background with null, so a reused cell loses
        // the circle.
        if(item.isToday()) {
            helper.setTextColor(R.id.tv_item_week_select, getContext(), R.color.white);
            helper.setText(R.id.tv_item_week_select,getContext().getString(R.string.to_starProblemBtn));
            helper.setBackground(R.id.tv_item_week_select,getContext().getResources().getDrawable(R.drawable.gray_circle));
        } else {
            helper.setTextColor(R.id.tv_item_week_select, getContext(), R.color.gray4);
            helper.setText(R.id.tv_item_week_select,item.getDay()+"");
            helper.setBackground(R.id.tv_item_week_select,null);
        }

        // The four branches cover every combination of the two flags. Both set shows
        // hw_star_isReport and hw_isReport; homework only shows hw_star_isReport; problem only
        // shows star_isReport; neither hides all three.
        if (item.isHasHomework() && item.isHasProblem()) {
            helper.setVisibility(R.id.hw_star_isReport,View.VISIBLE);
            helper.setVisibility(R.id.hw_isReport, View.VISIBLE);
            helper.setVisibility(R.id.star_isReport,View.GONE);
        } else if (!item.isHasHomework() && !item.isHasProblem()) {
            helper.setVisibility(R.id.hw_star_isReport,View.GONE);
            helper.setVisibility(R.id.hw_isReport,View.GONE);
            helper.setVisibility(R.id.star_isReport,View.GONE);
        } else if (item.isHasHomework() && !item.isHasProblem()) {
            helper.setVisibility(R.id.hw_star_isReport,View.VISIBLE);
            helper.setVisibility(R.id.hw_isReport,View.GONE);
            helper.setVisibility(R.id.star_isReport,View.GONE);
        } else if (!item.isHasHomework() && item.isHasProblem()) {
            helper.setVisibility(R.id.hw_isReport,View.GONE);
            helper.setVisibility(R.id.hw_star_isReport,View.GONE);
            helper.setVisibility(R.id.star_isReport, View.VISIBLE);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder helper, MainWeekData item, int position) {

    }
}
