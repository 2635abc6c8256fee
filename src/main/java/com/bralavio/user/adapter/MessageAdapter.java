/*
 * Shows a chat conversation of EMMessage objects in a RecyclerView, one row per message.
 * getItemViewType maps each message's direction to a view type, and onCreateViewHolder inflates
 * the send or receive layout for that type. bindMessage then fills the shared MessageHolder
 * fields, loading the avatar and showing the text, voice or image panel that matches the message
 * type. A tap on a voice row plays the local file through the AudioCallback, or first downloads it
 * with RetrofitClient when the file is missing. Rows read from a private list that only the
 * constructor and updateMessages fill.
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

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AudioCallback;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds its own copy of the message references, so changes to the caller's list show up only
     * after updateMessages copies them in and refreshes.
     */
    private List<EMMessage> messages = new ArrayList<>();
    /**
     * Avatar URL of the other party, used for every received message.
     */
    private String userAvatar;
    private Context context;
    /**
     * Receives play requests for voice messages, with code 1 for a received message and 0 for a
     * sent one.
     */
    private AudioCallback playCallback;

    public MessageAdapter(List<EMMessage> messages, Context context, AudioCallback playCallback, String userAvatar) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.context = context;
        this.userAvatar = userAvatar;
        this.playCallback = playCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolder messageHolder;
        // View type 0, which covers anything not received (see getItemViewType), gets the send
        // layout, and every other value gets the receive layout.
        if (viewType == 0) {
            // Inflating with a null parent leaves the root's XML layout_ attributes unapplied.
            View view = LayoutInflater.from(context).inflate(R.layout.ease_item_message_send, null);
            messageHolder = new SendHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.ease_item_message_receive, null);
            messageHolder = new ReceiveHolder(view);
        }
        return messageHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        MessageHolder holder = (MessageHolder) viewHolder;
        bindMessage(holder, position);
    }

    private void bindMessage(final MessageHolder holder, final int position) {
        // Received messages use the avatar passed to the constructor, and sent ones use the
        // current user's stored header image.
        if (messages.get(position).direct() == EMMessage.Direct.RECEIVE) {
            //对方头像
            ImageLoader.load(context, userAvatar, holder.avatar);
        } else {
            //自己头像
            ImageLoader.load(context, UserPrefs.getHeaderImageUrl(), holder.avatar);
        }

        // Each branch sets all three panel visibilities because holders are recycled; a message of
        // any other type changes no panel and keeps whatever the recycled holder last showed.
        if (messages.get(position).getType() == EMMessage.Type.TXT) {
            //文字
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            final EMTextMessageBody messageBody = (EMTextMessageBody) messages.get(position).getBody();
            holder.contentText.setText(messageBody.getMessage());
        } else if (messages.get(position).getType() == EMMessage.Type.VOICE) {
            //语音
            final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) messages.get(position).getBody();
            holder.textLayout.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            // The length is shown with an "S" suffix, so a 12-second clip reads "12S".
            holder.voiceLengthText.setText(voiceBody.getLength() + "S");
            setVoiceWidth(context, holder.playVoiceLayout, voiceBody.getLength());

            // The listener is set again on every bind so that it captures this row's body,
            // position and holder.
            holder.playVoiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String voicePath;
                    // Prefers the local path and falls back to the remote URL; when both are
                    // empty, the tap does nothing.
                    if (TextUtils.isEmpty(voiceBody.getLocalUrl())) {
                        voicePath = voiceBody.getRemoteUrl();
                    } else {
                        voicePath = voiceBody.getLocalUrl();
                    }

                    if (TextUtils.isEmpty(voicePath)) {
                        return;
                    }


                    // Existence is checked on the local path even when voicePath came from the
                    // remote URL; a missing file is downloaded from the remote URL into that local
                    // path before it is played.
                    if (MediaFileUtils.fileExists(new File(voiceBody.getLocalUrl()))) {
                        //判断文件是否存在
                        if (messages.get(position).direct() == EMMessage.Direct.RECEIVE) {
                            //播放对方发送的录音
                            playCallback.play(1, new File(voiceBody.getLocalUrl()), holder.playIcon);
                        } else {
                            playCallback.play(0, new File(voiceBody.getLocalUrl()), holder.playIcon);
                        }
                    } else {
                        //否则进行下载
                        downloadAndPlayAudio(position, voiceBody.getRemoteUrl(), voiceBody.getLocalUrl(), holder.playIcon);
                    }
                }
            });
        } else if (messages.get(position).getType() == EMMessage.Type.IMAGE) {
            //图片
            holder.textLayout.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);

            final EMImageMessageBody messageBody = (EMImageMessageBody) messages.get(position).getBody();
            String imageUrl;
            // Unlike voice, images prefer the remote URL and fall back to the local one.
            if (TextUtils.isEmpty(messageBody.getRemoteUrl())) {
                imageUrl = messageBody.getLocalUrl();
            } else {
                imageUrl = messageBody.getRemoteUrl();
            }
            ImageLoader.load(context, imageUrl, holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap opens a ShowImageUtil viewer with the same URL that was loaded into
                    // the thumbnail.
                    ShowImageUtil imageUtil = new ShowImageUtil(context);
                    imageUtil.showImage(imageUrl);
                }
            });
        }

    }

    /**
     * Sets the voice bubble width to duration × 2.8 + 80 dp, converted to pixels: 10 seconds gives
     * 108 dp and 60 seconds gives 248 dp. A null group is skipped, but a non-null group must
     * already have layout params.
     */
    private void setVoiceWidth(Context context, ViewGroup groupVoice, int duration) {
        if (groupVoice != null) {
            ViewGroup.LayoutParams layoutParams = groupVoice.getLayoutParams();
            layoutParams.width = DisplayUtils.dp2px(context, duration * 2.8f + 80);
            groupVoice.setLayoutParams(layoutParams);
        }
    }


    /**
     * Fetches the recording from url as a stream, writes it to localPath, then plays it through
     * playCallback with the same direction codes as bindMessage. A failed write and a stream error
     * both end in the down_voice_failed toast.
     */
    private void downloadAndPlayAudio(final int position, String url, final String localPath, final ImageView playIcon) {
        // The message directory, including any missing parents, is created before the download is
        // written; the result of mkdirs is not checked.
        File parentFile = new File(StoragePaths.msgDir);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        final EMMessage.Direct direct = messages.get(position).direct();

        RetrofitClient.getInstance().getApiService().downloadFileStream(url).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The boolean returned by downloadToFile decides between playing the saved
                        // file and showing the failure toast.
                        boolean result = MediaFileUtils.downloadToFile(responseBody, localPath);
                        Logger.log("MessageDialogAdapter", "playAudio result1 = " + result);
                        // The direction is read when the download starts, so a later
                        // updateMessages() does not change which message is played.
                        if (result) {
                            if (direct == EMMessage.Direct.RECEIVE) {
                                //播放对方发送的录音
                                playCallback.play(1, new File(localPath), playIcon);
                            } else {
                                playCallback.play(0, new File(localPath), playIcon);
                            }
                        } else {
                            Toast.makeText(context, R.string.down_voice_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log("MessageDialogAdapter", "playAudio throwable = " + throwable.getMessage());
                        Toast.makeText(context, R.string.down_voice_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Replaces the whole list and refreshes every row; a click listener from an earlier bind reads
     * messages.get(position) at click time, so it sees the new list.
     */
    public void updateMessages(List<EMMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Received messages are type 1 and everything else is type 0, the mapping
        // onCreateViewHolder relies on.
        if (messages.get(position).direct() == EMMessage.Direct.RECEIVE) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Common field set that bindMessage works with; each subclass constructor fills these fields
     * from its own layout, so the bind code never needs to know which layout it has.
     */
    public static abstract class MessageHolder extends RecyclerView.ViewHolder {

        public RoundImageView avatar;//头像
        public TextView contentText;//文字
        public ViewGroup voiceLayout;//语音
        public ViewGroup textLayout;//文字
        public ViewGroup playVoiceLayout;//语音
        public ViewGroup imageLayout;//图片
        public TextView voiceLengthText;//语音
        public ImageView playIcon;//语音
        public RoundImageView imageView;//图片

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * 自己发送的
     */
    public static class SendHolder extends MessageHolder {

        /**
         * Looks up the views of the send layout, which is inflated for view type 0.
         */
        public SendHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar1);
            contentText = view.findViewById(R.id.contentText1);
            voiceLayout = view.findViewById(R.id.turnTextLayout1);

            voiceLengthText = view.findViewById(R.id.voiceLengthTv1);
            playIcon = view.findViewById(R.id.playIcon1);
            textLayout = view.findViewById(R.id.textLayout1);
            playVoiceLayout = view.findViewById(R.id.layoutPlayVoice1);
            imageLayout = view.findViewById(R.id.turnImageLayout1);
            imageView = view.findViewById(R.id.turnImage1);
        }
    }

    /**
     * 别人发送过来的
     */
    public static class ReceiveHolder extends MessageHolder {
        /**
         * Looks up the views of the receive layout, which is inflated for view type 1.
         */
        public ReceiveHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar2);
            contentText = view.findViewById(R.id.contentText2);
            voiceLayout = view.findViewById(R.id.turnTextLayout2);

            voiceLengthText = view.findViewById(R.id.voiceLengthTv1);
            playIcon = view.findViewById(R.id.playIcon2);
            textLayout = view.findViewById(R.id.textLayout1);
            playVoiceLayout = view.findViewById(R.id.layoutPlayVoice2);
            imageLayout = view.findViewById(R.id.turnImageLayout1);
            imageView = view.findViewById(R.id.turnImage1);
        }
    }
}
