/*
 * Drives the parent home screen: a banner carousel, a side drawer of feature entries, the current
 * child's summary cards (points, homework, learning week, report badges) and the message badges.
 * onCreate binds the views through initView, then loads the banners and checks the app version.
 * onResume registers for bus events, reloads the profile through loadUserInfo, which picks the
 * current child and chains into loadHomePageInfo, and refreshes the unread counts. The flags
 * hasPhone, hasChildren and hasService are set from the profile and gate the drawer and home
 * entries in doClick, while QR scans come back through onActivityResult and handleScanResult and
 * lead to add-child screens or to two child-picking dialogs that share the single dialog field.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralavio.user.AgreementActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.FilpperData;
import com.bralavio.user.Mode.Data.MainHomeData;
import com.bralavio.user.Mode.Data.MainWeekData;
import com.bralavio.user.Mode.Data.PushBaseData;
import com.bralavio.user.Mode.Data.VersionInfo;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ChildData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.Parent.Data.SwipeData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.UpdateActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LocationHelper;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.IndicatorView;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.WeixinLogActivity;
import com.bralavio.user.adapter.WeekAdapter;
import com.bralavio.user.zbar.CaptureActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseActivity, from which gson, showLoading and dismissLoading come; every network call
 * below is switched back to the main thread through ioToMainSchedulerTransformer before its
 * consumer touches views.
 */
public class PBusinessActivity extends BaseActivity {

    private static final String TAG = "PBusinessActivity";

    private TextView unread_num;
    private ViewFlipper flipper;
    /**
     * Banner entries from the last successful banner response, kept in the same order as the views
     * loadBanners adds to flipper, so flipper.getDisplayedChild() indexes into it. It stays empty
     * until that response arrives, which keeps the swipe and tap handlers inert and makes onResume
     * retry loadBanners.
     */
    private List<FilpperData> images = new ArrayList<>();

    /**
     * Children parsed from the profile's childList; each successful loadUserInfo clears and
     * refills it, and handleScanResult and showMainChildDialog filter it for main children.
     */
    private List<PChildInfo> list;
    private Context context;
    private DrawerLayout drawer;
    private RoundedImageView childIconTop, childIcon;
    private TextView childNameBottom, childNameTop;


    private RecyclerView rcv_learn_history;
    private WeekAdapter history_adapter;
    /**
     * Backs history_adapter. It starts with DateUtils' default week data and is replaced in place
     * only when the home page response carries a non-empty learning history.
     */
    private List<MainWeekData> history_data;

    private NestedScrollView scrollView;

    /**
     * One dialog slot shared by the bind prompt, the version prompt and both child-picking
     * dialogs. Every dismiss path sets it back to null so that the next showBindDialog builds a
     * fresh prompt; while another dialog is stored here, showBindDialog reuses that one instead.
     */
    private Dialog dialog;


    private RoundedImageView icon;

    private TextView tv_integral_info, tv_integral_num;
    private TextView tv_homework_date, tv_homework_status;
    private LinearLayout ll_integral_recent;

    private TextView tv_empty_hint;
    private RelativeLayout ly_weekly_report, ly_monthly_report;

    /**
     * Horizontal positions of the last press and release on scrollView, used to tell a banner
     * swipe from other touches; both are reset to 0 after a swipe is handled.
     */
    float touchDownX = 0;//手指按下时的坐标
    float touchUpX = 0;
    private NotificationManager ntfMgr;

    /**
     * Request code for every runtime permission request in this activity; no result callback in
     * this class reads it.
     */
    private static final int REQUEST_PERMISSION = 6000;
    /**
     * Set from the profile: hasPhone becomes true once the profile carries a phone number, and
     * hasChildren becomes false when the child list is empty. onCreate starts them at false and
     * true, so before the first profile arrives the phone-gated entries open the bind-phone screen
     * while the child-gated ones pass.
     */
    private boolean hasPhone;
    private boolean hasChildren;
    private IndicatorView indicator;
    /**
     * Slide animations for manual banner swipes, loaded once in onCreate; after a rightward swipe
     * the left pair is reused for the following automatic flips.
     */
    private Animation rInAnim;
    private Animation rOutAnim;
    private Animation lInAnim;
    private Animation lOutAnim;
    /**
     * Eye-care time text from the profile, forwarded unchanged to the settings screen; it is null
     * until the profile has loaded.
     */
    private String eyeTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        ntfMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        context = this;

        hasPhone = false;
        hasChildren = true;

        // 判断当前应用是否在忽略电池优化列表中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, asks the system to exempt this package from battery
            // optimization when it is not already exempt. Any exception from startActivity, for
            // example when no activity handles the settings intent, is swallowed so that onCreate
            // goes on.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            String packageName = getPackageName();
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                try {
                    Intent checkIntent = new Intent();
                    checkIntent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    checkIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(checkIntent);
                } catch (Exception e) {
                }
            }
        }


        Logger.i(TAG, "onCreate: ");
        // initView has to run before anything else: it assigns every view field and creates the
        // list that loadUserInfo fills.
        initView();

        // Created on the main thread, so handleMessage runs there too. handleBackPress posts
        // message 4000 two seconds after the first back press, and receiving it clears isExit,
        // which closes the double-press window.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 4000) {
                    isExit = false;
                }
            }
        };
        // Both requests run asynchronously and their results land on the main thread. The
        // animations loaded below are used only by the swipe handler, so loading them after the
        // requests does not affect them.
        loadBanners();
        checkVersion();
        rInAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        rOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        lInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        lOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
    }


    //设置监听
    public void doClick(final View view) {
        if (!AppUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(context, getString(R.string.tips_network_fail));
            return;
        }
        if (AppUtil.isTokenEmpty()) {
            ToastUtils.showToast(context, getString(R.string.tips_not_login));
            startActivity(new Intent(context, WeixinLogActivity.class));
            finish();
            return;
        }

        switch (view.getId()) {

            // Toggles the left drawer: closes it when it is open at the start edge and opens it
            // otherwise.
            case R.id.ly_customt_main:
            case R.id.leftMenuBtn:
                //打开关闭侧边栏
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            // All three ids in this group, the wallet row included, open the message screen once
            // both gates pass.
            case R.id.ll_message://消息
            case R.id.unread_num:
            case R.id.ly_my_wallet:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                CommonUtils.openMessageActivity(PBusinessActivity.this);
                break;
            // Acts only when the name still shows the unlogged placeholder that handleLoginError
            // sets; once a name is shown, this click does nothing beyond the phone gate.
            case R.id.user_name:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (userName.getText().toString().equals(getString(R.string.unlogin))) {
                    startActivity(new Intent(context, WeixinLogActivity.class));
                    finish();
                }
                break;

            case R.id.ly_service_private:    //开通私教服务
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                // Stores the current child's vipId as the renewal target before leaving. The
                // destination depends on the service flags stored by the last profile: lesson or
                // group service opens POne2OneActivity, and anything else opens
                // PZYBServiceActivity. currentChild is read without a null check, so a successful
                // profile must have set it first.
                UserPrefs.setRenewVip(currentChild.getVipId());
                startActivity(new Intent(context, UserPrefs.isLessonService() || UserPrefs.isGroupService() ? POne2OneActivity.class : PZYBServiceActivity.class));

                break;
            case R.id.ly_cuotiben_main: //错题本
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                if (!hasService) {
                    startActivity(new Intent(context, NoServiceActivity.class));
                    return;
                }
                startActivity(new Intent(context, PCuoTiNewActivity.class));

                break;

            case R.id.ly_bind_main:        //我的定位
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                // A current child with an empty device code gets a toast instead of the location
                // screen. checkPermissions only asks for the missing permissions and does not wait
                // for the answer, so the location screen opens right away.
                if (currentChild != null && TextUtils.isEmpty(currentChild.getDerver())) {
                    ToastUtils.showToast(context, getString(R.string.the_child_no_bind));
                    return;
                }
                checkPermissions();
                Intent intent_location = new Intent(context, PLocationActivity.class);
                intent_location.putExtra("mCurrentChild", currentChild);
                startActivity(intent_location);
                break;

            case R.id.ly_calendar_main:    //课程表
            case R.id.ly_home_calendar:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                // 展示课程表
                Intent calendar = new Intent(context, PCalendarActivity.class);
                // Passes the current child's main flag as the ismain extra; this needs
                // currentChild to have been set by the profile.
                calendar.putExtra("ismain", currentChild.getIsMain());
                startActivity(calendar);
                break;

            // The semester, monthly and weekly report entries all open PStudyReportProActivity
            // with the current_child extra and differ only in the intent type string.
            case R.id.ly_semester_report: //学期报告
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }

                if (!hasService) {
                    startActivity(new Intent(context, NoServiceActivity.class));
                } else {
                    Intent intent = new Intent(context, PStudyReportProActivity.class);
                    intent.setType("SEMESTER_GROWTH_REPORT_NOTICE");
                    intent.putExtra("current_child", currentChild);
                    startActivity(intent);
                }
                break;

            case R.id.ly_wallet: //我的钱包
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                Intent myWallet = new Intent(context, PWalletActivity.class);
                startActivity(myWallet);
                break;

            case R.id.ly_course: //增值课程
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                startActivity(new Intent(context, PBindLibActivity.class));
                break;
            case R.id.ly_my_card://绑卡状态
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                startActivity(new Intent(context, PMyCardActivity.class));
                break;
            case R.id.ll_integral_exchange://积分兑换中心
            case R.id.ly_exchange_center:
                // Point exchange skips the phone gate; only a missing child blocks it.
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                startActivity(new Intent(context, PExchangeCenterActivity.class));
                break;
            case R.id.scan_main://扫一扫
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                openScanner();
                break;

            // Child switching, settings, usage history and the follow-account page have no gates
            // of their own beyond the two global ones.
            case R.id.ly_switch_kid: //切换孩子
                Intent intent_kid_list = new Intent();
                intent_kid_list.setClass(context, PChildListActivity.class);
                startActivity(intent_kid_list);
                break;
            case R.id.child_icon_top: //孩子相册
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                startActivity(new Intent(context, PChildPhotoActivity.class));
                break;
            case R.id.ly_set://设置
                Intent intent_set = new Intent(context, PSettingsActivity.class);
                // eyeTime may still be null here if the profile has not loaded yet.
                intent_set.putExtra("eye_time", eyeTime);
                startActivity(intent_set);
                break;

            case R.id.ly_order: // 我的订单

                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                Intent intent_order = new Intent(context, PMyOrderActivity.class);
                startActivity(intent_order);
                break;

            case R.id.ly_usehistory:    //使用单据
                startActivity(new Intent(context, PUseHistoryActivity.class));
                break;

            case R.id.ly_sys_msg: //系统消息
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                startActivity(new Intent(context, PSysMsgActivity.class));
                break;

            case R.id.study_report://月成长报告

                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }

                if (!hasService) {
                    startActivity(new Intent(context, NoServiceActivity.class));
                } else {
                    Intent intent = new Intent(context, PStudyReportProActivity.class);
                    intent.setType("MONTHLY_GROWTH_REPORT_NOTICE");
                    intent.putExtra("current_child", currentChild);
                    startActivity(intent);
                }

                break;

            case R.id.ly_character_report://性格报告
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }

                Intent atlas = new Intent(context, PAtlasActivity.class);
                // The atlas screen's type comes from a string resource rather than a literal.
                atlas.setType(getString(R.string.PAtlasCharacterAnalysis));
                startActivity(atlas);
                break;

            case R.id.ly_work_task:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }

                Intent intent_pjobtask = new Intent(context, PjobTaskNewActivity.class);
                intent_pjobtask.putExtra("mCurrentChild", currentChild);
                startActivity(intent_pjobtask);
                break;
            // Tapping either homework line opens PjobTaskActivity, while the drawer's work-task
            // entry opens PjobTaskNewActivity with the current child attached.
            case R.id.tv_homework_date: //今日作业
            case R.id.tv_homework_status:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                startActivity(new Intent(context, PjobTaskActivity.class));
                break;

            case R.id.weekly_report://周成长报告
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }

                if (!hasService) {
                    startActivity(new Intent(context, NoServiceActivity.class));
                } else {
                    Intent intent = new Intent(context, PStudyReportProActivity.class);
                    intent.setType("WEEKLY_GROWTH_REPORT_NOTICE");
                    intent.putExtra("current_child", currentChild);
                    startActivity(intent);
                }
                break;

            case R.id.ly_custom_service://服务中心
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                Intent custom = new Intent(context, PCustomActivity.class);
                custom.setType(UserPrefs.getVipId());
                // Passes the stored vipId as the intent type, plus phaseTestCount from the last
                // home page response, which stays 0 until loadHomePageInfo succeeds.
                custom.putExtra("phaseTestCount", phaseTestCount);
                startActivity(custom);
                break;


            case R.id.ly_nanti_main:
                if (!hasPhone) {
                    openBindTel();
                    return;
                }
                if (!hasChildren) {
                    showBindDialog();
                    return;
                }
                Intent nantiBindStatus = new Intent(context, PNantiBindActivity.class);
                // Passes the current child's main flag and the stored vipId as extras.
                nantiBindStatus.putExtra("isMain", currentChild.getIsMain());
                nantiBindStatus.putExtra("vipId", UserPrefs.getVipId());
                startActivity(nantiBindStatus);
                break;

            case R.id.ly_attention_wx://关注微信
                Intent public_account = new Intent(context, AgreementActivity.class);
                public_account.setType("PAttention");
                startActivity(public_account);
                break;

        }
    }

    private void openBindTel() {
        Intent intent = new Intent(context, PBindTelActivity.class);
        startActivity(intent);
    }

    /**
     * Static, so the double-back window outlives a recreation of this activity; only the handler
     * message resets it.
     */
    private static boolean isExit;
    /**
     * True when the current child's service list passes hasActiveService. It gates the report and
     * wrong-question entries and is copied into UserPrefs.
     */
    private boolean hasService = false;
    /**
     * Fetches the profile and rebuilds all user-dependent state: phone, reminder settings, child
     * list, current child and service flags. hasTel decides whether a missing phone opens the
     * bind-phone screen at once: onResume passes true on its first call, while the drawer listener
     * and the second onResume call pass false. With children it chains into loadHomePageInfo for
     * the chosen child; with none it shows the empty hints and stops. A non-success status wipes
     * UserPrefs except the guide flag, and a network error goes through handleLoginError.
     */
    private void loadUserInfo(final boolean hasTel) {
        RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.i(TAG, "getMyinfo:" + apiResponse.toString());
                        if ("success".equals(apiResponse.getStatus())) {
                            PUserInfo userInfo = gson.fromJson(apiResponse.getData(), PUserInfo.class);

                            if (userInfo != null) {
                                // The try guards only the phone storage and the CommonUtils login;
                                // a failure there is logged and the rest of the response is still
                                // applied.
                                eyeTime = userInfo.getEyeCareTime();
                                try {
                                    if (TextUtils.isEmpty(userInfo.getPhone())) {
                                        UserPrefs.putString("User_phone", "");
                                    } else {
                                        UserPrefs.putString("User_phone", userInfo.getPhone());
                                    }
                                    //登录环信
                                    CommonUtils.loginEaseMob(userInfo.getEasemobName());
                                    UserPrefs.putString("EasemobName", userInfo.getEasemobName());
                                } catch (Exception e) {
                                    Logger.d(TAG, e.toString());
                                }
                            }

                            // The user avatar is replaced only when a URL is present; otherwise
                            // the default icon set in initView stays.
                            String imgUrl = userInfo.getImgUrl();
                            if (!TextUtils.isEmpty(imgUrl))
                                ImageLoader.loadImage(context, imgUrl, icon);
                            userName.setText(userInfo.getUserName());
                            JsonElement element = userInfo.getChildList();

                            //获取用户提醒设置

                            if (userInfo.getHomeworkRemind() == 0)
                                UserPrefs.setRemindHomeworkSetting(true);
                            else
                                UserPrefs.setRemindHomeworkSetting(false);
                            // Each reminder flag maps 0 to enabled and any other value to
                            // disabled; the homework flag above follows the same rule.
                            if (userInfo.getProblemRemind() == 0)
                                UserPrefs.setRemindProblemSetting(true);
                            else
                                UserPrefs.setRemindProblemSetting(false);
                            if (userInfo.getLessonRemind() == 0)
                                UserPrefs.setRemindOne2oneSetting(true);
                            else
                                UserPrefs.setRemindOne2oneSetting(false);


                            // Only a non-empty phone sets hasPhone. Nothing in this class resets
                            // it after onCreate, so once it is true it stays true for this
                            // activity instance.
                            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                                UserPrefs.setUserMobile(userInfo.getPhone());
                                hasPhone = true;
                            } else {
                                if (hasTel) openBindTel();
                            }

                            // The list is cleared even when childList is missing or is not an
                            // array, and that case ends in the no-children branch below.
                            list.clear();
                            if (element != null && element.isJsonArray()) {

                                JsonArray mJsonArray = element.getAsJsonArray();
                                if (mJsonArray != null && mJsonArray.size() > 0) {
                                    for (int i = 0; i < mJsonArray.size(); i++) {
                                        // Each array element is turned back into JSON text and
                                        // parsed on its own, so the list holds one entry per child
                                        // in server order.
                                        String info = mJsonArray.get(i).toString();
                                        PChildInfo childInfo = gson.fromJson(info, PChildInfo.class);
                                        list.add(childInfo);
                                    }
                                }
                            }
                            // No children: the headers and homework card get placeholder text, the
                            // empty hint is shown, the stored vipId is forgotten and hasChildren
                            // is cleared so that child-gated entries show the bind dialog.
                            // loadHomePageInfo is not called, so the points row and the history
                            // row keep their previous content.
                            if (list.size() < 1) {
                                childNameBottom.setText(getString(R.string.ly_switch_child));
                                childNameTop.setText(getString(R.string.ly_switch_child));

                                tv_homework_date.setText(getString(R.string.none_homework_date));
                                tv_homework_status.setText(getString(R.string.homework_empty_hint));

                                tv_empty_hint.setVisibility(View.VISIBLE);
                                tv_empty_hint.setText(getString(R.string.homework_empty_hint));
                                UserPrefs.setVipId("");
                                hasChildren = false;
                                return;
                            }
                            // Choosing the current child: if no vipId is stored, the first child
                            // becomes current and its vipId and QR image id are stored. With
                            // several children, the first one whose vipId matches the stored id
                            // wins, and the first child is the fallback when currentChild is still
                            // null. A single child is always current. Example: the stored vipId
                            // matches the second of three children, so the loop stops at index 1
                            // and that child becomes current.
                            hasChildren = true;
                            if (list.size() > 0) {
                                if (TextUtils.isEmpty(UserPrefs.getVipId())) {
                                    SSApplication.setCurrentChild(list.get(0));
                                    UserPrefs.setVipId(list.get(0).getVipId());
                                    UserPrefs.setChildId(list.get(0).getQrCodeImg());
                                }
                                //有子女
                                if (list.size() > 0) {
                                    if (TextUtils.isEmpty(UserPrefs.getVipId())) {
                                        currentChild = list.get(0);
                                        UserPrefs.setVipId(currentChild.getVipId());
                                        UserPrefs.setChildId(currentChild.getQrCodeImg());
                                    }


                                    if (list.size() != 1) {
                                        for (int i = 0; i < list.size(); i++) {
                                            if (UserPrefs.getVipId().equals(list.get(i).getVipId())) {
                                                currentChild = list.get(i);
                                                break;
                                            }
                                        }
                                        if (currentChild == null) {
                                            currentChild = list.get(0);
                                            UserPrefs.setVipId(currentChild.getVipId());
                                        }
                                    } else {
                                        currentChild = list.get(0);
                                    }
                                    SSApplication.setCurrentChild(currentChild);
                                }
                                // Child avatars come from a fixed host prefix joined with the
                                // relative imgUrl; an empty imgUrl puts the girl icon in both
                                // views.
                                if (!TextUtils.isEmpty(currentChild.getImgUrl())) {
                                    ImageLoader.loadImage(context, "https://img.app.example" + currentChild.getImgUrl(), childIconTop);
                                    ImageLoader.loadImage(context, "https://img.app.example" + currentChild.getImgUrl(), childIcon);
                                } else {
                                    ImageLoader.loadResource(context, R.drawable.icon_sex_girl, childIconTop);
                                    ImageLoader.loadResource(context, R.drawable.icon_sex_girl, childIcon);
                                }

                                childNameTop.setText(currentChild.getChildName());
                                childNameBottom.setText(currentChild.getChildName());

                                //记录服务内容
                                UserPrefs.setGroupService(currentChild.getIsGroupService());
                                // These service flags are read back from UserPrefs elsewhere, for
                                // example by the private-service entry in doClick to pick its
                                // destination.
                                UserPrefs.setLessonService(currentChild.getIsLessonService());
                                UserPrefs.setZybService(currentChild.getIsZybService());
                                UserPrefs.setChildMain(currentChild.getIsMain());

                                Logger.i(TAG, "services:" + gson.toJson(currentChild.getZybServiceList()));

                                // Recomputed on every profile load and stored for other screens;
                                // the home page request that follows uses the same child's vipId.
                                hasService = hasActiveService(currentChild.getZybServiceList());
                                UserPrefs.setHasService(hasService);
                                loadHomePageInfo(currentChild.getVipId());
                            } else {
                                UserPrefs.setVipId("");
                                UserPrefs.setChildId("");
                                return;
                            }

                        } else {
                            // The guide flag is read before clear and written back after it, so
                            // it survives the wipe on a failed profile response.
                            boolean hasGuided = UserPrefs.hasUseGuide();
                            UserPrefs.clear();
                            UserPrefs.setHasUseGuide(hasGuided);
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a 401 in the error message changes anything; other failures leave
                        // the screen as it was.
                        handleLoginError(throwable);
                    }
                });
    }

    private PChildInfo currentChild;

    /**
     * Posts {vipId} as a JSON body and fills the home cards from MainHomeData on success. Empty
     * fields fall back to string resources, so a missing points time shows the not-yet text and a
     * missing homework notice or time shows placeholders. A non-success status is ignored without
     * any message, and errors go through handleLoginError.
     */
    private void loadHomePageInfo(String vipId) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().getHomePageInfo(UserPrefs.getToken(), AppUtil.toJsonBody(objectMap))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.i(TAG, "getHomePageInfo:" + apiResponse.toString());
                        if ("success".equals(apiResponse.getStatus())) {
                            final MainHomeData homedata = gson.fromJson(apiResponse.getData(), MainHomeData.class);


                            //积分
                            tv_empty_hint.setVisibility(View.GONE);
                            ll_integral_recent.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(homedata.getIntegralTime())) {
                                tv_integral_info.setText(getString(R.string.not_integral_yet));
                            } else {
                                // The points line joins the time and the reason with two spaces,
                                // so time T and reason R give "T  R".
                                tv_integral_info.setText(homedata.getIntegralTime() + "  " + homedata.getIntegralReason());
                            }
                            if (TextUtils.isEmpty(homedata.getIntegralNum())) {
                                tv_integral_num.setText("");
                            } else {
                                tv_integral_num.setText("" + homedata.getIntegralNum());
                            }

                            //作业
                            if (TextUtils.isEmpty(homedata.getHomeworkNotice())) {
                                tv_homework_status.setText(getString(R.string.none_homework_record));
                            } else {
                                tv_homework_status.setText(homedata.getHomeworkNotice());
                            }
                            if (TextUtils.isEmpty(homedata.getHomeworkTime())) {
                                tv_homework_date.setText(getString(R.string.home_name));
                            } else {
                                tv_homework_date.setText(homedata.getHomeworkTime());
                            }

                            // History is replaced only when the list is non-empty; an empty or
                            // missing list keeps whatever the week row showed before, which at
                            // first is the default week data.
                            if (homedata.getLearningHistoryList() != null && homedata.getLearningHistoryList().size() > 0) {
                                history_data.clear();
                                history_data.addAll(homedata.getLearningHistoryList());
                                history_adapter.notifyDataSetChanged();
                            }
                            // The weekly and monthly report rows are shown only while the server
                            // marks them as updated.
                            if (homedata.isWeeklyReportUpdated()) {
                                ly_weekly_report.setVisibility(View.VISIBLE);
                            } else {
                                ly_weekly_report.setVisibility(View.GONE);
                            }

                            if (homedata.isMonthlyReportUpdated()) {
                                ly_monthly_report.setVisibility(View.VISIBLE);
                            } else {
                                ly_monthly_report.setVisibility(View.GONE);
                            }

                            // Kept for the service-center entry in doClick, which passes it on as
                            // an extra.
                            phaseTestCount = homedata.getPhaseTestCount();

                            Logger.i(TAG, "homedata.getPhaseTestCount=" + phaseTestCount);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "getHomePageInfo:" + throwable.getMessage());
                        handleLoginError(throwable);
                    }
                });

    }

    /**
     * Builds one banner page: stretched to fill the flipper and loaded by ImageLoader with 8 dp
     * rounded corners.
     */
    private ImageView creatImageView(String url) {
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context, 8), url, img);
        return img;
    }

    /**
     * Null or empty counts as no service, and so does a list holding only the value 5; any other
     * non-empty list counts as service, including one with 5 next to other values. Examples: [5]
     * gives false, [5, 2] gives true, [] gives false.
     */
    private boolean hasActiveService(List<Integer> list) {
        if (list == null || list.size() < 1) return false;
        if (list.size() == 1 && list.get(0) == 5) return false;
        return true;
    }

    private int phaseTestCount = 0;

    /**
     * Binds the views and sets up the adapters and listeners; it must run before any network
     * callback touches the views. The flipper starts with one local placeholder banner and
     * auto-flip off, and loadBanners later replaces both.
     */
    private void initView() {
        // The view with id unread_num goes into unread_count, the unread message badge, while the
        // unread_num field holds the msg_bg view used for the system-message count.
        unread_count = (TextView) findViewById(R.id.unread_num);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        indicator = (IndicatorView) findViewById(R.id.indicator);
        flipper.setAutoStart(false);
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.app_banner);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        flipper.addView(img);
        // The note entry opens AgreementActivity with this activity's class name as the type
        // string.
        findViewById(R.id.note_msg_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go2Note = new Intent(context, AgreementActivity.class);
                go2Note.setType("PBusinessActivity");
                startActivity(go2Note);
            }
        });
        unread_num = (TextView) findViewById(R.id.msg_bg);
        icon = (RoundedImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        childIconTop = (RoundedImageView) findViewById(R.id.child_icon_top);
        childIcon = (RoundedImageView) findViewById(R.id.icon_bottom);
        childNameBottom = (TextView) findViewById(R.id.child_name_bottom);
        childNameTop = (TextView) findViewById(R.id.child_name_top);
        rcv_learn_history = (RecyclerView) findViewById(R.id.rcv_learn_history);
        tv_empty_hint = (TextView) findViewById(R.id.tv_empty_hint);

        ll_integral_recent = (LinearLayout) findViewById(R.id.ll_integral_recent);
        tv_integral_info = (TextView) findViewById(R.id.tv_integral_info);

        tv_integral_num = (TextView) findViewById(R.id.tv_integral_num);
        tv_homework_date = (TextView) findViewById(R.id.tv_homework_date);
        tv_homework_status = (TextView) findViewById(R.id.tv_homework_status);
        ly_weekly_report = (RelativeLayout) findViewById(R.id.ly_weekly_report);
        ly_monthly_report = (RelativeLayout) findViewById(R.id.ly_monthly_report);
        RelativeLayout ly_study_report = (RelativeLayout) findViewById(R.id.study_report);
        RelativeLayout ly_semester_report = (RelativeLayout) findViewById(R.id.ly_semester_report);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);


        history_data = new ArrayList<>();
        history_data.addAll(DateUtils.getDefaultWeekData());
        history_adapter = new WeekAdapter(context, history_data);
        // Horizontal layout with horizontal scrolling turned off, so the week row cannot be
        // scrolled.
        rcv_learn_history.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        rcv_learn_history.setAdapter(history_adapter);
        // 4000 ms between automatic flips once loadBanners or a swipe starts flipping.
        flipper.setFlipInterval(4000);

        // Created here rather than at its declaration; loadUserInfo clears and fills it, so it has
        // to exist before onResume runs.
        list = new ArrayList<>();

        ImageLoader.loadResource(context, R.drawable.icon_sex_boy, icon);

        ImageLoader.loadResource(context, R.drawable.icon_sex_girl, childIconTop);


        // The content is not dimmed; instead onDrawerSlide moves the first child of the drawer
        // layout sideways.
        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The factor 1 - (1 - slideOffset) equals slideOffset, so the content moves by the
                // drawer width times how far the drawer is open. Example: a 600 px drawer at
                // offset 0.5 shifts the content by 300 px.
                drawer.getChildAt(0).setTranslationX(drawerView.getMeasuredWidth() * (1 - (1 - slideOffset)));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Every drawer opening fetches the profile again with hasTel false, so opening the
                // drawer never brings up the bind-phone screen.
                loadUserInfo(false);

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        });

        // Banner swipes are detected on the scroll view. A press records its X; events whose y is
        // below 480 px inside the scroll view return false right away, so normal scrolling goes on
        // there. On release, with more than one banner, a horizontal move of over 100 px flips the
        // banner and consumes the event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.i(TAG, "getAction():" + touchDownX + ":" + event.getAction());

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    touchDownX = event.getX();
                }

                if (event.getY() > 480) return false;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpX = event.getX();
                    if (images.size() > 1) {
                        Logger.i(TAG, touchDownX + ":" + touchUpX);
                        // A value below -100 means the finger moved right by more than 100 px; for
                        // example, down at 200 and up at 350 gives -150, and the previous banner
                        // is shown with the left animations. Auto-flipping is stopped and started
                        // again around the manual flip.
                        if (touchDownX - touchUpX < -100) {//left
                            Logger.i(TAG, "left");
                            touchDownX = 0;
                            touchUpX = 0;
                            flipper.stopFlipping();
                            flipper.setInAnimation(lInAnim);
                            flipper.setOutAnimation(lOutAnim);
                            flipper.showPrevious();
                            flipper.startFlipping();

                            // The indicator follows the page only when the in-animation ends, so
                            // it updates after the slide finishes.
                            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    indicator.setCurIndex(flipper.getDisplayedChild());
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            return true;
                        } else if (touchDownX - touchUpX > 100) {
                            Logger.i(TAG, "right");
                            touchDownX = 0;
                            touchUpX = 0;
                            flipper.stopFlipping();
                            flipper.setInAnimation(rInAnim);
                            flipper.setOutAnimation(rOutAnim);
                            flipper.showNext();
                            flipper.startFlipping();
                            flipper.setInAnimation(lInAnim);
                            flipper.setOutAnimation(lOutAnim);
                            flipper.startFlipping();
                            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    indicator.setCurIndex(flipper.getDisplayedChild());
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            return true;


                        }
                    }
                }
                // Returning false for every other event lets the scroll view handle taps and
                // vertical drags.
                return false;
            }
        });

        // Every touch event on the flipper, not only a completed tap, is checked against the
        // displayed banner. The index is clamped into images so that it always maps to a valid
        // entry. Only type 1 banners act: after the network, login and child checks they open the
        // child score screen. The listener returns false, so the event still goes on.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (images.size() > 0) {
                    int index = flipper.getDisplayedChild();
                    if (index > images.size() - 1)
                        index = images.size() - 1;
                    if (index < 0)
                        index = 0;
                    FilpperData filpperDat = images.get(index);
                    if (filpperDat.getType() == 1) {
                        if (!AppUtil.isNetworkConnected(context)) {
                            ToastUtils.showToast(context, getString(R.string.tips_network_fail));
                            return true;
                        }
                        if (AppUtil.isTokenEmpty()) {
                            ToastUtils.showToast(context, getString(R.string.tips_not_login));
                            startActivity(new Intent(context, WeixinLogActivity.class));
                            PBusinessActivity.this.finish();
                            return true;
                        }
                        if (!hasChildren) {
                            showBindDialog();
                            return true;
                        }

                        Intent intent_integral_details = new Intent(context, PChildScoreActivity.class);
                        startActivity(intent_integral_details);
                    }


                }
                return false;
            }
        });


        // Keeps the indicator in step with automatic flips by listening on the in-animation the
        // flipper has at this point.
        flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                indicator.setCurIndex(flipper.getDisplayedChild());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Request code for the scanner; onActivityResult matches it together with result code 7002.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 12;

    /**
     * Without camera permission it asks for it and shows a toast instead of opening the scanner,
     * so the user has to tap scan again after granting it. With permission the scanner reports
     * back to onActivityResult under REQUEST_IMAGE_CAPTURE.
     */
    private void openScanner() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        boolean hasCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasCamera) {
            ActivityCompat.requestPermissions(PBusinessActivity.this, permissions, REQUEST_PERMISSION);
            ToastUtils.showToast(context, getString(R.string.no_permission));
        } else {
            Intent intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }

    }

    /**
     * Treats the error as a lost session only when its message contains "401". The drawer and home
     * cards then switch to logged-out placeholders, the token, vipId and child id are cleared, and
     * the CommonUtils login made in loadUserInfo is undone with its stored name cleared. hasPhone,
     * hasChildren and list are left unchanged.
     */
    private void handleLoginError(Throwable throwable) {
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("401")) {
            Logger.d("MyErrorConsumer", "login fail");
            userName.setText(getString(R.string.unlogin));

            tv_empty_hint.setVisibility(View.VISIBLE);
            tv_empty_hint.setText(getString(R.string.unloginFinishRegistration));

            ll_integral_recent.setVisibility(View.GONE);
            tv_integral_num.setText("");

            tv_homework_status.setText(getString(R.string.unlogin_homework_empty_hint));
            tv_homework_date.setText(getString(R.string.unlogin));

            ImageLoader.loadResource(context, R.drawable.icon_sex_boy, icon);
            ImageLoader.loadResource(context, R.drawable.icon_sex_unknown, childIconTop);
            ImageLoader.loadResource(context, R.drawable.icon_sex_unknown, childIcon);
            childNameTop.setText(getString(R.string.please_sign_in));
            childNameBottom.setText(getString(R.string.please_sign_in));

            UserPrefs.setToken("");
            UserPrefs.setVipId("");
            UserPrefs.setChildId("");
            CommonUtils.logoutEaseMob();
            UserPrefs.putString("EasemobName", "");
        }
    }

    /**
     * Does nothing for a logged-out user. Otherwise it builds the confirm dialog once and keeps it
     * in dialog: cancel dismisses it and closes the drawer, and confirm opens PAddChildActivity
     * with type fromRenew. Both buttons set the field to null so the next call builds it again,
     * and the last check keeps an already visible dialog from being shown twice.
     */
    private void showBindDialog() {
        if (AppUtil.isTokenEmpty()) {
            return;
        }
        if (dialog == null) {
            dialog = DialogUtils.showConfirmDialog(context, getString(R.string.empty_child_list_hint),
                    getString(R.string.cancle), getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            drawer.closeDrawers();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            Intent intent = new Intent(context, PAddChildActivity.class);
                            intent.setType("fromRenew");
                            startActivity(intent);
                            drawer.closeDrawers();

                        }
                    });
        }
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    /**
     * Adapter for the main-child picker in showMainChildDialog. Besides binding the rows, it
     * drives the dialog's footer: it holds the footer and header views of the inflated dialog
     * layout and the state behind the confirm button. Tapping a row records the child and whether
     * it has a device code; confirm then either submits at once or first switches the footer to
     * the switch-or-unbind mode.
     */
    class ChildSelectAdapter extends BaseAdapter2<PChildInfo> {

        /**
         * -1 means nothing has been picked, and confirm refuses to act until a row is tapped.
         */
        private int mSelectIndex = -1;
        private RoundImageView icon;
        private TextView tvName, tvExpand;
        private LinearLayout llSwitch;
        private LinearLayout ll_list_bottom_switch;
        private TextView tv_switch_title, tv_switch_confirm;


        private PChildInfo _selectChild;

        public void setSelectedIndex(int index) {
            mSelectIndex = index;
            notifyDataSetChanged();
        }

        /**
         * hasDerver is set while the selected row is bound, hasUnBindDerver when a row is tapped;
         * both are true when that child has a non-empty device code.
         */
        private boolean hasDerver;
        private boolean hasUnBindDerver;


        @Override
        public void bindItemData(BaseViewHolder holder, final PChildInfo child, final int position) {
            holder.setImageUrl(R.id.icon, child.getImgUrl());

            holder.setText(R.id.child_name, child.getChildName());
            holder.setText(R.id.tv_child_name_expand, child.getChildName());
            // Only the selected row gets the orange name background and the check mark; every
            // other row is reset, so after notifyDataSetChanged exactly one row shows as selected.
            if (mSelectIndex == position) {

                holder.setBackgroundRes(R.id.ly_name, R.drawable.textview_order_orange);
                holder.setVisibility(R.id.check_child_pad_card, View.VISIBLE);

                if (TextUtils.isEmpty(child.getDerver())) {
                    hasDerver = false;
                } else {
                    hasDerver = true;
                }
            } else {
                holder.setBackground(R.id.ly_name, null);
                holder.setVisibility(R.id.check_child_pad_card, View.INVISIBLE);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final PChildInfo child, final int position) {
            // Tapping a row copies its avatar and name into the dialog's expanded header,
            // remembers the child and rebinds the list through setSelectedIndex.
            holder.setViewClickListener(R.id.ly_child, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageLoader.loadImage(context, child.getImgUrl(), icon);
                    tvName.setText(child.getChildName());
                    if (TextUtils.isEmpty(child.getDerver())) {
                        hasUnBindDerver = false;
                    } else {
                        hasUnBindDerver = true;
                    }
                    _selectChild = child;
                    ChildSelectAdapter.this.setSelectedIndex(position);
                }
            });
        }

        /**
         * view is the inflated dialog layout, and the footer and header views are looked up in it,
         * not in the row layout. derver is the scanned device code that is passed on to
         * submitChildAction.
         */
        public ChildSelectAdapter(View view, final String derver, final List<PChildInfo> list) {
            super(PBusinessActivity.this.context, R.layout.item_select_child, list);
            llSwitch = (LinearLayout) view.findViewById(R.id.ll_switch_bottom);
            ll_list_bottom_switch = (LinearLayout) view.findViewById(R.id.ll_list_bottom_switch);
            tv_switch_title = (TextView) view.findViewById(R.id.tv_switch_title);
            tv_switch_confirm = (TextView) view.findViewById(R.id.confirm);
            tvExpand = (TextView) view.findViewById(R.id.tv_expand);
            icon = (RoundImageView) view.findViewById(R.id.icon_expand);
            tvName = (TextView) view.findViewById(R.id.tv_child_name_expand);

            // Confirm flow: with nothing selected it shows a toast. If the switch footer is
            // already visible, which is the second press, it dismisses the dialog and submits with
            // type 2. If the selected child has a device code, the first press only switches the
            // footer to unbind mode and returns. Otherwise it submits with type 2 when hasDerver
            // is set and type 1 when it is not, then dismisses the dialog.
            tv_switch_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectIndex == -1) {
                        ToastUtils.showToast(context, getString(R.string.un_confirm_child));
                        return;
                    }

                    if (llSwitch.getVisibility() == View.VISIBLE) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        submitChildAction(_selectChild, 2, derver);
                        return;
                    }


                    if (hasUnBindDerver) {
                        tv_switch_title.setText(R.string.switch_or_un_bind);
                        tv_switch_confirm.setText(R.string.un_bind);
                        ll_list_bottom_switch.setVisibility(View.GONE);
                        llSwitch.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (hasDerver) {
                        submitChildAction(_selectChild, 2, derver);
                    } else {
                        submitChildAction(_selectChild, 1, derver);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            // When the switch footer is shown, the expand button brings back the list footer and
            // the confirm labels; a press while the list footer is visible closes the dialog.
            tvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ll_list_bottom_switch.getVisibility() == View.GONE) {
                        ll_list_bottom_switch.setVisibility(View.VISIBLE);
                        llSwitch.setVisibility(View.GONE);
                        tv_switch_title.setText(R.string.un_confirm_child);
                        tv_switch_confirm.setText(R.string.confirm);
                        return;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }
    }

    /**
     * Dialog for type 4 scan results: it lists the ChildData entries carried by the scan and, on
     * confirm, unbinds the chosen one from the device given by derver. It overwrites the shared
     * dialog field, and its add button opens PAddChildActivity with the scanned info. The content
     * is sized from the screen; for example, 1080 by 1920 px gives about 923 by 680 px.
     */
    private void showChildSelectDialog(final PChildInfo child, final String derver) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_switch_child_latest, null);
        dialog = new Dialog(context, com.bralavio.user.R.style.MyDialogStyle);
        RecyclerView rcvChild = (RecyclerView) view.findViewById(R.id.rcv_children);
        LinearLayout llAdd = (LinearLayout) view.findViewById(R.id.ll_add_new_child);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        final List<ChildData> childs = child.getList();
        rcvChild.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final ChildListAdapter adapter = new ChildListAdapter(childs);
        rcvChild.setAdapter(adapter);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);//窗口位置
        WindowManager.LayoutParams windowManager = window.getAttributes();
        windowManager.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManager);
        dialog.setContentView(view, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.17), (int) (DisplayUtils.getScreenHeight(context) / 2.82)));
        dialog.show();

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PAddChildActivity.class);
                intent.setType("fromShellChind");
                intent.putExtra("pChildInfo", child);
                startActivity(intent);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = adapter.getSelectedIndex();
                // Confirm needs a selected index inside the list; otherwise it shows the
                // choose-child hint and the dialog stays open.
                if (index > -1 && index < childs.size()) {
                    ChildData selectChild = childs.get(index);
                    unbindPad(selectChild.getVipId(), derver);
                } else {
                    ToastUtils.showToast(context, getString(R.string.un_confirm_child));
                }
            }
        });
    }


    /**
     * Plain single-selection adapter for showChildSelectDialog; unlike ChildSelectAdapter it only
     * tracks the index, which the confirm button reads.
     */
    class ChildListAdapter extends BaseAdapter2<ChildData> {

        private int mSelectIndex = -1;

        public int getSelectedIndex() {
            return mSelectIndex;
        }

        public void setSelectedIndex(int index) {
            mSelectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ChildData child, final int position) {
            holder.setImageUrl(R.id.icon, child.getImgUrl());

            holder.setText(R.id.child_name, child.getChildName());
            holder.setText(R.id.tv_child_name_expand, child.getChildName());
            if (mSelectIndex == position) {
                holder.setBackgroundRes(R.id.ly_name, R.drawable.textview_order_orange);
                holder.setVisibility(R.id.check_child_pad_card, View.VISIBLE);
            } else {
                holder.setBackground(R.id.ly_name, null);
                holder.setVisibility(R.id.check_child_pad_card, View.INVISIBLE);
            }
        }

        public ChildListAdapter(List<ChildData> list) {
            super(PBusinessActivity.this.context, R.layout.item_select_child, list);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, ChildData child, final int position) {
            holder.setViewClickListener(R.id.ly_child, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildListAdapter.this.setSelectedIndex(position);
                }
            });
        }


    }

    /**
     * Stops location updates, then sends vipId, the device code, the last known longitude and
     * latitude and the sign type to bindConch. The loading indicator stays up until one of the
     * callbacks runs. On success the shared dialog is dismissed and the server message is shown; a
     * non-success status only shows the message, and an error shows the generic server error.
     */
    private void submitChildAction(final PChildInfo child, int sign, final String derver) {
        Map<String, Object> params = new HashMap<>();

        showLoading(null);
        params.put("vipId", child.getVipId());
        params.put("derver", derver);
        // The coordinates are joined with an empty string, so they are sent as decimal text rather
        // than as numbers.
        params.put("longitude", LocationHelper.getInstance(context).getLongitude() + "");
        params.put("latitude", LocationHelper.getInstance(context).getLatitude() + "");
        params.put("type", sign);

        LocationHelper.getInstance(context).stopLocationUpdates();
        RetrofitClient.getInstance().getApiService().bindConch(UserPrefs.getToken()
                , AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse userInfoApiResponse) throws Exception {
                        dismissLoading();
                        if ("success".equals(userInfoApiResponse.getStatus())) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            ToastUtils.showToast(context, userInfoApiResponse.getMessage());

                        } else {
                            ToastUtils.showToast(context, userInfoApiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.ServerError));
                    }
                });
    }

    /**
     * Checks seven permissions and, if any one is missing, requests all seven in a single call;
     * the system prompt only asks about those not yet granted.
     */
    private void checkPermissions() {
        boolean isOpenCamera = false;
        boolean isOpenRead = false;
        boolean isOpenWrite = false;
        boolean isOpenLocationC = false;
        boolean isOpenLocationF = false;
        boolean isOpenPhoneNum = false;
        boolean isRecordAudio = false;
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        isOpenCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        isOpenRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        isOpenWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        isOpenLocationC = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        isOpenLocationF = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        isOpenPhoneNum = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        isRecordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!isOpenCamera || !isOpenRead || !isOpenWrite || !isOpenLocationC || !isOpenLocationF || !isOpenPhoneNum || !isRecordAudio) {
            ActivityCompat.requestPermissions(PBusinessActivity.this, permissions, REQUEST_PERMISSION);
        }
    }

    /**
     * Clears all of this app's notifications locally and asks the server to reset the badge; the
     * result and any error are ignored.
     */
    private void cancelNotifications() {
        if (ntfMgr != null)
            ntfMgr.cancelAll();
        RetrofitClient.getInstance().getApiService().cleanAppBadge(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * The first back press sets isExit, shows a toast and schedules message 4000 after 2000 ms to
     * clear it. A second press before then finishes this activity and every activity in
     * AtyContainer. Example: presses at 0 s and 1.5 s exit the app; presses at 0 s and 2.5 s show
     * the toast twice.
     */
    private void handleBackPress() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(context, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(4000, 2000);
        } else {
            finish();
            AtyContainer.getInstance().finishAllActivity();
        }
    }

    /**
     * Strips the PAD- prefix from the device code before sending it; for example, "PAD-12AB"
     * becomes "12AB", and replace removes every occurrence, not only a leading one. A null code is
     * sent as it is.
     */
    private void unbindPad(String vipId, String padcode) {
        showLoading(null);
        if (padcode != null && padcode.contains("PAD-")) {
            padcode = padcode.replace("PAD-", "");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        params.put("padCode", padcode);
        RetrofitClient.getInstance().getApiService().unbindServer(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse userInfoApiResponse) throws Exception {
                        dismissLoading();
                        if ("success".equals(userInfoApiResponse.getStatus())) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            ToastUtils.showToast(context, getString(R.string.unbind_success));
                        } else {
                            ToastUtils.showToast(context, userInfoApiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.ServerError));
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, resultCode + ":" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scanner's result code 7002 for this request code. vipId is sent empty,
        // together with the scanned text and the last known coordinates, to generateSwipeQrCode.
        // On success the response is copied into a new PChildInfo and handed to handleScanResult.
        if (resultCode == 7002 && requestCode == REQUEST_IMAGE_CAPTURE) {
            showLoading(null);
            // data is read without a null check, so this path expects the scanner to return an
            // Intent carrying this extra.
            final String qrCode = data.getStringExtra("intent_qrscan__info");
            Map<String, Object> params = new HashMap<>();
            params.put("vipId", "");
            params.put("longitude", LocationHelper.getInstance(context).getLongitude() + "");
            params.put("latitude", LocationHelper.getInstance(context).getLatitude() + "");
            params.put("qrCode", qrCode);
            RetrofitClient.getInstance().getApiService().generateSwipeQrCode(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse apiResponse) throws Exception {
                            dismissLoading();
                            if ("success".equals(apiResponse.getStatus())) {
                                PChildInfo info = new PChildInfo();
                                info.setLatitude(LocationHelper.getInstance(context).getLatitude() + "");
                                info.setLongitude(LocationHelper.getInstance(context).getLongitude() + "");
                                SwipeData swipeData = gson.fromJson(apiResponse.getData(), SwipeData.class);
                                info.setDerver(swipeData.getDerver());
                                info.setImgUrl(swipeData.getImgUrl());
                                info.setType(swipeData.getType());
                                info.setMasterId(swipeData.getMasterId());
                                info.setVipId(swipeData.getVipId());
                                info.setList(swipeData.getList());
                                LocationHelper.getInstance(context).stopLocationUpdates();
                                handleScanResult(info, qrCode);
                            } else {
                                ToastUtils.showToast(context, apiResponse.getMessage());
                            }

                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LocationHelper.getInstance(context).stopLocationUpdates();
                            dismissLoading();
                            ToastUtils.showToast(context, getString(R.string.set_wifi));
                            super.accept(throwable);
                        }
                    });
        }
    }

    /**
     * Dispatches on the scan's type. Type 1 picks among the main children or goes straight to
     * adding one; type 2 targets main children not yet bound to a master; type 3 does nothing;
     * type 4 opens the unbind dialog when the scan lists children; any other type opens
     * PAddOtherChildActivity.
     */
    private void handleScanResult(PChildInfo info, String qrCode) {
        if (info.getType() == 1) {
            List<PChildInfo> infos = new ArrayList<>();
            for (PChildInfo child : list) {
                if (child.getIsMain()) {
                    infos.add(child);
                }
            }
            // With no main child it goes straight to PAddChildActivity with the scanned info and
            // type fromShellChind; otherwise the user picks one in showMainChildDialog.
            if (infos.size() < 1) {
                //直接跳转到添加孩子页面
                Intent intent = new Intent(context, PAddChildActivity.class);
                intent.setType("fromShellChind");
                intent.putExtra("pChildInfo", info);
                startActivity(intent);
            } else {
                //选择子女列表
                showMainChildDialog(info);

            }
            infos.clear();
        } else if (info.getType() == 2) {
            Intent intent = new Intent();
            List<PChildInfo> infos = new ArrayList<>();
            for (PChildInfo child : list) {
                if (!child.getIsBindMaster() && child.getIsMain())
                    infos.add(child);
            }
            // With no children, or no main child still unbound, the add screen gets type
            // fromMaster and only the masterId; otherwise PMasterChildActivity gets the whole
            // scanned info.
            if (list.size() < 1 || infos.size() < 1) {//无子女
                intent.setClass(context, PAddChildActivity.class);
                intent.setType("fromMaster");
                //传递master id
                intent.putExtra("masterId", info.getMasterId());
            } else {//有子女
                intent.setClass(context, PMasterChildActivity.class);
                intent.putExtra("pChildInfo", info);
            }
            startActivity(intent);
            infos.clear();
        } else if (info.getType() == 3) {

        } else if (info.getType() == 4) {
            final List<ChildData> childsNoBind = info.getList();
            if (childsNoBind != null && childsNoBind.size() > 0) {
                // qrCode is passed as the derver argument, so the later unbind uses the scanned
                // text as the pad code. An empty or missing list does nothing.
                showChildSelectDialog(info, qrCode);

            }
        } else {// 其他类型
            Intent intent = new Intent(context, PAddOtherChildActivity.class);
            intent.putExtra("pChildInfo", info);
            startActivity(intent);
        }
    }


    /**
     * Fetches the banners for phoneType Android without a token. An empty list keeps the current
     * views, which at first are the placeholder. Otherwise images and the flipper's views are
     * rebuilt in the same order, auto-flip runs only with two or more banners, and the indicator
     * restarts at index 0. A non-success status clears the token, vipId, child id and one more
     * stored token key.
     */
    private void loadBanners() {
        if (!AppUtil.isNetworkConnected(context)) {
            Toast.makeText(context, getString(R.string.tips_network_fail), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phoneType", "Android");
        RetrofitClient.getInstance().getApiService().getNewPhotoList(AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if ("success".equals(apiResponse.getStatus())) {
                            // A response without a "list" array makes this line throw, and RxJava
                            // hands that to the error consumer, which only acts on a 401.
                            JsonArray array = apiResponse.getData().get("list").getAsJsonArray();
                            if (array.size() <= 0) return;
                            images.clear();
                            flipper.removeAllViews();
                            for (JsonElement element : array) {
                                images.add(gson.fromJson(element, FilpperData.class));
                            }
                            for (FilpperData data : images) {
                                flipper.addView(creatImageView(data.getPhotoUrl()));
                            }
                            Logger.d(TAG, "mImageViews size:" + images.size());
                            if (images.size() < 2) {
                                flipper.setAutoStart(false);
                                flipper.stopFlipping();
                            } else {
                                flipper.setAutoStart(true);
                                flipper.startFlipping();
                            }

                            indicator.setMaxSize(images.size());
                            indicator.setCurIndex(0);
                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());
                            UserPrefs.setToken("");
                            UserPrefs.setVipId("");
                            UserPrefs.setChildId("");
                            UserPrefs.putString("XINGE_TOKEN", "");
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleLoginError(throwable);
                    }
                });
    }

    /**
     * Asks the server for version info with type 2. Both versions are compared as integers after
     * the dots are removed; for example, server "2.1.0" gives 210 against an installed "2.0.9"
     * giving 209, so the update dialog appears. Cancel on a forced update (isNeedUpdate) finishes
     * every activity, and a forced dialog cannot be dismissed with back. Confirm opens
     * UpdateActivity in a new task with the version info.
     */
    private void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        RetrofitClient.getInstance().getApiService().checkVersion(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        JsonElement element = apiResponse.getData();
                        if (apiResponse.getStatus().equals("success") && element != null && !element.isJsonNull() && element.isJsonObject()) {
                            final VersionInfo mVersionInfo = new Gson().fromJson(element.getAsJsonObject(), VersionInfo.class);
                            Logger.i(TAG, "accept: mVersionInfo = " + mVersionInfo.toString());
                            if (mVersionInfo != null) {
                                // parseInt throws on any non-digit left after the dots are
                                // removed; RxJava then hands the exception to the error consumer,
                                // which only logs it.
                                int versionCode = Integer.parseInt(mVersionInfo.getVersion().replace(".", ""));
                                int versionNow = Integer.parseInt(AppUtil.getAppVersionName(context).replace(".", ""));
                                Logger.d(TAG, "versionCode" + versionCode + ":versionNow" + versionNow);
                                String version = String.format(getString(R.string.check_version_hint), mVersionInfo.getVersion());

                                if (versionCode > versionNow) {
                                    mVersionInfo.setUpdate(true);
                                    dialog = DialogUtils.showIconConfirmDialog(context
                                            , R.drawable.icon_update
                                            , version
                                            , getString(R.string.cancle)
                                            , getString(R.string.confirm)
                                            , new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                        dialog = null;
                                                    }
                                                    if (mVersionInfo.isNeedUpdate()) {
                                                        finish();
                                                        AtyContainer.getInstance().finishAllActivity();
                                                    }
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                        dialog = null;
                                                    }
                                                    Intent intent = new Intent(context, UpdateActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("key", mVersionInfo);
                                                    startActivity(intent);
                                                }
                                            });

                                    if (dialog != null && !dialog.isShowing()) {
                                        if (mVersionInfo.isNeedUpdate())
                                            dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                }
                            }
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.e(TAG, "getVersion accept: throwable = " + throwable.getMessage());
                    }
                });
    }



    /**
     * Main-thread handler created in onCreate; only handleBackPress uses it.
     */
    private Handler handler;

    /**
     * Keeps at most 20 entries in the voice cache directory by deleting the first length - 20
     * entries in listFiles order; for example, 25 entries lead to deleting indices 0 to 4. A
     * missing or unreadable directory gives null and is only logged.
     */
    private void trimCacheFiles() {
        //缓存目录中只保留最后20个文件

        File file = new File(StoragePaths.voiceDir);
        File[] files = file.listFiles();
        if (files == null) {
            Logger.e("error", "空目录");
            return;
        }
        if (files.length > 20) {
            for (int i = 0, end = files.length - 20; i < end; i++) {
                MediaFileUtils.deleteFile(new File(files[i].getAbsolutePath()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check is needed because onStop already unregisters.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to handleBackPress and super.onKeyDown is skipped, so the key is not
        // passed on to the default handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers for bus events, refreshes the profile, refreshes both badges, clears notifications
     * and retries the banners while none have loaded. Because onStop unregisters from the bus,
     * events sent while stopped are not received, and the badge refresh here brings the counts up
     * to date.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With a token present this sends two profile requests, and only the first one can open
        // the bind-phone screen when no phone is set.
        loadUserInfo(true);
        if (!AppUtil.isTokenEmpty()) {
            loadUserInfo(false);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        refreshSysMessageBadge();
        refreshUnreadCounts();
        cancelNotifications();

        if (images.size() < 1) {
            loadBanners();
        }

    }

    @Override
    protected void onStart() {
        // Runs on every start: a permission request for anything missing, then cache trimming.
        super.onStart();
        Logger.i(TAG, "onStart: ");
        checkPermissions();
        trimCacheFiles();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closing the drawer here means it is shut when the user comes back.
        drawer.closeDrawers();
    }

    /**
     * Sizes the banner to a 375:230 ratio of the screen width, in whole pixels. Example: a 1080 px
     * wide screen at density 3 gives 1080 × 690 / 1125 = 662 px of height. The multiplication is
     * done first so that integer division does not round the ratio down to 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int wight = DisplayUtils.getScreenWidth(this);
            int width = wight * DisplayUtils.dp2px(this, 230) / DisplayUtils.dp2px(this, 375);
            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            params.height = width;
            flipper.setLayoutParams(params);
        }
    }

    /**
     * Runs on the main thread. ONLINE_MESSAGE fetches both unread counts again, SYSTEM_MESSAGE
     * redraws the system badge from UserPrefs, and HOMEWORK_UPDATE_NOTICE writes homeworkNotice
     * and homeworkTime from the pushed JSON into the homework card. Any other name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.i(TAG, "onBusEvent: object = " + object);
        if (object == null) return;
        if ("ONLINE_MESSAGE".equals(object.getName())) {
            refreshUnreadCounts();
        } else if ("SYSTEM_MESSAGE".equals(object.getName())) {
            refreshSysMessageBadge();
        } else if ("HOMEWORK_UPDATE_NOTICE".equals(object.getName())) {
            // This method already runs on the main thread, so runOnUiThread executes the Runnable
            // at once; a wrong payload type, a missing key or a non-object payload therefore
            // throws inside this try and is only logged.
            try {
                final PushBaseData pushBaseData = (PushBaseData) object.getObject();
                if (pushBaseData != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_homework_status.setText(pushBaseData.getData().getAsJsonObject().get("homeworkNotice").getAsString());
                            tv_homework_date.setText(pushBaseData.getData().getAsJsonObject().get("homeworkTime").getAsString());
                        }
                    });

                }
            } catch (Exception e) {
                Logger.i(TAG, "onBusEvent:" + e.getMessage());
            }
        }
    }

    /**
     * Reads the stored system-message count. Empty or non-numeric text counts as 0 and hides the
     * badge; otherwise the stored text, for example "3", is shown as it is.
     */
    private void refreshSysMessageBadge() {
        String countStr = UserPrefs.getStringByKey("sys_msg_num");
        int count = 0;
        if (!TextUtils.isEmpty(countStr)) {
            try {
                count = Integer.parseInt(countStr);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "handleSysMessages e = " + e.getMessage());
            }
        }
        if (count == 0) {
            unread_num.setVisibility(View.GONE);
        } else {
            unread_num.setVisibility(View.VISIBLE);
            unread_num.setText(countStr);
        }
    }

    /**
     * Sends two independent requests. The unread message count comes from unreadSum and drives
     * unread_count, which is hidden on 0, on a missing key or on any error. The system count is
     * stored under sys_msg_num and then drawn by refreshSysMessageBadge; its errors are only
     * logged.
     */
    private void refreshUnreadCounts() {
        RetrofitClient.getInstance().getApiService().getUnreadMessageCount(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.i(TAG, "accept: data = " + data.getCode());
                        int count = 0;
                        if ("success".equals(data.getStatus())) {
                            JsonObject getData = data.getData();
                            Logger.i(TAG, "accept: getData = " + getData);
                            if (getData.has("unreadSum")) {
                                count = getData.get("unreadSum").getAsInt();
                            }
                        }

                        if (count == 0) {
                            unread_count.setVisibility(View.GONE);
                        } else {
                            unread_count.setVisibility(View.VISIBLE);
                            unread_count.setText("" + count);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleLoginError(throwable);
                        Logger.i(TAG, "accept: throwable = " + throwable.getMessage());
                        unread_count.setVisibility(View.GONE);
                    }
                });
        //系统消息数
        RetrofitClient.getInstance().getApiService().getSystemMessageCount(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {


                        if ("success".equals(apiResponse.getStatus())) {
                            UserPrefs.putString("sys_msg_num", "" + apiResponse.getData().get("messageNum").getAsInt());
                            refreshSysMessageBadge();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "getSystemMessageNum error:" + throwable.getMessage());
                    }
                });
    }

    /**
     * Bound in initView: userName shows the profile name or the unlogged text that doClick checks,
     * and unread_count shows the unread message total.
     */
    private TextView userName;
    private TextView unread_count;

    /**
     * Dialog for type 1 scan results that lists only the main children; ChildSelectAdapter handles
     * selection and the confirm footer and submits with the scanned device code. It is sized from
     * the screen like showChildSelectDialog, and its add button opens PAddChildActivity with the
     * scanned info.
     */
    public void showMainChildDialog(final PChildInfo pChildInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_switch_main_child, null);
        dialog = new Dialog(context, com.bralavio.user.R.style.MyDialogStyle);
        RecyclerView rcvChild = (RecyclerView) view.findViewById(R.id.rcv_children);
        LinearLayout llAdd = (LinearLayout) view.findViewById(R.id.ll_add_new_child);

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PAddChildActivity.class);
                intent.setType("fromShellChind");
                intent.putExtra("pChildInfo", pChildInfo);
                startActivity(intent);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        List<PChildInfo> infos = new ArrayList<>();
        for (PChildInfo child : list) {
            if (child.getIsMain())
                infos.add(child);
        }
        rcvChild.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        String derver = pChildInfo.getDerver();
        rcvChild.setAdapter(new ChildSelectAdapter(view, derver, infos));

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);//窗口位置
        WindowManager.LayoutParams windowManager = window.getAttributes();
        windowManager.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManager);
        dialog.setContentView(view, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.17), (int) (DisplayUtils.getScreenHeight(context) / 2.82)));
        dialog.show();
    }


}
