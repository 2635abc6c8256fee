/*
 * Shows one of three QuestionSelectFragment pages in R.id.container, picked by three tabs, and
 * gives each page a different subject string as its "lnzt_subject" argument. onCreate creates or
 * recovers the fragments, then triggers the first tab's click so the first page appears. doClick
 * updates the tab highlight, the indicator and the visible fragment together. The show methods add
 * each fragment the first time it is needed and afterwards only show and hide it.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import com.bralavio.user.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.fragment.QuestionSelectFragment;

public class PXRYActivity extends BaseActivity {
    private TextView tabFirst;
    private TextView tabSecond;
    private TextView tabThird;
    private TextView indicatorFirst;
    private TextView indicatorSecond;
    private TextView indicatorThird;
    /**
     * One instance per tab; the tags "first", "second" and "third" let initFragments find them
     * again after the activity is recreated.
     */
    private QuestionSelectFragment firstFragment;
    private QuestionSelectFragment secondFragment;
    private QuestionSelectFragment thirdFragment;
    private FragmentManager fragmentManager;


    public void doClick(View v) {
        // Each tab branch sets selection, text colour and indicator for all three tabs, so exactly
        // one tab is marked at a time.
        switch (v.getId()) {
            case R.id.xry_tab_first_layout:
                // Tapping the current tab does nothing, which avoids a redundant fragment
                // transaction.
                if (tabFirst.isSelected()) {
                    return;
                }
                getString(R.string.subject_tab_chinese);
                tabFirst.setSelected(true);
                tabSecond.setSelected(false);
                tabThird.setSelected(false);
                tabFirst.setTextColor(getResources().getColor(R.color.xry_tab_text_selected));
                tabSecond.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                tabThird.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                indicatorFirst.setVisibility(View.VISIBLE);
                indicatorSecond.setVisibility(View.INVISIBLE);
                indicatorThird.setVisibility(View.INVISIBLE);
                showFirstFragment();
                break;
            case R.id.xry_tab_second_layout:
                if (tabSecond.isSelected()) {
                    return;
                }
                getString(R.string.subject_tab_math);
                tabFirst.setSelected(false);
                tabSecond.setSelected(true);
                tabThird.setSelected(false);
                tabFirst.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                tabSecond.setTextColor(getResources().getColor(R.color.xry_tab_text_selected));
                tabThird.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                indicatorFirst.setVisibility(View.INVISIBLE);
                indicatorSecond.setVisibility(View.VISIBLE);
                indicatorThird.setVisibility(View.INVISIBLE);
                showSecondFragment();
                break;
            case R.id.xry_tab_third_layout:
                if (tabThird.isSelected()) {
                    return;
                }
                getString(R.string.subject_tab_english);
                tabFirst.setSelected(false);
                tabSecond.setSelected(false);
                tabThird.setSelected(true);
                tabFirst.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                tabSecond.setTextColor(getResources().getColor(R.color.xry_tab_text_normal));
                tabThird.setTextColor(getResources().getColor(R.color.xry_tab_text_selected));
                indicatorFirst.setVisibility(View.INVISIBLE);
                indicatorSecond.setVisibility(View.INVISIBLE);
                indicatorThird.setVisibility(View.VISIBLE);
                showThirdFragment();
                break;
            case R.id.xry_back:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_xry);
        initData();
        initFragments();
        initListeners();
        // Runs after initFragments, so the fields that doClick and showFirstFragment use are set;
        // performClick invokes whatever click listener that view has.
        findViewById(R.id.xry_tab_first_layout).performClick();
    }

    private void showFirstFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added only the first time it is shown; later calls just toggle visibility,
        // so each page keeps its state across tab switches.
        if (!firstFragment.isAdded()) {
            transaction.add(R.id.container, firstFragment, "first");
        }
        transaction.show(firstFragment);
        transaction.hide(secondFragment);
        transaction.hide(thirdFragment);
        // commit() schedules the transaction on the main thread rather than applying it before
        // returning.
        transaction.commit();
    }

    private void showSecondFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!secondFragment.isAdded()) {
            transaction.add(R.id.container, secondFragment, "second");
        }
        transaction.show(secondFragment);
        transaction.hide(firstFragment);
        transaction.hide(thirdFragment);
        transaction.commit();
    }

    private void showThirdFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!thirdFragment.isAdded()) {
            transaction.add(R.id.container, thirdFragment, "third");
        }
        transaction.show(thirdFragment);
        transaction.hide(firstFragment);
        transaction.hide(secondFragment);
        transaction.commit();
    }

    private void initData() {

    }

    private void initFragments() {
        // Binds the tab and indicator views as well as the three fragments.
        tabFirst = (TextView) findViewById(R.id.xry_tab_first);
        tabSecond = (TextView) findViewById(R.id.xry_tab_second);
        tabThird = (TextView) findViewById(R.id.xry_tab_third);
        indicatorFirst = (TextView) findViewById(R.id.xry_indicator_first);
        indicatorSecond = (TextView) findViewById(R.id.xry_indicator_second);
        indicatorThird = (TextView) findViewById(R.id.xry_indicator_third);
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores fragments under these tags,
        // so looking them up first keeps the restored ones instead of adding duplicates.
        firstFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("first");
        secondFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("second");
        thirdFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("third");
        // Only newly created fragments get arguments here; restored ones still carry the Bundle
        // they were created with.
        if (firstFragment == null) {
            firstFragment = new QuestionSelectFragment();
            Bundle bundle = new Bundle();
            // The subject passed is the localized tab label string.
            bundle.putString("lnzt_subject", getString(R.string.subject_tab_chinese));
            firstFragment.setArguments(bundle);
        }
        if (secondFragment == null) {
            secondFragment = new QuestionSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lnzt_subject", getString(R.string.subject_tab_math));
            secondFragment.setArguments(bundle);
        }
        if (thirdFragment == null) {
            thirdFragment = new QuestionSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lnzt_subject", getString(R.string.subject_tab_english));
            thirdFragment.setArguments(bundle);
        }

    }

    private void initListeners(){

    }
}
