/*
 * Sets up an MPAndroidChart RadarChart with one filled data set per list of values. configure
 * stores the labels, values and colors, and render must come after it to build the axes and data;
 * render with no values returns without touching the chart. setGridColor changes the web color and
 * redraws at any time.
 */
package com.bralavio.user.View;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.ArrayList;
import java.util.List;

public class RadarChartHelper {
    private RadarChart chart;
    private int labelCount;
    private float granularity;
    private List<List<Float>> values;
    private List<Integer> colors;

    /**
     * Touch is turned off as soon as the helper is created, so the chart does not react to
     * gestures.
     */
    public RadarChartHelper(RadarChart chart) {
        this.chart = chart;
        chart.setTouchEnabled(false);
    }

    /**
     * Labels are copied into an array for the axis formatter, while the values and colors lists
     * are kept as given.
     */
    public void configure(int labelCount,float granularity,List<String> labels,List<List<Float>> values,List<Integer> colors) {
        this.labelCount = labelCount;
        this.granularity = granularity;
        this.values = values;
        this.colors = colors;
        this.labels = new String[labels.size()];
        for(int i = 0; i < labels.size();i++) {
            this.labels[i] = labels.get(i);
        }
    }

    public void setGridColor(int color) {
        chart.setWebColor(color);
        chart.invalidate();
    }

    /**
     * Builds the chart from the stored values and redraws it; each call replaces the chart's data
     * with a new RadarData.
     */
    public void render() {
        // Returns before any setup when configure was never called or the value list is empty.
        if(values==null || values.size()<1) {
            return;
        }
        Legend legend = chart.getLegend();
        chart.setClickable(false);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setXEntrySpace(2f);
        legend.setYEntrySpace(1f);
        XAxis xAxis = chart.getXAxis();
        // The stored granularity is used as the x-axis text size and labelCount as its text color.
        xAxis.setTextSize(granularity);
        xAxis.setTextColor(labelCount);
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is wrapped onto the label array, so with 5 labels a value of 6
                // shows labels[1].
                return labels[(int)value%labels.length];
            }
        });
        YAxis yAxis = chart.getYAxis();
        // The y-axis is fixed from 0 to 100 with hidden labels, so values are drawn on a 0–100
        // scale.
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        yAxis.setAxisMaxValue(100f);
        //为每组数据分别设定样式
        RadarData chartData = new RadarData();
        // Each inner list becomes one filled data set; the colors list must have an entry for
        // every index k.
        for(int k = 0; k < values.size();k++) {
            List<Float> value = values.get(k);
            List<RadarEntry> mData = new ArrayList<>();
            for(Float i : value) {
                mData.add(new RadarEntry(i));
            }
            RadarDataSet dataSet = new RadarDataSet(mData, "");
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2.0f);
            dataSet.setHighlightEnabled(false);
            dataSet.setDrawHighlightCircleEnabled(true);
            dataSet.setDrawHighlightIndicators(false);
            // Line and fill use the same color, taken from colors at the same index as the value
            // list.
            dataSet.setColor(colors.get(k));
            dataSet.setFillColor(colors.get(k));
            chartData.addDataSet(dataSet);
        }
        chartData.setDrawValues(false);
        // Setting the data again keeps clicks off after the data set change.
        chart.setData(chartData);
        chart.setClickable(false);
        //去掉描述标签
        chart.getDescription().setEnabled(false);
        chart.invalidate();
    }

    /**
     * Filled by configure and read by the x-axis formatter in render.
     */
    String[] labels;
}
