/*
 * Binds each recent accuracy entry to a row showing its date and a vertical bar. The bar's
 * background is chosen by score band. The bar grows from zero to the score while a label counts up
 * alongside it. Each bar view keeps its running animator in a tag so that a later bind can stop it
 * first.
 */
package com.bralavio.user.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.RecentData;
import com.bralavio.user.R;

import java.util.List;

/*
* 近期得分进度条设置
*/

public class AccuracyAdapter extends BaseAdapter2<RecentData.Accuracy> {
    /**
     * Kept so the animation listener can look up the no-data string after binding has returned.
     */
    private Context context;

    public AccuracyAdapter(Context context, List<RecentData.Accuracy> datas) {
        super(context, R.layout.item_accuracy, datas);
        this.context=context;
    }

    /**
     * The bands are below 60, 60 to 84, and 85 or above. For example, a rate of 72 gets the good
     * background and a rate of 85 gets the excellent one.
     */
    @Override
    public void bindItemData(BaseViewHolder holder,final RecentData.Accuracy a, int i) {
        holder.setText(R.id.service_time, a.getDate());
        final TextView bar=(TextView)holder.getView(R.id.bar);
        if(a.getRate()<60){
            bar.setBackgroundResource(R.mipmap.bar_fail_bg);
        }else if(60<=a.getRate()&&a.getRate()<85){
            bar.setBackgroundResource(R.mipmap.bar_good_bg);
        }else {
            bar.setBackgroundResource(R.mipmap.bar_excellent_bg);
        }
        final TextView tv=(TextView)holder.getView(R.id.tv_rate);
        // The bar view may already have been bound to an earlier item. Cancelling the animator
        // stored under R.id.bar stops that older animation from still writing its height and text
        // into this view.
        Object oldAnimator = bar.getTag(R.id.bar);
        if (oldAnimator instanceof ValueAnimator) {
            ((ValueAnimator) oldAnimator).cancel();
        }
        // The animation runs from 0 to the rate over 1000 ms. Each frame sets the bar height to
        // value * 5 px, so a rate of 72 ends at a height of 360 px.
        ValueAnimator va = ValueAnimator.ofInt(0, a.getRate());
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // A negative rate shows the no-data text and a zero height on every frame instead
                // of a percentage.
                if(a.getRate()<0){
                    tv.setText(context.getString(R.string.no_data));
                    bar.getLayoutParams().height=0;
                }else {
                    tv.setText(currentValue + "%");
                    bar.getLayoutParams().height=currentValue*5;
                }
                //刷新View
                bar.requestLayout();
            }
        });
        // The animator is saved on the view before starting so the next bind of this view can find
        // and cancel it.
        bar.setTag(R.id.bar, va);
        va.start();
    }

    @Override
    public void bindItemView(BaseViewHolder holder,final RecentData.Accuracy a, int position) {

    }
}
