/*
 * Renders a chat conversation in a RecyclerView with three row kinds: time separators, other
 * people's messages on the left and the current user's on the right. getItemViewType picks the
 * kind from each message's type and sender, and onCreateViewHolder inflates the matching layout.
 * bindMessage then fills in text, voice or picture content. A voice tap looks up a local file in
 * the FileKeyInfo table, downloads it if absent and hands it to the AudioCallback. A picture tap
 * previews every picture in the list, and until setCurrentUser runs, every message counts as
 * another user's.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.MessageDetailData;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.FileKeyInfo;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.Utils.AudioCallback;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import org.litepal.crud.DataSupport;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Midnight of the day the adapter was created; formatTime compares against it. It is fixed at
     * construction and is not recomputed later.
     */
    private final Calendar today;
    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference.
     */
    private List<MessageDetailData> messages = new ArrayList<>();
    private BaseActivity activity;

    private ShowImageUtil previewHelper;
    private AudioCallback audioCallback;
    /**
     * Compared with each message's userId to choose the side, the avatar and the play argument.
     * While it is null, equals returns false, so every message is treated as another user's.
     */
    private String selfUserId;
    private String selfAvatar;
    /**
     * Replaced on every picture tap by a fresh list built from the current messages.
     */
    private List<String> pictureKeys = new ArrayList<>();


    public MessageDetailAdapter(List<MessageDetailData> messages, BaseActivity activity, AudioCallback callback) {
        this.messages = messages;
        this.activity = activity;
        today = Calendar.getInstance();
        // Clears hour, minute, second and millisecond, leaving 00:00:00.000 of the current day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        audioCallback = callback;
        previewHelper = new ShowImageUtil(activity);
    }


    @Override
    public int getItemViewType(int position) {
        // Time rows are checked first, so their userId is never read. View type 2 maps to the time
        // layout in onCreateViewHolder.
        if ("TIME".equals(messages.get(position).getType())) {
            return 2;
        }
        // 1 selects the right-hand own-message layout and 0 the left-hand one.
        if (messages.get(position).getUserId().equals(selfUserId)) return 1;
        return 0;
    }

    /**
     * Rows already on screen keep their old side and avatar until they are bound again.
     */
    public void setCurrentUser(String currentUser, String avatarUrl) {
        this.selfUserId = currentUser;
        this.selfAvatar = avatarUrl;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    /**
     * Downloads a voice file to localPath on the IO scheduler, then plays it on the UI thread. The
     * first argument to play is 1 for own messages and 0 for others, matching the view types.
     */
    private void downloadAndPlay(final int position, String url, final String localPath, final ImageView voiceIcon) {
        // Creates StoragePaths.msgDir before the request starts, if it is absent.
        File dir = new File(StoragePaths.msgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The sender side is read before the request, so the callbacks don't index messages again
        // later.
        final boolean own = messages.get(position).getUserId().equals(selfUserId);
        RetrofitClient.getInstance().getApiService().downloadFileStream(url)
                .compose(RetrofitClient.ioSchedulerTransformer())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) {
                        final boolean result = MediaFileUtils.downloadToFile(responseBody, localPath);
                        Logger.info("MessageDialog2Adapter", "playAudio result1 = " + result);
                        // Only the playback or toast step is posted to the UI thread. The file
                        // write above runs on the thread the subscription delivers on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    if (own) {
                                        audioCallback.play(1, new File(localPath), voiceIcon);
                                    } else {
                                        audioCallback.play(0, new File(localPath), voiceIcon);
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.error_network_failed_please_check_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    // A failed request is logged, the playing flag is cleared and a message is shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("MessageDialog2Adapter", "playAudio throwable = " + throwable.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioCallback.setPlaying(false);
                                Toast.makeText(activity, R.string.error_network_failed_please_check_network, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Walks the messages in order and keeps the file keys of PICTURE messages. A tapped picture's
     * preview index is therefore its rank among pictures. Example: TEXT, PICTURE(a), VOICE,
     * PICTURE(b) gives [a, b]; tapping b opens index 1.
     */
    private List<String> collectPictureKeys() {
        List<String> result = new ArrayList<>();
        for (MessageDetailData data : messages) {
            if (data.getType().equals("PICTURE")) {
                result.add(data.getFileKey());
            }
        }
        return result;
    }

    /**
     * Times before today's midnight are returned as received, in full. Times from today are cut
     * down to HH:mm:ss. Example: a timestamp from yesterday stays the full date and time, while
     * one from this afternoon shows only hours, minutes and seconds.
     */
    private String formatTime(String time) {
        long timeMillis = today.getTimeInMillis();
        try {
            long l = DateUtils.parseToMillis(time, "yyyy-MM-dd HH:mm:ss");
            if (l < timeMillis) {
                return time;
            } else {
                return DateUtils.formatTime(l, "HH:mm:ss");
            }
        } catch (NumberFormatException e) {
            // An unparsable timestamp is logged and shown as its raw text.
            Logger.error("MessageDialog2Adapter", "parseTime e = " + e.getMessage());
            return time;
        }
    }

    private void bindMessage(RecyclerView.ViewHolder holder, final int position) {
        if ("TIME".equals(messages.get(position).getType())) {
            // The cast relies on getItemViewType having returned 2 for the same position, which
            // made onCreateViewHolder build a TimeViewHolder.
            TimeViewHolder timeHolder = (TimeViewHolder) holder;
            timeHolder.timeText.setText(formatTime(messages.get(position).getContent()));
            return;
        }
        final MessageViewHolder messageHolder = (MessageViewHolder) holder;
        // Own messages use the avatar given to setCurrentUser. Every other sender gets the one
        // header image stored in UserPrefs.
        if (messages.get(position).getUserId().equals(selfUserId)) {
            ImageLoader.load(activity, selfAvatar, messageHolder.avatar);
        } else {
            String headerImageUrl = UserPrefs.getHeaderImageUrl();
            ImageLoader.load(activity, headerImageUrl, messageHolder.avatar);
        }

        // Each branch sets all three containers, because a recycled holder may last have shown a
        // different content type.
        if (messages.get(position).getType().equals("TEXT")) {
            messageHolder.textContainer.setVisibility(View.VISIBLE);
            messageHolder.voiceContainer.setVisibility(View.GONE);
            messageHolder.photoContainer.setVisibility(View.GONE);
            messageHolder.contentText.setText(messages.get(position).getContent());
        } else if (messages.get(position).getType().equals("VOICE")) {
            messageHolder.textContainer.setVisibility(View.GONE);
            messageHolder.voiceContainer.setVisibility(View.VISIBLE);
            messageHolder.photoContainer.setVisibility(View.GONE);
            // A missing or non-numeric duration logs and falls back to 0. That gives a "0S" label
            // and the minimum bubble width.
            int duration = 0;
            try {
                duration = Integer.parseInt(messages.get(position).getDuration());
            } catch (NumberFormatException e) {
                Logger.error("MessageDialog2Adapter", "NumberFormatException = " + e.getMessage());
            }
            messageHolder.durationText.setText(duration + "S");
            setBubbleWidth(activity, messageHolder.voiceBubble, duration);
            messageHolder.voiceBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playing flag is raised before the lookup, so it stays on during any
                    // download. The download's error path clears it.
                    audioCallback.setPlaying(true);
                    String fileKey = messages.get(position).getFileKey();
                    // findLast returns the newest row for this key, or null if the voice was never
                    // mapped. A new row reserves a path under the voice directory, kept distinct
                    // by the current time in milliseconds, and saves it so later taps reuse it.
                    FileKeyInfo fileKeyInfo = DataSupport.where("fileKey = ?", fileKey).findLast(FileKeyInfo.class);
                    Logger.info("MessageDialog2Adapter", "fileKeyInfo = " + fileKeyInfo);
                    if (fileKeyInfo == null) {
                        fileKeyInfo = new FileKeyInfo();
                        fileKeyInfo.setFileKey(fileKey);
                        fileKeyInfo.setLocalFileKey(StoragePaths.voiceDir + System.currentTimeMillis() + "voice.wav");
                        fileKeyInfo.save();
                    }
                    final String localUrl = fileKeyInfo.getLocalFileKey();
                    Logger.info("MessageDialog2Adapter", "localUrl = " + localUrl + "  fileKey = " + fileKey);
                    if (TextUtils.isEmpty(localUrl)) return;

                    // A mapped path with no file on disk triggers a download into that path, so
                    // the next tap plays locally.
                    if (!MediaFileUtils.fileExists(new File(localUrl))) {
                        if (TextUtils.isEmpty(fileKey)) return;
                        final String url;
                        // A key that does not start with the media host is treated as a path and
                        // has the host prepended. A key that already starts with it is used as a
                        // full URL.
                        if (!fileKey.startsWith("https://img.media-host.example")) {
                            url = "https://img.media-host.example" + fileKey;
                        } else {
                            url = fileKey;
                        }
                        downloadAndPlay(position, url, localUrl, messageHolder.voiceIcon);
                    } else {
                        // The file is already cached, so it plays at once with the same own/other
                        // argument that downloadAndPlay passes.
                        if (messages.get(position).getUserId().equals(selfUserId)) {
                            audioCallback.play(1, new File(localUrl), messageHolder.voiceIcon);
                        } else {
                            audioCallback.play(0, new File(localUrl), messageHolder.voiceIcon);
                        }
                    }
                }
            });
        } else {
            messageHolder.textContainer.setVisibility(View.GONE);
            messageHolder.voiceContainer.setVisibility(View.GONE);
            messageHolder.photoContainer.setVisibility(View.VISIBLE);
            final String fileKey = messages.get(position).getFileKey();
            // Pictures prefer a local copy. The stored path is used only when it is non-empty and
            // the file exists; otherwise the file key itself goes to ImageLoader.
            FileKeyInfo fileKeyInfo = DataSupport.where("fileKey = ?", fileKey).findLast(FileKeyInfo.class);
            Logger.info("MessageDialog2Adapter", "fileKeyInfo photo = " + fileKeyInfo);
            if (fileKeyInfo == null) {
                ImageLoader.load(activity, fileKey, messageHolder.photoView);
            } else {
                String url = fileKeyInfo.getLocalFileKey();
                if (TextUtils.isEmpty(url) || !MediaFileUtils.fileExists(new File(url))) {
                    ImageLoader.load(activity, fileKey, messageHolder.photoView);
                } else {
                    ImageLoader.load(activity, url, messageHolder.photoView);
                }
            }

            messageHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is read at tap time and looked up in a freshly collected list. If
                    // the same key appears twice, indexOf gives the first occurrence.
                    String key = messages.get(position).getFileKey();
                    pictureKeys.clear();
                    pictureKeys = collectPictureKeys();
                    previewHelper.showImages(pictureKeys, pictureKeys.indexOf(key));
                }
            });
        }
    }

    private void setBubbleWidth(Context context, ViewGroup voiceBubble, int duration) {
        if (voiceBubble != null) {
            ViewGroup.LayoutParams lp = voiceBubble.getLayoutParams();
            // Width grows linearly with duration and has no upper cap. Example: 10 seconds gives
            // 10 × 2.8 + 80 = 108dp, then converted to pixels.
            lp.width = DisplayUtils.dp2px(context, duration * 2.8f + 80);  //80为初始宽度
            voiceBubble.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Message layouts are inflated without a parent, so their root's layout_ attributes do not
        // become layout params. The time layout is inflated against parent without attaching,
        // which keeps them.
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message2_left, null);
            holder = new LeftMessageViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message2_right, null);
            holder = new RightMessageViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_time, parent, false);
            holder = new TimeViewHolder(view);
        }

        return holder;
    }

    /**
     * One shared field set that bindMessage reads, so left and right rows go through the same
     * binding code. Each subclass fills the fields from its own layout.
     */
    public static abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ViewGroup textContainer;
        public RoundImageView avatar;
        public ViewGroup voiceContainer;
        public ViewGroup voiceBubble;
        public TextView durationText;
        public ImageView voiceIcon;
        public ViewGroup photoContainer;
        public RoundImageView photoView;

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds only the text view that shows the output of formatTime.
     */
    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_item_time);
        }
    }

    public static class LeftMessageViewHolder extends MessageViewHolder {
        public LeftMessageViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.iv_item_message2_left);
            contentText = (TextView) itemView.findViewById(R.id.tv_item_message2_content_left);
            voiceContainer = (ViewGroup) itemView.findViewById(R.id.rl_left_voice);
            durationText = (TextView) itemView.findViewById(R.id.tv_left_duration);
            voiceIcon = (ImageView) itemView.findViewById(R.id.iv_left_voice_icon);
            textContainer = (ViewGroup) itemView.findViewById(R.id.rl_message_bg_left);
            voiceBubble = (ViewGroup) itemView.findViewById(R.id.rl_left_voice_bg);
            photoContainer = (ViewGroup) itemView.findViewById(R.id.rl_left_picture);
            photoView = (RoundImageView) itemView.findViewById(R.id.iv_left_picture);
        }
    }

    /**
     * Used for view type 1, the current user's own messages.
     */
    public static class RightMessageViewHolder extends MessageViewHolder {
        public RightMessageViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.iv_item_message2_right);
            contentText = (TextView) itemView.findViewById(R.id.tv_item_message2_content_right);
            voiceContainer = (ViewGroup) itemView.findViewById(R.id.rl_right_voice);
            durationText = (TextView) itemView.findViewById(R.id.tv_left_duration);
            voiceIcon = (ImageView) itemView.findViewById(R.id.iv_right_voice_icon);
            textContainer = (ViewGroup) itemView.findViewById(R.id.rl_message_bg_left);
            voiceBubble = (ViewGroup) itemView.findViewById(R.id.rl_right_voice_bg);
            photoContainer = (ViewGroup) itemView.findViewById(R.id.rl_left_picture);
            photoView = (RoundImageView) itemView.findViewById(R.id.iv_left_picture);
        }
    }
}
