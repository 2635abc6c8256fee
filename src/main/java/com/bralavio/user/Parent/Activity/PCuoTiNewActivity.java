/*
 * Hosts two fragments in one container and switches between them with two tab text views; the
 * selected state of each tab decides which fragment is shown. On creation it reuses any fragment
 * instances the FragmentManager already holds, so that recreating the activity does not stack
 * duplicates, and it creates the rest. It then selects the first tab through the normal click
 * path. An UPDATE_PRINT_LIST bus event can switch tabs from elsewhere, and activity results are
 * forwarded to every hosted fragment.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import com.bralavio.user.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.fragment.PrintingListFragment;
import com.bralavio.user.fragment.WrongQuestionFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PCuoTiNewActivity extends BaseActivity {

    private String tag = "PCuoTiNewActivity";
    private TextView firstTab;
    private TextView secondTab;
    private WrongQuestionFragment secondFragment;
    private PrintingListFragment firstFragment;
    private FragmentManager fragmentManager;

    //显示错误习题本的fragment
    private void showSecondFragment() {
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        if (!secondFragment.isAdded()) {
            beginTransaction.add(R.id.container, secondFragment);
        }
        beginTransaction.show(secondFragment);
        beginTransaction.hide(firstFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    //显示打印错题的fragment
    private void showFirstFragment() {
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        if (!firstFragment.isAdded()) {
            beginTransaction.add(R.id.container, firstFragment);
        }
        beginTransaction.show(firstFragment);
        beginTransaction.hide(secondFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_cuo_ti_new);
        if (!EventBus.getDefault().isRegistered( this )) {
            EventBus.getDefault().register( this );//这个this是本类，在哪个activity中订阅就this哪个activity  注意此处
        }
        // initViews must run before any click or bus event reaches doClick or onBusEvent, because
        // both use the tab fields and the fragment fields it sets.
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister( this );//取消注册
    }

    private void initData() {
    }

    private void initViews() {
        firstTab =  findViewById(R.id.tv_first);
        secondTab =  findViewById(R.id.tv_second);
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager already holds the fragments that were added before. Taking
        // them here keeps one instance of each type in R.id.container; a new instance would be
        // added beside the restored one. The null check covers a manager that returns no list.
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof PrintingListFragment) {
                    firstFragment = (PrintingListFragment) fragment;
                } else if (fragment instanceof WrongQuestionFragment) {
                    secondFragment = (WrongQuestionFragment) fragment;
                }
            }
        }
        // Fragments are created only when none was restored. Both fields are therefore non-null
        // from here on, which the show methods depend on.
        if (firstFragment == null) {
            firstFragment = new PrintingListFragment();
        }
        if (secondFragment == null) {
            secondFragment = new WrongQuestionFragment();
        }
        // Goes through the view's click handling, so the first tab is selected, coloured and shown
        // by the same code a tap uses. This works as long as the tab is not already selected when
        // the layout is inflated.
        firstTab.performClick();
    }

    private void initListeners() {
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_first://打印错题
                // Returning early when the tab is already selected avoids rerunning the colour
                // changes and the fragment transaction.
                if (firstTab.isSelected()) {
                    return;
                }
                firstTab.setSelected(true);
                secondTab.setSelected(false);
                firstTab.setTextColor( getResources().getColor( R.color.zhut_n_15 ) );
                secondTab.setTextColor( getResources().getColor( R.color.white ) );
                showFirstFragment();
                break;
            case R.id.tv_second://学生错题本
                if (secondTab.isSelected()) {
                    return;
                }
                firstTab.setSelected(false);
                secondTab.setSelected(true);
                firstTab.setTextColor( getResources().getColor( R.color.white ) );
                secondTab.setTextColor( getResources().getColor( R.color.zhut_n_15 ) );
                showSecondFragment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to every fragment the manager holds, including the hidden one. Each
        // fragment must therefore ignore request codes that are not its own.
        if (getSupportFragmentManager().getFragments() != null  && getSupportFragmentManager().getFragments().size() > 0) {
            for(Fragment fragment: getSupportFragmentManager().getFragments()){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    /** 通用的EventBus消息处理 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.log(tag, "onBusEvent: object = " + object);
            // The num value picks the tab: 1 clicks the first tab and any other value clicks the
            // second. For example, num 2 while the second tab is already selected does nothing,
            // because of the early return in doClick.
            if (object != null && "UPDATE_PRINT_LIST".equals(object.getName())) {
                if (object.getNum() == 1) {
                    firstTab.performClick();
                }else{
                    secondTab.performClick();
                }
            }
    }
}
