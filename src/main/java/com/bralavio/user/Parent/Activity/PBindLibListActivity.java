/*
 * Shows a paged, searchable list of libraries for the member whose vipId comes in the launching
 * intent, together with a panel for that member's current league binding or its audit state.
 * onCreate reads the intent extras, builds the views, starts a location request and fires the
 * first list load. The search box, the search button and the load-more gesture all go back through
 * reload, which posts page, page size, location, search text and a fixed maxCreateTime cut-off.
 * Each list reply sets the binding panel from leagueAuditStatus, then appends to or replaces the
 * list rows depending on the refreshing flag. The toolbar's right action fetches service details,
 * confirms them in an HTML dialog and then unbinds, while the audit panel's link either cancels
 * the application or asks to choose again.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BindLibListData;
import com.bralavio.user.Parent.Data.ZYBServiceData;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.NetLocationUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter.BindLibAdapter;
import com.bralavio.user.callback.DataCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBindLibListActivity extends BaseActivity {
    private CommenToolBar mToolbar;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Backing list shared with the adapter by reference. Rows are appended in place and cleared on
     * a refresh, so this instance must stay the one the adapter was built with.
     */
    private List<BindLibListData> dataList = new ArrayList<>();
    private BindLibAdapter adapter;
    private EditText editText;
    /**
     * Set once in onCreate to the current time as "yyyy-MM-dd HH:mm:ss" and sent unchanged with
     * every page request, so all pages are queried against the same cut-off.
     */
    private String maxCreateTime;
    private NetLocationUtil locator;
    /**
     * One-based page sent as pageNo. Search and text changes reset it to 1, and resolveData raises
     * it only after a full page of 20 rows. For example, page 1 returning 20 rows makes the next
     * load-more ask for page 2, while 13 rows leave it at 1.
     */
    private int pageNo = 1;
    /**
     * When true, resolveData clears dataList before appending, so a new search replaces the rows.
     * Search and text changes set it; load-more clears it so the next page is appended.
     */
    private boolean refreshing = false;
    /**
     * Confirm dialog currently built by showConfirmDialog. Both of its buttons and the unbind
     * callbacks set it back to null after dismissing it.
     */
    private Dialog dialog;
    /**
     * Raised for each list request. The success handler drops any reply whose captured number no
     * longer matches, so fast typing applies only the newest reply. For example, typing "ab"
     * issues requests 1 and 2, and if request 1 answers after request 2 was sent, its reply is
     * ignored.
     */
    private int listRequestSeq = 0;
    /**
     * Kept so onDestroy can dispose the service-detail request.
     */
    private Disposable serviceDetailDisposable;

    private LinearLayout unbindLayout;

    private LinearLayout listEmptyLayout;

    private ViewGroup leagueLayout;
    private TextView tvLeague;
    private TextView tvAddress;
    private TextView tvSchool;
    private View view;
    private View divider;
    private Button btUnbind;


    private LinearLayout auditLayout;
    private TextView tvReason;
    private TextView tvStatus;
    private TextView tvLink;
    /**
     * Taken from the "vipId" extra. When it is empty, loadList leaves it out of the request and
     * hides the league panel.
     */
    private String vipId;
    private String schoolName;
    /**
     * Overwritten from the "id" field of every list reply, load-more pages included, and by
     * showLeagueInfo. loadServiceDetail and unbind send it as libId.
     */
    private String leagueId;
    private Context context;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pbind_lib);
        context = this;
        vipId = getIntent().getStringExtra("vipId");
        schoolName = getIntent().getStringExtra("schoolName");
        initViews();
        // Closed by whichever comes first: the location callback or a list reply.
        showLoading("");
        locator = new NetLocationUtil(this);
        // Captured before the first load so every later page shares the same cut-off.
        maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // The callback only closes loading and stops updates; it does not reload. If no location
        // is known yet when reload runs just below, that request sends empty longitude and
        // latitude, and later loads pick up the coordinates once getLocation returns one.
        locator.requestLocation(new DataCallback() {
            @Override
            public void onEvent(int status, final Object obj) {
                dismissLoading();
                locator.stopLocation();
            }
        });
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceDetailDisposable != null) {
            serviceDetailDisposable.dispose();
        }
        // Nulling the locator makes any later loadList call take its empty-coordinates branch
        // instead of using a stopped locator.
        locator.stopLocation();
        locator = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the toolbar's left button. When a league name is shown, the screen returns
        // result 7000 with that name under "intent_chage__info" and the launching intent's type.
        // With no name, no result is set. The screen always finishes and the key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String nameString = tvLeague.getText().toString();
            if (!TextUtils.isEmpty(nameString)) {
                Intent intent = new Intent();
                intent.setType(getIntent().getType());
                intent.putExtra("intent_chage__info", nameString);
                setResult(7000, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        tvLeague = (TextView) findViewById(R.id.activity_pbind_league_name);
        tvAddress = (TextView) findViewById(R.id.activity_pbind_league_address);
        tvSchool = (TextView) findViewById(R.id.activity_pbind_league_school);
        divider = findViewById(R.id.activity_pbind_linear_divider);
        btUnbind = (Button) findViewById(R.id.comm_btn_bind);
        editText = (EditText) findViewById(R.id.activity_pbind_edit);
        mToolbar = (CommenToolBar) findViewById(R.id.activity_pbind_toolbar);

        unbindLayout = (LinearLayout) findViewById(R.id.activity_pbind_unbindlayout);
        listEmptyLayout = (LinearLayout) findViewById(R.id.activity_pbind_list_emptylayout);

        view = findViewById(R.id.activity_pbind_league_divider);
        leagueLayout = (ViewGroup) findViewById(R.id.activity_pbind_linear_layout);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.activity_pbind_recyclerview);
        auditLayout = (LinearLayout) findViewById(R.id.activity_pbind_reasonlayout);
        tvReason = (TextView) findViewById(R.id.activity_pbind_reason);
        tvStatus = (TextView) findViewById(R.id.activity_pbind_result);
        tvLink = (TextView) findViewById(R.id.auditfailed_contact_administrator);
        emptyLayout = (LinearLayout) findViewById(R.id.activity_pbind_emptyLayout);
        // The adapter gets the same dataList instance and the vipId, and setQuery passes it the
        // launching intent's type.
        adapter = new BindLibAdapter(this, dataList, vipId);
        adapter.setQuery(getIntent().getType());
        recyclerView.setLinearLayout();
        // Pull-to-refresh stays off, and push loading starts off; resolveData turns push loading
        // on only after a full page arrives.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setIsLoadMore(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 25.0F)));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // refreshing stays false so the next page is appended. pageNo was already advanced
                // by resolveData when the previous page came back full.
                refreshing = false;
                reload();
            }

            @Override
            public void onRefresh() {

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts at page 1 and replaces the list. listRequestSeq settles
                // overlapping replies in favour of the newest request.
                pageNo = 1;
                refreshing = true;
                reload();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //获取服务时间,
        mToolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the leagueId from the latest reply. The right-side text is made visible
                // only for status 0 with a league id.
                loadServiceDetail();
            }
        });
        findViewById(R.id.activity_pbind_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reload as a text change, plus hiding the soft keyboard first.
                hideKeyboard(PBindLibListActivity.this);
                pageNo = 1;
                refreshing = true;
                reload();
            }
        });
        mToolbar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result handling as the back key in onKeyDown.
                String nameString = tvLeague.getText().toString();
                if (!TextUtils.isEmpty(nameString)) {
                    Intent intent = new Intent();
                    intent.setType(getIntent().getType());
                    intent.putExtra("intent_chage__info", nameString);
                    setResult(7000, intent);
                }
                finish();
            }
        });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard(Activity mActivity) {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Single entry point for list loads; every trigger in initViews and onCreate comes through
     * here.
     */
    private void reload() {
        loadList();
    }

    private void loadList() {
        Map<String, Object> map = new HashMap<>();
        // With an empty vipId the key is left out and the league panel is hidden before the
        // request is sent.
        if (TextUtils.isEmpty(vipId)) {
            Logger.debug("PBindLibListActivity", "mVipId is empty");
            leagueLayout.setVisibility(View.GONE);
        } else {
            map.put("vipId", vipId);
        }
        map.put("pageNo", pageNo);
        // This size must match the size == 20 check in resolveData, which decides whether more
        // pages exist.
        map.put("pageSize", 20);
        // Coordinates go as numbers when a fix exists, and as empty strings otherwise.
        if (locator != null && locator.getLocation() != null) {
            map.put("longitude", locator.getLocation().getLongitude());
            map.put("latitude", locator.getLocation().getLatitude());
        } else {
            map.put("longitude", "");
            map.put("latitude", "");
        }

        // The current search text is sent as value, and an empty string is sent when the editable
        // is null.
        Editable editable = editText.getText();
        if (editable != null) {
            map.put("value", editable.toString());
        } else {
            map.put("value", "");
        }

        map.put("maxCreateTime", maxCreateTime);
        map.put("schoolName", schoolName);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(map));
        // Captured per request so the reply can be compared against the newest number.
        final int requestSeq = ++listRequestSeq;
        RetrofitClient.getInstance().getApiService().getLibList(UserPrefs.getToken(),
                requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // A stale reply returns before touching loading, the load-more spinner or
                        // the list.
                        if (requestSeq != listRequestSeq) return;
                        dismissLoading();
                        recyclerView.setPullLoadMoreCompleted();
                        resolveData(response);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure, loading and the load-more spinner are closed and the
                        // throwable goes to ErrorConsumer's own handling. The list and panel are
                        // left as they were.
                        dismissLoading();
                        super.accept(throwable);
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * 情况：
     * 1、查询到有机构信息的情况 - 显示报名信息，审核中，审核不通过
     * 2、查询到没有机构信息的情况 - 显示人没有机构信息
     * 3、接口异常情况
     *
     * @param response
     */
    private void resolveData(ApiResponse response) {
        // Reads id, leagueAuditStatus and leagueNameAudit from every success reply before
        // branching. The list part is handled after the panel, whatever the status.
        Logger.debug("PBindLibListActivity", "resolveData code = " + response.getCode());
        if ("success".equals(response.getStatus())) {
            JsonObject jsonObject = response.getData();
            Logger.debug("PBindLibListActivity", "resolveData jsonObject = " + jsonObject);
            // Replaced on every reply, so a load-more page also resets the target used by unbind
            // and the service-detail request.
            leagueId = jsonObject.get("id").getAsString();
            int status = jsonObject.get("leagueAuditStatus").getAsInt();
            String reason = jsonObject.get("leagueNameAudit").getAsString();
            // Status 0 with an empty id shows the unbound layout. Status 0 with an id shows the
            // league name and address and the right toolbar action. Statuses 1 and 2 show the
            // audit panel with the reason. Any other value changes no views.
            switch (status) {
                case 0:
                    // Empty id: rows are not selectable, the league and audit panels are hidden,
                    // and listEmptyLayout and unbindLayout are shown.
                    if (TextUtils.isEmpty(leagueId)) {
                        adapter.setSelectable(false);
                        leagueLayout.setVisibility(View.GONE);
                        auditLayout.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        mToolbar.setTitleText(getString(R.string.activity_pbind_title));
                        mToolbar.setRightTextVisibility(View.GONE);
                        listEmptyLayout.setVisibility(View.VISIBLE);
                        unbindLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        adapter.setSelectable(true);
                        leagueLayout.setVisibility(View.VISIBLE);
                        auditLayout.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                        // leagueName and leagueAddress are read only in this branch; the school
                        // line, divider and unbind button stay hidden here.
                        tvLeague.setText(jsonObject.get("leagueName").getAsString());
                        tvAddress.setText(getString(R.string.po_app_similar_address_two) + jsonObject.get("leagueAddress").getAsString());
                        tvSchool.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        btUnbind.setVisibility(View.GONE);
                        mToolbar.setTitleText(getString(R.string.activity_bind_title));
                        mToolbar.setRightTitleText(getString(R.string.activity_pbind_follow));
                        mToolbar.setRightTextVisibility(View.VISIBLE);
                        listEmptyLayout.setVisibility(View.GONE);
                        unbindLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                // Same view state as showAuditFailed, with the link wired to quitLeague.
                case 1:
                    adapter.setSelectable(false);
                    leagueLayout.setVisibility(View.GONE);
                    auditLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    mToolbar.setTitleText(getString(R.string.activity_bind_title));
                    listEmptyLayout.setVisibility(View.GONE);
                    unbindLayout.setVisibility(View.GONE);
                    tvReason.setText(reason);
                    tvStatus.setText(getString(R.string.activity_pbind_status));
                    tvStatus.setTextColor(getResources().getColor(R.color.c5694fa));
                    emptyLayout.setVisibility(View.GONE);
                    tvLink.setVisibility(View.VISIBLE);
                    tvLink.setText(getString(R.string.activity_pbind_quit));
                    tvLink.setTextColor(getResources().getColor(R.color.c6085ea));
                    tvLink.setBackgroundResource(R.drawable.ic_comm_unbind_shape);
                    // The listener is replaced on each reply, so only the last status decides what
                    // the link does.
                    tvLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quitLeague();
                        }
                    });

                    break;
                // Audit panel with a different status text and colours. Here the link calls
                // submitAudit instead of quitLeague.
                case 2:
                    adapter.setSelectable(false);
                    leagueLayout.setVisibility(View.GONE);
                    auditLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    mToolbar.setTitleText(getString(R.string.activity_bind_title));
                    listEmptyLayout.setVisibility(View.GONE);
                    unbindLayout.setVisibility(View.GONE);
                    tvReason.setText(reason);
                    tvStatus.setText(getString(R.string.activity_bind_status));
                    tvStatus.setTextColor(getResources().getColor(R.color.c6085ea));
                    emptyLayout.setVisibility(View.GONE);
                    tvLink.setVisibility(View.VISIBLE);
                    tvLink.setText(getString(R.string.activity_bind_unbind));
                    tvLink.setTextColor(getResources().getColor(R.color.c5694fa));
                    tvLink.setBackgroundResource(R.drawable.ic_comm_rebind_shape);
                    tvLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitAudit();
                        }
                    });
                    break;
            }
            // Clearing comes after the panel update and before the "list" check, so a refresh
            // reply without a list still empties the rows.
            if (refreshing) {
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
            // With no "list" key, the rows, the page number and the push-loading state are left
            // unchanged.
            if (!jsonObject.has("list")) return;
            JsonArray array = jsonObject.get("list").getAsJsonArray();
            // Empty page: push loading stops. On page 1 emptyLayout is shown; on later pages
            // listEmptyLayout is shown instead. For example, if page 3 returns nothing, pageNo
            // stays at 3.
            if (array == null || array.size() <= 0) {
                recyclerView.setPushRefreshEnable(false);
                if (pageNo <= 1) {
                    listEmptyLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listEmptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                int size = array.size();
                if (size == 0) {
                    adapter.notifyDataSetChanged();
                    recyclerView.setPushRefreshEnable(false);
                } else {
                    // A full page of 20 advances pageNo and allows load-more. For example, 20 rows
                    // on page 2 set pageNo to 3, while 7 rows stop further loads.
                    if (size == 20) {
                        pageNo++;
                        recyclerView.setPushRefreshEnable(true);
                    } else {
                        recyclerView.setPushRefreshEnable(false);
                    }
                    for (JsonElement element : array) {
                        // Each element is mapped with gson, and null results are skipped rather
                        // than added.
                        BindLibListData info = gson.fromJson(element, BindLibListData.class);
                        if (info != null) dataList.add(info);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // A non-success status only shows the server message; the views and the list stay as
            // they were.
            ToastUtils.showToast(this, response.getMessage());
        }
    }


    //获取服务
    private void loadServiceDetail() {
        // Sends vipId and libId. leagueId is null until a list reply or showLeagueInfo has set it.
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        map.put("libId", leagueId);
        serviceDetailDisposable = RetrofitClient.getInstance().getApiService().findZybServiceList(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Builds HTML from data.list. Each entry is wrapped in a font tag and
                            // followed by a break. Type 5 entries show only the name, with a
                            // leading break when it is the only entry. Other entries show "B-E（N）"
                            // from the begin date B, end date E and name N.
                            JsonArray data = response.getData().get("list").getAsJsonArray();
                            if (data == null || data.size() <= 0) {
                                stringBuilder.append(getString(R.string.po_bind_lib_success_empty));
                            } else {
                                stringBuilder.append(getString(R.string.po_bind_lib_success_has));
                                for (JsonElement jsonElement : data) {
                                    ZYBServiceData serviceData = gson.fromJson(jsonElement, ZYBServiceData.class);
                                    stringBuilder.append("<font color=\"#6085EA\">");
                                    if (serviceData.getType() == 5) {
                                        if (data.size() == 1) {
                                            stringBuilder.append("<br/>");
                                        }
                                        stringBuilder.append(serviceData.getName());
                                    } else {
                                        stringBuilder.append(serviceData.getBeginDate());
                                        stringBuilder.append("-");
                                        stringBuilder.append(serviceData.getEndDate());
                                        stringBuilder.append("（");
                                        stringBuilder.append(serviceData.getName());
                                        stringBuilder.append("）");
                                    }
                                    stringBuilder.append("</font>");
                                    stringBuilder.append("<br/>");
                                }
                                stringBuilder.append(getString(R.string.po_bind_lib_success_two));
                            }
                            // The dialog opens on success whether or not services exist; only the
                            // message text differs.
                            showConfirmDialog(stringBuilder.toString());

                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                        dismissLoading();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        // On failure a fixed error toast is shown before the base handling.
                        ToastUtils.showToast(context, getString(R.string.activity_pmsg_failed_friend_error));
                        super.accept(throwable);
                    }
                });

    }

    private void showConfirmDialog(String content) {
        // The dialog is assigned before show(), so the button listeners' null checks find it.
        // Confirm dismisses and then calls unbind; cancel only dismisses.
        dialog = DialogUtils.showHtmlConfirmDialog(this,
                content,
                getString(R.string.activity_pcourcetime_confirm),
                getString(R.string.activity_pcourcetime_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确定
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        unbind();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Posts vipId and libId as JSON. The dialog is normally already dismissed by the confirm
     * button, so the dismiss checks in the callbacks find it null.
     */
    private void unbind() {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        map.put("libId", leagueId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(map));
        RetrofitClient.getInstance().getApiService().unbindVipLib(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // 弹窗消失
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Code "999" clears the league panel first. A success status then shows
                        // the message, returns result 7000 with "no" and closes the screen; any
                        // other status only shows the message.
                        if ("999".equals(response.getCode())) {
                            showLeagueInfo(null);
                        }
                        if (!"success".equals(response.getStatus())) {
                            ToastUtils.showToast(PBindLibListActivity.this, response.getMessage());
                            return;
                        }
                        ToastUtils.showToast(PBindLibListActivity.this, response.getMessage());
                        Intent intent = new Intent();
                        intent.setType(getIntent().getType());
                        intent.putExtra("intent_chage__info", "no");
                        setResult(7000, intent);
                        finish();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base handling runs first; then the dialog, if still showing, is
                        // dismissed and the throwable's own message is shown.
                        super.accept(throwable);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtils.showToast(PBindLibListActivity.this, throwable.getMessage());
                    }
                });
    }

    /**
     * A null value clears the league panel and makes rows unselectable. Otherwise the name,
     * address and school are filled in and leagueId is taken from info, so later service-detail
     * and unbind calls target that league. The audit panel and toolbar are not touched.
     */
    public void showLeagueInfo(BindLibListData info) {

        if (info == null) {// 需要取消机构
            adapter.setSelectable(false);
            leagueLayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            adapter.setSelectable(true);
            leagueLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            tvLeague.setText(info.getLeagueName());
            tvAddress.setText(getString(R.string.po_app_similar_address_two) + info.getLeagueAddress());
            tvSchool.setText(getString(R.string.search_libinfo_str_one) + info.getSchoolName());
            leagueId = info.getId();
        }
    }

    /**
     * Puts the screen in the same state as status 1 in resolveData, except that emptyLayout is not
     * changed. The link calls quitLeague.
     */
    public void showAuditFailed(String reason) {
        adapter.setSelectable(false);
        leagueLayout.setVisibility(View.GONE);
        auditLayout.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        mToolbar.setTitleText(getString(R.string.activity_bind_title));
        listEmptyLayout.setVisibility(View.GONE);
        unbindLayout.setVisibility(View.GONE);
        tvReason.setText(reason);
        tvStatus.setText(getString(R.string.activity_pbind_status));
        tvStatus.setTextColor(getResources().getColor(R.color.c5694fa));
        tvLink.setVisibility(View.VISIBLE);
        tvLink.setText(getString(R.string.activity_pbind_quit));
        tvLink.setTextColor(getResources().getColor(R.color.c6085ea));
        tvLink.setBackgroundResource(R.drawable.ic_comm_unbind_shape);
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitLeague();
            }
        });
    }

    /**
     * Posts only vipId. On success the screen switches to the same unbound layout as status 0 with
     * an empty id, without reloading the list and without touching emptyLayout.
     */
    private void submitAudit() {
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(map));
        RetrofitClient.getInstance().getApiService().againChooseLib(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            adapter.setSelectable(false);
                            leagueLayout.setVisibility(View.GONE);
                            auditLayout.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                            mToolbar.setTitleText(getString(R.string.activity_pbind_title));
                            mToolbar.setRightTextVisibility(View.GONE);
                            listEmptyLayout.setVisibility(View.VISIBLE);
                            unbindLayout.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        super.accept(throwable);
                    }
                });
    }


    /**
     * Posts only vipId. On success the screen finishes without setting a result; otherwise the
     * server message is shown.
     */
    private void quitLeague() {
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(map));
        RetrofitClient.getInstance().getApiService().cancelApplication(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            finish();
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        super.accept(throwable);
                    }
                });
    }
}
