/*
 * Shows three category labels, and each tap opens PAtlasDetailActivity with that category's
 * localized title. The title travels in the intent's type field, and the detail screen uses it
 * both as its toolbar title and as the course name it queries.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;

public class PAtlasActivity extends BaseActivity {

    private TextView firstCategoryView;
    private TextView secondCategoryView;
    private TextView thirdCategoryView;

    private void initViews() {
        this.firstCategoryView = (TextView) findViewById(R.id.tv_first);
        this.secondCategoryView = (TextView) findViewById(R.id.tv_second);
        this.thirdCategoryView = (TextView) findViewById(R.id.tv_third);
        PercentRelativeLayout mapLayout = (PercentRelativeLayout) findViewById(R.id.category_map);
    }

    /**
     * Each label maps to its own string resource, so changing a resource changes both the shown
     * title and the course that is requested.
     */
    private void setListeners() {
        this.firstCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(getString(R.string.atlas_list_1));
            }
        });
        this.secondCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(getString(R.string.chinese_knowledge));
            }
        });
        this.thirdCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(getString(R.string.atlas_list_3));
            }
        });
    }

    /**
     * Puts the title in the intent type rather than an extra, because PAtlasDetailActivity reads
     * it back with getIntent().getType().
     */
    private void openDetail(String title) {
        Intent intent = new Intent(PAtlasActivity.this, PAtlasDetailActivity.class);
        intent.setType(title);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_atlas);
        initViews();
        // Listeners are set after initViews because they attach to the views it looks up.
        setListeners();
    }
}
