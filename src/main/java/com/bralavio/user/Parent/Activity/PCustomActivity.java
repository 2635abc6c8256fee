/*
 * Menu screen that routes clicks to other activities and shows a badge with phaseTestCount.
 * onCreate reads the subject (from the Intent's type field) and the count before calling
 * initViews, because initViews sets the badge's visibility from that count. doClick builds one
 * Intent per click. For the sync-learning and cuoti entries, users without service are sent to
 * NoServiceActivity instead.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;

public class PCustomActivity extends BaseActivity {
    private int phaseTestCount = 0;
    private String tag = "PCustomActivity";
    private Context context;
    private TextView phaseTestBadge;
    private String subject = "";

    /**
     * phaseTestCount defaults to 0 when the extra is absent, which hides the badge.
     */
    private void readInputParams() {
        subject = getIntent().getType();
        phaseTestCount = getIntent().getIntExtra("phaseTestCount", 0);
        LogUtils.i(tag, "getInputParams mPhaseTestCount=" + phaseTestCount);
    }

    private void initViews() {
        phaseTestBadge = (TextView) findViewById(R.id.phase_test_count);
        // A count of zero or less hides the badge; for example, a count of 3 shows the text "3".
        if (phaseTestCount > 0) {
            phaseTestBadge.setVisibility(View.VISIBLE);
            phaseTestBadge.setText(phaseTestCount + "");
        } else {
            phaseTestBadge.setVisibility(View.GONE);
        }
    }

    public void doClick(View v) {
        // The target class is set inside the matching case; startActivity runs after the switch
        // for every click.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sync_learn:
                // 跳转至同步学习
                if (!UserPrefs.hasService()) {
                    intent.setClass(context, NoServiceActivity.class);
                } else {
                    intent.setClass(context, PSyncExerciseActivity.class);
                }
                break;
            case R.id.listening_evaluation:
                // 听评中心
                intent.setType(subject);
                intent.setClass(context, PListenEvaluationActivity.class);
                break;
            case R.id.listen_to_read:
                intent.setClass(context, PXRYActivity.class);
                break;
            case R.id.listen_to_unit:
                //同步听.单元
                intent.setClass(context, PListenUnitActivity.class);
                break;
            case R.id.spirt:
                // 励志
                intent.setClass(context, PSpirtActivity.class);
                break;
            case R.id.excellent:
                intent.setClass(context, PExcellentActivity.class);
                break;
            case R.id.cuoti:
                // 自定义错题本
                if (!UserPrefs.hasService()) {
                    intent.setClass(context, NoServiceActivity.class);
                } else {
                    intent.setClass(context, PCuotiActivity.class);
                    // The cuoti screen is always opened on the math subject, with the current
                    // child and this class's tag as the calling page.
                    intent.putExtra("current_subject", getString(R.string.math));
                    intent.putExtra("current_child", SSApplication.getCurrentChild());
                    intent.putExtra("lastPage", tag);
                }
                break;
            case R.id.begin_test:
                intent.setClass(context, PBeginTestAcvity.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_custom);
        context = this;
        readInputParams();
        initViews();
    }
}
