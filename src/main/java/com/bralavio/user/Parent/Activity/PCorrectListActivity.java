/*
 * Lists the child's corrected homework in pages of ten, with two tabs that switch the homework
 * type between 0 and 1. loadHomeworkList reads the shared state pageNo and homeworkType. Resume,
 * swipe-refresh and tab switches reset pageNo to 1, load-more keeps it, and each non-empty page
 * advances it. Only one request is kept: a new load disposes the previous one, and onDestroy
 * disposes the last.
 */
package com.bralavio.user.Parent.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ZuoyeData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.ShadowDrawable;
import com.bralavio.user.adapter.ZuoyeAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孩子批改的作业列表
 */
public class PCorrectListActivity extends BaseActivity {
	private TextView finishedTab, unfinishedTab;
	private PullLoadMoreRecyclerView listView;
	private LinearLayout emptyView, headerLayout;
	private ZuoyeAdapter listAdapter;
	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNo = 1;
	/**
	 * 0 while the unfinished tab is selected, 1 for the finished tab. It is sent as "type" and
	 * stamped on each parsed item.
	 */
	private int homeworkType = 0;
	//item数据
	private List<ZuoyeData> items;
	private SwipeRefreshLayout refreshLayout;
	private String logTag = PCorrectListActivity.class.getSimpleName();
	private Disposable homeworkDisposable;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correct_list);

		finishedTab = findViewById(R.id.finish_homework_btn);
		unfinishedTab = findViewById(R.id.no_finish_homework_btn);
		listView = findViewById(R.id.zuoyelist);
		emptyView = findViewById(R.id.blank_layout2);
		refreshLayout = findViewById(R.id.swipe_refresh_layout);
		headerLayout = findViewById(R.id.header_layout);

		listView.setLinearLayout();
		// The list's own pull refresh is off because SwipeRefreshLayout handles refresh, which is
		// why onRefresh below is empty.
		listView.setPullRefreshEnable(false);
		listView.setIsRefresh(false);
		listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadHomeworkList("onLoadMore");
			}
		});
		// The initial tab selection matches homeworkType 0, which doClick relies on when checking
		// isSelected.
		unfinishedTab.setSelected(true);
		finishedTab.setSelected(false);

		items = new ArrayList<>();

		listAdapter = new ZuoyeAdapter(this, items, gson);
		listView.setAdapter(listAdapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				loadHomeworkList("onRefresh");
			}
		});

		ShadowDrawable.applyShadow(headerLayout, Color.parseColor("#FFFFFF"), DisplayUtils.dp2px(this, 25),
				Color.parseColor("#33516CE3"), DisplayUtils.dp2px(this, 6),
				DisplayUtils.dp2px(this, 1), DisplayUtils.dp2px(this, 1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts from the first page every time the screen comes back to the foreground.
		pageNo = 1;
		loadHomeworkList("onResume");
	}

	@Override
	protected void onDestroy() {
		// Disposing stops a pending response from updating views after the activity is destroyed.
		if (homeworkDisposable != null) {
			homeworkDisposable.dispose();
		}
		super.onDestroy();
	}

	private void loadHomeworkList(String from) {
		Logger.log(logTag, "from:" + from);
		Map<String, Object> param = new HashMap<>();
		param.put("type", homeworkType);
		param.put("pageNo", pageNo);
		param.put("pageSize", 10);
		// Cancels any pending request so an older response, such as one for the other tab, cannot
		// overwrite the new one.
		if (homeworkDisposable != null) {
			homeworkDisposable.dispose();
		}
		// A first-page load re-enables load-more, which an earlier end of list may have turned
		// off.
		if (pageNo == 1) {
			listView.setPushRefreshEnable(true);
		}
		homeworkDisposable = RetrofitClient.getInstance().getApiService().getHomeworkList(UserPrefs.getToken(), AppUtil.toJsonBody(param))
				.compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
				.subscribe(new Consumer<ApiResponse>() {
					@Override
					public void accept(ApiResponse o) throws Exception {
						// All three progress indicators are stopped before the response is
						// inspected, whatever its outcome.
						dismissLoading();
						refreshLayout.setRefreshing(false);
						listView.setPullLoadMoreCompleted();
						Logger.log(logTag, "initData accept: o = " + o);
						if ("success".equals(o.getStatus())) {
							JsonArray array = o.getData().get("list").getAsJsonArray();
							// An empty first page shows the empty view. An empty later page marks
							// the end of the list, so both pull and push loading are disabled.
							if (null == array || array.size() <= 0) {
								if (pageNo == 1) {
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								} else {
									listView.setPullRefreshEnable(false);
									listView.setPushRefreshEnable(false);
								}
								return;
							}
							// Clearing happens only here, so old rows stay visible until the new
							// first page has arrived.
							if (pageNo == 1) {
								items.clear();
							}
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							List<ZuoyeData> zuoyeDatas = new ArrayList<>();
							for (JsonElement jsonElement : array) {
								Logger.log(logTag, "jsonElement = " + jsonElement.toString());
								ZuoyeData zuoyeData = gson.fromJson(
										jsonElement, ZuoyeData.class);
								zuoyeData.setType(homeworkType);
								Logger.log(logTag, "jsonElement = " + zuoyeData.toString());
								zuoyeDatas.add(zuoyeData);
							}
							// For example, a first page of 10 items sets pageNo to 2 and items to
							// 10. If a later load-more returns no items, the empty-array branch
							// above ends paging.
							if (zuoyeDatas.size() > 0) {
								pageNo++;
								items.addAll(zuoyeDatas);
								listAdapter.notifyDataSetChanged();
							} else {
								listView.setPullRefreshEnable(false);
							}
						} else {
							// A non-success status on a later page keeps the rows already shown.
							if (pageNo == 1) {
								listView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new ErrorConsumer() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Logger.log(logTag, "homeworkList:" + throwable.getMessage());
						dismissLoading();
						super.accept(throwable);
						listView.setPullLoadMoreCompleted();
						refreshLayout.setRefreshing(false);
						// Unlike a non-success status, an error hides the list even on later
						// pages.
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Each branch acts only when the other tab is selected, so tapping the active tab does not
	 * reload.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.no_finish_homework_btn://未完成布局
				if (finishedTab.isSelected()) {
					finishedTab.setSelected(false);
					unfinishedTab.setSelected(true);
					unfinishedTab.setBackgroundResource(R.drawable.selected_bg);
					unfinishedTab.setTextColor(getResources().getColor(R.color.white));
					finishedTab.setTextColor(getResources().getColor(R.color.head_tab_gray));
					finishedTab.setBackground(null);
					pageNo = 1;
					homeworkType = 0;
					loadHomeworkList("mNoFinish");
				}
				break;
			case R.id.finish_homework_btn:
				if (unfinishedTab.isSelected()) {
					finishedTab.setSelected(true);
					unfinishedTab.setSelected(false);
					finishedTab.setTextColor(getResources().getColor(R.color.white));
					unfinishedTab.setTextColor(getResources().getColor(R.color.head_tab_gray));
					unfinishedTab.setBackground(null);
					finishedTab.setBackgroundResource(R.drawable.selected_bg);
					pageNo = 1;
					homeworkType = 1;
					loadHomeworkList("mFinish");
				}
				break;
			default:
				break;
		}
	}
}
