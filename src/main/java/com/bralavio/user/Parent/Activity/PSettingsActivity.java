/*
 * Drives the parent settings screen, where every control routes through the single doClick
 * handler. On creation, initViews fills the views from UserPrefs and the "eye_time" extra, and
 * loadVersion asks the server whether a newer build exists, keeping the answer in versionInfo for
 * the update button. The three reminder switches and the eye-care interval are stored locally and
 * reported to the server through updateSetting. The interval is chosen in a popup whose choice is
 * held in eyeCareMinutes until the confirm button sends it. Logging out first calls the server
 * and, on success, clears the stored session values and restarts at MainActivity.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.AgreementActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.MainActivity;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Mode.Data.VersionInfo;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.UpdateActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CacheUtils;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PSettingsActivity extends BaseActivity {

    private TextView cacheSizeText;
    private TextView versionText;
    private TextView phoneText;
    private TextView languageText;
    private CommenToolBar toolBar;
    private Context context;
    /**
     * Null until loadVersion succeeds; the update button does nothing while it is null or not
     * flagged for update.
     */
    private VersionInfo versionInfo;     //服务器版本信息
    private ImageView homeworkRemindSwitch;
    private ImageView problemRemindSwitch;
    private ImageView lessonRemindSwitch;
    private TextView eyeCareTimeText;
    private String eyeTime;
    private ImageView newVersionDot;
    private Dialog callDialog;
    /**
     * Interval currently chosen in the popup, in minutes; only 15, 30 and 60 are ever assigned.
     */
    private int eyeCareMinutes = 60;
    private PopupWindow eyeCarePopup;
    private TextView option60;
    private TextView option30;
    private TextView option15;
    /**
     * The activity window's attributes, kept so the popup can dim the window and the dismiss
     * listener can restore it.
     */
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    private ImageView messageSwitch;

    /**
     * 退出登录
     */
    private void logout() {
        // Empty strings are written rather than keys removed, so later reads see the session as
        // empty.
        UserPrefs.setToken("");
        UserPrefs.setVipId("");
        UserPrefs.setChildId("");
        UserPrefs.putString("XINGE_TOKEN", "");
        // Every open activity is finished before MainActivity starts, so Back cannot return to a
        // logged-in screen.
        AtyContainer.getInstance().finishAllActivity();
        Intent intent = new Intent(PSettingsActivity.this, MainActivity.class);
        startActivity(intent);
        PSettingsActivity.this.finish();
    }

    private void loadVersion() {
        Map<String, Object> map = new HashMap<>();
        // Sent as the "type" field of the version check request.
        map.put("type", 2);
        RetrofitClient.getInstance().getApiService().checkVersion(UserPrefs.getToken(),AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse data) throws Exception {
                Logger.debug("PSettingsActivity", "getVersion accept: data = " + data);
                JsonElement element = data.getData();
                // Only a successful response whose data is a JSON object is parsed; any other
                // response leaves the version label as initViews set it.
                if (data.getStatus().equals("success") && element != null && !element.isJsonNull() && element.isJsonObject()) {
                    Gson gson = new Gson();
                    versionInfo = gson.fromJson(element.getAsJsonObject(), VersionInfo.class);
                    Logger.debug("PSettingsActivity", "accept: mVersionInfo = " + versionInfo);
                    if (null != versionInfo) {
                        // Versions are compared after removing dots: server "1.3.0" becomes 130
                        // and local "1.2.9" becomes 129, so 130 > 129 flags an update.
                        int serverVersion = Integer.parseInt(versionInfo.getVersion().replace(".", ""));
                        int localVersion = Integer.parseInt(AppUtil.getAppVersionName(context).replace(".", ""));

                        if (serverVersion > localVersion) {
                            versionInfo.setUpdate(true);
                            versionText.setText(getString(R.string.new_version) + "V" + versionInfo.getVersion());
                            versionText.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            versionInfo.setUpdate(false);
                            versionText.setText(getString(R.string.current_version) + "V" + AppUtil.getAppVersionName(context));
                            versionText.setTextColor(getResources().getColor(R.color.gray));
                        }
                    }
                    // The red dot follows the flag set just above, so it hides again when the
                    // server has no newer build.
                    if (null != versionInfo && versionInfo.isUpdate()) {
                        newVersionDot.setVisibility(View.VISIBLE);
                    } else {
                        newVersionDot.setVisibility(View.GONE);
                    }
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                Logger.error("PSettingsActivity", "getVersion accept: throwable = " + throwable.getMessage());
                // On failure the label falls back to the local version only.
                versionText.setText(getString(R.string.app_version) + "V" + AppUtil.getAppVersionName(context));
            }
        });
    }

    private void initViews() {
        // Root of the whole window; used both as the popup's anchor and as the view passed when
        // showing it.
        rootView = findViewById(android.R.id.content).getRootView();
        cacheSizeText = findViewById(R.id.cache_size);
        versionText = findViewById(R.id.version_code);
        homeworkRemindSwitch = findViewById(R.id.homework_remind_switch);
        problemRemindSwitch = findViewById(R.id.problem_remind_switch);
        lessonRemindSwitch = findViewById(R.id.lesson_remind_switch);
        phoneText = findViewById(R.id.tel_number);
        newVersionDot = findViewById(R.id.new_version_flag);
        languageText = findViewById(R.id.language_str);
        messageSwitch = findViewById(R.id.message_switch);
        toolBar = findViewById(R.id.toolbar);
        eyeCareTimeText = findViewById(R.id.eye_care_remind_content);

        // The last argument makes the popup focusable, so it takes touches and Back until it is
        // dismissed.
        eyeCarePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.eye_care_time_layout, null);
        option60 = contentView.findViewById(R.id.option_60min);
        option30 = contentView.findViewById(R.id.option_30min);
        option15 = contentView.findViewById(R.id.option_15min);
        eyeCarePopup.setContentView(contentView);
        windowParams = getWindow().getAttributes();
        eyeCarePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity whichever way the popup closes, undoing the 0.6 dim set
                // when it opens.
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        //功能初始化部分
        try {
            // Reading the cache size can throw; on failure the label keeps its layout text.
            String cacheSize = CacheUtils.getFormattedCacheSize(context.getCacheDir());
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            Logger.error("PSettingsActivity", "getCacheSize Exception = " + e.getMessage());
        }
        refreshRemindSwitches();
        versionText.setText("V" + AppUtil.getAppVersionName(context));
        messageSwitch.setImageResource(UserPrefs.isEnvironment() ? R.drawable.switch_on : R.drawable.switch_off);
        // The same UserPrefs flag drives both the message switch icon and the environment label.
        languageText.setText(UserPrefs.isEnvironment() ? R.string.app_environment : R.string.op_environment);
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutRemote();
            }
        });
        // Maps the caller's string to the initial interval: "15" and "30" set their minutes and
        // texts, while empty, "60" or any other value show the close-remind text, with minutes
        // left at 60.
        eyeTime = getIntent().getStringExtra("eye_time");
        if (TextUtils.isEmpty(eyeTime)) {
            eyeCareTimeText.setText(R.string.app_close_remind);
        } else if ("15".equals(eyeTime)) {
            eyeCareTimeText.setText(R.string.eye_care_15_minute);
            eyeCareMinutes = 15;
        } else if ("30".equals(eyeTime)) {
            eyeCareTimeText.setText(R.string.eye_care_30_minute);
            eyeCareMinutes = 30;
        } else {
            eyeCareTimeText.setText(R.string.app_close_remind);
            eyeCareMinutes = 60;
        }
    }

    private void logoutRemote() {
        showLoading(getString(R.string.app_loading));
        // Local session values are cleared only after the server accepts the logout; on a failed
        // status or an error the toast shows and this screen closes, leaving the session in place.
        RetrofitClient.getInstance().getApiService().logout(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse data) {
                dismissLoading();
                if (data.getStatus().equals("success")) {
                    logout();
                    // The chat logout and clearing of the stored chat name run after logout() has
                    // already started MainActivity.
                    CommonUtils.logoutEaseMob();
                    UserPrefs.putString("EasemobName", "");
                } else {
                    Toast.makeText(context, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
                Toast.makeText(context, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Redraws all three switch icons from UserPrefs; callers flip the stored value first and then
     * call this so the icons match it.
     */
    private void refreshRemindSwitches() {
        if (UserPrefs.isRemindHomeworkSetting()) {
            homeworkRemindSwitch.setImageResource(R.drawable.switch_on);
        } else {
            homeworkRemindSwitch.setImageResource(R.drawable.switch_off);
        }

        if (UserPrefs.isRemindProblemSetting()) {
            problemRemindSwitch.setImageResource(R.drawable.switch_on);
        } else {
            problemRemindSwitch.setImageResource(R.drawable.switch_off);
        }

        if (UserPrefs.isRemindOne2oneSetting()) {
            lessonRemindSwitch.setImageResource(R.drawable.switch_on);
        } else {
            lessonRemindSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    private void updateSetting(final String key, int value) {
        showLoading(null);
        Map<String, Object> map = new HashMap<>();
        // The value is sent as a string, for example eyeCareTime 30 becomes "30".
        map.put(key, "" + value);
        RetrofitClient.getInstance().getApiService().setPushRemind(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer() {
            @Override
            public void accept(Object data) throws Exception {
                dismissLoading();
                // Only an eye-care update changes on-screen text after success; reminder switches
                // were already redrawn before the request.
                if ("eyeCareTime".equals(key)) {
                    if (eyeCareMinutes == 15) {
                        eyeCareTimeText.setText(R.string.eye_care_15_minute);
                    } else if (eyeCareMinutes == 30) {
                        eyeCareTimeText.setText(R.string.eye_care_30_minute);
                    } else {
                        eyeCareTimeText.setText(R.string.app_close_remind);
                    }
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
            }
        });
    }

    private void showCallDialog() {
        // The dialog is kept in a field so both button listeners can dismiss it before acting.
        callDialog = DialogUtils.showConfirmDialog(context, getString(R.string.dialog_message_text), getString(R.string.call_phone), getString(R.string.app_call),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callDialog != null && callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        dialPhone("4000000000");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callDialog != null && callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                    }
                });
        callDialog.show();
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.clear_cache_btn:
                // Clearing runs on the main thread; the loading indicator closes 500 ms later,
                // while the size label below is re-read at once.
                showLoading(getString(R.string.clear_ing));
                CacheUtils.clearCache(context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 500);
                try {
                    String cacheSize = CacheUtils.getFormattedCacheSize(context.getCacheDir());
                    cacheSizeText.setText(cacheSize);
                } catch (Exception e) {
                    Logger.error("PSettingsActivity", "getCacheSize Exception = " + e.getMessage());
                }
                break;
            case R.id.version_update_btn:
                // Opens UpdateActivity only after loadVersion has flagged a newer server build,
                // passing the parsed VersionInfo under "key".
                if (null != versionInfo && versionInfo.isUpdate()) {
                    Intent intent = new Intent(context, UpdateActivity.class);
                    intent.putExtra("key", versionInfo);
                    startActivity(intent);
                }
                break;
            case R.id.logout_btn:
                logoutRemote();
                break;
            case R.id.bind_phone_btn:
                startActivity(new Intent(context, PBindTelActivity.class));
                break;
            case R.id.homework_remind_btn:
                // The stored flag is flipped and the icons redrawn before the request is sent; the
                // value sent is inverted, so enabled sends 0 and disabled sends 1, and the error
                // handler only dismisses the loading indicator.
                UserPrefs.setRemindHomeworkSetting(!UserPrefs.isRemindHomeworkSetting());
                refreshRemindSwitches();
                updateSetting("homeworkRemind", UserPrefs.isRemindHomeworkSetting() ? 0 : 1);
                break;
            case R.id.problem_remind_btn:
                UserPrefs.setRemindProblemSetting(!UserPrefs.isRemindProblemSetting());
                refreshRemindSwitches();
                updateSetting("problemRemind", UserPrefs.isRemindProblemSetting() ? 0 : 1);
                break;
            case R.id.lesson_remind_btn:
                UserPrefs.setRemindOne2oneSetting(!UserPrefs.isRemindOne2oneSetting());
                refreshRemindSwitches();
                updateSetting("lessonRemind", UserPrefs.isRemindOne2oneSetting() ? 0 : 1);
                break;
            case R.id.eye_care_set_btn:
                // The isShowing check keeps a second tap from showing the popup again while it is
                // open.
                if (null != eyeCarePopup && !eyeCarePopup.isShowing()) {
                    eyeCarePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);       //设置layout在PopupWindow中显示的位置
                    //设置背景的灰度
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);

                    // Marks the option matching eyeCareMinutes as selected, with white text and
                    // the highlighted background, and the other two gray; any value other than 15
                    // or 30 highlights 60.
                    if (eyeCareMinutes == 15) {
                        option60.setSelected(false);
                        option30.setSelected(false);
                        option15.setSelected(true);
                        option60.setTextColor(getResources().getColor(R.color.gray));
                        option30.setTextColor(getResources().getColor(R.color.gray));
                        option15.setTextColor(getResources().getColor(R.color.white));

                        option60.setBackgroundResource(R.drawable.background_gray);
                        option30.setBackgroundResource(R.drawable.background_gray);
                        option15.setBackgroundResource(R.drawable.background_gray_remind);
                    } else if (eyeCareMinutes == 30) {
                        option60.setSelected(false);
                        option30.setSelected(true);
                        option15.setSelected(false);
                        option60.setTextColor(getResources().getColor(R.color.gray));
                        option30.setTextColor(getResources().getColor(R.color.white));
                        option15.setTextColor(getResources().getColor(R.color.gray));

                        option60.setBackgroundResource(R.drawable.background_gray);
                        option30.setBackgroundResource(R.drawable.background_gray_remind);
                        option15.setBackgroundResource(R.drawable.background_gray);
                    } else {
                        option60.setSelected(true);
                        option30.setSelected(false);
                        option15.setSelected(false);
                        option60.setTextColor(getResources().getColor(R.color.white));
                        option30.setTextColor(getResources().getColor(R.color.gray));
                        option15.setTextColor(getResources().getColor(R.color.gray));

                        option60.setBackgroundResource(R.drawable.background_gray_remind);
                        option30.setBackgroundResource(R.drawable.background_gray);
                        option15.setBackgroundResource(R.drawable.background_gray);
                    }
                }
                break;
            case R.id.option_60min:
                // Tapping the option that is already selected does nothing, which skips redrawing.
                if (option60.isSelected()) {
                    return;
                }
                eyeCareMinutes = 60;
                option60.setSelected(true);
                option30.setSelected(false);
                option15.setSelected(false);

                option60.setTextColor(getResources().getColor(R.color.white));
                option30.setTextColor(getResources().getColor(R.color.gray));
                option15.setTextColor(getResources().getColor(R.color.gray));

                option60.setBackgroundResource(R.drawable.background_gray_remind);
                option30.setBackgroundResource(R.drawable.background_gray);
                option15.setBackgroundResource(R.drawable.background_gray);

                break;
            case R.id.option_30min:
                if (option30.isSelected()) {
                    return;
                }
                eyeCareMinutes = 30;
                option60.setSelected(false);
                option30.setSelected(true);
                option15.setSelected(false);

                option60.setTextColor(getResources().getColor(R.color.gray));
                option30.setTextColor(getResources().getColor(R.color.white));
                option15.setTextColor(getResources().getColor(R.color.gray));

                option60.setBackgroundResource(R.drawable.background_gray);
                option30.setBackgroundResource(R.drawable.background_gray_remind);
                option15.setBackgroundResource(R.drawable.background_gray);
                break;
            case R.id.option_15min:
                if (option15.isSelected()) {
                    return;
                }
                eyeCareMinutes = 15;
                option60.setSelected(false);
                option30.setSelected(false);
                option15.setSelected(true);

                option60.setTextColor(getResources().getColor(R.color.gray));
                option30.setTextColor(getResources().getColor(R.color.gray));
                option15.setTextColor(getResources().getColor(R.color.white));

                option60.setBackgroundResource(R.drawable.background_gray);
                option30.setBackgroundResource(R.drawable.background_gray);
                option15.setBackgroundResource(R.drawable.background_gray_remind);
                break;
            case R.id.cancel_btn:
                // Cancel only closes the popup; no request is sent, and eyeCareMinutes keeps the
                // last tapped option.
                eyeCarePopup.dismiss();
                break;
            case R.id.ensure_btn:
                // Confirm closes the popup and sends the chosen interval; the label updates only
                // when the server call succeeds.
                eyeCarePopup.dismiss();
                updateSetting("eyeCareTime", eyeCareMinutes);
                break;
            case R.id.user_agree_btn:
                Intent intent = new Intent(context, AgreementActivity.class);
                // The MIME type field is set to this screen's name rather than a real type; the
                // agreement screen receives it with the Intent.
                intent.setType("PSettingsActivity");
                startActivity(intent);
                break;
            case R.id.call_phone_btn:
                showCallDialog();
                break;
            case R.id.message_switch_right:
                // The icon is set from the value before it is flipped, so the new icon matches the
                // new stored value.
                messageSwitch.setImageResource(UserPrefs.isEnvironment() ? R.drawable.switch_off : R.drawable.switch_on);
                UserPrefs.setEnvironment(!UserPrefs.isEnvironment());
                break;
            case R.id.delete_message_web:
                Intent intentInfo = new Intent(context, PDeleteUserMessageActivity.class);
                startActivity(intentInfo);
                break;
            default:
                break;
        }
    }

    public void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_settings_layout);
        context = this;
        initViews();
        // Runs after initViews, so versionText and newVersionDot exist before the response
        // callbacks use them.
        loadVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询手机号信息，判断是否是已经绑定手机
        String phone = UserPrefs.getStringByKey("User_phone");
        if (CommonUtils.isPhoneNumber(phone)) {
            phoneText.setText(CommonUtils.maskPhone(phone));
        } else {
            phoneText.setText("");
        }
    }
}
