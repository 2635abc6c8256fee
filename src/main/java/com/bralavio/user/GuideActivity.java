/*
 * Shows a three-page intro in a ViewPager. Leaving it records in UserPrefs that the guide has been
 * used, then opens PBusinessActivity with no transition animation. There are two exits: a tap on
 * the last page, handled in the adapter's click listener, and a swipe past the last page. The
 * swipe exit is detected by combining the scroll-state callback, which sets isDragging, with
 * onPageScrolled. onCreate must set the layout and find the ViewPager before initPages binds the
 * adapter and this listener.
 */
package com.bralavio.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;// Android 提供的屏幕切换工具
    private List<View> pages;// 界面数组
    private GuidePagerAdapter adapter;
    private boolean isDragging;//是否正在拖拽
    /**
     * Set once the swipe exit has fired, so later scroll callbacks during the same drag don't
     * launch the next screen again.
     */
    private boolean hasNavigated;//是否已经跳转过了

    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<View>();
        // Pages are inflated with no parent; the adapter adds each one to the pager's container
        // itself in instantiateItem.
        pages.add(inflater.inflate(R.layout.activity_guide_item_one, null));
        pages.add(inflater.inflate(R.layout.activity_guide_item_two, null));
        pages.add(inflater.inflate(R.layout.activity_guide_item_three, null));
        adapter = new GuidePagerAdapter(pages, this);
        viewPager.setAdapter(adapter);// 绑定适配器
        viewPager.setOnPageChangeListener(this);// 绑定改变监听事件
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initPages();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING. Idle (0) and settling (2) clear the flag, so
        // a fling that merely settles on the last page does not count as a push past the end.
        if(state == 1){
            isDragging = true;
        }else{
            isDragging = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the first visible page and positionOffsetPixels its pixel offset. Offset 0
        // on the last page while still dragging means the user is pushing past the end. This
        // callback fires many times per drag, so hasNavigated keeps the launch to once.
        if(pages.size()-1 == position && isDragging && positionOffsetPixels == 0 && !hasNavigated){
            hasNavigated = true;
            // The flag is written before the next screen starts, so a later launch through
            // MainActivity goes straight to PBusinessActivity instead of this guide.
            UserPrefs.setHasUseGuide(true);
            Intent intent = new Intent(this, PBusinessActivity.class);
            startActivity(intent);
            finish();
            // Called right after finish() with 0, 0, so neither the closing nor the opening screen
            // animates.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * 引导页适配器
     */
    public class GuidePagerAdapter extends PagerAdapter {
        /**
         * 界面列表
         */
        private List<View> views;
        private Context context;

        /**
         * Keeps the same list the activity built, so getCount and each position index into it and
         * page order equals list order.
         */
        public GuidePagerAdapter(List<View> views, Context context) {
            this.views = views;
            this.context = context;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Returns the view that was inflated up front rather than creating a new one. This
            // works because destroyItem removes the view from the container, so it can be added
            // again later.
            View v = views.get(position);
            container.addView(v);
            // position is captured as final, so only the listener on the last page acts. Its
            // startActivity and finish calls go to the enclosing GuideActivity.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == views.size() - 1) {
                        UserPrefs.setHasUseGuide(true);
                        Intent intent = new Intent(context, PBusinessActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
