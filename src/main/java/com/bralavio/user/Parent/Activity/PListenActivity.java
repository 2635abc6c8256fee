/*
 * Lists audio items fetched page by page from the server, grouped by module, and plays a chosen
 * item with one MediaPlayer, a seek bar, a speed popup and previous/next buttons. loadAudioList
 * appends pages into audioGroups, the same list that the outer group adapter and the per-group
 * item adapters read. A tap on an item, or previous/next, sets groupIndex and childIndex and then
 * calls startPlay. startPlay records the play, picks the cached mp3 or streams the url while
 * downloading it, and prepares the player asynchronously. onPrepared starts playback and the
 * once-a-second progress tick, which runs while isPlaying holds. releasePlayer tears the player
 * down on completion, error, track change and destroy.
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
import android.support.annotation.NonNull;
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

import com.bralavio.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.AudioListData;
import com.bralavio.user.Parent.Data.ListenAudioData;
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

//听力
public class PListenActivity extends BaseActivity {

    private String TAG = PListenActivity.class.getSimpleName();

    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;//加载中布局
    private GifView loadingGif;
    private PullLoadMoreRecyclerView audioListView;
    /**
     * Created once in initViews and handed to groupAdapter by reference, so it is cleared and
     * refilled in place rather than replaced, or the adapter would keep showing the old list.
     */
    private List<AudioListData> audioGroups;
    private AudioGroupAdapter groupAdapter;
    private View playingView;
    private ImageView playPauseButton;
    private TextView speedText;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private Context context;
    private View rootView;
    private PopupWindow speedPopup;
    private RecyclerView speedList;
    private SpeedAdapter speedAdapter;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Speed multiplier applied through PlaybackParams on API 23 and higher; the speed list sets it
     * as 0.5 + 0.25 * row.
     */
    private float playbackSpeed = 1.0f;
    private MediaPlayer mediaPlayer;
    /**
     * Gates the progress tick: it is set true only after onPrepared or a resume, and false on
     * pause and in releasePlayer.
     */
    private boolean isPlaying;
    /** True from prepareAsync until the player is prepared. */
    private boolean preparing;
    /**
     * groupIndex and childIndex locate the current item in audioGroups; childIndex starts at -1,
     * so the first tap on item 0 of group 0 is not mistaken for the item already playing.
     */
    private int groupIndex;
    private int childIndex = -1;
    /**
     * Message 123 is the progress tick; it reposts itself every 1000 ms only while isPlaying is
     * true.
     */
    private Handler progressHandler;
    /**
     * Next page to request. It starts at 1 and advances only when a page returns at least one
     * group.
     */
    private int pageNo = 1;//页码
    /**
     * Url the current player was built for; startPlay compares against it to choose between
     * resuming and building a new player.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pactivity_listen);
        context = this;
        // Window root view, used as the anchor when the speed popup is shown at the bottom.
        rootView = findViewById(android.R.id.content).getRootView();
        // Kept so the window can be dimmed to 0.6 alpha while the speed popup shows and restored
        // afterwards.
        layoutParams = getWindow().getAttributes();
        // Must run before the listeners below, because speedPopup and seekBar are only created or
        // found there.
        initViews();
        // Restores full brightness however the popup closes: the close button, a chosen speed, or
        // a tap outside.
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });

        //进度条监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The once-a-second setProgress from the tick would
                // otherwise seek back to the same spot. A player still buffering cannot seek.
                if (fromUser) {
                    if (mediaPlayer != null && !preparing) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Created in onCreate on the main thread, so ticks run on the main thread and may touch
        // views. The tick reposts before it reads the position. Because seekBar's max is the
        // duration in milliseconds, the position in milliseconds is used directly as progress.
        // Once isPlaying turns false, the next tick does not repost, so the loop stops.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 123 && isPlaying) {
                    progressHandler.sendEmptyMessageDelayed(123, 1000);
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    currentTimeText.setText(DateUtils.formatTime(currentPosition));
                    seekBar.setProgress(currentPosition);
                }
            }
        };
        // Loads page 1; later pages come from the list's load-more callback.
        loadAudioList();
    }

    /**
     * Rows come from R.array.speed_tips. selectedIndex starts at 2, which by 0.25 * 2 + 0.5 = 1.0
     * matches the initial playbackSpeed of 1.0f.
     */
    private class SpeedAdapter extends BaseAdapter2<String> {

        private int selectedIndex = 2;

        public SpeedAdapter(Context context, List<String> datas) {
            super(context, R.layout.item_play_speed, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder helper, String item, final int position) {
            helper.setText(R.id.speed_item_text, item);
            //设置是否选中
            if (selectedIndex == position) {
                helper.setImageResource(R.id.select_icon, R.mipmap.ic_select_blue);
            } else {
                helper.setImageResource(R.id.select_icon, R.mipmap.ic_no_select);
            }
        }

        @Override
        public void bindItemView(final BaseViewHolder holder, final String item, final int position) {
            holder.setViewClickListener(R.id.speed_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row already selected does nothing and leaves the popup open.
                    if (selectedIndex == position) {
                        return;
                    }
                    setSelectedIndex(position);
                    // Row index maps to speed: row 0 gives ×0.5, row 2 gives ×1.0, row 4 gives
                    // ×1.5.
                    speedText.setText(("×" + (0.25 * position + 0.5)));//0.5+0.25*【n-1】
                    playbackSpeed = (float) (0.25 * position + 0.5);
                    // Only a player that is already playing is changed here; otherwise onPrepared
                    // or the resume path in startPlay applies playbackSpeed later.
                    if (isPlaying) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            PlaybackParams params = mediaPlayer.getPlaybackParams();
                            params.setSpeed(playbackSpeed);
                            mediaPlayer.setPlaybackParams(params);
                        }
                    }
                    speedPopup.dismiss();
                }
            });
        }


        /**
         * Redraws every row so the old check icon is cleared along with the new one being set.
         */
        public void setSelectedIndex(int ind) {
            this.selectedIndex = ind;
            notifyDataSetChanged();
        }
    }

    /**
     * One row per group, showing its title and a nested vertical list of that group's audio items.
     */
    private class AudioGroupAdapter extends RecyclerView.Adapter<AudioGroupAdapter.GroupViewHolder> {

        private List<AudioListData> audioGroups;

        public AudioGroupAdapter(List<AudioListData> list) {
            this.audioGroups = list;
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            RecyclerView itemList;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.title_text);
                itemList = itemView.findViewById(R.id.repository_item_list);
                // Each holder gets its own layout manager once, when it is created; adapters are
                // swapped in on each bind.
                itemList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, final int position) {
            AudioListData data = audioGroups.get(position);
            holder.titleText.setText(data.getMoudleName());
            // A new item adapter is built on every bind, carrying the group's position. This is
            // why notifyDataSetChanged on the outer adapter, called from refreshPlayState, also
            // redraws the play icons in the inner lists. Groups with no items hide their inner
            // list.
            if (data.getMoudleList().size() > 0) {
                holder.itemList.setVisibility(View.VISIBLE);
                AudioItemAdapter audioItemAdapter = new AudioItemAdapter(data.getMoudleList(), position);
                holder.itemList.setAdapter(audioItemAdapter);
            } else {
                holder.itemList.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pactivity_listen_group, null);
            return new GroupViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero groups.
            return audioGroups == null ? 0 : audioGroups.size();
        }
    }

    private class AudioItemAdapter extends BaseAdapter2<ListenAudioData> {

        private int groupPosition;

        public AudioItemAdapter(List<ListenAudioData> datas, int groupPosition) {
            super(context, R.layout.item_pactivity_listen_audio, datas);
            this.groupPosition = groupPosition;
        }

        @Override
        public void bindItemData(BaseViewHolder helper, ListenAudioData item, int position) {
            // The row's play/pause icons and sound-wave gif follow the isPlay flag that
            // refreshPlayState sets on each item.
            helper.setVisibility(R.id.play_pause_playing, View.GONE); //声音绘制条
            helper.setText(R.id.audio_title_text, item.getCourseName());
            if (item.isPlay()) {
                helper.setVisibility(R.id.play_item_button, View.INVISIBLE);
                helper.setVisibility(R.id.play_pause_button, View.VISIBLE);
                GifView gifView = (GifView) helper.getView(R.id.play_pause_sound_wave);
                gifView.setImageResource(R.mipmap.ic_playing_2);
            } else {
                helper.setVisibility(R.id.play_item_button, View.VISIBLE);
                helper.setVisibility(R.id.play_pause_button, View.INVISIBLE);
            }
        }


        @Override
        public void bindItemView(final BaseViewHolder holder, final ListenAudioData item, final int position) {
            holder.setViewClickListener(R.id.list_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already current is ignored, so it does not restart
                    // from the top.
                    if (groupIndex == groupPosition && childIndex == position) {
                        return;
                    }
                    holder.setVisibility(R.id.play_item_button, View.GONE);
                    // Both indices must be set before startPlay, which reads the item, its id and
                    // its cache file from them rather than from the url.
                    outerActivity().groupIndex=groupPosition;
                    childIndex=position;
                    startPlay(item.getFileKey());
                    refreshPlayState(true);
                }
            });
        }

        /**
         * Gives the inner adapter an explicit handle to the enclosing activity instance.
         */
        final PListenActivity outerActivity() {
            return PListenActivity.this;
        }
    }

    private void loadAudioList() {
        Map<String, Object> paramsMap = new HashMap<>();
        // The exercise id is read from the launching intent's type field; pages hold 20 groups.
        paramsMap.put("exerciseId", getIntent().getType());
        paramsMap.put("pageNo", pageNo);
        paramsMap.put("pageSize", 20);
        RetrofitClient.getInstance()
                .getApiService()
                .getExerciseAudioList(UserPrefs.getToken(), AppUtil.toJsonBody(paramsMap))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            // Page 1 replaces whatever was listed; later pages append.
                            if (pageNo == 1) {
                                audioGroups.clear();
                            }
                            JsonObject jsonObject = response.getData();
                            JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
                            // Only a non-empty page advances pageNo. An empty page turns off
                            // pull-up loading and ends paging. For example, if pages 1 and 2
                            // return groups, pageNo becomes 3; if page 3 is empty, load-more is
                            // switched off.
                            if (jsonArray.size() > 0) {
                                pageNo++;
                                for (JsonElement element : jsonArray) {
                                    AudioListData audioListData = gson.fromJson(element, AudioListData.class);
                                    audioGroups.add(audioListData);
                                }
                            } else {
                                audioListView.setPushRefreshEnable(false);
                            }
                            // The empty view shows only when no group has loaded at all, not
                            // merely when this page was empty.
                            if (audioGroups.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                audioListView.setVisibility(View.VISIBLE);
                                groupAdapter.notifyDataSetChanged();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                audioListView.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success status on a later page keeps the groups already shown.
                            if (pageNo == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                audioListView.setVisibility(View.GONE);
                            }
                        }
                        // Reached on every success-callback path, so the loading overlay and the
                        // pull indicator are always reset.
                        loadingLayout.setVisibility(View.GONE);
                        audioListView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs the base error handling first, then mirrors the reset done in the
                        // success path.
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        audioListView.setPullLoadMoreCompleted();
                        if (pageNo == 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            audioListView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initViews() {
        playPauseButton = findViewById(R.id.play_pause_btn);
        speedText = findViewById(R.id.speed_text);
        currentTimeText = findViewById(R.id.start_time_text);
        durationText = findViewById(R.id.total_time_text);
        seekBar = findViewById(R.id.play_progress_bar);
        emptyLayout = findViewById(R.id.nodata_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.mipmap.ic_gif_loading_n);
        audioListView = findViewById(R.id.audio_list_view);
        playingView = findViewById(R.id.playing_layout);
        // Pull-down refresh is off; only the load-more at the bottom fetches data.
        audioListView.setPullRefreshEnable(false);
        audioListView.setLinearLayout();//初始化刷新布局，之后才能添加其他的View
        audioGroups = new ArrayList<AudioListData>();
        groupAdapter = new AudioGroupAdapter(audioGroups);
        audioListView.setAdapter(groupAdapter);

        // The fourth argument makes the popup focusable. The rootView passed here as content is
        // replaced by setContentView below.
        speedPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_speed_pop, null);
        speedList = contentView.findViewById(R.id.speed_list);
        List<String> textList = new ArrayList<>();
        String[] textArrays = getResources().getStringArray(R.array.speed_tips);
        // The string array is copied into a list because the adapter takes a List.
        for (String s : textArrays) {
            textList.add(s);
        }
        speedAdapter = new SpeedAdapter(context, textList);
        speedList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        speedList.setAdapter(speedAdapter);
        speedPopup.setContentView(contentView);

        //列表刷新监听
        audioListView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Requests page pageNo, which loadAudioList has already advanced past the last
                // non-empty page.
                loadAudioList();
            }

            @Override
            public void onRefresh() {

            }
        });
    }

    /**
     * Clearing isPlaying first lets the progress tick stop at its next run. With isReset, used on
     * completion, the bar and time are pinned to the end: a 95000 ms track shows max and progress
     * 95000. Listeners are detached before release so no callback reaches a released player.
     * mediaPlayer is nulled so startPlay builds a fresh one. currentUrl is kept.
     */
    private void releasePlayer(boolean isReset) {
        isPlaying = false;
        if (mediaPlayer != null) {
            if (isReset) {
                //初始化进度条和时间
                int duration = mediaPlayer.getDuration();
                seekBar.setMax(duration);
                seekBar.setProgress(duration);
                currentTimeText.setText(DateUtils.formatTime(duration));
            }
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPauseButton.setImageResource(R.mipmap.ic_player_play);
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.speed_close://SpeedPopup关闭按钮
                speedPopup.dismiss();
                break;
            case R.id.speed_function://SpeedPopup弹起或关闭
            case R.id.speed_text:
                // Toggles the speed popup. Showing it also dims the window, which the dismiss
                // listener undoes.
                if (speedPopup != null) {
                    if (speedPopup.isShowing()) {
                        speedPopup.dismiss();
                    } else {
                        // 参照父布局，显示在底部
                        speedPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        layoutParams.alpha = 0.6f;
                        getWindow().setAttributes(layoutParams);
                    }
                }
                break;
            case R.id.play_pause_btn://播放和暂停
                // Pause keeps the player and its position, and removes any pending tick so the bar
                // stops.
                if (isPlaying) {
                    isPlaying = false;
                    if (progressHandler.hasMessages(123)) {
                        progressHandler.removeMessages(123);
                    }
                    playPauseButton.setImageResource(R.mipmap.ic_player_play);
                    mediaPlayer.pause();
                } else {
                    // With currentUrl unchanged, startPlay resumes a live player. After completion
                    // or an error the player is null, so a new one is built for the same url and
                    // it plays from the start.
                    startPlay(currentUrl);
                }
                break;
            case R.id.play_previous: //上一个播放
                // Steps back one item. The while loop walks back through the groups, wrapping from
                // the first to the last, until it lands on the last item of a non-empty group.
                // Example with group sizes [3,0,2] at (2,0): child -1, so it moves to group 1 with
                // child -1, then to group 0 with child 2, and plays (0,2).
                releasePlayer(false);
                childIndex--;
                while (childIndex<0) {
                    groupIndex--;
                    if (groupIndex<0) {
                        groupIndex=audioGroups.size()-1;
                    }
                    childIndex=audioGroups.get(groupIndex).getMoudleList().size()-1;
                }
                startPlay(audioGroups.get(groupIndex).getMoudleList().get(childIndex).getFileKey());
                break;
            case R.id.play_next: //下一个播放
                releasePlayer(false);
                // Clamps a group index past the end back to 0 before the group is read.
                if (groupIndex>audioGroups.size()-1) {
                    groupIndex=0;
                }
                // Steps forward, moving to item 0 of the next group, wrapping to group 0, until
                // the index fits. Example with sizes [2,1]: (0,1) goes to (1,0); (1,0) overflows
                // group 1, moves to group 2, wraps to group 0, and plays (0,0).
                childIndex++;
                while (childIndex>audioGroups.get(groupIndex).getMoudleList().size()-1) {
                    groupIndex++;
                    childIndex=0;
                    if (groupIndex>audioGroups.size()-1) {
                        groupIndex=0;
                    }
                }
                if (groupIndex>audioGroups.size()-1) {
                    groupIndex=0;
                }
                startPlay(audioGroups.get(groupIndex).getMoudleList().get(childIndex).getFileKey());
                break;
        }
    }

    /**
     * Plays the item at groupIndex/childIndex; the caller must set both before calling, because
     * the play record, the scroll position and the cache file name come from these indices, not
     * from url. Returns true once the player is set up; playback starts when it is prepared.
     */
    private boolean startPlay(String url) {
        // The play is recorded on the server first, before it is known whether playback will
        // succeed.
        recordPlayedAudio(audioGroups.get(groupIndex).getMoudleList().get(childIndex).getAudioId());
        // Scrolls the outer list to the current group's row.
        audioListView.scrollToPosition(groupIndex);
        refreshPlayState(true);
        playingView.setVisibility(View.VISIBLE);
        // On the first play there is no player yet, so the url is stored and execution falls
        // through to build one.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl=url;
        } else if (currentUrl.equals(url)) {
            if (mediaPlayer!=null) {
                // A player that is still buffering starts by itself once it is prepared.
                if (preparing) {
                    return true;
                }
                // isPlaying is set before the tick is sent, so the first tick updates the bar
                // instead of stopping.
                isPlaying=true;
                if (progressHandler.hasMessages(123)) {
                    progressHandler.removeMessages(123);
                }
                progressHandler.sendEmptyMessage(123);
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                }
                playPauseButton.setImageResource(R.mipmap.ic_player_pause);
                Logger.log(TAG,"startPlayVoice:null != mMediaPlayer ");
                mediaPlayer.start();
                // The chosen speed is reapplied after start on resume, matching what onPrepared
                // does for a new player.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = mediaPlayer.getPlaybackParams();
                    params.setSpeed(playbackSpeed);
                    mediaPlayer.setPlaybackParams(params);
                }
                return true;
            }
        } else {
            currentUrl = url;
            releasePlayer(false);
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            String filePath = StoragePaths.listenDir;
            // The cache file is named by audioId plus ".mp3" under StoragePaths.listenDir, so the
            // lookup depends on the current indices.
            File file = new File(filePath + audioGroups.get(groupIndex).getMoudleList().get(childIndex).getAudioId() + ".mp3");
            // A zero-length file counts as missing. If the cached file cannot be set as the
            // source, it is deleted, the url is streamed and the file is downloaded again.
            if (file.exists() && file.length()>0) {
                try {
                    mediaPlayer.setDataSource(file.getPath());
                } catch (Exception e) {
                    try {
                        MediaFileUtils.deleteFile(file);
                        mediaPlayer.setDataSource(context, Uri.parse(url));
                        downloadAudio(url, StoragePaths.listenDir + audioGroups.get(groupIndex).getMoudleList().get(childIndex).getAudioId() + ".mp3");
                    } catch (IOException fallbackError) {
                        fallbackError.printStackTrace();
                        releasePlayer(false);
                        return false;
                    }
                }
            } else {
                // With no cached file and no network, the user is told, and false is returned with
                // no player left behind.
                if (!AppUtil.isNetworkConnected(context)) {
                    ToastUtils.showToast(context,getString(R.string.no_internet));
                    releasePlayer(false);
                    return false;
                }
                // Streams from the url while the same url downloads into the cache, so a later
                // play can use the local file.
                mediaPlayer.setDataSource(context, Uri.parse(url));
                downloadAudio(url, filePath+audioGroups.get(groupIndex).getMoudleList().get(childIndex).getAudioId() + ".mp3");
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With isReset true, the bar and time show the track as finished, and the
                    // player is released and nulled.
                    releasePlayer(true);
                }
            });
            // The speed chosen while nothing was playing is applied when the player is prepared,
            // and playback starts then. PlaybackParams needs API 23 or higher.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    preparing = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PlaybackParams params = mediaPlayer.getPlaybackParams();
                        params.setSpeed(playbackSpeed);
                        mediaPlayer.setPlaybackParams(params);
                    }
                    //更新进度条
                    int duration = mediaPlayer.getDuration();
                    seekBar.setMax(duration);
                    durationText.setText(DateUtils.formatTime(duration));
                    mediaPlayer.start();
                    if (progressHandler.hasMessages(123)) {
                        progressHandler.removeMessages(123);
                    }
                    progressHandler.sendEmptyMessage(123);
                    playPauseButton.setImageResource(R.mipmap.ic_player_pause);
                    // The tick posted above is handled only after this listener returns, so
                    // isPlaying is already true when it runs.
                    isPlaying = true;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so the completion listener is not
                    // called for it.
                    releasePlayer(false);
                    return true;
                }
            });
            // Looping is off, so the completion listener fires at the end of each track.
            mediaPlayer.setVolume(1.0f,1.0f);
            mediaPlayer.setLooping(false);
            // Prepared off the main thread, so a slow stream does not freeze the screen.
            preparing = true;
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            // IOException from setDataSource lands here: the half-built player is released and
            // false is returned.
            e.printStackTrace();
            releasePlayer(false);
        }
        return false;
    }
    /**
     * 记录音频播放记录
     */
    private void recordPlayedAudio(String audioId) {
        // The request is sent and forgotten: the response is ignored and failures are only logged.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("audioId", audioId);
        RetrofitClient.getInstance()
                .getApiService()
                .recordPlayedAudio(UserPrefs.getToken(), AppUtil.toJsonBody(paramsMap))
                .compose(RetrofitClient.ioSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log(TAG,"recordPlayedAudio:"+ throwable.getMessage());
                    }
                });
    }

    /**
     * Clears the isPlay flag on every item and, when state is true, sets it on the item at
     * groupIndex/childIndex, so both indices must be valid then. The whole outer list is then
     * redrawn.
     */
    private void refreshPlayState(boolean state) {
        for (int i = 0; i<audioGroups.size(); i++) {
            for (int j = 0; j<audioGroups.get(i).getMoudleList().size(); j++) {
                audioGroups.get(i).getMoudleList().get(j).setPlay(false);
            }
        }
        if (state) {
            audioGroups.get(groupIndex).getMoudleList().get(childIndex).setPlay(true);
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Releasing here stops audio when the screen closes, and clearing isPlaying ends the
        // progress tick.
        super.onDestroy();
        releasePlayer(false);
    }

    /**
     * 下载音频
     */
    private void downloadAudio(String videoUrl, String filePath) {
        // Progress is ignored, and success or failure is only logged; playback does not wait for
        // the download.
        DownloadUtil.download(videoUrl, filePath, new DownloadUtil.DownloadCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String filePath) {
                Logger.log(TAG, "onDownloadSuccess:" + filePath);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.log(TAG, "onDownloadFailed:" + errorMessage);
            }
        });
    }

}
