package com.bralavio.user.Parent.Activity;

import android.os.Bundle;

import b.d.a.a.c.d_2;
import b.d.a.a.h.a_2;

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

/**
 * Draws a fixed radar chart with hard-coded scores. No data is loaded.
 */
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
        radarChart.setClickable(false);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.O(2);
        l.P(1F);
        l.h(getResources().getColor(R.color.font_color));
//设置RadarChart的x轴文本
        XAxis xAxis = radarChart.getXAxis();
        xAxis.i(12f);
        xAxis.h(getResources().getColor(R.color.fontcolor_bg));
        xAxis.T(new d_2() {
            private final String[] labels = new String[]{"团队", "贡献", "对外", "质量", "数量", "示例学堂指点"};
            @Override
            public String a(float value, AxisBase axis) {
                // The cast applies before %, so value is truncated and then wrapped over the six
                // labels. For example, 7.0 gives 7 % 6 = 1, which is "贡献".
                return labels[(int) value % labels.length];
            }
        });
        //设置RadarChart的y轴文本
        YAxis yAxis = radarChart.getYAxis();
        yAxis.Q(6, false);
        yAxis.i(15f);
        yAxis.k0(true);
        yAxis.M(false);
        List<RadarEntry> entries = new ArrayList<>();
        // There are six entries, one per label, in label order. Keep both sets the same length as
        // labels.
        entries.add(new RadarEntry(80));
        entries.add(new RadarEntry(85));
        entries.add(new RadarEntry(90));
        entries.add(new RadarEntry(70));
        entries.add(new RadarEntry(95));
        entries.add(new RadarEntry(35));
        RadarDataSet radarDataSet = new RadarDataSet(entries, "");
        radarDataSet.R0(a_2.a[0]);
        radarDataSet.g1(a_2.a[0]);
        radarDataSet.T0("所有人平均正确率");
        radarDataSet.f1(true);
        radarDataSet.h1(2);
        radarDataSet.C0(false);
        radarDataSet.i1(true);
        radarDataSet.c1(false);
        List<RadarEntry> entries1 = new ArrayList<>();
        entries1.add(new RadarEntry(40));
        entries1.add(new RadarEntry(75));
        entries1.add(new RadarEntry(30));
        entries1.add(new RadarEntry(10));
        entries1.add(new RadarEntry(95));
        entries1.add(new RadarEntry(70));
        RadarDataSet radarDataSet1 = new RadarDataSet(entries1, "");
        radarDataSet1.R0(a_2.a[2]);
        radarDataSet1.g1(a_2.a[2]);
        radarDataSet1.T0("个人平均正确率");
        radarDataSet1.f1(true);
        radarDataSet1.C0(false);
        radarDataSet1.h1(2);
        radarDataSet1.i1(true);
        radarDataSet1.c1(false);

        // The sets are added in this order, first the average set and then the personal set.
        RadarData data = new RadarData();
        data.a(radarDataSet);
        data.a(radarDataSet1);
        data.t(false);
        radarChart.setData(data);
        radarChart.getDescription().g(false);
    }
}
