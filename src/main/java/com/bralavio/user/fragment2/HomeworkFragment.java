/*
 * Shows a student's homework as a horizontal strip of thumbnails, with a header above it that
 * holds a large avatar and the weekday, date, time and feedback marker of the selected item.
 * onCreateView wires up the views, starts at page 1 with 10 items per page and calls loadData.
 * loadData appends each returned page to workList and moves pageNo on after a non-empty page.
 * Tapping a thumbnail shows that item in the header and records selectedPosition. Tapping the
 * avatar opens WorkDetailActivity for the selected item, and a result code of 300 empties the list
 * and reloads from page 1. Request subscriptions are kept in a CompositeDisposable that is cleared
 * in onDestroyView.
 */
package com.bralavio.user.fragment2;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.HomeWorkReturnData;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Student.Activity.WorkDetailActivity;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.RoundImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * 家庭作业
 */
public class HomeworkFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView weekdayText;//周几
    private TextView dateText;//日期
    private TextView timeText;//时间
    private ImageView feedbackIcon;//是否已填写反馈
    private RoundImageView avatarImage;

    private HomeworkAdapter adapter;
    /**
     * Created in onCreateView and shared with the adapter. It is filled only by loadData and
     * emptied only in onActivityResult.
     */
    private List<HomeWorkReturnData> workList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Index in workList of the item shown in the header. Thumbnail taps set it, a reload resets it
     * to 0, and the avatar click reads it.
     */
    private int selectedPosition;

    private Context context;
    private Gson gson = new Gson();
    /**
     * Holds the request subscriptions so onDestroyView can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Next page to request. It starts at 1 and goes up only after a page that holds at least one
     * item.
     */
    private int pageNo;
    private int pageSize;

    /**
     * Loads the item's file key into the avatar and fills the header texts. isFeedback chooses
     * between the two marker drawables.
     */
    private void showWorkInfo(HomeWorkReturnData data) {
        ImageLoader.load(context, data.getFileKey(), avatarImage);
        weekdayText.setText(data.getWeekday());
        if (data.getIsFeedback() == 0) {//1表示已填写反馈，0表示尚未填写反馈
            feedbackIcon.setImageResource(R.drawable.wextiao);
        } else {
            feedbackIcon.setImageResource(R.drawable.gouxuan);
        }

        // createTime is split on spaces, so a value with a date part and a time part puts the
        // first in dateText and the second in timeText.
        String[] dateTime = data.getCreateTime().split(" ");
        if (dateTime == null) {
            return;
        }
        // The length checks cover a createTime with no space, which sets only dateText and leaves
        // the old timeText showing.
        if (dateTime.length > 0) {
            dateText.setText(dateTime[0].trim());
        }
        if (dateTime.length > 1) {
            timeText.setText(dateTime[1].trim());
        }
    }

    /**
     * Requests page pageNo of size pageSize for the stored parent id, with the current time as
     * maxCreateTime. Results are appended to workList, so a reload from page 1 needs the list
     * emptied first, as onActivityResult does.
     */
    public void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("maxCreateTime", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("parentId", UserPrefs.getParentId());
        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        disposables.add(RetrofitClient.getInstance().getApiService()
                .searchStudentHomeworks(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // The swipe indicator is stopped as soon as any response arrives, before
                        // its body is checked.
                        refreshLayout.setRefreshing(false);
                        if (apiResponse != null && apiResponse.getData() != null) {
                            Logger.d("HomeworkFragment", apiResponse.getData().toString());
                            JsonElement list = apiResponse.getData().get("list");
                            if (list != null && list.isJsonArray()) {
                                if (list.getAsJsonArray().size() > 0) {
                                    for (JsonElement jsonElement : list.getAsJsonArray()) {
                                        workList.add(gson.fromJson(jsonElement, HomeWorkReturnData.class));
                                    }
                                    // pageNo moves on only when items arrived, so an empty page is
                                    // requested again on the next load.
                                    pageNo++;
                                    // pageNo is 2 right after the first non-empty page is added,
                                    // so this fills the header with the first item only on the
                                    // first load or after a reset. Later pages leave the header
                                    // alone.
                                    if (pageNo == 2 && workList.size() > 0) {
                                        showWorkInfo(workList.get(0));
                                    }
                                } else {
                                    // An empty page after the first one means the end was reached,
                                    // and a toast says so. An empty first page shows nothing.
                                    if (pageNo != 1) {
                                        Toast.makeText(context, R.string.no_more_data_tip, Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The same workList instance is handed back to the adapter before
                                // the full rebind.
                                adapter.setItems(workList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the indicator is stopped. pageNo and workList stay as
                        // they were.
                        refreshLayout.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("HomeworkFragment", "onActivityResult: resultCode = " + resultCode);
        //WorkDetailActivity来此处回填数据,要重新请求数据
        if (resultCode == 300) {
            pageNo = 1;
            selectedPosition = 0;
            workList.clear();
            loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, container, false);
        context = view.getContext();
        avatarImage = (RoundImageView) view.findViewById(R.id.avatar_image);
        recyclerView = (RecyclerView) view.findViewById(R.id.bigAvatar);
        weekdayText = (TextView) view.findViewById(R.id.weekdayText);
        dateText = (TextView) view.findViewById(R.id.dateText);
        timeText = (TextView) view.findViewById(R.id.timeText);
        feedbackIcon = (ImageView) view.findViewById(R.id.feedback_icon);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        workList = new ArrayList<>();
        // Horizontal, so the thumbnails scroll sideways under the header.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new HomeworkAdapter(context, workList);
        recyclerView.setAdapter(adapter);
        pageNo = 1;
        pageSize = 10;
        //数据请求
        loadData();

        //点击大头像进入下一个页面
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workList != null && workList.size() > 0) {
                    // Nothing happens while the list is empty. After a reload, selectedPosition is
                    // 0, so the first item opens.
                    HomeWorkReturnData homeWorkReturnData = workList.get(selectedPosition);
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    intent.putExtra("intent_home_work_info", homeWorkReturnData);
                    // Request code 100 is passed, but onActivityResult checks only the result
                    // code.
                    startActivityForResult(intent, 100);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing here drops pending callbacks so they do not reach the views of the destroyed
        // layout.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Binds each item's file key as its thumbnail and makes a tap on it select that item.
     */
    class HomeworkAdapter extends BaseAdapter2<HomeWorkReturnData> {

        public HomeworkAdapter(Context context, List<HomeWorkReturnData> items) {
            super(context, R.layout.item_grid_homework, items);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, HomeWorkReturnData data, int position) {
            holder.setImageUrl(R.id.iconImage, data.getFileKey());
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final HomeWorkReturnData item, final int position) {
            holder.setViewClickListener(R.id.iconImage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header updates first. Then the position captured at bind time becomes
                    // the selection that the avatar click uses.
                    showWorkInfo(item);
                    selectedPosition = position;
                }
            });
        }

    }
}
