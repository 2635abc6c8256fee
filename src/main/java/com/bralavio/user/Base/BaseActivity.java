/*
 * Base activity that every screen extends. onCreate hides the title bar, sets a translucent status
 * bar and registers the activity in AtyContainer, and onDestroy removes it and dismisses the
 * loading dialog. getResources pins font scaling to the default, and onResume opens the call
 * screen when a pending call is flagged in UserPrefs.
 */
package com.bralavio.user.Base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Parent.Activity.TalkActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.LoadingDialog;
import com.bralavio.user.Utils.StatusBarUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static and replaced on each onCreate, so every activity shares whichever instance the most
     * recently created activity built.
     */
    public static Gson gson;
    private LoadingDialog loadingDialog;

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void setTranslucentStatus() {
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setStatusBarMode(this, true, true);

    }

    /**
     * The dialog is created lazily and reused, and a null or empty message falls back to the
     * default loading text.
     */
    public void showLoading(String loadingMsg) {
        if (TextUtils.isEmpty(loadingMsg)) {
            loadingMsg = getString(R.string.loading_text_default);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(loadingMsg);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1, such as 1.3 from the system's large-text setting, is
        // replaced by a default Configuration. That keeps layouts at the standard text size, but
        // setToDefaults resets the other configuration fields in that call as well.
        if (res.getConfiguration().fontScale != 1) {//判断字体大小非标准时
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Calling getResources here reapplies the default font scale before the framework
            // handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses have to call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setTranslucentStatus();
        // Paired with removeActivity in onDestroy, so the container holds only activities that
        // have not yet been destroyed.
        AtyContainer.getInstance().addActivity(this);
        gson = new Gson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        AtyContainer.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        // When the stored flag is "true", it is first reset to "false" so the call screen opens
        // only once. TalkActivity is then started with type 3 and the caller ID that CallReceiver
        // saved under "easemob_call_id".
        if ("true".equals(UserPrefs.getStringByKey("has_easemob_call"))) {
            Logger.i("BaseActivity", "has new call");
            UserPrefs.putString("has_easemob_call", "false");
            Intent callIntent = new Intent(this.getApplicationContext(), TalkActivity.class);
            callIntent.putExtra("type", 3);
            callIntent.putExtra("mChildUserId", UserPrefs.getStringByKey("easemob_call_id"));
            callIntent.putExtra("mChildName", "");
            callIntent.putExtra("mChildImgUrl", "");
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }
        super.onResume();
    }
}
