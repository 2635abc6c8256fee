/*
 * Runs a one-to-one voice call screen on top of the EMClient call manager, covering both calls it
 * dials itself and incoming calls that are already ringing. onCreate sets up the views, audio
 * routing and event bus registration, then initCall reads the intent extras (falling back to the
 * call session's JSON ext), registers a call-state listener and either dials or waits for the user
 * to answer. Listener callbacks fold each error into mCallResult, then switch the layout and start
 * the per-second timer, or finish the activity, using runOnUiThread for view work. On destroy, the
 * final mCallResult chooses the summary text posted on the event bus, and the listener, playback
 * and call are released.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Parent.Data.VoiceExtData;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.zbar.ScanManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bralavio.user.R;

/**
 * 语音聊天 页面
 * Describe: 语音聊天 通话界面
 */

public class TalkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Containers for the pause, red (hang up / reject) and green (answer / speaker) buttons;
     * showLayout switches their visibility per call state.
     */
    private ViewGroup pauseLayout;
    private ViewGroup hangupLayout;
    private ViewGroup answerLayout;
    /**
     * The text shown on these two buttons doubles as their state: handleRedButton and
     * handleGreenButton choose their action by comparing it with string resources, so whatever
     * showLayout writes here decides what a click does.
     */
    private TextView redButtonText;
    private TextView greenButtonText;
    private ImageView speakerIcon;
    private ImageView pauseIcon;
    private TextView statusText;
    private ImageView muteIcon;
    private ImageView avatarView;
    private TextView nameText;
    private TextView timeText;

    /**
     * Read from the "type" extra with default 1; 1 shows the dialing layout and places a call, 3
     * shows the incoming layout and marks a friend chat, and 2 is the connected layout.
     */
    private int callType;

    /**
     * Set only from the incoming call's ext JSON; sendMessage prefers it over friendUserId when it
     * is non-empty.
     */
    private String userId;
    private String easeMobName;
    private String childName;
    private String childUserId;
    private String childImgUrl;
    /**
     * 好友聊天（isFriendChat = true）时，对方的用户id
     */
    private String friendUserId;
    /**
     * 是否是好友间的聊天
     */
    private boolean isFriendChat;

    /**
     * Fires once per second after a one-second delay; startTimer replaces any running instance.
     */
    private Timer callTimer;
    private EMCallStateChangeListener callStateListener;

    enum CallResult {
        CANCELLED, //取消通话
        NORMAL, //通话正常挂断
        REFUSED, //拒绝了此次通话
        BEREFUSED, //被对方拒绝
        UNANSWERED, //该用户未接听
        OFFLINE, //该用户不在线
        NO_RESPONSE, //该用户未响应
        BUSY, //该用户在忙
        VERSION_NOT_SAME //通话版本不一致
    }

    /**
     * Starts as CANCELLED, so a screen closed before any state callback changes it reports a
     * failed call in sendCallSummary.
     */
    private CallResult mCallResult = CallResult.CANCELLED;

    private AudioManager audioManager;
    private TimerHandler timerHandler;
    /**
     * isRefused is set only after a local rejectCall succeeds and isAnswered only when ACCEPTED
     * arrives; neither is reset, and both feed the fallback branch of updateCallResult.
     */
    private boolean isRefused = false;
    private boolean isAnswered = false;
    /**
     * Counts timer ticks, one per second; read by sendCallSummary in onDestroy before being reset.
     */
    private long callSeconds = 0;
    /**
     * Flipped only after the SDK pause or resume call returns without an exception, so the icon
     * and this flag change together.
     */
    private boolean isPaused = false;

    /**
     * The Timer thread does not touch views; its task sends an empty message here, and this
     * handler, created in onCreate on the main thread, calls updateTimer there. The weak reference
     * keeps queued messages from holding the activity.
     */
    static class TimerHandler extends Handler {

        private WeakReference<TalkActivity> activityRef;

        public TimerHandler(TalkActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().updateTimer();
            }
        }
    }

    /**
     * 注册通话状态的监听
     * 异常情况下的一些提示
     *
     * 当前通话的状态监听
     */
    private void registerCallStateListener() {
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, final CallError error) {

                Logger.info("TalkActivity", "onCallStateChanged: callState = " + callState + " error = " + error);

                // Runs before the switch for every state, so mCallResult reflects the latest error
                // even for states the switch ignores.
                updateCallResult(error);

                switch (callState) {
                    case ACCEPTED: //电话接通成功
                        Logger.info("TalkActivity", "onCallStateChanged: ACCEPTED");

                        // Stops the looping ringback that initCall started for outgoing calls.
                        MediaFileUtils.stopPlayback();

                        // showConnectedLayout changes views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info("TalkActivity", "run: ACCEPTED showLayout");

                                showConnectedLayout();
                            }
                        });
                        break;

                    case DISCONNECTED: //电话断了
                        MediaFileUtils.stopPlayback();

                        // For ERROR_UNAVAILABLE the offline toast and finish run in the same UI
                        // runnable, so the toast is shown before the screen closes; any other
                        // error finishes at once. Finishing leads to onDestroy, which sends the
                        // summary.
                        if (error == CallError.ERROR_UNAVAILABLE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TalkActivity.this, getResources().getString(R.string.offline_msg), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                        break;

                    case NETWORK_DISCONNECTED: //网络断了
                        // Network trouble only warns with non-looping audio and a toast; the call
                        // and the screen stay up.
                        MediaFileUtils.playAssetAudio(TalkActivity.this, "bad_net.mp3", false);

                        ToastUtils.showToast(TalkActivity.this, getString(R.string.bad_net_tips));
                        break;

                    case NETWORK_UNSTABLE: //网络不稳定
                        MediaFileUtils.playAssetAudio(TalkActivity.this, "bad_net.mp3", false);

                        ToastUtils.showToast(TalkActivity.this, getString(R.string.bad_net_tips));
                        if (error == CallError.ERROR_NO_DATA) {
                        } else {
                        }
                        break;

                    default:
                        break;
                }

            }
        };

        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        Logger.info("TalkActivity", "addTimer: ");

        // Cancelling the previous timer keeps a repeated ACCEPTED from running two timers that
        // would each add a second per tick.
        if (callTimer != null) {
            callTimer.cancel();

            callTimer = null;
        }

        callTimer = new Timer();
        // Delay 1000 and period 1000: the first tick arrives one second after answering, so
        // callSeconds becomes 1 at that moment.
        callTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                timerHandler.sendEmptyMessage(0);
            }

        }, 1000, 1000);
    }

    /**
     * 暂停与恢复功能
     */
    private void toggleVoiceTransfer() {

        // Resume when paused, pause otherwise; on an SDK exception the icon and isPaused are left
        // untouched and the error is only logged.
        if (isPaused) {
            try {
                EMClient.getInstance().callManager().resumeVoiceTransfer();

                pauseIcon.setImageResource(R.drawable.call_pause);

                isPaused = false;
            } catch (HyphenateException e) {
                Logger.info("TalkActivity", "resumeVoiceTransfer: e = " + e.getDescription());
            }
        } else {
            try {
                EMClient.getInstance().callManager().pauseVoiceTransfer();

                pauseIcon.setImageResource(R.drawable.call_continue);

                isPaused = true;
            } catch (HyphenateException e) {
                Logger.info("TalkActivity", "pauseVoiceTransfer: e = " + e.getDescription());
            }
        }
    }

    /**
     * 红色处理 : 挂断电话；拒绝接听；接通后拒绝点击
     */
    private void handleRedButton() {
        // Three labels select three actions: internt_end_call (connected, set by showLayout(2)),
        // action_reject (incoming, showLayout(3)) and call_internt (dialing, showLayout(1)). When
        // the connected end call fails, the screen stays open; the other two finish directly when
        // the SDK reports no active call.
        if (getString(R.string.internt_end_call).equals(redButtonText.getText().toString())) {
            try {
                EMClient.getInstance().callManager().endCall();
            } catch (EMNoActiveCallException e) {
                Logger.info("TalkActivity", "doRedBtnClick: endCall e = " + e.getLocalizedMessage());
            }
        } else if (getString(R.string.action_reject).equals(redButtonText.getText().toString())) {
            try {
                EMClient.getInstance().callManager().rejectCall();

                // Set only after rejectCall returns, so the next state callback's fallback in
                // updateCallResult yields REFUSED.
                isRefused = true;
            } catch (EMNoActiveCallException e) {
                finish();
                Logger.info("TalkActivity", "doRedBtnClick: rejectCall e = " + e.getLocalizedMessage());
            }
        } else if (getString(R.string.call_internt).equals(redButtonText.getText().toString())) {
            try {
                EMClient.getInstance().callManager().endCall();
            } catch (EMNoActiveCallException e) {
                finish();

                Logger.info("TalkActivity", "doRedBtnClick: endCall2 e = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 绿色处理 : 接听电话 扬声器
     */
    private void handleGreenButton() {
        // Answering is guarded by isFastClick so rapid taps do not answer twice; the speaker
        // branch is not guarded.
        if (getString(R.string.call_answer).equals(greenButtonText.getText().toString())) {
            if (!CommonUtils.isFastClick()) {
                //接听电话
                try {
                    EMClient.getInstance().callManager().answerCall();
                } catch (EMNoActiveCallException e) {
                    Logger.error("TalkActivity", "doRightBtnClick: answerCall e ; " + e.getLocalizedMessage());
                }
            }
        } else if (getString(R.string.speaker_text).equals(greenButtonText.getText().toString())) {
            //扬声器
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            // Toggles the current speakerphone setting, then reads it back to choose the icon, so
            // the icon follows the real audio state.
            audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());

            speakerIcon.setImageResource(
                    audioManager.isSpeakerphoneOn() ? R.drawable.ic_speaker_xl : R.drawable.ic_speaker_off_xl);
        }
    }

    /**
     * 显示正在通话的布局
     */
    private void showConnectedLayout() {
        // Shows the connected layout, which also relabels the red and green buttons so later
        // clicks end the call and toggle the speaker.
        showLayout(2);

        isAnswered = true;

        startTimer();
    }

    /**
     * 初始化语音聊天资料
     *
     * 这个地方要处理呼入和呼出的初始化
     */
    private void initCall() {

        ScanManager.getInstance().stop();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing "type" extra defaults to 1, so the screen dials out.
            callType = intent.getIntExtra("type", 1);

            childName = intent.getStringExtra("mChildName");
            childUserId = intent.getStringExtra("mChildUserId");
            childImgUrl = intent.getStringExtra("mChildImgUrl");
            friendUserId = intent.getStringExtra("mFriendUserId");
            easeMobName = intent.getStringExtra("mEaseMobName");

            isFriendChat = callType == 3;
        }

        // Registered before makeVoiceCall below, so state changes of the new call reach the
        // listener.
        registerCallStateListener();

        // 如果获取不到传过来的值，则从通话的Ext内获取
        if (TextUtils.isEmpty(childName)) {
            try {
                // 获取拓展值json
                String callExt = EMClient.getInstance().callManager().getCurrentCallSession().getExt();

                Logger.info("TalkActivity", "initIntentData: callExt = " + callExt);

                VoiceExtData voiceExtData = gson.fromJson(callExt, VoiceExtData.class);
                if (voiceExtData != null) {
                    childImgUrl = voiceExtData.getPhotourl(); // 头像

                    childName = voiceExtData.getUsername(); // 名字

                    userId = voiceExtData.getUserid();
                }
            } catch (Exception e) {
                Logger.error("TalkActivity", "initIntentData: e = " + e.getMessage());
            }
        }
        //设置通话人头像
        ImageLoader.loadImage(TalkActivity.this, childImgUrl, avatarView);

        Logger.info("TalkActivity", "init: mUserName =" + childName + " mChildUserId = " + childUserId + " mChildImgUrl = " + childImgUrl + "mEaseMobName = " + easeMobName);

        nameText.setText(childName);

        // Shows the dialing or incoming layout to match callType.
        showLayout(callType);

        // Outgoing: sends the own avatar URL and nickname as ext JSON, which the callee reads in
        // its fallback above, then loops the ringback until a state callback or error stops it.
        if (callType == 1) { //拨出电话
            try {
                VoiceExtData voiceExtData = new VoiceExtData();
                voiceExtData.setPhotourl(UserPrefs.getHeaderImageUrl());
                voiceExtData.setUsername(UserPrefs.getNickName());

                // 扩展值json
                String callExt = gson.toJson(voiceExtData);
                //传ext,用ext多次传输数据
                EMClient.getInstance().callManager().makeVoiceCall(easeMobName, callExt);

                Logger.info("TalkActivity", "init: ring_caller");

                MediaFileUtils.playAssetAudio(TalkActivity.this, "ring_caller.mp3", true);
            } catch (final EMServiceNotReadyException e) {
                // Known error codes each map to a string resource, and any other code keeps the
                // exception message; a message containing "exception isConnected" triggers a fresh
                // login with the stored name and suppresses the toast. Every path stops the
                // ringback and finishes.
                Logger.info("TalkActivity", "onCreate: makeVoiceCall e = " + e.getMessage() + "getErrorCode = "+e.getErrorCode() );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = e.getMessage();

                        if (e.getErrorCode() == 802) {
                            errorMsg = getResources().getString(R.string.offline_msg);
                        } else if (e.getErrorCode() == 201) {
                            errorMsg = getResources().getString(R.string.invalid_app_key);
                        } else if (e.getErrorCode() == 101) {
                            errorMsg = getResources().getString(R.string.network_error);
                        } else if (e.getErrorCode() == 801) {
                            errorMsg = getResources().getString(R.string.request_denied);
                        } else if (e.getErrorCode() == 2) {
                            errorMsg = getResources().getString(R.string.call_error_general);
                        }
                        //环信挂了
                        else if (e.getMessage().contains("exception isConnected")){
                            CommonUtils.loginEaseMob(UserPrefs.getStringByKey("EasemobName"));
                            errorMsg = null;
                        }

                        MediaFileUtils.stopPlayback();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(TalkActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    }
                });
            }
        } else { //接听电话
            Logger.info("TalkActivity", "init: ring_called");
        }

    }

    private void initViews() {
        pauseLayout = findViewById(R.id.pause_calls);
        hangupLayout = findViewById(R.id.hang_up);
        answerLayout = findViewById(R.id.answer);
        redButtonText = findViewById(R.id.tv_red_btn);
        greenButtonText = findViewById(R.id.tv_green_btn);
        speakerIcon = findViewById(R.id.iv_speaker);
        pauseIcon = findViewById(R.id.iv_pause);
        statusText = findViewById(R.id.tv_status);
        muteIcon = findViewById(R.id.iv_mute);
        ImageView dtmfButton = findViewById(R.id.btn_dtmf);

        nameText = findViewById(R.id.tv_user_name);
        avatarView = findViewById(R.id.iv_avatar);
        timeText = findViewById(R.id.time);

        //暂停
        pauseLayout.setOnClickListener(this);
        //挂断
        hangupLayout.setOnClickListener(this);
        //接听/扬声器
        answerLayout.setOnClickListener(this);
    }


    /**
     * 根据错误 来更改聊天状态
     *
     * @param error 语音聊天失败原因
     */
    private void updateCallResult(CallError error) {
        getResources().getString(R.string.call_result_refused);
        getResources().getString(R.string.call_result_busy);
        getResources().getString(R.string.call_result_refused_by_peer);
        getResources().getString(R.string.call_result_no_response);
        getResources().getString(R.string.call_result_offline);
        getResources().getString(R.string.call_result_not_online);
        getResources().getString(R.string.call_result_network_unstable);
        getResources().getString(R.string.call_failed);
        getResources().getString(R.string.internt_end_call);
        getResources().getString(R.string.call_result_hangup);

        //error不为空,证明语音聊天已经挂断,要停止这个播放
        if (error != null) {
            MediaFileUtils.stopPlayback();
        }
        //根据error来判断打给好友,语音聊天结束原因
        if (error == CallError.REJECTED) {
            mCallResult = CallResult.BEREFUSED;
        } else if (error == CallError.ERROR_TRANSPORT) {
            // 传输错误时保持当前结果
        } else if (error == CallError.ERROR_UNAVAILABLE) {
            mCallResult = CallResult.OFFLINE;
        } else if (error == CallError.ERROR_BUSY) {
            mCallResult = CallResult.BUSY;
        } else if (error == CallError.ERROR_NORESPONSE) {
            mCallResult = CallResult.NO_RESPONSE;
        } else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED
                || error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
            mCallResult = CallResult.VERSION_NOT_SAME;
        } else {
            // Reached when error is null or unmapped. Precedence is refused, then answered
            // (NORMAL), then friend chat (UNANSWERED), then CANCELLED, or OFFLINE only if
            // mCallResult was already NORMAL. Example: an incoming call (type 3) that ends without
            // an error before answering becomes UNANSWERED.
            if (isRefused) {
                mCallResult = CallResult.REFUSED;
            } else {
                //先确定是否接通
                if (isAnswered) {
                    mCallResult = CallResult.NORMAL;
                } else {
                    if (isFriendChat) {
                        mCallResult = CallResult.UNANSWERED;
                    } else {
                        if (mCallResult != CallResult.NORMAL) {
                            mCallResult = CallResult.CANCELLED;
                        } else {
                            mCallResult = CallResult.OFFLINE;
                        }
                    }
                }
            }
        }
    }

    private void sendMessage(String msgType, String content, String fileKey, String localFileKey, String duration) {
        // Friend chats post no summary event.
        if (isFriendChat) {
            return;
        }
        Logger.info("TalkActivity", "sendMessage: content = " + content + "fileKey = " + fileKey + "localFileKey = " + localFileKey + "duration = " + duration);
        // Posts a "send_talk_msg" event on the default EventBus, carrying the target id and the
        // content text in the file path field; the target is userId when non-empty, otherwise
        // friendUserId.
        BaseEvent sendMessageEvent = new BaseEvent("send_talk_msg");
        sendMessageEvent.setObject(TextUtils.isEmpty(userId) ? friendUserId : userId);
        sendMessageEvent.setFilePath(content);
        EventBus.getDefault().post(sendMessageEvent);
    }

    /**
     * 多语言的支持 设置不同状态下的语音聊天 ui变化
     *
     * @param status 控制语音聊天的状态
     */
    private void showLayout(int status) {
        // 1 shows only hang up and a connecting status; 2 shows every control with the timer and
        // sets the end-call and speaker labels; 3 shows reject and answer. Any other value changes
        // nothing.
        switch (status) {
            case 1: //拨出
                muteIcon.setVisibility(View.GONE);    //静音
                pauseLayout.setVisibility(View.GONE); //暂停
                answerLayout.setVisibility(View.GONE);//接听/扬声器
                hangupLayout.setVisibility(View.VISIBLE);//挂断

                statusText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                statusText.setText(getString(R.string.connecting));

                redButtonText.setText(getString(R.string.call_internt));
                break;
            case 2: //通话中
                pauseLayout.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);
                hangupLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                muteIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);

                redButtonText.setText(getString(R.string.internt_end_call));
                greenButtonText.setText(getString(R.string.speaker_text));

                speakerIcon.setImageResource(R.drawable.ic_speaker_off_xl);
                break;
            case 3: //拨进
                muteIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.invite_call_answer));
                pauseLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                hangupLayout.setVisibility(View.VISIBLE);

                redButtonText.setText(getString(R.string.action_reject));
                speakerIcon.setImageResource(R.drawable.ic_speaker_off);
                greenButtonText.setText(getString(R.string.call_answer));
                timeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 更新时间
     */
    public void updateTimer() {
        // Incremented before formatting, so after the 65th tick the label shows
        // DateUtils.formatDuration(65).
        ++callSeconds;

        timeText.setText(DateUtils.formatDuration(callSeconds));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.info("TalkActivity", "onAttachedToWindow");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(final BaseEvent baseEvent) {
        Logger.info("TalkActivity", "onBusEvent: object = " + baseEvent);

        // A "no_net" event plays the warning at once and shows the toast two seconds later, posted
        // through timerHandler on the main thread.
        if (baseEvent != null && "no_net".equals(baseEvent.getName())) {
            MediaFileUtils.playAssetAudio(TalkActivity.this, "bad_net.mp3", false);

            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TalkActivity.this, getString(R.string.has_disconnect_net), Toast.LENGTH_LONG).show();
                }
            }, 2000);
        }
    }

    //三个点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hang up is guarded by isFastClick so a double tap does not run two red-button
            // actions; the pause toggle has no guard.
            case R.id.hang_up: //红-挂断: 挂断电话;拒绝接听;接通后点击
                if (!CommonUtils.isFastClick()) {
                    Logger.info("TalkActivity", "onClick: hangup");

                    handleRedButton();
                }
                break;
            case R.id.answer: //绿 接听:扬声器
                handleGreenButton();
                break;
            case R.id.pause_calls: //暂停与恢复
                toggleVoiceTransfer();
                break;
        }
    }

    /**
     * Empty, so the back key cannot leave the call screen; it closes through the red button or a
     * state callback.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 27 and later use the activity methods to show over the lock screen and turn the
        // screen on; older versions set the equivalent window flags, plus keep-screen-on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // android 8.1及以上的方式
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.em_activity_voice_call);

        Logger.info("TalkActivity", "onCreate");

        initViews();

        // Created before initCall so a state callback that starts the timer finds the handler.
        // Audio starts in communication mode with the speaker off; the green button toggles it
        // later.
        timerHandler = new TimerHandler(this);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);

        // Registered before initCall so "no_net" events during call setup are received;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info("TalkActivity", "onDestroy: ");

        // Sent before callSeconds is reset below, so the summary uses the real duration.
        sendCallSummary();

        callSeconds = 0;
        if (callTimer != null)
            callTimer.cancel();

        EventBus.getDefault().unregister(this);
        // Removing the listener stops callbacks into the destroyed activity; endCall afterwards
        // closes any call still active, and its no-active-call exception is only printed.
        if (callStateListener != null)
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);

        MediaFileUtils.stopPlayback();

        try {
            EMClient.getInstance().callManager().endCall();
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
        }
    }

    protected void sendCallSummary() {
        // Only NORMAL reports a duration; every other result sends the call_failed text. Example:
        // a normal call after 65 ticks sends call_time + call_duration +
        // DateUtils.formatDuration(65).
        switch (mCallResult) {
            case NORMAL: //正常挂断 : 通话时长
                sendMessage("TEXT", getResources().getString(R.string.call_time)
                        + getResources().getString(R.string.call_duration) + DateUtils.formatDuration(callSeconds), "", "", "");
                break;
            default:
                sendMessage("TEXT", getResources().getString(R.string.call_time)
                        + getString(R.string.call_failed), "", "", "");
                break;
        }
    }
}
