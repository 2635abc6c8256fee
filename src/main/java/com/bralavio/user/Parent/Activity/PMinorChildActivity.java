/*
 * Shows one child's profile. The child object passed in the launching intent fills the name,
 * gender and avatar at once, and a request keyed by that child's vipId then fetches the parent
 * name, school and grade. The response is stored in childJson, and a message carrying loadWhat
 * goes to handler, whose handleMessage parses it into PSettingsChildInfo and fills the remaining
 * text views. onDestroy disposes the request and drops queued handler messages, so neither touches
 * views after the screen is gone.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.RoundImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PMinorChildActivity extends BaseActivity {
    private PChildInfo childInfo;
    private TextView nameView;
    private TextView parentNameView;
    private TextView schoolView;
    private TextView gradeView;
    private TextView genderView;
    private RoundImageView avatarView;
    private JsonElement childJson;
    private Handler handler;
    /**
     * Kept so onDestroy can cancel the request if it is still running.
     */
    private Disposable childInfoDisposable;
    /**
     * Message code shared by the sender in requestChildInfo and the check in handleMessage; the
     * two must match or the fetched details are never shown.
     */
    private int loadWhat = 10232;

    private void requestChildInfo() {
        showLoading(getString(R.string.loading_default));
        Map<String, Object> body = new HashMap<>();
        body.put("vipId", childInfo.getVipId());
        childInfoDisposable = RetrofitClient.getInstance().getApiService()
                .getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(body))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        // Stored in a field rather than sent in the message, so handleMessage
                        // reads whatever the latest response left here.
                        childJson = response.getData();
                        handler.sendEmptyMessage(loadWhat);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the loading indicator is removed; the intent-filled
                        // views stay, and the parent, school and grade views stay empty.
                        dismissLoading();
                    }
                });
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.pchildinfo_name);
        parentNameView = (TextView) findViewById(R.id.pchoolinfo_parent_name);
        schoolView = (TextView) findViewById(R.id.pchoolinfo_school);
        gradeView = (TextView) findViewById(R.id.pchoolinfo_grade);
        genderView = (TextView) findViewById(R.id.pchildinfo_gender);
        avatarView = (RoundImageView) findViewById(R.id.pchildinfo_avatar);
        // Views are looked up before this check. Without a child there is nothing to show, so the
        // activity closes.
        if (childInfo == null) {
            finish();
            return;
        }
        if (childInfo.isBoy()) {
            genderView.setText(R.string.gender_boy);
        } else {
            genderView.setText(R.string.gender_girl);
        }
        nameView.setText(childInfo.getChildName());
        ImageLoader.loadImage(this, childInfo.getImgUrl(), avatarView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_minor_child);
        // Null when the intent carries no extra under this key, which makes initViews finish the
        // activity.
        childInfo = (PChildInfo) getIntent().getSerializableExtra("PChildListActivity");
        initViews();
        // initViews already called finish() when no child was passed
        if (childInfo == null) {
            return;
        }
        requestChildInfo();
        // A no-argument Handler binds to the looper of the thread creating it, here the main
        // thread, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == loadWhat) {
                    // A missing or JSON-null data element leaves the three detail views untouched.
                    if (childJson == null || childJson.isJsonNull()) {
                        return;
                    }
                    // This local hides the childInfo field and has a different type; it holds only
                    // the fetched details.
                    PSettingsChildInfo childInfo = gson.fromJson(childJson, PSettingsChildInfo.class);
                    parentNameView.setText(childInfo.getParentName());
                    schoolView.setText(childInfo.getSchool());
                    gradeView.setText(childInfo.getGrade());
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        if (childInfoDisposable != null) {
            childInfoDisposable.dispose();
        }
        if (handler != null) {
            // Passing null removes every pending message and callback, so a late loadWhat message
            // cannot reach the views of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
