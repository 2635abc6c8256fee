/*
 * Plays a bundled welcome video with a mute toggle and a seconds-remaining countdown, closing when
 * the video ends or the countdown text is tapped. The video view's selected flag doubles as the
 * mute state, and savedVolume holds the music-stream volume to restore on unmute and on destroy.
 * VolumeReceiver calls updateVolumeIcon on system volume changes so the icon and mute flag follow
 * hardware keys. timerHandler reposts itself every second and records currentPosition, which
 * onRestart uses to resume after onStop paused playback and cleared the timer.
 */
package com.bralavio.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.SSJVideoView;

public class VedioActivity extends BaseActivity {
    private String TAG = "VedioActivity";
    TextView countdownText;
    private SSJVideoView videoView;
    private ImageView volumeIcon;
    private AudioManager audioManager;
    /**
     * Music-stream level to restore when unmuting and in onDestroy.
     */
    private int savedVolume;
    private Handler timerHandler;
    private VolumeReceiver volumeReceiver;

    private static int TIMER_MESSAGE = 3000;

    /**
     * Syncs icon and mute flag with the stream: volume 5 stores 5 and shows sound; volume 0 while
     * already muted keeps the earlier savedVolume; volume 0 while unmuted stores 0 and marks
     * muted.
     */
    private void updateVolumeIcon() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume > 0 || !videoView.isSelected()) {
            savedVolume = volume;
        }
        if (volume < 1) {
            volumeIcon.setImageResource(R.drawable.ic_v_mute);
            videoView.setSelected(true);

        } else {
            videoView.setSelected(false);
            volumeIcon.setImageResource(R.drawable.ic_v_sounds);
        }
    }

    private void setVolume(int value) {
        // Flag 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sounds:
                if (videoView.isSelected()) {
                    videoView.setSelected(false);
                    volumeIcon.setImageResource(R.drawable.ic_v_sounds);
                    // Raising 0 to 1 means unmuting always makes the video audible.
                    if (savedVolume < 1) {
                        savedVolume = 1;
                    }
                    setVolume(savedVolume);
                } else {
                    videoView.setSelected(true);
                    // The level is stored before zeroing it; if the volume broadcast follows,
                    // updateVolumeIcon keeps savedVolume because the view is already selected and
                    // the volume is 0.
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeIcon.setImageResource(R.drawable.ic_v_mute);
                    setVolume(0);
                }
                break;
            case R.id.txt_countdown:
                finish();
                break;
        }
    }

    /**
     * Updated only by timer ticks, so the resume point can lag real playback by up to a second.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        countdownText = findViewById(R.id.txt_countdown);
        videoView = findViewById(R.id.ssjVideoView);
        volumeIcon = findViewById(R.id.img_sounds);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);

        // load video.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.p_welcome;
        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.start();

        // Matches the icon and mute flag to the volume the stream already has when the screen
        // opens.
        updateVolumeIcon();

        // case: Completed playing. Close the page.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                finish();
            }
        });

        // countdown as long as the play time of video.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TIMER_MESSAGE) {
                    int videoTime = videoView.getDuration();
                    // Duration is not positive before the video is prepared; the text is left
                    // unchanged but the timer keeps ticking.
                    if (videoTime > 0) {
                        currentPosition = videoView.getCurrentPosition();
                        Logger.info(TAG, "time:" + (videoTime / 1000) + ",currntTime:" + (currentPosition / 1000));
                        // Whole seconds are subtracted: duration 15500 ms and position 3200 ms
                        // give 15 - 3 = 12.
                        int time = videoTime / 1000 - currentPosition / 1000;
                        countdownText.setText(String.format(getString(R.string.txt_countdown_time), time));
                    }
                    timerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE, 1000);
                }
            }
        };

        // Shown until the first tick that sees a known duration replaces it.
        countdownText.setText(String.format(getString(R.string.txt_countdown_time), 30));
        timerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so the self-reposting handler stops touching views after
        // destroy.
        if (timerHandler.hasMessages(TIMER_MESSAGE)) {
            timerHandler.removeMessages(TIMER_MESSAGE);
        }
        // Leaves the stream at savedVolume, so a muted session restores the level it had before
        // muting.
        setVolume(savedVolume);
        unregisterReceiver(volumeReceiver);
    }

    @Override
    protected void onRestart() {

        // Playback paused in onStop resumes from the last position recorded by the timer.
        if (!videoView.isPlaying()) {
            Logger.info(TAG, "mCurrentTime:" + currentPosition);
            videoView.seekTo(currentPosition);
            videoView.start();
        }
        // Clearing first keeps a single self-reposting tick chain; sending immediately refreshes
        // the countdown without a one-second wait.
        if (timerHandler.hasMessages(TIMER_MESSAGE)) {
            timerHandler.removeMessages(TIMER_MESSAGE);
        }
        timerHandler.sendEmptyMessage(TIMER_MESSAGE);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Pausing and clearing the timer while hidden stops both playback and countdown until
        // onRestart.
        if (videoView.canPause())
            videoView.pause();
        if (timerHandler.hasMessages(TIMER_MESSAGE)) {
            timerHandler.removeMessages(TIMER_MESSAGE);
        }
        super.onStop();
    }

    class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                updateVolumeIcon();
            }
        }
    }
}
