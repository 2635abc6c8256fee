/*
 * Shows one system message passed in the "PSysMsgData" extra, filling title, formatted creation
 * time and body; it finishes at once when the extra is missing.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.PSysMsgData;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.View.RoundImageView;

public class PMSGInfoActivity extends BaseActivity {
    private PSysMsgData message;
    private TextView title;
    private TextView content;
    private TextView time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_msg_info);

        title = (TextView) findViewById(R.id.tvTitle);
        content = (TextView) findViewById(R.id.tvContent);
        time = (TextView) findViewById(R.id.tvTime);
        RoundImageView cvHead = (RoundImageView) findViewById(R.id.cvHead);

        message = (PSysMsgData) getIntent().getSerializableExtra("PSysMsgData");
        // Returning after finish keeps the setters below from running on a null message.
        if (message == null) {
            finish();
            return;
        }
        title.setText(message.getTitle());
        // The creation time is turned into its decimal text before DateUtils formats it.
        time.setText(DateUtils.formatDate(message.getCreateTime() + ""));
        content.setText(message.getMessage());

    }
}
