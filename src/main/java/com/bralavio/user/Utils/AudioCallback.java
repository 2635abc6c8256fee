/*
 * Records the microphone on a worker thread and plays voice files with MediaPlayer, keeping both
 * states in instance fields. startRecord reserves a 44-byte header, starts the AudioRecord and a
 * thread that appends raw samples until the volatile recording flag is cleared. stopRecord clears
 * that flag, stops the recorder, waits for the thread to close the file, then fills in the WAV
 * header from the final file length. play and stopPlayback share player, playingFile and
 * playingIcon; icon animations start on the calling thread but are stopped through a main-looper
 * Handler.
 */
package com.bralavio.user.Utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bralavio.user.Utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Voice messages of the chat: records the microphone to a WAV file (16 kHz, 16-bit mono PCM) and
 * plays voice files, animating the message's icon while one plays. Playing the file that is
 * already playing stops it; playing another stops the first.
 */
public class AudioCallback {
    private static final String TAG = "AudioCallback";
    /**
     * Samples per second; the header's byte rate derives from it as 16000 × 2 bytes = 32000 bytes
     * per second of mono 16-bit audio.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Lets stopPlayback reset the icon on the UI thread whichever thread calls it, including
     * MediaPlayer's completion callback.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile because the record thread polls it in its loop while the caller's thread clears it
     * in stopRecord.
     */
    private volatile boolean recording;
    private String recordPath;
    /**
     * The duration is taken from this elapsedRealtime stamp, not from the number of bytes written.
     */
    private long recordStart;
    private int duration;

    private MediaPlayer player;
    private File playingFile;
    private ImageView playingIcon;
    private boolean playing;

    /** Starts recording to path (folders are created); false when the microphone cannot start. */
    public boolean startRecord(String path) {
        // Only one recording at a time; a second start returns false and leaves the running one
        // untouched.
        if (recording) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Uses at least 2048 bytes even when the platform minimum is smaller; getMinBufferSize
            // returns a negative error code for unsupported settings, which max also overrides.
            final int bufferSize = Math.max(minBuffer, 2048);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // The constructor does not signal a busy or missing microphone by throwing; an
            // uninitialised state is the signal, and that object still has to be released.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return false;
            }
            final FileOutputStream out = new FileOutputStream(file);
            // Reserves 44 zero bytes that writeWavHeader overwrites once the data length is known,
            // so PCM samples start at offset 44.
            out.write(new byte[44]);
            audioRecord.startRecording();
            recordPath = path;
            recordStart = SystemClock.elapsedRealtime();
            duration = 0;
            // Must be true before the thread starts, otherwise its while loop would exit at once
            // and close an empty file.
            recording = true;
            final AudioRecord rec = audioRecord;
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    try {
                        while (recording) {
                            // read blocks until samples arrive; zero or negative results (error
                            // codes) are skipped rather than written.
                            int n = rec.read(buffer, 0, buffer.length);
                            if (n > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, "record: " + e);
                    } finally {
                        try {
                            out.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }, "AudioCallback-record");
            recordThread.start();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "startRecord " + path + ": " + e);
            recording = false;
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return false;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Stops recording and completes the WAV file. send false discards the take (the caller deletes
     * the file); getDuration then reports 0.
     */
    public void stopRecord(boolean send) {
        if (!recording) {
            return;
        }
        recording = false;
        long elapsed = SystemClock.elapsedRealtime() - recordStart;
        try {
            audioRecord.stop();
        } catch (Exception ignore) {
        }
        try {
            if (recordThread != null) {
                // Waits up to two seconds for the thread's last write and close, so writeWavHeader
                // sees the final file length.
                recordThread.join(2000);
            }
        } catch (InterruptedException ignore) {
        }
        audioRecord.release();
        audioRecord = null;
        recordThread = null;
        if (send) {
            // Rounded to the nearest second with a floor of 1: 2400 ms gives 2, 2500 ms gives 3,
            // 300 ms rounds to 0 and becomes 1.
            duration = (int) Math.max(1, Math.round(elapsed / 1000.0));
            writeWavHeader(recordPath);
        } else {
            // A discarded take keeps its zeroed header; deleting the file is left to the caller.
            duration = 0;
        }
    }

    /** Length of the last recording in whole seconds (at least 1 for a kept recording). */
    public int getDuration() {
        return duration;
    }

    /**
     * Overwrites the reserved 44 bytes with a PCM header; RandomAccessFile writes big-endian, so
     * every number passes through reverseBytes to land little-endian. Example: a 32044-byte file
     * has 32000 data bytes, a RIFF size of 32036 and holds one second of audio.
     */
    private static void writeWavHeader(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            long dataLen = raf.length() - 44;
            int byteRate = SAMPLE_RATE * 2;
            raf.seek(0);
            raf.writeBytes("RIFF");
            // The RIFF size counts everything after its own 8-byte "RIFF"+size prefix: 36 header
            // bytes plus the data.
            raf.writeInt(Integer.reverseBytes((int) (dataLen + 36)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            // Audio format 1 (uncompressed PCM), then a channel count of 1.
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            raf.writeInt(Integer.reverseBytes(byteRate));
            // Block align of 2 bytes per mono 16-bit frame, then 16 bits per sample.
            raf.writeShort(Short.reverseBytes((short) 2));
            raf.writeShort(Short.reverseBytes((short) 16));
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataLen));
        } catch (IOException e) {
            Logger.e(TAG, "wav header " + path + ": " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Plays the voice file and animates the icon until it ends. direction tells whose message it
     * is (the adapters pass 1 or 0) and is logged with the playback.
     */
    public void play(int direction, File audio, ImageView icon) {
        if (audio == null) {
            return;
        }
        // Tapping the file that is playing toggles it off instead of restarting it.
        if (player != null && audio.equals(playingFile)) {
            stopPlayback();
            return;
        }
        // Any other playback and its icon animation end before the new file starts.
        stopPlayback();
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(audio.getAbsolutePath());
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    stopPlayback();
                }
            });
            // prepare is synchronous, so the file is opened on the calling thread before start.
            mp.prepare();
            mp.start();
            player = mp;
            playingFile = audio;
            playingIcon = icon;
            playing = true;
            startIcon(icon);
            Logger.d(TAG, "play " + audio + " direction=" + direction);
        } catch (Exception e) {
            Logger.e(TAG, "play " + audio + ": " + e);
            // If the failure came before player was set, mp is released here; if it came after
            // (for example in startIcon), mp is player and stopPlayback releases it, so it is
            // never released twice.
            if (mp != null && mp != player) {
                mp.release();
            }
            stopPlayback();
        }
    }

    /** false stops what is playing; true marks that a play is under way. */
    public void setPlaying(boolean isPlaying) {
        if (!isPlaying) {
            stopPlayback();
        }
        // true only sets the flag; it does not start any playback.
        playing = isPlaying;
    }

    /** Stops recording (the take is dropped) and playback; release frees the recorder as well. */
    public void stop(boolean release) {
        if (recording) {
            stopRecord(false);
        }
        stopPlayback();
        // stopRecord already releases the recorder, so this only frees one still held outside a
        // recording.
        if (release && audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void stopPlayback() {
        if (player != null) {
            try {
                // stop can throw when the player is in the wrong state; it is ignored so release
                // still runs.
                player.stop();
            } catch (Exception ignore) {
            }
            player.release();
            player = null;
        }
        playingFile = null;
        playing = false;
        // The icon is captured before the field is cleared so the posted runnable resets the icon
        // that was animating.
        final ImageView icon = playingIcon;
        playingIcon = null;
        if (icon != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    stopIcon(icon);
                }
            });
        }
    }

    private static void startIcon(ImageView icon) {
        if (icon == null) {
            return;
        }
        Drawable d = icon.getDrawable();
        // Frame animations are run as such; any other drawable blinks between full and 30% opacity
        // every 400 ms, reversing forever.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        } else {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(400);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(blink);
        }
    }

    private static void stopIcon(ImageView icon) {
        Drawable d = icon.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
            ((AnimationDrawable) d).selectDrawable(0);
        }
        // Ends the blink fallback; harmless when only a frame animation ran.
        icon.clearAnimation();
    }
}
