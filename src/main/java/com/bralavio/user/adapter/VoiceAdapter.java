/*
 * Lists voice recordings with a play bubble whose width grows with duration. One recording plays
 * at a time through a single shared MediaPlayer that streams from an address built from the voice
 * key. A tap goes to togglePlay, which uses mLastPlayPosition and playing to choose between
 * stopping, switching and starting. playVoice and startPlayVoice set up the player and wave
 * animation, and stopPlayback tears both down. The holders list, filled during binding, lets
 * togglePlay reset the icon of the row that played before.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.VoiceData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VoiceAdapter extends BaseAdapter2<VoiceData> {

    /**
     * 录音播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * 波形图动画
     */
    private AnimationDrawable playingAnimation;
    /**
     * One entry per item, stored at its position the first time that item is bound. togglePlay looks entries up
     * by adapter position, so the n-th entry must belong to position n.
     */
    private List<VoiceHolder> holders = new ArrayList<>();

    /**
     * True from a successful playVoice until stopPlayback; togglePlay reads it to tell a stop tap
     * from a restart tap on the same row.
     */
    private boolean playing = false;
    private Timer mTimer;

    /**
     * 最后一个播放的语音的位置
     */
    private int mLastPlayPosition = -1;

    public VoiceAdapter(Context context, List<VoiceData> data) {
        super(context, R.layout.item_voice, data);
        mTimer = new Timer();
    }

    /**
     * An empty voice key skips playback, leaving the icon and the playing flag untouched, although
     * togglePlay still records this position afterwards.
     */
    private void playAudio(final VoiceHolder holder, VoiceData voiceData) {
        Logger.log("VoiceAdapter", "downAndPlayAudio: mVoiceKey = " + voiceData.getVoiceKey());
        if (TextUtils.isEmpty(voiceData.getVoiceKey())) {
            return;
        }

        playVoice(holder, voiceData);
    }

    /**
     * Works with no player and with a null icon, and isEnd is only logged. Listeners are detached
     * first so that no completion or error callback arrives from a player being torn down. The
     * player is then stopped if running, reset, released and dropped, so the next start builds a
     * new one.
     */
    private void stopPlayback(boolean isEnd, final ImageView playIcon) {
        Logger.log("VoiceAdapter", "mMediaRecorder.isEnd = " + isEnd);
        playing = false;
        if (playingAnimation != null) {
            playingAnimation.stop();
        }
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.anim_cv);
        }

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mLastPlayPosition = -1;
    }

    /**
     * A tap on the playing row stops it, a tap on the same row while stopped starts it again, and
     * a tap on another row resets the old row's icon, stops the player and starts the new clip.
     * stopPlayback clears mLastPlayPosition, but the last line records this row again, so a second
     * tap restarts it. Example: while row 2 plays, a tap on row 5 resets holders[2]'s icon,
     * releases the player, starts row 5 and sets mLastPlayPosition to 5.
     */
    private void togglePlay(BaseViewHolder holder, VoiceData voiceData, int playPosition) {
        if (mLastPlayPosition == playPosition) {
            if (playing) {
                playing = false;
                holders.get(playPosition).playIcon.setImageResource(R.drawable.anim_cv);
                stopPlayback(false, (ImageView) holder.getView(R.id.playIcon));
            } else {
                playAudio(holders.get(playPosition), voiceData);
            }
        } else {
            if (mLastPlayPosition != -1) {
                holders.get(mLastPlayPosition).playIcon.setImageResource(R.drawable.anim_cv);
                stopPlayback(true, (ImageView) holder.getView(R.id.playIcon));

                playAudio(holders.get(playPosition), voiceData);
            } else {
                playAudio(holders.get(playPosition), voiceData);
            }
        }
        mLastPlayPosition = playPosition;
    }

    /**
     * 播放语音
     */
    private void playVoice(final VoiceHolder holder, VoiceData voiceData) {

        //创建语音播放控件
        boolean result = startPlayVoice(holder.playIcon, "https://img.media.example" + voiceData.getVoiceKey());
        // The animation starts only when a player was actually set up. On failure stopPlayback() has
        // already reset the icon.
        if (result) {

            //开始播放语音- 添加动画
            playing = true;
            // The anim_vv drawable must be an AnimationDrawable for this cast; the animation is
            // kept so that stopPlayback can stop it.
            holder.playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.anim_vv));
            playingAnimation = (AnimationDrawable) holder.playIcon.getDrawable();
            playingAnimation.start();
        }
    }

    /**
     * 播放录音
     */
    private boolean startPlayVoice(final ImageView playIcon, String voicePath) {
        //如果为null - 才新建录音播放器 - 节省资源
        if (mediaPlayer != null) {
            // A player that is still held is simply started again, and voicePath is ignored.
            Logger.log("VoiceAdapter", "startPlayVoice:null != mMediaPlayer ");

            //如果之前播放过 - 则直接播放
            mediaPlayer.start();
            return true;
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(voicePath);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayback(true, playIcon);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        stopPlayback(false, playIcon);
                        return true;
                    }
                });
                mediaPlayer.setVolume(1f, 1f);
                mediaPlayer.setLooping(false);
                // prepareAsync() returns at once and start() runs once the source is ready.
                // Only IOException is caught; other exceptions propagate.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback(false, playIcon);
                return false;
            }
        }
    }

    @Override
    public void bindItemData(BaseViewHolder holder, VoiceData itemBean, int position) {
        // An item with no duration gets no width, only its entry in holders. Non-numeric text
        // makes parseLong throw.
        if (TextUtils.isEmpty(itemBean.getDuration())) {
            registerHolder(holder, itemBean, position, 0, 0);
            return;
        }
        long duration = Long.parseLong(itemBean.getDuration());
        // Shows the duration followed by a seconds mark.
        holder.setText(R.id.voiceLengthTv, duration + "\u2033");
        final ViewGroup audioPlayer = holder.getView(R.id.layoutPlayVoice);
        final TextView voiceLengthTv = holder.getView(R.id.voiceLengthTv);
        // Scales the screen width minus 84 dp by duration/180, then adds 70 dp. On a 1080-px
        // screen at 3× density, 84 dp is 252 px, so 60 s gives 828 × 60 / 180 = 276 px, plus 210
        // px, for 486 px; 180 s gives 1038 px. The product is computed as a long, and the division
        // truncates.
        int totalWidth = (int) ((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 84)) * duration / 180);

        //调节宽度
        int width = totalWidth + DisplayUtils.dp2px(getContext(), 70);
        ViewGroup.LayoutParams layoutParams = audioPlayer.getLayoutParams();
        ViewGroup.LayoutParams voiceLengthParams = voiceLengthTv.getLayoutParams();
        layoutParams.width = width;
        voiceLengthParams.width = width;
        voiceLengthTv.setLayoutParams(voiceLengthParams);
        audioPlayer.setLayoutParams(layoutParams);

        registerHolder(holder, itemBean, position, width, duration);
    }

    /**
     * Stores the row's play icon at index position, padding with nulls so the list can be indexed.
     * An item is registered only while its isSelect() is false, and setting it to true keeps later
     * binds of the same item from replacing the entry; togglePlay needs an entry for every tapped
     * position.
     */
    private void registerHolder(BaseViewHolder holder, VoiceData itemBean, int position, int width, long duration) {
        if (!itemBean.isSelect()) {
            itemBean.setSelect(true);
            while (holders.size() <= position) {
                holders.add(null);
            }
            holders.set(position, new VoiceHolder((ImageView) holder.getView(R.id.playIcon), (ViewGroup) holder.getView(R.id.turnTextLayout), width, duration));
        }
    }

    @Override
    public void bindItemView(final BaseViewHolder holder, final VoiceData data, final int position) {
        // The position captured here is the one togglePlay uses to index holders and to compare
        // with mLastPlayPosition.
        holder.setViewClickListener(R.id.playTouchView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay(holder, data, position);
            }
        });
    }

    /**
     * Keeps one row's play icon so that togglePlay can reset it after another row starts.
     */
    static class VoiceHolder {
        public ImageView playIcon;

        public VoiceHolder(ImageView playIcon, ViewGroup layoutTv, int width, long duration) {
            this.playIcon = playIcon;
        }
    }

    /**
     * Passes a null icon, so only the running animation is stopped and no icon image is swapped
     * back.
     */
    public void resetPlayback() {
        mLastPlayPosition = -1;
        stopPlayback(false, null);
    }

    public void setEditable(boolean editable) {

    }
}
