/*
 * Shows the student's time entries as a vertical list of images, each with its creation time.
 * Tapping an image opens it in a viewer, and the delete icon removes the entry on the server and
 * then from the list. onCreateView creates the list, starts at page 1 with 10 items per page,
 * loads data and attaches a swipe-refresh listener that calls loadData again. loadData appends
 * each non-empty page to shiguangList and moves pageNo on, so each swipe asks for the next page.
 * The adapter is built on shiguangList itself, so loading and deleting both change that list in
 * place before notifying the adapter.
 */
package com.bralavio.user.fragment2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.ShiguangBean;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class ShiguangFragment extends Fragment {
    private RecyclerView recyclerView;
    private ShiguangAdapter adapter;
    /**
     * The adapter shares this list. loadData appends to it and a successful delete removes from
     * it.
     */
    private List<ShiguangBean> shiguangList;
    /**
     * Created with the hosting activity in onCreateView and used by the image click listeners.
     */
    private ShowImageUtil imageViewer;//图片查看器
    private Gson gson = new Gson();
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request. It starts at 1 and goes up only after a page that holds at least one
     * item.
     */
    private int pageNo;
    private int pageSize;

    /**
     * Requests page pageNo of size pageSize for the stored parent id, with the current time as
     * maxCreateTime. Any response or error stops the swipe indicator.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("maxCreateTime", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("parentId", UserPrefs.getParentId());
        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService()
                .searchStudentSmartTimes(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        refreshLayout.setRefreshing(false);
                        if (apiResponse != null && apiResponse.getData() != null) {
                            Logger.d("ShiguangFragment", apiResponse.getData().toString());
                            JsonElement list = apiResponse.getData().get("list");
                            if (list != null && list.isJsonArray()) {
                                if (list.getAsJsonArray().size() > 0) {
                                    for (JsonElement jsonElement : list.getAsJsonArray()) {
                                        shiguangList.add(gson.fromJson(jsonElement, ShiguangBean.class));
                                    }
                                    // pageNo moves on only when items arrived, so an empty page is
                                    // requested again on the next swipe.
                                    pageNo++;
                                } else {
                                    // An empty page after the first one means the end was reached,
                                    // and a toast says so. An empty first page shows nothing.
                                    if (pageNo != 1) {
                                        Toast.makeText(context, R.string.no_more_data_tip, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // Runs whenever a data object is present, even when its list is
                            // missing or empty. It hands the same list instance back before the
                            // full rebind.
                            adapter.setItems(shiguangList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shiguang, container, false);
        context = view.getContext();
        shiguangList = new ArrayList<>();
        imageViewer = new ShowImageUtil(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.shiguangRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ShiguangAdapter(context, shiguangList);
        recyclerView.setAdapter(adapter);
        pageNo = 1;
        pageSize = 10;
        //数据加载
        loadData();
        // The listener is attached after the first loadData call. That call is asynchronous, so
        // its callbacks arrive only after onCreateView has returned.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //数据加载
                loadData();
            }
        });
        return view;
    }

    /**
     * Binds each entry's image and creation time. It also wires the image to the viewer and the
     * delete icon to the server delete.
     */
    class ShiguangAdapter extends BaseAdapter2<ShiguangBean> {

        public ShiguangAdapter(Context context, List<ShiguangBean> items) {
            super(context, R.layout.item_shiguang, items);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ShiguangBean data, int position) {
            // The creation time is shown exactly as received, without reformatting.
            holder.setImageUrl(R.id.attachment_image, data.getFileKey());
            holder.setText(R.id.videoDetail, data.getCreateTime());
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final ShiguangBean item, final int position) {
            holder.setViewClickListener(R.id.attachment_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewer.showImage(item.getFileKey());
                }
            });
            holder.setImageClickListener(R.id.video_delete_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bind-time position is passed along, but deleteItem looks up the item's
                    // current index itself when the response arrives.
                    deleteItem(item, position);
                }
            });
        }

        /**
         * 删除一项的动画
         */
        private void removeItem(int position) {
            // Only tells the adapter to animate the removal. The caller removes the entry from
            // shiguangList first, so the item count already matches.
            notifyItemRemoved(position);
        }

        /**
         * 删除一项,调用后台接口
         */
        private void deleteItem(final ShiguangBean item, final int position) {
            // Sends the item's smarttimeId and smartsay. Only a response with status "success"
            // triggers removeItem; the item's current position is looked up at that time.
            Map<String, Object> map = new HashMap<>();
            map.put("smarttimeId", item.getSmarttimeId());
            map.put("smartsay", item.getSmartsay());
            String json = gson.toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            RetrofitClient.getInstance().getApiService()
                    .deleteStudentSmartTime(UserPrefs.getToken(), requestBody)
                    .compose(RetrofitClient.ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse apiResponse) throws Exception {
                            if (apiResponse != null && apiResponse.getStatus().equals("success")) {
                                // indexOf uses ShiguangBean.equals. An index of -1, for example
                                // when the entry is already gone, skips the removal.
                                int index = shiguangList.indexOf(item);
                                if (index >= 0) {
                                    shiguangList.remove(index);
                                    removeItem(index);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // Errors are ignored, and the entry stays in the list.
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }
    }
}
