/*
 * Popup for MPAndroidChart highlights. When a point is highlighted, refreshContent uses the
 * entry's x value as an index into the accuracy list supplied by setData. It then shows that
 * item's personal and average accuracy as whole percentages. getOffset places the popup centred
 * horizontally above the touched point.
 */
package com.bralavio.user.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ZbAccaryMarkerView extends MarkerView {
    private TextView tvContent;
    private String TAG = "ZbAccaryMarkerView";
    private List<StudyReportData.AccuracyListBean> accuracyList = new ArrayList<>();
    public ZbAccaryMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // 显示控件
        tvContent = (TextView) findViewById(R.id.tv_marker_text);

    }

    public void setData(List<StudyReportData.AccuracyListBean> list) {
        accuracyList = list;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (accuracyList != null){
            // Truncates x, so 2.7 selects item 2.
            int index = (int) e.getX();
            LogUtils.Logger.debug(TAG, "index="+index);
            // When the index is past the list end, the previous text stays on screen.
            if (index < accuracyList.size()){
                StudyReportData.AccuracyListBean bean = accuracyList.get(index);
                // Ratios are scaled and truncated, so 0.876 shows as 87%.
                tvContent.setText("个人正确率：" + (int)(bean.getMyAccuracy()*100.0) +"%,"
                        + "平均正确率：" + (int)(bean.getAverageAccuracy()*100.0) + "%");
            }
        }
        // Called after the text is set, so the base MarkerView measures and lays out the new
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width left and the full height up puts the popup's bottom centre on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
