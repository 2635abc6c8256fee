/*
 * Draws a radar chart of two fixed sets of six scores, an overall average accuracy and a personal
 * average accuracy, over six labelled axes. onCreate inflates the layout and hands the chart to
 * initChart, which styles the legend and axes, builds both data sets and sets them on the chart;
 * no data is loaded from elsewhere.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.List;

public class RadarActivity extends BaseActivity {

    private RadarChart radarChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_radar);
        radarChart = findViewById(R.id.radar_chart);
        initChart();
    }

    private void initChart() {
        Legend l = radarChart.getLegend();
        // The chart is not clickable and both data sets have highlighting turned off, so taps on
        // the chart do nothing.
        radarChart.setClickable(false);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(2);
        l.setYEntrySpace(1F);
        l.setTextColor(getResources().getColor(R.color.font_color));
//设置RadarChart的x轴文本
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(getResources().getColor(R.color.fontcolor_bg));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private final String[] labels = new String[]{"团队", "贡献", "对外", "质量", "数量", "示例学堂指点"};
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis positions arrive as floats; truncating and taking the remainder maps 0 to 5
                // onto the six labels and wraps any larger index, so 6 gives index 0.
                return labels[(int) value % labels.length];
            }
        });
        //设置RadarChart的y轴文本
        YAxis yAxis = radarChart.getYAxis();
        // Six labels are requested without forcing the exact count, but setDrawLabels(false) hides
        // them; the scale still starts at zero.
        yAxis.setLabelCount(6, false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        // Entry order must match label order, the first value going with the first label, so each
        // list holds exactly six values.
        List<RadarEntry> entries = new ArrayList<>();
        entries.add(new RadarEntry(80));
        entries.add(new RadarEntry(85));
        entries.add(new RadarEntry(90));
        entries.add(new RadarEntry(70));
        entries.add(new RadarEntry(95));
        entries.add(new RadarEntry(35));
        // The label passed here is empty and is replaced by setLabel below, which is what the
        // legend shows.
        RadarDataSet radarDataSet = new RadarDataSet(entries, "");
        // Template colour 0 for the overall set and colour 2 for the personal set keep the two
        // filled areas apart.
        radarDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        radarDataSet.setFillColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        radarDataSet.setLabel("所有人平均正确率");
        radarDataSet.setDrawFilled(true);
        radarDataSet.setLineWidth(2);
        radarDataSet.setHighlightEnabled(false);
        radarDataSet.setDrawHighlightCircleEnabled(true);
        radarDataSet.setDrawHighlightIndicators(false);
        List<RadarEntry> personalEntries = new ArrayList<>();
        personalEntries.add(new RadarEntry(40));
        personalEntries.add(new RadarEntry(75));
        personalEntries.add(new RadarEntry(30));
        personalEntries.add(new RadarEntry(10));
        personalEntries.add(new RadarEntry(95));
        personalEntries.add(new RadarEntry(70));
        RadarDataSet personalDataSet = new RadarDataSet(personalEntries, "");
        personalDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        personalDataSet.setFillColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        personalDataSet.setLabel("个人平均正确率");
        personalDataSet.setDrawFilled(true);
        personalDataSet.setHighlightEnabled(false);
        personalDataSet.setLineWidth(2);
        personalDataSet.setDrawHighlightCircleEnabled(true);
        personalDataSet.setDrawHighlightIndicators(false);

        RadarData data = new RadarData();
        data.addDataSet(radarDataSet);
        data.addDataSet(personalDataSet);
        // Value text is turned off for both sets, leaving only the filled shapes and the axis
        // labels.
        data.setDrawValues(false);
        radarChart.setData(data);
        radarChart.getDescription().setEnabled(false);
    }
}
