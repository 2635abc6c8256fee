/*
 * Shows study records in three tabs. Each tab switches a shared container to its own fragment and
 * marks itself as current through its text color and indicator. onCreate must read the vipId extra
 * before the views and fragments are set up, because the list fragment receives it as an argument,
 * and the listeners must be bound before the report tab is clicked to open the starting view.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.fragment.ConditionHistoryFragment;
import com.bralavio.user.fragment.YueBaoListFragment;
import com.bralavio.user.fragment.ZhouBaoListFragment;

/**
 * 学习记录
 */
public class PStudyHistoryDtActivity extends BaseActivity {

    private ImageView backButton;
    private RelativeLayout reportTab;
    private RelativeLayout chartTab;
    private RelativeLayout listTab;
    private TextView reportTabText;
    private TextView chartTabText;
    private TextView listTabText;
    private View reportIndicator;
    private View chartIndicator;
    private View listIndicator;
    private FragmentManager fragmentManager;
    private ConditionHistoryFragment listFragment;
    private ZhouBaoListFragment reportFragment;
    private YueBaoListFragment chartFragment;
    private String vipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstudyhis_layout);
        // Runs first because initViews passes vipId to the list fragment's arguments.
        readVipId();
        initViews();
        bindListeners();
        // Comes after bindListeners, since the performClick inside only reaches a listener that is
        // already set.
        selectDefaultTab();
    }

    private void readVipId() {
        // May be null if the launching intent carries no such extra; it is passed on to the list
        // fragment unchanged.
        vipId = getIntent().getStringExtra("vipId");
    }

    private void bindListeners() {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Each tab listener gives its own text the highlight color and shows its indicator,
            // dims the other two, and then swaps the fragment. No already-selected check is made,
            // so clicking the current tab just repeats the same transaction.
            listTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listTabText.setTextColor(getResources().getColor(R.color.type_subject));
                    listIndicator.setVisibility(View.VISIBLE);
                    chartTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                    chartIndicator.setVisibility(View.INVISIBLE);
                    reportTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                    reportIndicator.setVisibility(View.INVISIBLE);
                    showListFragment();
                }
            });
        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                listIndicator.setVisibility(View.INVISIBLE);
                chartTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                chartIndicator.setVisibility(View.INVISIBLE);
                reportTabText.setTextColor(getResources().getColor(R.color.type_subject));
                reportIndicator.setVisibility(View.VISIBLE);
                showReportFragment();
            }
        });

        chartTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                listIndicator.setVisibility(View.INVISIBLE);
                chartTabText.setTextColor(getResources().getColor(R.color.type_subject));
                chartIndicator.setVisibility(View.VISIBLE);
                reportTabText.setTextColor(getResources().getColor(R.color.gray_edge));
                reportIndicator.setVisibility(View.INVISIBLE);
                showChartFragment();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        reportTab = findViewById(R.id.tab_report);
        chartTab = findViewById(R.id.tab_chart);
        listTab = findViewById(R.id.tab_list);
        reportTabText = findViewById(R.id.report);
        chartTabText = findViewById(R.id.chart);
        listTabText = findViewById(R.id.list);
        reportIndicator = findViewById(R.id.indicator_report);
        chartIndicator = findViewById(R.id.indicator_chart);
        listIndicator = findViewById(R.id.indicator_list);

        // The fragments are created once here, or taken back from the fragment manager after a
        // recreation, and reused. Each show method adds its fragment to
        // R.id.container on first use and afterwards only shows and hides it, so a fragment keeps
        // its state across tab switches.
        fragmentManager = getSupportFragmentManager();
        reportFragment = (ZhouBaoListFragment) fragmentManager.findFragmentByTag("report");
        if (reportFragment == null) {
            reportFragment = new ZhouBaoListFragment();
        }
        chartFragment = (YueBaoListFragment) fragmentManager.findFragmentByTag("chart");
        if (chartFragment == null) {
            chartFragment = new YueBaoListFragment();
        }
        // Only the list fragment receives the vipId argument; a fragment recovered by tag keeps
        // the arguments it already had.
        listFragment = (ConditionHistoryFragment) fragmentManager.findFragmentByTag("list");
        if (listFragment == null) {
            listFragment = new ConditionHistoryFragment();
            Bundle args = new Bundle();
            args.putString("vipId", vipId);
            listFragment.setArguments(args);
        }
    }

    /**
     * Each show method follows the same pattern: the transaction adds the target under its tag if
     * it is not yet attached, shows it and hides the other two.
     */
    private void showListFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!listFragment.isAdded()) {
            ft.add(R.id.container, listFragment, "list");
        }
        ft.show(listFragment);
        ft.hide(reportFragment);
        ft.hide(chartFragment);
        ft.commit();
    }

    private void showChartFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!chartFragment.isAdded()) {
            ft.add(R.id.container, chartFragment, "chart");
        }
        ft.show(chartFragment);
        ft.hide(reportFragment);
        ft.hide(listFragment);
        ft.commit();
    }

    private void showReportFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!reportFragment.isAdded()) {
            ft.add(R.id.container, reportFragment, "report");
        }
        ft.show(reportFragment);
        ft.hide(chartFragment);
        ft.hide(listFragment);
        ft.commit();
    }

    private void selectDefaultTab() {
        // Opens the report tab first through its click listener, so the initial tab state comes
        // from the same code as user clicks.
        reportTab.performClick();
    }
}
