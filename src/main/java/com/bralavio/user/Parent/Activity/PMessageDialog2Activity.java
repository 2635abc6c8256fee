/*
 * Runs a one-to-one chat screen with the contact whose id arrives as the "childUserId" extra. It
 * loads message history ten at a time, polls for new messages every five seconds while resumed,
 * and sends text, picture (camera or gallery) and voice messages. Media goes through
 * uploadMediaFile, which fetches an upload token, uploads through OssUploader and hands the remote
 * key to sendMessage. sendMessage appends a local bubble only after the server accepts the
 * message. The messages list backs the adapter, pageNo and maxCreateTime drive paging, and
 * cameraImagePath and voicePath carry local file paths from picking or recording to upload.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.MessageDetailData;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.FileKeyInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AudioCallback;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImagePicker;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.OssUploader;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.callback.DataCallback;
import com.bralavio.user.easemob.KeyboardVisibilityHelper;
import com.bralavio.user.adapter.MessageDetailAdapter;
import com.bralavio.user.adapter.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * Implements onClick for the toolbar-area buttons and onTouch for the press-and-release gesture on
 * the hold-to-talk button.
 */
public class PMessageDialog2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "PMessageDialog2Activity";
    /**
     * Request codes passed to ImagePicker and matched in onActivityResult to tell a camera shot
     * from a gallery pick.
     */
    private static final int GALLERY_REQUEST = 2;
    private static final int CARMERA_REQUEST = 1;
    /**
     * Flipped by the voice toggle click before toggleInputMode reads it, so the first click (true
     * to false) shows the hold-to-talk button and hides the text box.
     */
    private boolean voiceMode = true;
    /**
     * Read from the intent extra with a default of true; when false, the toggle, send, talk and
     * record actions show a toast instead of acting.
     */
    private boolean communicationAvailable = true;

    private String easemobName;      // 要聊天的人名
    private String childName;        // 聊天对象的名称
    private String childImgUrl;      // 聊天对象的头像
    /**
     * Sent as receiveUserId in every request, used to filter pushed messages and returned to the
     * caller in the result intent.
     */
    private String friendUserId;     // 接收消息方的 userId
    private Context context;

    private CommenToolBar toolBar;
    private TextView sendButton;
    private Button holdToTalkButton;
    private ImageView talkIcon;
    private ImageView voiceToggle;
    private EditText inputEdit;
    private PullLoadMoreRecyclerView messageList;
    private MessageDetailAdapter messageAdapter;
    private ViewGroup panelLayout, galleryButton, cameraButton;

    /**
     * Holds the image path between the camera or gallery click and the upload; the upload
     * callbacks read this field when they run.
     */
    private String cameraImagePath;
    /**
     * Next history page to request; it starts at 1, advances after a non-polling load returns a
     * full page of 10, and is set to 2 when a poll replaces the list with page 1.
     */
    private int pageNo = 1;
    /**
     * Upper time bound sent with every history request, formatted as yyyy-MM-dd HH:mm:ss; set to
     * now in onCreate and before each poll.
     */
    private String maxCreateTime;
    private List<MessageDetailData> messages = new ArrayList<>();
    private RefreshHandler refreshHandler;
    /**
     * Set by any ONLINE_MESSAGE event; while true, RefreshHandler neither loads nor reschedules,
     * so polling stops until onResume clears it.
     */
    private boolean hasOnlineMessage = false;

    /**
     * Y position of the last ACTION_DOWN on the hold-to-talk button, compared on release to detect
     * a swipe-up cancel.
     */
    int touchStartY = 0;

    private AlertDialog recordDialog;
    private AnimationDrawable recordAnimation;
    private RoundImageView recordAvatar;

    /**
     * Records outgoing voice messages; created lazily by startRecord.
     */
    private AudioCallback voiceRecorder;
    /**
     * Created in onCreate, handed to the adapter and stopped in onStop.
     */
    private AudioCallback recorder;
    /**
     * Path of the recording in progress; stopRecord copies it into a final local and then clears
     * it.
     */
    private String voicePath;

    /**
     * Only acts when some view has focus, because the window token needed to hide the keyboard
     * comes from that view.
     */
    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must run after childName, friendUserId, childImgUrl and recorder are set, since the toolbar
     * title and the adapter read them here.
     */
    private void initViews() {
        toolBar = (CommenToolBar) findViewById(R.id.title_layout);
        talkIcon = (ImageView) findViewById(R.id.talk);
        panelLayout = (ViewGroup) findViewById(R.id.panel_layout);
        galleryButton = (ViewGroup) findViewById(R.id.photo_layout);
        cameraButton = (ViewGroup) findViewById(R.id.camera_layout);

        toolBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_CANCELED with receiveUserId so the caller can tell which
                // conversation was closed; onBackPressed does the same.
                Intent intent = new Intent();
                intent.putExtra("receiveUserId", friendUserId);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        toolBar.setTitleText(childName);

        voiceToggle = (ImageView) findViewById(R.id.send_voice);
        holdToTalkButton = (Button) findViewById(R.id.hold_to_talk);
        sendButton = (TextView) findViewById(R.id.btn_send);
        inputEdit = (EditText) findViewById(R.id.edit_view);
        inputEdit.addTextChangedListener(new InputWatcher());

        messageList = (PullLoadMoreRecyclerView) findViewById(R.id.message_list);
        //设置适配器
        messageAdapter = new MessageDetailAdapter(messages, this, recorder);
        messageAdapter.setCurrentUser(friendUserId, childImgUrl);
        messageList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 5f)));
        messageList.setLinearLayout();
        messageList.setAdapter(messageAdapter);
        // Only the pull-down gesture is used, to load older history; push refresh and load-more
        // are turned off.
        messageList.setPushRefreshEnable(false);
        messageList.setIsLoadMore(false);
        messageList.scrollToBottom();
        // A touch on the list hides the keyboard and collapses the media panel, restoring the
        // bottom margin to defaultMargin; returning false lets the list still scroll.
        messageList.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(PMessageDialog2Activity.this);
                if (panelLayout.getVisibility() == View.VISIBLE) {
                    panelLayout.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageList.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int)getResources().getDimension(R.dimen.defaultMargin));
                    messageList.scrollToBottom();
                }
                return false;
            }
        });
        messageList.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads an older page: no clearing, no polling mode, and dealMessages
                // scrolls to the top because isRefresh is false.
                loadMessages(false, false, false);
            }

            @Override
            public void onLoadMore() {
            }
        });

        talkIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        holdToTalkButton.setOnTouchListener(this);
        // A long press starts recording, and onTouch ends it on release; returning false leaves
        // the long click unconsumed.
        holdToTalkButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startRecord();
                return false;
            }
        });

        // Scrolls to the newest message whenever the soft keyboard appears, so the last bubble
        // stays above it.
        new KeyboardVisibilityHelper(this).attach(new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean showing) {
                if (showing) {
                    messageList.scrollToBottom();
                }
            }
        }, this);
    }

    /**
     * When the record permission is missing, the request is fired and the method returns without
     * recording, so the user has to long-press again after granting it.
     */
    private void startRecord() {
        if(!checkRecordPermission()) return;
        if (voiceRecorder == null) {
            voiceRecorder = new AudioCallback();
        }
        if (communicationAvailable) {
            Logger.d(TAG, "startRecord");
            // The file name is the current millis followed by "voice.wav", so each recording gets
            // its own file in voiceDir.
            voicePath = StoragePaths.voiceDir + System.currentTimeMillis() + "voice.wav";
            // The dialog only appears when the recorder reports that it started; otherwise the
            // user sees a failure toast and voicePath keeps the unused path.
            if (voiceRecorder.startRecord(voicePath)) {
                showRecordDialog();
            } else {
                Toast.makeText(this, getString(R.string.voice_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.communication_unavaliable));
        }
    }

    /**
     * Posts receiveUserId, type, content, fileKey and duration as JSON; localFileKey is not sent
     * and is only stored in FileKeyInfo. dismissLoading runs on both outcomes, pairing with the
     * showLoading of the picture flows.
     */
    private void sendMessage(final String type, final String content, final String fileKey,final String localFileKey , final String duration) {
        Logger.d(TAG, "sendMessage: content = " + content + "fileKey = " + fileKey + "localFileKey = " + localFileKey + "duration = " + duration);
        Map<String, Object> params = new HashMap<>();
        params.put("receiveUserId", friendUserId);
        params.put("type", type);
        params.put("content", content);
        params.put("fileKey", fileKey);
        params.put("duration", duration);
        RequestBody responseBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(params));
        RetrofitClient.getInstance().getApiService().sendOnlineMessage(
                UserPrefs.getToken(),
                responseBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse responseBody) {
                        Logger.d(TAG, "sendMessage code = " + responseBody.getCode());
                        dismissLoading();
                        // Success is judged by the status string, not by the code.
                        if ("success".equals(responseBody.getStatus())) {
                            if ("VOICE".equals(type) || "PICTURE".equals(type)) {
                                // Upserts the mapping from the remote fileKey to the local file
                                // path; findLast picks the newest row if the key was stored more
                                // than once.
                                FileKeyInfo fileKeyInfo = DataSupport.where("fileKey = ?", fileKey).findLast(FileKeyInfo.class);
                                if (fileKeyInfo == null) {
                                    fileKeyInfo = new FileKeyInfo();
                                    fileKeyInfo.setFileKey(fileKey);
                                }
                                fileKeyInfo.setLocalFileKey(localFileKey);
                                fileKeyInfo.save();
                            }
                            // The bubble is added only after the server accepts the message, so a
                            // failed send leaves nothing in the list.
                            addLocalMessage(type, duration, content, fileKey);
                        } else {
                            ToastUtils.showToast(context, responseBody.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        super.accept(t);
                        dismissLoading();
                        Logger.e(TAG, "sendMessage: throwable = " + t.toString());
                    }
                });
    }

    /**
     * Both branches hide the send button; in text mode InputWatcher shows it again once the box
     * holds text.
     */
    private void toggleInputMode() {
        if (voiceMode) {
            voiceToggle.setBackgroundResource(R.drawable.cpf_clock_selector);
            holdToTalkButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            voiceToggle.setBackgroundResource(R.drawable.cpf_keyboard_selector);
            holdToTalkButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an own-side bubble stamped with the current local time; its userId is the literal
     * text "null" and its avatar comes from UserPrefs.
     */
    private void addLocalMessage(String type, String duration, String content, String fileKey) {
        MessageDetailData mMessageDetailData = new MessageDetailData();
        mMessageDetailData.setType(type);
        mMessageDetailData.setDuration(duration);
        mMessageDetailData.setContent(content);
        mMessageDetailData.setCreateTime(DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mMessageDetailData.setFileKey(fileKey);
        mMessageDetailData.setUserId("null");
        mMessageDetailData.setUserImg(UserPrefs.getHeaderImageUrl());
        messages.add(mMessageDetailData);
        // The item is appended at the end, so its position is size - 1 after the add.
        messageAdapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToBottom();
    }

    /**
     * Below Android M the permission is granted at install time, so true is returned without a
     * check; on M and above a missing grant triggers request code 6000 and returns false.
     */
    private boolean checkRecordPermission() {
        boolean recordPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (!recordPermission) {
                Logger.d(TAG, "readStoragePermission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 6000);
            }
        }
        return recordPermission;
    }

    // 请求相机、读写存储卡权限
    private void requestStoragePermissions() {
        String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!(readStoragePermission && writeStoragePermission && cameraPermission)) {
            ActivityCompat.requestPermissions(this, mPermissionList, 0);
        }
    }

    /**
     * Handles three call modes. Initial load (false, true, false): the list was cleared, the page
     * is prepended and the view scrolls to the bottom. Pull-down (false, false, false): an older
     * page is prepended and the view scrolls to the top. Poll (false, true, true): if the array's
     * first element differs in timeMillis from the last local message, the list is replaced by
     * page 1. Responses whose code is not "999" are ignored.
     */
    private void dealMessages(ApiResponse responseBody, boolean clearList, boolean isRefresh, boolean first) {
        Logger.d(TAG, "dealMessages code = " + responseBody.getCode());
        if ("999".equals(responseBody.getCode())) {
            JsonObject object = responseBody.getData();
            Logger.d(TAG, "dealMessages jsonObject = " + object);
            if (object == null || !object.has("list")) return;
            JsonArray mJSONArray = object.get("list").getAsJsonArray();
            if (mJSONArray == null) return;
            int size = mJSONArray.size();
            Logger.d(TAG, "dealMessages: size = " + size);
            // An empty page turns off pull-down, which covers history that ends exactly on a
            // multiple of 10.
            if (size == 0) {
                messageList.setPullRefreshEnable(false);
                return;
            }
            if (!first) {
                // Matches the pageSize of 10 sent by loadMessages; a full page means more may
                // exist. With 25 messages, the pages return 10, 10 and 5, pageNo goes 1 to 2 to 3,
                // and the third load turns pull-down off.
                if (size == 10) {
                    pageNo++;
                    messageList.setPullRefreshEnable(true);
                } else {
                    messageList.setPullRefreshEnable(false);
                }
            }
            // Element 0 of the array is only used by the polling comparison below.
            final MessageDetailData mNewData = gson.fromJson(mJSONArray.get(0), MessageDetailData.class);
            int oldSize = messages.size();
            if (oldSize != 0) {
                String lastMessageInfo = "dealMessages: mNewData = " + mNewData + " ll = " + messages.get(oldSize - 1);
            }
            if (first) {
                // In a poll, nothing changes when the local list is empty or when element 0 has
                // the same timeMillis as the last shown message.
                if (oldSize == 0 || mNewData.getTimeMillis().equals(messages.get(oldSize - 1).getTimeMillis())) return;
                // After the list is replaced with page 1, the next pull-down must ask for page 2.
                pageNo = 2;
                messages.clear();
            }
            if (clearList) {
                messages.clear();
            }
            List<MessageDetailData> list = new ArrayList<>();
            // Walks the array from last to first, so the array's last element becomes the first in
            // the new block.
            for (int i = size - 1; i >= 0; i--) {
                MessageDetailData messageDetailData = gson.fromJson(mJSONArray.get(i), MessageDetailData.class);
                list.add(messageDetailData);
            }
            // The new block goes in front of the existing messages, and the result is copied back
            // into messages so the adapter keeps the same list object.
            list.addAll(messages);
            messages.clear();
            messages.addAll(list);
            if (first) {
                messageAdapter.notifyDataSetChanged();
            } else {
                // A range insert at position 0 shifts the existing bubbles down without rebinding
                // them.
                messageAdapter.notifyItemRangeInserted(0, size);
            }
            if (isRefresh) {
                messageList.scrollToBottom();
            } else {
                messageList.scrollToTop();
            }
        }
    }

    /**
     * Two steps: request an upload token for the extension, then upload the file with OssUploader.
     * The callback gets type 0 with the remote key on success, and type 1 with null on a token
     * parse failure, an upload error or a request error. An empty path returns without any
     * callback.
     */
    private void uploadMediaFile(String fileExt, final String localKey, final DataCallback callback) {
        Logger.d(TAG, "getFileImgKey localKey = " + localKey);
        if(TextUtils.isEmpty(localKey)){
            return;
        }

        final File file = new File(localKey);

        Map<String, Object> params = new HashMap<>();
        params.put("fileExt", fileExt);
        String json = gson.toJson(params);
        RequestBody responseBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance().getApiService().getOssfsTokenFileExt(UserPrefs.getToken(), responseBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse mApiResponse) {
                        Logger.d(TAG, "getFileImgKey  responseBody datas= " + mApiResponse);
                        // A response with no data parses to null and is reported as failure.
                        final OssEntity oeBean = gson.fromJson(mApiResponse.getData(), OssEntity.class);
                        if (oeBean != null) {
                            oeBean.setFilePath(file.getPath());
                            OssUploader.getInstance(context).upload(oeBean, new OssUploader.UploadCallback() {
                                @Override
                                public void onError(String msg) {
                                    callback.onEvent(1, null);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    // The path given to onSuccess is not used. The path comes
                                    // from the entity.
                                    callback.onEvent(0, oeBean.getUploadImgPath());
                                }
                            });
                        } else {
                            callback.onEvent(1, null);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        super.accept(t);
                        Logger.d(TAG, "getFileImgKey accept throwable = " + t.getMessage());
                        callback.onEvent(1, null);
                    }
                });
    }

    /**
     * The first flag forces page 1 whatever pageNo is; maxCreateTime caps the results at the time
     * it was last set.
     */
    private void loadMessages(final boolean clearList, final boolean isRefresh, final boolean first) {
        Logger.d(TAG, "receiveUserId = " + friendUserId + "mPageNo = " + pageNo);
        if (isRefresh) {
            // The initial load clears the list first so dealMessages prepends into an empty list;
            // polls keep the list, because dealMessages decides whether to replace it.
            if (!first) messages.clear();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("receiveUserId", friendUserId);
        params.put("pageNo", first ? 1 : pageNo);
        params.put("pageSize", 10);
        params.put("maxCreateTime", maxCreateTime);
        RequestBody responseBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(params));
        RetrofitClient.getInstance().getApiService().getOnlineMessages(
                UserPrefs.getToken(),
                responseBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse responseBody) {
                        // Ends the pull spinner before the data is processed; the error path does
                        // the same after a null check.
                        messageList.setPullLoadMoreCompleted();
                        dealMessages(responseBody, clearList, isRefresh, first);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        super.accept(t);
                        Logger.e(TAG, "getMessages: throwable = " + t.toString());
                        if (messageList != null) {
                            messageList.setPullLoadMoreCompleted();
                        }
                    }
                });
    }

    /**
     * Shows the send button only while the text box holds at least one character.
     */
    class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)){
                sendButton.setVisibility(View.GONE);
            }else{
                sendButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // 刷新数据
    private class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!hasOnlineMessage) {
                maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                loadMessages(false, true, true);
                // Reposts through the field, which onDestroy clears only after removing pending
                // ticks.
                refreshHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
        }
    }

    /**
     * 语音录制
     */
    public void showRecordDialog() {
        if (recordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.record_dialog);
            View myView = LayoutInflater.from(this).inflate(R.layout.view_record_dialog, null);
            recordAvatar = (RoundImageView) myView.findViewById(R.id.img_avatar);

            builder.setView(myView);
            recordDialog = builder.create();
            recordDialog.show();
            WindowManager.LayoutParams lp = recordDialog.getWindow().getAttributes();
            lp.y = DisplayUtils.dp2px(this, 139);
            lp.height = DisplayUtils.dp2px(this, 143);
            lp.width = DisplayUtils.dp2px(this, 143);
            recordDialog.getWindow().setAttributes(lp);
        } else {
            recordDialog.show();
        }
        recordAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.img_speaker_bg));
        recordAnimation = (AnimationDrawable) recordAvatar.getDrawable();
        recordAnimation.start();
    }

    /**
     * With train true, the recording is uploaded and sent as VOICE; with false, it is discarded.
     * On upload failure the file is deleted; on success it is kept and its path is stored as
     * localFileKey. Voice sends show no loading dialog.
     */
    public void stopRecord(boolean train) {

        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            voiceRecorder.stopRecord(train);
            if (recordDialog != null) {
                recordDialog.dismiss();
            }

            // Path and duration are copied into finals before voicePath is cleared, so the async
            // callback uses this recording's values.
            final String recordPath = voicePath;
            final String recordDuration = voiceRecorder.getDuration() + "";
            voicePath = null;
            if (train) {
                uploadMediaFile(".wav", recordPath, new DataCallback() {
                    @Override
                    public void onEvent(int type, Object data) {
                        if (type == 0) {
                            String url = (String) data;
                            sendMessage("VOICE", "", url, recordPath, recordDuration);
                        } else {
                            MediaFileUtils.deleteFile(new File(recordPath));
                        }
                    }
                });
            } else {
                MediaFileUtils.deleteFile(new File(recordPath));
            }
        } else {
            Logger.d(TAG, "not Record");
            // no recording has been started yet, so there is no file path
            if (voicePath != null) {
                MediaFileUtils.deleteFile(new File(voicePath));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult: data = " + data + "requestCode = " + requestCode);
        switch (requestCode) {
            case CARMERA_REQUEST:
                Logger.d(TAG, "ACTIVITY_RESULT_CARMERA resultCode = " + resultCode);
                if (resultCode == RESULT_OK) {
                    showLoading(getString(R.string.loading));
                    uploadMediaFile(".jpg", cameraImagePath, new DataCallback() {
                        @Override
                        public void onEvent(int type, Object data) {
                            if (type == 0) {
                                String url = (String) data;
                                sendMessage("PICTURE", "", url, cameraImagePath,"");
                            } else {
                                dismissLoading();
                                MediaFileUtils.deleteFile(new File(cameraImagePath));
                            }
                        }
                    });
                }
                break;
            case GALLERY_REQUEST:
                Logger.d(TAG, "ACTIVITY_RESULT_PHOTOS resultCode = " + resultCode);
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    // A null cursor, no row or an empty path stops before the loading dialog is
                    // shown, so nothing has to be dismissed.
                    if (cursor == null) break;
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        cameraImagePath = cursor.getString(columnIndex);
                    } else {
                        cameraImagePath = null;
                    }
                    cursor.close();
                    if (TextUtils.isEmpty(cameraImagePath)) break;
                    showLoading(getString(R.string.loading));
                    uploadMediaFile(".jpg", cameraImagePath, new DataCallback() {
                        @Override
                        public void onEvent(int type, Object data) {
                            if (type == 0) {
                                String url = (String) data;
                                sendMessage("PICTURE", "", url, cameraImagePath, "");
                            } else {
                                dismissLoading();
                                MediaFileUtils.deleteFile(new File(cameraImagePath));
                            }
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("receiveUserId", friendUserId);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.d(TAG, "onBusEvent: object = " + object);
        if (object == null) return;
        if ("ONLINE_MESSAGE".equals(object.getName())) {
            hasOnlineMessage = true;
            MessageDetailData messageDetailData = (MessageDetailData) object.getObject();
            if (messageDetailData != null && friendUserId.equals(messageDetailData.getUserId())) {
                int size = messages.size();
                // Duplicate detection only compares timeMillis with the last one or two bubbles.
                // With [A, B], an incoming message with B's or A's time is dropped; a match with
                // an older message is not caught.
                if (size == 1 && messages.get(0).getTimeMillis().equals(messageDetailData.getTimeMillis())) {
                    return;
                } else if (size > 1) {
                    if (messages.get(size - 1).getTimeMillis().equals(messageDetailData.getTimeMillis())) return;
                    if (messages.get(size - 2).getTimeMillis().equals(messageDetailData.getTimeMillis())) return;
                }
                messages.add(messageDetailData);
                messageAdapter.notifyItemInserted(messages.size() - 1);
                messageList.scrollToBottom();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_voice:
                // The mode flips and the keyboard hides before the availability check, so
                // toggleInputMode only runs when communication is available.
                voiceMode = !voiceMode;
                hideKeyboard(PMessageDialog2Activity.this);
                if (!communicationAvailable) {
                    ToastUtils.showToast(context, getString(R.string.communication_unavaliable));
                    return;
                }
                toggleInputMode();
                break;
            case R.id.camera_layout:
                // The camera result lands in a new file in msgDir named by the current millis.
                cameraImagePath = StoragePaths.msgDir + System.currentTimeMillis() + ".jpg";
                ImagePicker.openCamera(this, CARMERA_REQUEST, cameraImagePath);
                break;
            case R.id.photo_layout:
                // This path is overwritten in onActivityResult by the picked image's own path.
                cameraImagePath = StoragePaths.msgDir + System.currentTimeMillis() + ".jpg";
                ImagePicker.openGallery(this, GALLERY_REQUEST);
                break;
            case R.id.btn_send:
                if (!communicationAvailable) {
                    ToastUtils.showToast(context, getString(R.string.communication_unavaliable));
                    return;
                }
                String content = inputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Text is sent only while a network is connected, and the box is cleared at once,
                // before the server answers.
                if (AppUtil.isNetworkConnected(this)) {
                    sendMessage("TEXT", content, "", "", "");
                    inputEdit.setText(null);
                } else {
                    Toast.makeText(this, getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.talk:
                if (!communicationAvailable) {
                    ToastUtils.showToast(context, getString(R.string.communication_unavaliable));
                    return;
                }
                // Opens TalkActivity with type 1 and the same contact extras this screen received.
                Intent intent = new Intent(this, TalkActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("mEaseMobName", easemobName);
                intent.putExtra("mChildName", childName);
                intent.putExtra("mChildImgUrl", childImgUrl);
                intent.putExtra("mFriendUserId", friendUserId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmessage_dialog2);
        context = this;
        Logger.d(TAG, "onCreate: intent");
        Intent intent = getIntent();
        if (intent == null) return;
        easemobName = intent.getStringExtra("easemobName");
        friendUserId = intent.getStringExtra("childUserId");
        childName = intent.getStringExtra("childName");
        childImgUrl = intent.getStringExtra("imgUrl");
        communicationAvailable = intent.getBooleanExtra("communicationAvailable", true);
        intent.getStringExtra("derver");
        // Logs in to the chat service with the name stored in UserPrefs.
        CommonUtils.loginEaseMob(UserPrefs.getStringByKey("EasemobName"));
        Logger.d(TAG, "onCreate: mEaseMobName = " + easemobName + "mFriendUserId = " + friendUserId);
        if (TextUtils.isEmpty(friendUserId)) return;
        gson = new Gson();
        recorder = new AudioCallback();
        requestStoragePermissions();
        initViews();
        EventBus.getDefault().register(this);
        maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // Initial load: it clears the list, asks for page pageNo (1 at this point) and scrolls to
        // the bottom.
        loadMessages(false, true, false);

        // Makes sure msgDir exists before the camera is asked to write into it.
        File file = new File(StoragePaths.msgDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Only created here; the first tick is posted by onResume, which runs after onCreate.
        refreshHandler = new RefreshHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy: ");
        BaseEvent baseEvent = new BaseEvent("set_msg_read");
        baseEvent.setObject(friendUserId);
        EventBus.getDefault().post(baseEvent);
        EventBus.getDefault().unregister(this);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6000:
                int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (messageList == null) return;
        hasOnlineMessage = false;
        if (refreshHandler == null) refreshHandler = new RefreshHandler();
        refreshHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.stop(true);
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int type = event.getAction();
        switch (type) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.d(TAG, "ACTION_UP");
                if (touchStartY - event.getY() > 150 && touchStartY != 0) {
                    Toast.makeText(PMessageDialog2Activity.this, getString(R.string.cancel_send), Toast.LENGTH_SHORT).show();
                    stopRecord(false);
                    return true;
                }

                // Sends only when a recording is in progress, so a short tap that never reached
                // the long click does nothing.
                if (voiceRecorder != null && voiceRecorder.isRecording()) {
                    Logger.d(TAG, "onTouch stopRecord");
                    stopRecord(true);
                }
                break;
        }
        return false;
    }
}
