/*
 * Shows a paged list of previously heard audio records from the server and plays one at a time
 * with a single MediaPlayer, a seek bar and a speed popup. loadListenHistory appends pages to
 * audioList, which HistoryAdapter renders. A row tap or the prev/next buttons set currentIndex and
 * pass that item's fileKey to playAudio. playAudio either resumes the existing player for the same
 * URL or releases it and builds a new one. The new player reads a cached mp3 named by audioId when
 * one exists; otherwise it streams the URL and starts a download to that path. While isPlaying is
 * true, a Handler message with what 124 repeats each second to move the seek bar, and
 * releaseMediaPlayer clears isPlaying and resets the play icon.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ListenAudioData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DownloadUtil;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PListenHistoryActivity extends BaseActivity {
    private String logTag = PListenHistoryActivity.class.getSimpleName();
    private Context context;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;
    private PullLoadMoreRecyclerView listView;
    private HistoryAdapter historyAdapter;
    private List<ListenAudioData> audioList;
    /**
     * URL loaded in the player. playAudio compares it with the requested URL to choose between
     * resuming and building a new player. It is not cleared on release, so after playback
     * completes, pressing play again finds the same URL but a null mediaPlayer and builds a fresh
     * player from the start.
     */
    private String currentUrl;
    /**
     * Index in audioList of the item being played; -1 until a row, prev or next picks one.
     */
    private int currentIndex = -1;
    /**
     * Next page to request. It starts at 1 and grows only when a page returns items.
     */
    private int pageNo = 1;
    private ImageView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private Handler progressHandler;
    private boolean isPlaying;
    /** True from prepareAsync until the player is prepared. */
    private boolean preparing;
    private MediaPlayer mediaPlayer;
    private View rootView;
    private PopupWindow speedPopup;
    private RecyclerView speedList;
    private SpeedAdapter speedAdapter;
    private TextView speedText;
    private WindowManager.LayoutParams windowParams;
    /**
     * Default speed 1.0 matches SpeedAdapter's initial selectedIndex 2, since 0.25*2+0.5 = 1.0.
     */
    private float playbackSpeed = 1.0f;
    private View playerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_listen_history);
        context=this;
        rootView = findViewById(android.R.id.content).getRootView();
        windowParams = getWindow().getAttributes();
        listView=findViewById(R.id.history_listview);
        listView.setLinearLayout();
        listView.setPullRefreshEnable(true);
        loadingLayout=findViewById(R.id.history_loading_layout);
        loadingGif=findViewById(R.id.history_loading_gif);
        loadingGif.setImageResource(R.drawable.gif_loading);
        emptyLayout=findViewById(R.id.history_empty_layout);
        playButton=findViewById(R.id.listen_history_play);
        speedText=findViewById(R.id.audio_speed);
        currentTimeText=findViewById(R.id.current_time);
        totalTimeText=findViewById(R.id.total_time);
        seekBar=findViewById(R.id.listen_seekbar);
        playerLayout=findViewById(R.id.layout_player);

        // Focusable popup, so a touch outside it or the back key dismisses it and onDismiss runs.
        speedPopup=new PopupWindow(rootView
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View speedView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_setting, null);
        speedList=speedView.findViewById(R.id.list_wheel_speed);
        List<String> speedData=new ArrayList<>();
        String[] speedArray=getResources().getStringArray(R.array.audio_speed_array);
        for (String s:speedArray) {
            speedData.add(s);
        }
        speedAdapter=new SpeedAdapter(context, speedData);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context
                ,LinearLayoutManager.VERTICAL,false);
        speedList.setLayoutManager(layoutManager);
        speedList.setAdapter(speedAdapter);
        speedPopup.setContentView(speedView);

        audioList=new ArrayList<>();
        historyAdapter=new HistoryAdapter(audioList);
        listView.setAdapter(historyAdapter);
        // Pull-to-refresh is turned off again after setup, so the list only grows through
        // load-more.
        listView.setPullRefreshEnable(false);
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming that doClick applies when the popup is shown.
                windowParams.alpha = 1F;
                getWindow().setAttributes(windowParams);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The tick's setProgress calls arrive with fromUser false,
                // so they don't seek the player back. Progress is in milliseconds because the max
                // is the duration. A player still buffering cannot seek.
                if (fromUser && null!=mediaPlayer && !preparing) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Tick loop: each 124 message reschedules itself one second later only while isPlaying is
        // true, so clearing isPlaying ends the loop at the next tick. Callers remove any pending
        // 124 before sending a new one, so two loops never run side by side.
        progressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==124){
                    if (isPlaying){
                        progressHandler.sendEmptyMessageDelayed(124, 1000);
                        // Position is in milliseconds, the same unit as the seek bar max set in
                        // onPrepared, so it maps straight onto the bar.
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        currentTimeText.setText(DateUtils.formatTime(currentPosition));
                        seekBar.setProgress(currentPosition);
                    }
                }
            }
        };
        // Loads page 1. Later pages come from onLoadMore, which reuses the advanced pageNo.
        loadListenHistory();
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadListenHistory();
            }
        });
    }

    /**
     * Requests page pageNo with 20 items. Page 1 clears the list before appending. pageNo advances
     * only when items arrive, and an empty page or a non-success status turns load-more off.
     * Example: replies of 20, 20 and 0 items move pageNo from 1 to 2 to 3, then load-more stops
     * with pageNo still 3.
     */
    private void loadListenHistory() {
        Map<String, Object> params=new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        // Page 1 turns load-more back on, since an earlier empty reply may have switched it off.
        if (pageNo==1)
            listView.setPushRefreshEnable(true);
        RetrofitClient.getInstance().getApiService()
                .getAudioRecordList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(apiResponse.getStatus())){
                            if (pageNo==1)
                                audioList.clear();
                            JsonArray unitDataArray = apiResponse.getData().get("list").getAsJsonArray();
                            if (unitDataArray.size()>0){
                                pageNo++;
                                for (JsonElement element : unitDataArray) {
                                    audioList.add(gson.fromJson(element, ListenAudioData.class));
                                }
                            }else{
                                listView.setPushRefreshEnable(false);
                            }
                        }else{
                            listView.setPushRefreshEnable(false);
                        }

                        // With no items, the list view is swapped for the empty view; otherwise
                        // the adapter is told that audioList changed.
                        if (audioList.size()<1){
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            historyAdapter.notifyDataSetChanged();
                        }
                        listView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        // Only a failed first page shows the empty view; a failed later page
                        // leaves the rows already shown.
                        if (pageNo==1){
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        listView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Click handler for the player bar and popup buttons, dispatched by view id.
     */
    public void doClick(View view){
        switch (view.getId()) {
            // No break: the speed text falls through to the speed icon, so both toggle the popup.
            case R.id.audio_speed:

            case R.id.img_speed:
                if (null==speedPopup)
                    return;
                if (speedPopup.isShowing()) {
                    speedPopup.dismiss();
                } else {
                    speedPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    // Dims the activity behind the popup; the dismiss listener restores alpha 1.
                    windowParams.alpha = 0.6F;
                    getWindow().setAttributes(windowParams);
                }
                break;
            case R.id.btn_dialog_save:
                speedPopup.dismiss();
                break;
            // Drops the current player, then steps back and wraps to the last item. Example: with
            // 5 items and currentIndex 0, the index becomes 4. mediaPlayer is now null, so
            // playAudio builds a new player even when the URL repeats.
            case R.id.listen_history_prev:
                releaseMediaPlayer(false);
                playButton.setImageResource(R.drawable.selector_audio_pause);
                currentIndex--;
                if (currentIndex<0) {
                    currentIndex=audioList.size()-1;
                }
                listView.scrollToPosition(currentIndex);
                playAudio(audioList.get(currentIndex).getFileKey());
                break;
            case R.id.listen_history_play:
                // Pausing keeps the player and its position and stops the tick, so the next press
                // calls playAudio with the same URL and resumes where it stopped.
                if (isPlaying){
                    isPlaying=false;
                    if (progressHandler.hasMessages(124)){
                        progressHandler.removeMessages(124);
                    }
                    playButton.setImageResource(R.drawable.selector_audio_play);
                    mediaPlayer.pause();
                }else{
                    playAudio(currentUrl);
                }
                break;
            // Steps forward and wraps to the first item. Example: with 5 items and currentIndex 4,
            // the index becomes 0.
            case R.id.listen_history_next:
                releaseMediaPlayer(false);
                playButton.setImageResource(R.drawable.selector_audio_pause);
                currentIndex++;
                if (currentIndex>audioList.size()-1) {
                    currentIndex=0;
                }
                listView.scrollToPosition(currentIndex);
                playAudio(audioList.get(currentIndex).getFileKey());
                break;
        }
    }

    /**
     * Returns true when playback resumes or the player is set up; playback starts when it is
     * prepared. Returns false when there is no network and no cached file, or when the source
     * fails. Reads audioList.get(currentIndex), so currentIndex must point at the item whose
     * fileKey is playUrl.
     */
    private boolean playAudio(String playUrl) {
        playerLayout.setVisibility(View.VISIBLE);
        // Marks the played row so the adapter shows its playing animation.
        historyAdapter.setSelected(currentIndex);
        // First call: only records the URL and falls through to build a player.
        if (TextUtils.isEmpty(currentUrl)){
            currentUrl=playUrl;
        }else{
            if (currentUrl.equals(playUrl)){
                if (null!=mediaPlayer){
                    // A player that is still buffering starts by itself once it is prepared.
                    if (preparing){
                        return true;
                    }
                    isPlaying=true;
                    if (progressHandler.hasMessages(124)){
                        progressHandler.removeMessages(124);
                    }
                    progressHandler.sendEmptyMessage(124);
                    playButton.setImageResource(R.drawable.selector_audio_pause);
                    Logger.log(logTag, "startPlayVoice:" + "null != mMediaPlayer ");
                    // PlaybackParams needs API 23; below that, the player runs at normal speed
                    // whatever playbackSpeed is.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        PlaybackParams params=mediaPlayer.getPlaybackParams();
                        params.setSpeed(playbackSpeed);
                        mediaPlayer.setPlaybackParams(params);
                    }
                    mediaPlayer.start();
                    return true;
                }
            }else{
                // A different URL: release the old player before building one for the new item.
                currentUrl=playUrl;
                releaseMediaPlayer(false);
            }
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            String audioDir=StoragePaths.listenDir;
            // The cache file is keyed by audioId, not by URL, under StoragePaths.listenDir.
            File audioCache=new File(audioDir+ audioList.get(currentIndex).getAudioId()+".mp3");
            // A missing or zero-length cache file means stream from the URL and download to the
            // cache path for later plays. With no network, a toast is shown, the player is
            // released and false is returned.
            if (!audioCache.exists()||audioCache.length()<=0){
                if (AppUtil.isNetworkConnected(context)) {
                    mediaPlayer.setDataSource(context, Uri.parse(playUrl));
                    downloadAudio(playUrl, audioDir + audioList.get(currentIndex).getAudioId() + ".mp3");
                } else {
                    ToastUtils.showToast(context, getString(R.string.text_ponse_net_error));
                    releaseMediaPlayer(false);
                    return false;
                }
            }else{
                try {
                    mediaPlayer.setDataSource(audioCache.getPath());
                }catch (Exception e){
                    // The cached file is unusable: drop it and stream from the network again
                    MediaFileUtils.deleteFile(audioCache);
                    mediaPlayer.setDataSource(context, Uri.parse(playUrl));
                    downloadAudio(playUrl, audioDir + audioList.get(currentIndex).getAudioId() + ".mp3");
                }
            }
            // At the end, releaseMediaPlayer(true) sets the time text and bar max to the duration,
            // then frees the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer(true);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    preparing=false;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        PlaybackParams params=mediaPlayer.getPlaybackParams();
                        params.setSpeed(playbackSpeed);
                        mediaPlayer.setPlaybackParams(params);
                    }
                    // Once prepared, the duration is valid. It becomes the seek bar max in
                    // milliseconds, and playback starts.
                    int totalTime = mediaPlayer.getDuration();
                    seekBar.setMax(totalTime);
                    totalTimeText.setText(""+DateUtils.formatTime(totalTime));
                    mediaPlayer.start();
                    if (progressHandler.hasMessages(124)){
                        progressHandler.removeMessages(124);
                    }
                    progressHandler.sendEmptyMessage(124);
                    playButton.setImageResource(R.drawable.selector_audio_pause);
                    isPlaying=true;
                }
            });
            // Returning true marks the error handled, so the completion listener is not called as
            // well.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releaseMediaPlayer(false);
                    return true;
                }
            });
            // Fixed full volume on both channels, and no loop, so completion fires at the end.
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);
            // Prepared off the main thread, so a slow stream does not freeze the screen.
            preparing=true;
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaPlayer(false);
            return false;
        }
    }

    /**
     * Renders history rows. selectedIndex is the played row, which shows the loading and playing
     * animation instead of the play icon.
     */
    private class HistoryAdapter extends BaseAdapter2<ListenAudioData> {
        private int selectedIndex=-1;
        public HistoryAdapter(List<ListenAudioData> list) {
            super(context, R.layout.item_audio_logs, list);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ListenAudioData data, int position) {
            holder.setText(R.id.audio_exercise_name,data.getExerciseName());
            holder.setText(R.id.audio_unit_course_name,data.getMoudleName()+"-"+data.getCourseName());
            if (selectedIndex==position){
                holder.setVisibility(R.id.play_icon, View.INVISIBLE);
                holder.setVisibility(R.id.audio_loading, View.VISIBLE);
                GifView gif = holder.getView(R.id.audio_playing_gif);
                gif.setImageResource(R.drawable.gif_audio_playing);
            }else{
                holder.setVisibility(R.id.play_icon, View.VISIBLE);
                holder.setVisibility(R.id.audio_loading, View.INVISIBLE);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, ListenAudioData audio, int position) {
            holder.setViewClickListener(R.id.audio_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row already selected does nothing, so it neither restarts nor
                    // pauses; pausing goes through the play button.
                    if (position==currentIndex)
                        return;
                    // Hides the play icon at once, before setSelected rebinds all rows.
                    holder.setVisibility(R.id.play_icon, View.GONE);
                    currentIndex=position;
                    playAudio(audio.getFileKey());
                }
            });
        }

        /**
         * Rebinds every row so that only the new selection shows the playing state.
         */
        public void setSelected(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Only logs the result. The running player keeps streaming from the URL, and a later playAudio
     * for the same audioId uses the file if it is present and not empty.
     */
    private void downloadAudio(String playUrl,String audioPath){
        DownloadUtil.download(playUrl, audioPath, new DownloadUtil.DownloadCallback() {
            @Override
            public void onSuccess(String str) {
                Logger.log(logTag, "onDownloadSuccess:"+str);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(String str) {
                Logger.log(logTag, "onDownloadFailed:"+str);
            }
        });
    }

    /**
     * Frees the player and resets isPlaying and the play icon. The completion and error listeners
     * are detached before stop and release so neither fires on a released player. isUpdate is true
     * only from onCompletion.
     */
    private void releaseMediaPlayer(boolean isUpdate) {
        isPlaying=false;
        if (null != mediaPlayer) {
            if (isUpdate) {
                // Duration of the finished track fills the bar's range and the time text, so the
                // display ends at the full length.
                int totalTime = mediaPlayer.getDuration();
                seekBar.setMax(totalTime);
                currentTimeText.setText(""+DateUtils.formatTime(totalTime));
            }
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            // stop is called only on a playing player.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setImageResource(R.drawable.selector_audio_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the activity goes away so audio does not continue.
        releaseMediaPlayer(false);
    }

    /**
     * Speed choices from R.array.audio_speed_array. selectedIndex starts at 2, matching the
     * default playbackSpeed of 1.0.
     */
    private class SpeedAdapter extends BaseAdapter2<String>{
        private int selectedIndex=2;

        public SpeedAdapter(Context context, List<String> data) {
            super(context, R.layout.item_speed_setting, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String data, int position) {
            holder.setText(R.id.tv_speed_item_name, data);
            if (selectedIndex==position){
                holder.setImageResource(R.id.iv_speed_item_selected,R.drawable.icon_research_selected);
            }else{
                holder.setImageResource(R.id.iv_speed_item_selected,R.drawable.icon_research_normal);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String data, int position) {
            holder.setViewClickListener(R.id.layout_speed_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-tapping the current speed leaves the popup open.
                    if (selectedIndex==position)
                        return;
                    setSelected(position);
                    // Item 0 is 0.5x, each further item adds 0.25x
                    speedText.setText("\u00d7" + (position*0.25+0.5));
                    playbackSpeed=(float)(0.25*position+0.5);
                    // Only a playing player is changed right away. Otherwise the value is only
                    // stored, and a resume or onPrepared applies it later.
                    if (isPlaying && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        PlaybackParams params=mediaPlayer.getPlaybackParams();
                        params.setSpeed(playbackSpeed);
                        mediaPlayer.setPlaybackParams(params);
                    }
                    speedPopup.dismiss();
                }
            });
        }

        public void setSelected(int selected) {
            this.selectedIndex = selected;
            notifyDataSetChanged();
        }
    }
}
