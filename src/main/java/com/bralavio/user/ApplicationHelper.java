/*
 * Performs app-wide startup wiring and a few background chores for the Application it wraps: crash
 * reporting, instant-messaging and call setup, push registration, network-change listening, and
 * two message REST calls. initEasemob and initBugly both read the current process name from /proc
 * to tell the main app process from service processes. initJPush stores the push registration ID
 * in UserPrefs and then uploads it through updateXinGeToken. The inner CallReceiver is registered
 * during initEasemob and reacts to incoming voice calls. It either opens TalkActivity directly or
 * shows an incoming-call prompt, and saves the caller ID under "easemob_call_id", which
 * BaseActivity.onResume reads.
 */
package com.bralavio.user;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.NetWorkBroadCastReciver;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.TalkActivity;
import com.bralavio.user.Parent.Data.VoiceExtData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.easemob.EaseMobCallManager;
import com.bralavio.user.easemob.EaseMobConnectionListener;
import com.bralavio.user.easemob.EaseMobMessageListener;
import com.bralavio.user.zbar.ScanManager;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApplicationHelper {
    private Application application;
    /**
     * Volatile because the network callbacks that clear it may run on a thread other than the
     * caller's; both the success and the error callback reset it to false.
     */
    private volatile boolean xinGeTokenUpdating;

    public ApplicationHelper(Application application) {
        this.application = application;
    }

    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process name padded with NUL characters rather than
            // ending in a newline, so readLine returns the whole name plus the padding.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            // String.trim strips every character at or below U+0020, NUL included, so
            // "com.bralavio.user\0\0" becomes "com.bralavio.user" and can be compared with the
            // package name.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means the name could not be read; initBugly then treats the process as the main
        // one, while initEasemob treats it as a service process and returns.
        return null;
    }

    private void registerCallReceiver() {
        Logger.i("ApplicationHelper", "registerReceiver: ");
        CallReceiver callReceiver = new CallReceiver();
        //注册通话广播接收者
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        application.registerReceiver(callReceiver, callFilter);
    }

    private void updateXinGeToken() {
        // Nothing is sent without a login token, because the server call is authorised with that
        // token, or when there is no connectivity; in both cases the method returns silently and
        // the flag is left as it was.
        if(TextUtils.isEmpty(UserPrefs.getToken())){
            return;
        }
        if (!AppUtil.isNetworkConnected(application)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The value under XINGE_TOKEN is the JPush registration ID that initJPush stored just
        // before this call.
        params.put("xingeToken", UserPrefs.getStringByKey("XINGE_TOKEN"));
        params.put("platform", "ANDROID");
        params.put("platformType", 2);

        RetrofitClient.getInstance().getApiService()
                .updateXinGeToken(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        Logger.i("ApplicationHelper", "updateXinGeToken code = " + apiResponse.getCode());
                        // Clearing the flag in both callbacks means it is reset whether the
                        // request succeeds or fails.
                        xinGeTokenUpdating = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.e("ApplicationHelper","updateXinGeToken: throwable = " + throwable.toString());
                        xinGeTokenUpdating = false;
                    }
                });
    }

    public void initBugly() {
        String packageName = application.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        com.tencent.bugly.crashreport.CrashReport.UserStrategy strategy = new com.tencent.bugly.crashreport.CrashReport.UserStrategy(application);
        // Crash data is uploaded only from the process whose name equals the package name, that
        // is, the main process, or when the name is unknown; other processes of the app still
        // report crashes but do not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        com.tencent.bugly.crashreport.CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 初始化环信
     */
    public void initEasemob() {
        // Android runs Application.onCreate once per process, so without this check the SDK would
        // be initialised and the listeners registered again in each service process. An unreadable
        // name also counts as a service process.
        String processName = readProcessName(android.os.Process.myPid());
        if (processName == null || !processName.equalsIgnoreCase(application.getPackageName())) {
            // 则此application::onCreate 是被service 调用的，直接返回
            Logger.e("ApplicationHelper","enter the service process!");
            return;
        }
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //自动下载附件
        options.setAutoTransferMessageAttachments(true);
        //自动下载缩略图
        options.setAutoDownloadThumbnail(true);
        // The SDK must be initialised first: the login, the listeners, the call state listener and
        // registerCallReceiver below all use EMClient.getInstance() after this point.
        EMClient.getInstance().init(application, options);
        EMClient.getInstance().setDebugMode(false);

        //环信登录
        CommonUtils.loginEaseMob(UserPrefs.getStringByKey("EasemobName"));
        //连接监听
        EMClient.getInstance().addConnectionListener(new EaseMobConnectionListener());
        //消息监听
        EMClient.getInstance().chatManager().addMessageListener(new EaseMobMessageListener());
        //初始化电话控制
        EaseMobCallManager.getInstance().registerCallStateListener();
        //初始化电话广播
        registerCallReceiver();
    }

    public void initJPush() {
        //设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        //初始化极光推送
        JPushInterface.init(application);
        // The registration ID is written to prefs only when it differs from the stored value, and
        // updateXinGeToken then uploads whatever is stored.
        if (!UserPrefs.getStringByKey("XINGE_TOKEN").equals(JPushInterface.getRegistrationID(application))) {
            UserPrefs.putString("XINGE_TOKEN", JPushInterface.getRegistrationID(application));
        }
        //调接口，将XINGE_TOKEN传递给服务器
        updateXinGeToken();
    }

    /**
     * 注册网络状态监听广播
     */
    public void registerNetworkReceiver() {
        //注册网络状态监听广播
        NetWorkBroadCastReciver reciver = new NetWorkBroadCastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the Application context, so the receiver is not tied to any single
        // activity's lifecycle.
        application.registerReceiver(reciver,intentFilter);
    }

    /**
     * Sends a text message through the REST API rather than the IM SDK. The event's object is the
     * receiver ID and its file path field carries the text, while fileKey and duration are sent
     * empty. The event must be non-null here.
     */
    public void sendMessage(BaseEvent event) {
        Map<String, Object> params = new HashMap<>();
        params.put("receiveUserId", event.getObject());
        params.put("type", "TEXT");
        params.put("content", event.getFilePath());
        params.put("fileKey", "");
        params.put("duration", "");
        // Builds the JSON body by hand with Gson and a UTF-8 JSON media type; updateXinGeToken
        // does the same job through AppUtil.toJsonBody.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        RetrofitClient.getInstance().getApiService()
                .sendOnlineMessage(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        Logger.i("ApplicationHelper", "sendMessage code = " + apiResponse.getCode());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.e("ApplicationHelper", "sendMessage: throwable = " + throwable.toString());
                    }
                });
    }

    /**
     * 设置消息已读
     */
    public void setMessageRead(BaseEvent event) {
        // A null event returns at once, so no request is sent.
        if (event == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("receiveUserId", event.getObject());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        RetrofitClient.getInstance().getApiService()
                .setMessagesRead(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        Logger.i("ApplicationHelper", "setMessageRead code = " + apiResponse.getCode());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.e("ApplicationHelper", "setMessageRead: throwable = " + throwable.toString());
                    }
                });
    }

    /**
     * An inner (non-static) class, so it can reach the helper's application field; one instance is
     * registered per initEasemob call that passes the process check.
     */
    private class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger.i("ApplicationHelper", "onReceive: ");
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            // Only voice calls are handled; broadcasts with any other type, or with no type, are
            // ignored.
            if ("voice".equals(type)) {
                ScanManager.stopScan(application);

                //播放响铃
                MediaFileUtils.playAssetAudio(application, "ring_called.mp3", true);

                boolean isAppInForeground = CommonUtils.isAppInForeground(application);
                // When the app is in the foreground and the scanner is running, the call screen
                // opens at once. TalkActivity gets type 3 and the caller ID, and the name and
                // image are left empty. FLAG_ACTIVITY_NEW_TASK is required because the activity is
                // started from the Application context.
                if (isAppInForeground && ScanManager.isScanRunning(application)) {
                    Intent callIntent = new Intent(application, TalkActivity.class);
                    callIntent.putExtra("type", 3);
                    callIntent.putExtra("mChildUserId", from);
                    callIntent.putExtra("mChildName", "");
                    callIntent.putExtra("mChildImgUrl", "");
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(callIntent);
                } else {
                    String cName = "";
                    String cCourse = "";
                    // Otherwise the caller's display data is read from the ext JSON of the current
                    // call session.
                    String callExt = EMClient.getInstance()
                            .callManager()
                            .getCurrentCallSession()
                            .getExt();
                    Logger.i("ApplicationHelper", "initIntentData: callExt = " + callExt);
                    try {
                        // The ext string is parsed into VoiceExtData: the username becomes cName
                        // and the photo URL is passed through cCourse. If parsing throws, the
                        // error is logged and both stay empty.
                        VoiceExtData voiceExtData = new Gson().fromJson(callExt, VoiceExtData.class);
                        if (voiceExtData != null) {
                            cName = voiceExtData.getUsername();
                            cCourse = voiceExtData.getPhotourl();
                        }
                    } catch (Exception e) {
                        Logger.e("ApplicationHelper", "initIntentData: e = " + e.getMessage());
                    }
                    //保存环信通话ID
                    UserPrefs.putString("easemob_call_id", from);
                    // The caller ID is saved before the prompt is shown, so the stored
                    // "easemob_call_id" matches the call. The title is cName with "给您来电" appended,
                    // so with an empty name the title is just that suffix.
                    ScanManager.getInstance().showIncomingCall(cName + "给您来电", cName, cCourse, from);
                }
            }
        }
    }
}
