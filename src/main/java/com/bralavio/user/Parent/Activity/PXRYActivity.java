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
    private QuestionSelectFragment firstFragment;
    private QuestionSelectFragment secondFragment;
    private QuestionSelectFragment thirdFragment;
    private FragmentManager fragmentManager;


    public void doClick(View v) {
        switch (v.getId()) {
            case 2131298951:
                if (tabFirst.isSelected()) {
                    return;
                }
                getString(2131690830);
                tabFirst.setSelected(true);
                tabSecond.setSelected(false);
                tabThird.setSelected(false);
                tabFirst.setTextColor(getResources().getColor(2131099720));
                tabSecond.setTextColor(getResources().getColor(2131099764));
                tabThird.setTextColor(getResources().getColor(2131099764));
                indicatorFirst.setVisibility(View.VISIBLE);
                indicatorSecond.setVisibility(View.INVISIBLE);
                indicatorThird.setVisibility(View.INVISIBLE);
                showFirstFragment();
                break;
            case 2131298944:
                if (tabSecond.isSelected()) {
                    return;
                }
                getString(2131690584);
                tabFirst.setSelected(false);
                tabSecond.setSelected(true);
                tabThird.setSelected(false);
                tabFirst.setTextColor(getResources().getColor(2131099764));
                tabSecond.setTextColor(getResources().getColor(2131099720));
                tabThird.setTextColor(getResources().getColor(2131099764));
                indicatorFirst.setVisibility(View.INVISIBLE);
                indicatorSecond.setVisibility(View.VISIBLE);
                indicatorThird.setVisibility(View.INVISIBLE);
                showSecondFragment();
                break;
            case 2131298948:
                if (tabThird.isSelected()) {
                    return;
                }
                getString(2131690811);
                tabFirst.setSelected(false);
                tabSecond.setSelected(false);
                tabThird.setSelected(true);
                tabFirst.setTextColor(getResources().getColor(2131099764));
                tabSecond.setTextColor(getResources().getColor(2131099764));
                tabThird.setTextColor(getResources().getColor(2131099720));
                indicatorFirst.setVisibility(View.INVISIBLE);
                indicatorSecond.setVisibility(View.INVISIBLE);
                indicatorThird.setVisibility(View.VISIBLE);
                showThirdFragment();
                break;
            case 2131298939:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492927);
        initData();
        initFragments();
        initListeners();
        findViewById(2131298951).performClick();
    }

    private void showFirstFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!firstFragment.isAdded()) {
            transaction.add(R.id.container, firstFragment, "first");
        }
        transaction.show(firstFragment);
        transaction.hide(secondFragment);
        transaction.hide(thirdFragment);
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
        tabFirst = (TextView) findViewById(2131298953);
        tabSecond = (TextView) findViewById(2131298946);
        tabThird = (TextView) findViewById(2131298950);
        indicatorFirst = (TextView) findViewById(2131298952);
        indicatorSecond = (TextView) findViewById(2131298945);
        indicatorThird = (TextView) findViewById(2131298949);
        fragmentManager = getSupportFragmentManager();
        firstFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("first");
        secondFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("second");
        thirdFragment = (QuestionSelectFragment) fragmentManager.findFragmentByTag("third");
        if (firstFragment == null) {
            firstFragment = new QuestionSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lnzt_subject", getString(2131690830));
            firstFragment.setArguments(bundle);
        }
        if (secondFragment == null) {
            secondFragment = new QuestionSelectFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("lnzt_subject", getString(2131690584));
            secondFragment.setArguments(bundle1);
        }
        if (thirdFragment == null) {
            thirdFragment = new QuestionSelectFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("lnzt_subject", getString(2131690811));
            thirdFragment.setArguments(bundle2);
        }

    }

    private void initListeners(){

    }
}
