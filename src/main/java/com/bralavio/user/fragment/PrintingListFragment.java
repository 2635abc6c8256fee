/*
 * Shows the user's print records from the server in a paged, pull-to-refresh list, and lets each
 * row be renamed, deleted or opened. loadPrintingList requests page pageNo (20 records a page),
 * appends the records to dataList, which the adapter shares, and switches between the list and an
 * empty view. Resuming, re-showing, pulling to refresh, a successful rename and a delete through
 * tv_delete all restart it at page 1. The scroll listener asks for the next page once the user
 * reaches the end. pageNo, hasMore and loading are shared by these paths and the response
 * callbacks, and destroying the fragment trims the local print directory.
 */
package com.bralavio.user.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.PrintWebData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PPrintNewDetailActivity;
import com.bralavio.user.Parent.View.SlideRecyclerView;
import com.bralavio.user.R;
import com.bralavio.user.View.CenteredImageSpan;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintingListFragment extends BaseFragment {

    private String TAG = "PPrintListFragment";

    /**
     * Slide-capable list; resetSlidingView is called after rename, delete or a cancelled confirm
     * so that no row stays swiped open.
     */
    SlideRecyclerView recyclerView;
    /**
     * Set in onCreateView before initViews, because the layout manager, the adapter and the
     * dialogs all use it.
     */
    Context context;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Owned by the fragment and handed to the adapter, so it is changed in place (clear, add,
     * remove) and never replaced; the adapter sees changes after notifyDataSetChanged.
     */
    private List<PrintWebData> dataList;

    private PrintingAdapter adapter;

    private RelativeLayout emptyView;

    /**
     * Next page to request: reset to 1 for a full reload, and advanced only after a non-empty page
     * arrives.
     */
    private int pageNo;

    /**
     * Computed in onScrolled as one past the last fully visible row, so it equals getItemCount()
     * when the final row is fully on screen.
     */
    private int lastVisiblePosition;

    /**
     * True after any non-empty page and false after an empty page, a non-success status or a
     * network error, so scroll paging stops only once a page comes back empty.
     */
    private boolean hasMore;

    /**
     * Blocks the scroll listener from starting a second page request while one is in flight;
     * refresh and resume reloads do not check it.
     */
    private boolean loading;
    /**
     * Shared by the rename dialog and the delete confirm dialog, so opening one replaces the
     * reference to the other.
     */
    Dialog dialog;

    class PrintingAdapter extends BaseAdapter2<PrintWebData> {
        public PrintingAdapter(Context context, List<PrintWebData> datas) {
            super(context, R.layout.item_printing, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, PrintWebData data, int position) {
            holder.setText(R.id.tv_time, data.getCreateTime());
            // The trailing " p" reserves one character for the icon. For the name "abc", the text
            // is "abc p" and the span covers index 4 to 5, so the 'p' is drawn as the 11dp logo.
            SpannableString ss = new SpannableString(data.getFileName() + " p");
            Drawable fullDrawable = getResources().getDrawable(R.drawable.spe_logo);
            fullDrawable.setBounds(0, 0, DisplayUtils.dp2px(context, 11.0F), DisplayUtils.dp2px(context, 11.0F));
            ss.setSpan(new CenteredImageSpan(fullDrawable), data.getFileName().length() + 1, data.getFileName().length() + 2
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) holder.getView(R.id.tv_title)).setText(ss);

            // Status 1 hides both actions. Status 2 shows the print icon and picks its text by
            // type. Every other status shows the delete action and the underway text.
            if (data.getStatus() == 1) {
                holder.setVisibility(R.id.iv_print, View.GONE);
                holder.setVisibility(R.id.tv_delete, View.GONE);
                holder.setTextColor(R.id.tv_status, getContext(), R.color.print_prepare_color_100);
                holder.setText(R.id.tv_status, getContext().getString(R.string.text_print_ready));
            } else if (data.getStatus() == 2) {
                holder.setVisibility(R.id.iv_print, View.VISIBLE);
                holder.setVisibility(R.id.tv_delete, View.GONE);
                holder.setTextColor(R.id.tv_status, getContext(), R.color.print_generating_color_100);
                // Type values other than 1 to 3 clear the status text here.
                switch (data.getType()) {
                    case 1:
                        holder.setText(R.id.tv_status, getContext().getString(R.string.word_text_generate_fail));
                        break;
                    case 2:
                        holder.setText(R.id.tv_status, getContext().getString(R.string.word_text_generate));
                        break;
                    case 3:
                        holder.setText(R.id.tv_status, getContext().getString(R.string.word_text_report_updated));
                        break;
                    default:
                        holder.setText(R.id.tv_status, "");
                        break;
                }

            } else {
                holder.setVisibility(R.id.iv_print, View.GONE);
                holder.setVisibility(R.id.tv_delete, View.VISIBLE);
                holder.setTextColor(R.id.tv_status, getContext(), R.color.print_prepare_color_100);
                holder.setText(R.id.tv_status, getContext().getString(R.string.text_print_underway));
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final PrintWebData data, final int position) {
            // Tapping the title opens a rename dialog prefilled with the current name; empty input
            // only shows a toast and leaves the dialog open.
            holder.setViewClickListener(R.id.tv_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = DialogUtils.showInputDialog(context, getString(R.string.text_set_report_name),
                            data.getFileName() + "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) dialog.dismiss();
                                }
                            }, new DialogUtils.InputCallback() {
                                @Override
                                public void onInput(Object value) {
                                    String text = ((String) value);
                                    if (TextUtils.isEmpty(text)) {
                                        ToastUtils.showToast(context, getString(R.string.text_input_report_name));
                                        return;
                                    }
                                    if (dialog != null) dialog.dismiss();
                                    renamePrinting(data.getPrintingId(), text);
                                }
                            });
                    if (dialog != null) dialog.show();
                }
            });

            // Deletes right away with no confirmation, then reloads the whole list from page 1 on
            // success.
            holder.setViewClickListener(R.id.tv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePrinting(data.getPrintingId());
                }
            });

            // Asks for confirmation first, then removes just this row locally through
            // removePrinting; cancelling also closes the swiped row.
            holder.setViewClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = DialogUtils.showConfirmDialog(context, getString(R.string.text_confirm_delete_report),
                            getString(R.string.text_can_not_retrieve_report), getString(R.string.text_confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    // position is the value captured when the row was bound, and
                                    // it is used to remove the row from dataList after the server
                                    // confirms.
                                    removePrinting(position, data.getPrintingId());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    recyclerView.resetSlidingView();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                    if (dialog != null && !dialog.isShowing()) dialog.show();
                }
            });


            // Only status-2 rows open the detail screen; the record itself is passed as the
            // "print_pdf_data" extra.
            holder.setViewClickListener(R.id.ll_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getStatus() == 2) {
                        Intent intent = new Intent(context, PPrintNewDetailActivity.class);
                        LogUtils.debug(TAG, "webdata:" + gson.toJson(data));
                        intent.putExtra("print_pdf_data", data);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Sends the id and the new name to the server, and on success reloads from page 1 so the
         * renamed row is shown from fresh data; on failure the server message is shown as a toast.
         */
        final void renamePrinting(String printingId, String newName) {
            showLoading("");
            Map<String, Object> map = new HashMap<>();
            map.put("printingId", printingId);
            map.put("newName", newName);
            RetrofitClient.getInstance().getApiService()
                    .modifyPrinting(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse response) throws Exception {
                            LogUtils.debug(TAG, "modifyPrinting data" + response);
                            dismissLoading();
                            if ("success".equals(response.getStatus())) {
                                recyclerView.resetSlidingView();
                                pageNo = 1;
                                loadPrintingList();
                            } else {
                                ToastUtils.showToast(context, response.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Passes the error to ErrorConsumer's own handling before hiding the
                            // loading indicator.
                            super.accept(throwable);
                            dismissLoading();
                        }
                    });

        }
    }

    private void initViews(View rootView) {
        recyclerView = (SlideRecyclerView) rootView.findViewById(R.id.rv);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dataList = new ArrayList<>();
        adapter = new PrintingAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        // Shows the refresh spinner at once; the first load comes from onResume, and every load
        // result clears it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPrintingList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page only when the scroll has stopped, the final row is fully
                    // visible, an earlier page was non-empty and no request is running.
                    if (lastVisiblePosition == adapter.getItemCount() && hasMore && !loading) {
                        loadPrintingList();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // This reduces to last + 1. With rows 3 to 9 fully visible it gives 10, which
                    // matches a 10-item list and triggers paging. If no row is fully visible, last
                    // is -1 and the value is 0.
                    lastVisiblePosition = first + (last - first) + 1;
                }
            }
        });
    }

    /**
     * Differs from removePrinting by refetching page 1 instead of editing dataList, so row
     * positions are rebuilt from the server.
     */
    private void deletePrinting(String printingId) {
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("printingId", printingId);
        RetrofitClient.getInstance().getApiService()
                .deletePrinting(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            recyclerView.resetSlidingView();
                            pageNo = 1;
                            loadPrintingList();
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    /**
     * Calls the same delete endpoint, but on success drops only the row at position. If that
     * leaves the list empty, or it was already empty when a failure came back, a reload from page
     * 1 runs so that the empty view or new data appears.
     */
    final void removePrinting(final int position, String printingId) {
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("printingId", printingId);
        RetrofitClient.getInstance().getApiService()
                .deletePrinting(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            recyclerView.resetSlidingView();
                            dataList.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                        // Runs after both success and failure, so an empty list always triggers a
                        // reload.
                        if (dataList == null || dataList.size() <= 0) {
                            pageNo = 1;
                            loadPrintingList();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    /**
     * 清理打印目录,文件数量超过20时,删除多出的文件.
     */
    public static void trimCache() {
        // listFiles returns null when the path is not a directory or cannot be read, which leads
        // to the error log below.
        File file = new File(StoragePaths.printDir);
        File[] fileArray = file.listFiles();
        if (fileArray != null) {
            int size = 20;
            if (fileArray.length > size) {
                // Deletes the first length - 20 entries in the order listFiles returned them. With
                // 23 files, indexes 0 to 2 are deleted and 20 remain.
                for (int i = 0; i < fileArray.length - size; i++) {
                    File fa = new File(fileArray[i].getAbsolutePath());
                    MediaFileUtils.deleteFile(fa);
                }
            }
        } else {
            LogUtils.error("error", "空目录");
        }
    }


    private void loadPrintingList() {
        // Set before the request and cleared in both the success and the error callback.
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 20);
        map.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService()
                .getPrintingList(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        loading = false;
                        if ("success".equals(response.getStatus())) {
                            LogUtils.debug(TAG, "getPrintingList:" + response.getData());
                            // A page-1 response replaces the list, and any other page appends to
                            // it; the clear happens only once the response has arrived, so old
                            // rows stay visible during a refresh.
                            if (pageNo == 1) {
                                dataList.clear();
                            }
                            JsonArray list = response.getData().get("list").getAsJsonArray();
                            // A non-empty page always sets hasMore, even when it has fewer than 20
                            // rows, so one more request is needed to learn that the list has
                            // ended. With 45 records, pages 1 to 3 return 20, 20 and 5 rows, and
                            // only the empty page 4 sets hasMore to false.
                            if (list != null && list.size() > 0) {
                                hasMore = true;
                                pageNo++;
                                for (JsonElement je : list) {
                                    dataList.add(gson.fromJson(je, PrintWebData.class));
                                }
                            } else {
                                hasMore = false;
                            }
                        } else {
                            hasMore = false;
                        }
                        // The view switch runs even on a non-success status, so earlier rows stay
                        // shown and an empty list shows the empty view.
                        if (dataList != null && dataList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loading = false;
                        // A failed request stops scroll paging until a later reload returns a
                        // non-empty page, but rows that were already loaded stay visible.
                        hasMore = false;
                        refreshLayout.setRefreshing(false);
                        if (dataList != null && dataList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_printing_list_p, container, false);
        context = getContext();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the directory trim each time the fragment is destroyed.
        trimCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so the list reflects changes made on other screens,
        // such as the detail activity.
        pageNo = 1;
        loadPrintingList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again by its tab, or by UPDATE_PRINT_LIST after a print was made: reload from page 1.
        if (!hidden) {
            pageNo = 1;
            loadPrintingList();
        }
    }
}
