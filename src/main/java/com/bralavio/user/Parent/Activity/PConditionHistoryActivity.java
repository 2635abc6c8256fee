/*
 * Shows history in a pager with one HistoryFragment per subject (the math, en and ch strings)
 * under a styled tab strip. onCreate reads the vipId and subject extras. If vipId is missing or
 * empty, the one in UserPrefs is used. setupPager then builds the fragments, each with subject and
 * vipId arguments, attaches the adapter and the tab strip, and chooses the starting page from
 * subject.
 */
package com.bralavio.user.Parent.Activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.library.tabstrip.PagerSlidingTabStrip;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.TabPagerAdapter;
import com.bralavio.user.fragment.HistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class PConditionHistoryActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private String vipId;
    private String subject;
    /**
     * The order in which subjects are added fixes the page indexes 0, 1 and 2 that the subject
     * extra is matched against.
     */
    private List<String> subjects = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_history);
        vipId = getIntent().getStringExtra("vipId");
        if (TextUtils.isEmpty(vipId)){
            vipId = UserPrefs.getVipId();
        }
        // May be null; in that case the pager starts on the first page.
        subject = getIntent().getStringExtra("subject");
        setupPager();
        initData();
    }

    private void initData() {
    }

    private void setupTabStrip() {
        tabStrip.setIndicatorColor(Color.parseColor("#FF6465"));
        tabStrip.setIndicatorHeight(DisplayUtils.dp2px(this, 2));
        tabStrip.setTextColor(Color.parseColor("#393939"));
        tabStrip.setTextSize(DisplayUtils.sp2px(this, 15));
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setTabBackground(Color.TRANSPARENT);
        Typeface tf = Typeface.create((Typeface) null, Typeface.NORMAL);
        tabStrip.setTypeface(tf, Typeface.NORMAL);
        tabStrip.setShouldExpand(true);
        tabStrip.setSelectedTextColor(Color.parseColor("#FF6465"));
        tabStrip.setDividerColor(Color.WHITE);
        tabStrip.setIndicatorinFollower(true);
    }

    private void setupPager() {
        findViewById(R.id.close_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        tabStrip = findViewById(R.id.history_tabs);
        viewPager = findViewById(R.id.history_view_pager);

        subjects.add(getString(R.string.math));
        subjects.add(getString(R.string.en));
        subjects.add(getString(R.string.ch));

        List<Fragment> frags = new ArrayList<>();

        // Each fragment gets its own Bundle, so every page receives its own subject string and the
        // shared vipId.
        for (int i = 0; i < subjects.size(); i++) {
            HistoryFragment fragment = new HistoryFragment();
            Bundle args = new Bundle();
            args.putString("subject", subjects.get(i));
            args.putString("vipId", vipId);
            fragment.setArguments(args);
            frags.add(fragment);
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), frags, subjects);
        // The limit equals the page count (3), so every fragment stays alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(subjects.size());
        viewPager.setAdapter(pagerAdapter);
        // Styling is applied before setViewPager binds the tabs to the adapter's titles.
        setupTabStrip();
        tabStrip.setViewPager(viewPager);
        // A null or unmatched subject falls to page 0, for example when PConditionActivity's
        // toolbar opens this screen without extras.
        if (getString(R.string.math).equals(subject)) {
            viewPager.setCurrentItem(0);
        } else if (getString(R.string.en).equals(subject)) {
            viewPager.setCurrentItem(1);
        } else if (getString(R.string.ch).equals(subject)) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }

    }
}
