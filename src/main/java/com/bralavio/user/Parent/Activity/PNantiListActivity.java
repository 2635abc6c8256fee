/*
 * Hosts two fragments in one container, switched by two tabs, with a pull-to-refresh wrapped
 * around them. onCreate creates both fragments, then simulates a click on the condition tab so
 * that firstFragment is shown first. Each tab click recolours both tab labels and indicators, adds
 * the chosen fragment the first time it is needed, shows it and hides the other. Once added, a
 * fragment stays attached and keeps its state. On a pull, the refresh listener reloads whichever
 * fragment is added and visible.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.callback.DataCallback;
import com.bralavio.user.fragment.NotSoluteFragment;
import com.bralavio.user.fragment.PNantiSoluteFragment;

public class PNantiListActivity extends BaseActivity implements View.OnClickListener {

    private Fragment firstFragment;
    private Fragment secondFragment;
    private ViewGroup firstTab;
    private TextView firstTabText;
    private View firstTabIndicator;
    private ViewGroup secondTab;
    private TextView secondTabText;
    private View secondTabIndicator;
    private ImageView backButton;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_nanti_list);

        new Gson();

        initViews();

        firstFragment = new NotSoluteFragment();
        secondFragment = new PNantiSoluteFragment();

        // Must run after both fragments exist, because the click handler adds, shows and hides
        // them. Going through onClick selects the condition tab, which adds and shows
        // firstFragment.
        secondTab.performClick();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        firstTab = findViewById(R.id.layout_suggestion_cover_tab);
        secondTab = findViewById(R.id.layout_condition_tab);
        firstTabText = findViewById(R.id.tv_suggestion_cover_tab_text);
        firstTabIndicator = findViewById(R.id.layout_suggestion_cover_tab_indicator);
        secondTabText = findViewById(R.id.tv_condition_tab_text);
        secondTabIndicator = findViewById(R.id.layout_condition_tab_indicator);
        refreshLayout = findViewById(R.id.refresh_layout);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        backButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes whichever fragment is currently shown. Both branches stop the
                // spinner only from their callback.
                if (secondFragment.isAdded() && !secondFragment.isHidden()) {
                    ((PNantiSoluteFragment) secondFragment).resetAndLoad(new DataCallback() {
                        @Override
                        public void onEvent(int errorCode, Object msg) {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    ((NotSoluteFragment) firstFragment).refresh(new DataCallback() {
                        @Override
                        public void onEvent(int code, Object msg) {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The suggestion-cover tab shows secondFragment and hides firstFragment. The active
            // tab gets #FF6465 text and a visible indicator, and the other gets #393939 text and
            // an INVISIBLE indicator, which keeps its space in the layout.
            case R.id.layout_suggestion_cover_tab:
                firstTabText.setTextColor(Color.parseColor("#FF6465"));
                firstTabIndicator.setVisibility(View.VISIBLE);
                secondTabText.setTextColor(Color.parseColor("#393939"));
                secondTabIndicator.setVisibility(View.INVISIBLE);
                FragmentTransaction suggestionTransaction = getFragmentManager().beginTransaction();
                // Added only on first use. Later clicks only toggle visibility, so the fragment is
                // neither re-created nor added to the container twice.
                if (!secondFragment.isAdded()) {
                    suggestionTransaction.add(R.id.nanti_container_layout, secondFragment);
                }
                suggestionTransaction.show(secondFragment);
                suggestionTransaction.hide(firstFragment);
                suggestionTransaction.commit();
                break;
            // The condition tab shows firstFragment and hides secondFragment, with the colours
            // reversed from the other tab.
            case R.id.layout_condition_tab:
                firstTabText.setTextColor(Color.parseColor("#393939"));
                firstTabIndicator.setVisibility(View.INVISIBLE);
                secondTabText.setTextColor(Color.parseColor("#FF6465"));
                secondTabIndicator.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!firstFragment.isAdded()) {
                    transaction.add(R.id.nanti_container_layout, firstFragment);
                }
                transaction.show(firstFragment);
                transaction.hide(secondFragment);
                transaction.commit();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
