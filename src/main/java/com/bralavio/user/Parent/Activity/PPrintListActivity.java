/*
 * Shows the user's print jobs in a paged, pull-to-refresh list and lets each row be viewed,
 * cancelled or deleted. onResume and pull-to-refresh set pageNo to 1 and call loadPrintList, which
 * posts the page request, clears the list on page 1, appends the parsed rows and advances pageNo;
 * scrolling to the end while hasMore is set fetches the next page. The adapter reads the same
 * printList instance, so each change appears after notifyDataSetChanged. Row deletion goes through
 * DeleteClickListener and its dialog listeners, which use the package-visible dialog,
 * recyclerView, context and deletePrint here.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.PrintIntentData;
import com.bralavio.user.Mode.Data.PrintWebData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.View.SlideRecyclerView;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PPrintListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private PrintListAdapter adapter;
    private List<PrintWebData> printList;
    private RelativeLayout emptyLayout;
    private String startTime;
    private String endTime;
    private String cuotiYear;
    private String printSubject;
    private CommenToolBar toolBar;
    private TextView actionButton;
    /**
     * Next page to request; set to 1 before a fresh load and incremented only after a page returns
     * at least one row.
     */
    private int pageNo;
    /**
     * One past the index of the last completely visible row, updated on every scroll; it equals
     * the adapter's item count when the final row is fully on screen.
     */
    private int lastVisibleEnd;
    /**
     * Confirmation dialog currently open, if any; DeleteClickListener sets it and both dialog
     * listeners dismiss and null it.
     */
    Dialog dialog;
    private String tag = "PPrintListActivity";
    SlideRecyclerView recyclerView;
    Context context;
    /**
     * Screen that opened this one, read from the launch intent; "PCustomActivity" hides the second
     * action button, and doClick passes the value on.
     */
    private String lastPage = "";
    /**
     * True after a page came back non-empty, so another page may exist; an empty page or any
     * failure clears it and stops scroll loading.
     */
    private boolean hasMore;

    /**
     * Binds PrintWebData rows into print_list_item; bindItemData sets texts and visibility from
     * the status, bindItemView wires the row's buttons.
     */
    class PrintListAdapter extends BaseAdapter2<PrintWebData> {

        public PrintListAdapter(Context context, List<PrintWebData> data) {
            super(context, R.layout.print_list_item, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, PrintWebData item, int position) {
            holder.setText(R.id.item_time, item.getCreateTime());
            holder.setText(R.id.item_title, item.getFileName());
            // Status 1 is shown as printing, 2 as finished with a view button and a type-based
            // label, and any other value as waiting with a cancel button.
            if (item.getStatus() == 1) {
                holder.setVisibility(R.id.item_view, View.GONE);
                holder.setVisibility(R.id.item_cancel, View.GONE);
                holder.setTextColor(R.id.item_button, getContext(), R.color.text_info);
                holder.setText(R.id.item_button, getContext().getString(R.string.status_printing));
            } else if (item.getStatus() == 2) {
                holder.setVisibility(R.id.item_view, View.VISIBLE);
                holder.setVisibility(R.id.item_cancel, View.GONE);
                holder.setTextColor(R.id.item_button, getContext(), R.color.text_title);
                // Types 1 to 3 each choose a button label; other types set no label here.
                switch (item.getType()) {
                    case 1:
                        holder.setText(R.id.item_button, getContext().getString(R.string.print_dti));
                        break;
                    case 2:
                        holder.setText(R.id.item_button, getContext().getString(R.string.print_cti));
                        break;
                    case 3:
                        holder.setText(R.id.item_button, getContext().getString(R.string.print_ti));
                        break;
                }
            } else {
                holder.setVisibility(R.id.item_view, View.GONE);
                holder.setVisibility(R.id.item_cancel, View.VISIBLE);
                holder.setTextColor(R.id.item_button, getContext(), R.color.text_info);
                holder.setText(R.id.item_button, getContext().getString(R.string.status_waitPrint));
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final PrintWebData item, final int position) {
            holder.setViewClickListener(R.id.item_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel works by printing id alone, so it does not depend on the bound
                    // position.
                    cancelPrint(item.getPrintingId());
                }
            });
            // The delete listener captures the row's position at bind time; deletePrint later
            // removes that index from printList.
            holder.setViewClickListener(R.id.item_del, new DeleteClickListener(PPrintListActivity.this, position, item));
            holder.setViewClickListener(R.id.item_contentView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only finished jobs (status 2) open the detail screen, with the whole item as
                    // the print_pdf_data extra; taps on other rows do nothing.
                    if (item.getStatus() == 2) {
                        Intent intent = new Intent(context, PPrintNewDetailActivity.class);
                        Logger.info(tag, "webdata:" + BaseActivity.gson.toJson(item));
                        intent.putExtra("print_pdf_data", item);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Sends the delete request for printId and, on success, closes the swiped row and removes
     * index position locally instead of refetching; e.g. deleting one row of 20 leaves 19 rows
     * without a reload. A failed status shows the server message. Whatever the status, an emptied
     * list triggers a reload of page 1.
     */
    final void deletePrint(final int position, String printId) {
        showLoading("");
        Map<String, Object> params = new HashMap<>();
        params.put("printingId", printId);
        RetrofitClient.getInstance().getApiService().deletePrinting(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe((Consumer<ApiResponse>) response -> {
            dismissLoading();
            if ("success".equals(response.getStatus())) {
                recyclerView.resetSlidingView();
                printList.remove(position);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(context, response.getMessage());
            }
            if (printList == null || printList.size() <= 0) {
                pageNo = 1;
                loadPrintList();
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Errors first get the shared ErrorConsumer handling, then the loading indicator
                // is closed.
                super.accept(e);
                dismissLoading();
            }
        });
    }

    /**
     * 清理超过20个历史打印文件
     */
    public static void clearOldFiles() {
        File file = new File(StoragePaths.printDir);
        File[] files = file.listFiles();
        // listFiles returns null when printDir is missing or is not a directory; that case is
        // logged and nothing is deleted.
        if (files == null) {
            Logger.error("error", "空目录");
            return;
        }
        // Deletes the first length − 20 entries in the order listFiles returns them; e.g. 25 files
        // removes indexes 0 to 4 and keeps 20. With 20 or fewer nothing is removed.
        if (files.length > 20) {
            for (int i = 0; i < files.length - 20; i++) {
                MediaFileUtils.deleteFile(new File(files[i].getAbsolutePath()));
            }
        }
    }

    /**
     * Requests page pageNo (20 rows) for the current vipId and merges it into printList. Callers
     * set pageNo to 1 for a full refresh; the scroll listener calls it with pageNo already
     * advanced. Example: page 1 returns 20 rows, so pageNo becomes 2 and hasMore true; reaching
     * the end requests page 2, and if its list is empty hasMore turns false and paging stops.
     */
    private void loadPrintList() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        params.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService().getPrintingList(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe((Consumer<ApiResponse>) response -> {
            if ("success".equals(response.getStatus())) {
                Logger.info(tag, "getPrintingList:" + response.getData());
                // Rows are read from the list array inside the response's data object.
                JsonArray array = response.getData().get("list").getAsJsonArray();
                if (array != null && array.size() > 0) {
                    hasMore = true;
                    // Old rows are cleared only once page 1 has returned data, so a refresh keeps
                    // showing them until then.
                    if (pageNo == 1) {
                        printList.clear();
                    }
                    pageNo++;
                    Iterator<JsonElement> iterator = array.iterator();
                    while (iterator.hasNext()) {
                        PrintWebData result = BaseActivity.gson.fromJson(iterator.next(), PrintWebData.class);
                        printList.add(result);
                    }
                } else {
                    hasMore = false;
                }
            } else {
                hasMore = false;

            }

            // Runs for success and failure status alike: a non-empty list is shown and refreshed,
            // otherwise the empty layout replaces it; the refresh spinner is stopped last.
            if (printList != null && printList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            refreshLayout.setRefreshing(false);
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable e) throws Exception {
                super.accept(e);
                // On error paging stops and the same list/empty toggle runs, so rows already
                // loaded stay visible.
                hasMore = false;
                refreshLayout.setRefreshing(false);
                if (printList != null && printList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Cancels a waiting job through the same deletePrinting call as deletePrint, but on success
     * reloads from page 1 instead of editing printList, so the list reflects the server's state.
     */
    private void cancelPrint(String printingId) {
        showLoading("");
        Map<String, Object> params = new HashMap<>();
        params.put("printingId", printingId);
        RetrofitClient.getInstance().getApiService().deletePrinting(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe((Consumer<ApiResponse>) response -> {
            dismissLoading();
            if ("success".equals(response.getStatus())) {
                recyclerView.resetSlidingView();
                pageNo = 1;
                loadPrintList();
            } else {
                ToastUtils.showToast(context, response.getMessage());
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable e) throws Exception {
                super.accept(e);
                dismissLoading();
            }
        });
    }

    /**
     * Opens the screen that starts a new print, forwarding the time range, year, subject,
     * cuoti_time_time and lastPage as extras. Most of these are mirrored in a PrintIntentData
     * posted on the default EventBus as a SET_CLEAN_DATA event after the activity is started.
     */
    public void doClick(View view) {
        PrintIntentData data = new PrintIntentData();
        Intent intent = new Intent(context, PSelectPrintCuotiActivity.class);
        data.setStart_time(startTime);
        intent.putExtra("start_time", startTime);
        data.setEnd_time(endTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("cuoti_year", cuotiYear);
        data.setPrint_subject(printSubject);
        intent.putExtra("print_subject", printSubject);
        // cuoti_time_time falls back to 2 when the launching intent does not carry it.
        data.setCuoti_time_time(getIntent().getIntExtra("cuoti_time_time", 2));
        intent.putExtra("cuoti_time_time", getIntent().getIntExtra("cuoti_time_time", 2));
        intent.putExtra("lastPage", lastPage);
        // action2 redirects to PSelectPrintWebActivity with type print_pdf_wrong and a
        // description; action1 stays on PSelectPrintCuotiActivity with type print_pdf_art; any
        // other view id sets no type.
        switch (view.getId()) {
            case R.id.action2:
                intent.setType("print_pdf_wrong");
                data.setType("print_pdf_wrong");
                intent.setClass(context, PSelectPrintWebActivity.class);
                intent.putExtra("print_describe", getString(R.string.print_cti));
                break;
            case R.id.action1:
                intent.setType("print_pdf_art");
                data.setType("print_pdf_art");
                break;
        }
        startActivity(intent);
        BaseEvent event = new BaseEvent("SET_CLEAN_DATA");
        event.setObject(data);
        EventBus.getDefault().post(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_printlist);
        // Kept for the adapter, intents and the delete listeners, which read it from this
        // activity.
        context = this;
        SSApplication.registerActivity(this, tag);
        recyclerView = findViewById(R.id.recyclerview);
        emptyLayout = findViewById(R.id.empty_layout);
        actionButton = findViewById(R.id.action2);
        toolBar = findViewById(R.id.toolBar);
        refreshLayout = findViewById(R.id.refresh_layout);
        lastPage = getIntent().getStringExtra("lastPage");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        printSubject = getIntent().getStringExtra("print_subject");
        cuotiYear = getIntent().getStringExtra("cuoti_year");
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        printList = new ArrayList<>();
        // The adapter holds this same list instance, so loadPrintList and deletePrint change
        // printList in place and then only call notifyDataSetChanged.
        adapter = new PrintListAdapter(context, printList);
        recyclerView.setAdapter(adapter);
        if ("PCustomActivity".equals(lastPage)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        toolBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar also destroys the activity registered as
                // PSelectPrintCuotiActivity, the same as the back key does.
                SSApplication.destroyActivity("PSelectPrintCuotiActivity");
                finish();
            }
        });
        // The spinner shows at once and is stopped by the first loadPrintList, which onResume
        // starts.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPrintList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolling stops at the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // lastVisibleEnd equals getItemCount only when the last row is completely
                    // visible; hasMore keeps this from requesting past an empty page.
                    if (lastVisibleEnd == adapter.getItemCount() && hasMore) {
                        loadPrintList();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int start = linearLayoutManager.findFirstVisibleItemPosition();
                    int end = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int visibleItemCount = end - start + 1;
                    // start + (end − start + 1) reduces to end + 1; e.g. first visible row 5 and
                    // last completely visible row 19 give 20, matching a 20-item adapter.
                    lastVisibleEnd = start + visibleItemCount;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Old print files are trimmed each time this screen is destroyed.
        clearOldFiles();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the screen and destroys PSelectPrintCuotiActivity too; the
            // event is then still passed to the superclass.
            SSApplication.destroyActivity("PSelectPrintCuotiActivity");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, including the first start and coming back from the detail
        // screen, reloads from page 1.
        pageNo = 1;
        loadPrintList();
    }
}
