/*
 * Lets the user pick a school or a library entry from server lists filtered by text and device
 * location, and returns the pick to the calling screen. The launching intent's type selects the
 * mode. A type of "PRenewActivity" uses the paged library list (loadSchoolList); any other type
 * uses the unpaged school search (searchSchools). Both run on every text change and on the search
 * button, and drop responses whose query no longer matches the text box. Tapping a row posts
 * message 2001 and fills the text box; half a second later the handler returns result code 7000
 * with the text, plus the selected id in library mode, and finishes.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.LibrartInfoData;
import com.bralavio.user.Parent.Data.SchoolInfoData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.LocationHelper;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Package: com.bralavio.user.Parent.Activity
 * @ClassName: PChoiceSchoolActivity
 */
public class PChoiceSchoolActivity extends BaseActivity {
    private CommenToolBar toolBar;
    private EditText schoolname_et;
    private PullLoadMoreRecyclerView schoolinfo_listview;
    private SchoolListAdapter adapter;
    /**
     * Handed to the adapter at construction. onTextChanged clears this list directly, while the
     * search button clears through adapter.clearItems.
     */
    private List<Object> dataList = new ArrayList<>();
    private Context context;
    /**
     * Assigned in onCreate only after initViews has run, so the push-refresh check inside
     * initViews reads the default false. onLoadMore checks this flag again at pull time.
     */
    private boolean isSchoolMode; // 查看学校列表
    /**
     * Taken from the launching intent and sent with the school search only when schoolState is 2.
     */
    private String libId;

    /**
     * Read from the intent's "schoolState" extra, defaulting to 1 when the extra is absent.
     */
    private int schoolState;
    /** 请求权限码 */
    private static final int REQUEST_PERMISSION_CODE = 6000;

    /**
     * 检查定位权限
     */
    private void requestLocationPermission() {
        // Requests both location permissions together when either one is not yet granted. The list
        // loads in onCreate start right after this call, without waiting for the user's answer.
        String[] permissions = new String[] {
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION };

        boolean need_request = ContextCompat.checkSelfPermission(
                PChoiceSchoolActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean need_fine_request = ContextCompat.checkSelfPermission(
                PChoiceSchoolActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED;

        if (need_request || need_fine_request) {
            ActivityCompat.requestPermissions(this, permissions,
                    REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Next library page to request. It is reset to 1 for each new query and advanced only when a
     * page comes back non-empty.
     */
    private int pageNo;
    private int pageSize;

    /**
     * Id of the library row last tapped, returned under the "libaryid" extra in library mode.
     */
    private String selectedId;

    private Handler handler;

    /**
     * Requests one page of the library list and appends it to the adapter. The loading flag also
     * decides whether an empty result shows a toast: the initial load and the search button pass
     * true, while typing and load-more pass false. For example, with pageNo 1 and 10 items
     * returned, pageNo becomes 2 and the items are appended; an empty page leaves pageNo
     * unchanged.
     */
    private void loadSchoolList(final String query, final boolean loading) {
        if (loading) {
            showLoading(getString(R.string.dialog_msg_loading));
        }
        Map<String, Object> options = new HashMap<>();
        // Coordinates are sent as strings built by concatenation, so a missing fix goes out as
        // whatever number LocationHelper returns.
        options.put("latitude", "" +
                LocationHelper.getInstance(context).getLatitude());
        options.put("longitude", "" +
                LocationHelper.getInstance(context).getLongitude());
        options.put("value", query);
        options.put("maxCreateTime", DateUtils.getCurrentTime());
        options.put("pageNo", pageNo);
        options.put("pageSize", pageSize);
        RetrofitClient.getInstance().getApiService()
                .getLibList(UserPrefs.getToken(), AppUtil.toJsonBody(options))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(
                        new Consumer<ApiResponse>() {
                            @Override
                            public void accept(ApiResponse result)
                                    throws Exception {
                                dismissLoading();
                                schoolinfo_listview.setPullLoadMoreCompleted();
                                Logger.info("PChoiceSchoolActivity",
                                        "getSchoolList" + result.toString());
                                // Drops the response when the text box has changed since the
                                // request, so replies to older keystrokes add nothing and do not
                                // advance pageNo. The loading dialog and pull indicator are
                                // already cleared at this point.
                                if (!query.equals(schoolname_et.getText().toString())) {
                                    return;
                                }
                                // A missing or non-array "list" yields an empty result, which
                                // takes the no-data branch below.
                                JsonElement jsonjudge = result.getData()
                                        .get("list");
                                Gson gson = new Gson();
                                List<LibrartInfoData> datalistlibrarts = new ArrayList<>();
                                if (jsonjudge != null && jsonjudge.isJsonArray()) {
                                    for (int i = 0; i < jsonjudge.getAsJsonArray()
                                            .size(); i++) {
                                        datalistlibrarts.add(gson.fromJson(
                                                jsonjudge.getAsJsonArray()
                                                        .get(i)
                                                        .toString(),
                                                LibrartInfoData.class));
                                    }
                                }
                                if (datalistlibrarts.size() > 0) {
                                    pageNo++;
                                    adapter.addItems(datalistlibrarts);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (loading) {
                                        Toast.makeText(context, R.string.info_search_no_tutors,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            // A failed request clears the loading state and shows a toast; pageNo
                            // stays the same, so the next load-more asks for the same page again.
                            @Override
                            public void accept(Throwable throwable)
                                    throws Exception {
                                dismissLoading();
                                schoolinfo_listview.setPullLoadMoreCompleted();
                                Logger.info("PChoiceSchoolActivity",
                                        "getSchoolList fail"
                                                + throwable.toString());
                                Toast.makeText(context,
                                        R.string.tip_unavailable_app,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
    }

    private void searchSchools(final String s) {
        // Unlike loadSchoolList, this always shows the loading dialog and always shows a toast on
        // an empty result. It sends no page parameters, so each call replaces the whole list.
        showLoading(getString(R.string.dialog_msg_loading));
        Map<String, Object> options = new HashMap<>();
        options.put("latitude", "" +
                LocationHelper.getInstance(context).getLatitude());
        options.put("longitude", "" +
                LocationHelper.getInstance(context).getLongitude());
        // Warns when either coordinate is exactly 0, but the request is still sent with those
        // values.
        if ((LocationHelper.getInstance(context).getLatitude() == 0) ||
                (LocationHelper.getInstance(context).getLongitude() == 0)) {
            Toast.makeText(context, R.string.info_location_gps_empty,
                    Toast.LENGTH_LONG)
                    .show();
        }
        options.put("search", s);
        if (schoolState == 2) {
            options.put("libId", libId);
        }
        RetrofitClient.getInstance().getApiService()
                .getSchoolList(UserPrefs.getToken(), AppUtil.toJsonBody(options))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(
                        new Consumer<ApiResponse>() {
                            @Override
                            public void accept(ApiResponse result)
                                    throws Exception {
                                dismissLoading();
                                schoolinfo_listview.setPullLoadMoreCompleted();
                                Logger.info("PChoiceSchoolActivity",
                                        "getSchoolList" + result.toString());
                                // Same staleness guard as in loadSchoolList: only a response for
                                // the current text box content is shown.
                                if (!s.equals(schoolname_et.getText().toString())) {
                                    return;
                                }
                                JsonElement jsonjudge = result.getData()
                                        .get("list");
                                Gson gson = new Gson();
                                List<SchoolInfoData> dataSchlist = new ArrayList<>();
                                if (jsonjudge != null && jsonjudge.isJsonArray()) {
                                    for (int i = 0; i < jsonjudge.getAsJsonArray()
                                            .size(); i++) {
                                        dataSchlist.add(gson.fromJson(jsonjudge.getAsJsonArray()
                                                .get(i)
                                                .toString(),
                                                SchoolInfoData.class));
                                    }
                                }
                                if (dataSchlist.size() > 0) {
                                    adapter.addItems(dataSchlist);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, R.string.info_search_no_school,
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable)
                                    throws Exception {
                                dismissLoading();
                                schoolinfo_listview.setPullLoadMoreCompleted();
                                Logger.info("PChoiceSchoolActivity",
                                        "getSchoolList fail"
                                                + throwable.toString());
                                Toast.makeText(context,
                                        R.string.tip_unavailable_app,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
    }

    /**
     * The list allows no pull-down refresh. Push-up loading is configured from isSchoolMode, which
     * still holds its default at this point.
     */
    private void initViews() {
        schoolinfo_listview = (PullLoadMoreRecyclerView)
                this.findViewById(R.id.schoolinfo_listview);
        schoolname_et = (EditText)this.findViewById(R.id.schoolname_et);
        toolBar = (CommenToolBar)this.findViewById(R.id.auditing_home_toolbar);
        schoolinfo_listview.setLinearLayout();
        schoolinfo_listview.setPullRefreshEnable(false);
        if (isSchoolMode) {
            schoolinfo_listview.setPushRefreshEnable(false);
        } else {
            schoolinfo_listview.setPushRefreshEnable(true);
        }
        adapter = new SchoolListAdapter(context, dataList);
        schoolinfo_listview.setAdapter(adapter);
        this.findViewById(R.id.btn_school_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty text box searches with an empty query.
                        String query = "";
                        if (!TextUtils.isEmpty(schoolname_et.getText())) {
                            query = schoolname_et.getText().toString();
                        }
                        // Items are cleared and paging restarts before the request in both modes,
                        // although only loadSchoolList uses pageNo.
                        adapter.clearItems();
                        pageNo = 1;
                        if (isSchoolMode) {
                            searchSchools(query);
                        } else {
                            loadSchoolList(query, true);
                        }

                    }
                });

        // Created on the UI thread during onCreate, so handleMessage also runs there. Message 2001
        // copies the launching intent's type into the result, adds "libaryid" only in library
        // mode, always adds the current text, sets result 7000 and finishes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2001: {
                        Intent data = new Intent();
                        data.setType(getIntent().getType());
                        if (!(isSchoolMode)) {
                            data.putExtra("libaryid",
                                    selectedId);
                        }
                        data.putExtra("intent_chage__info",
                                schoolname_et.getText()
                                        .toString());
                        setResult(7000, data);
                        finish();
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        // Set before onCreate issues the first request, so the first library call asks for page 1
        // with 10 items.
        pageNo = 1;
        pageSize = 10;
        schoolinfo_listview.setOnPullLoadMoreListener(
                new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onLoadMore() {

                        if (isSchoolMode) {
                            schoolinfo_listview.setPullLoadMoreCompleted();
                            schoolinfo_listview.setIsRefresh(false);
                            return;
                        }

                        String query = "";
                        if (!TextUtils.isEmpty(schoolname_et.getText())) {
                            query = schoolname_et.getText().toString();
                        }
                        loadSchoolList(query, false);


                    }
                });
        schoolname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A pending 2001 means a row was just tapped and its name set into the text box.
                // Skipping here keeps that setText from starting a new search that would clear the
                // list before the result is returned.
                if (handler.hasMessages(2001)) {
                    return;
                }
                // Every keystroke resets paging, empties the list and sends a fresh request.
                // Replies to earlier keystrokes are later dropped by the text-match check in each
                // request method.
                pageNo = 1;
                dataList.clear();
                adapter.notifyDataSetChanged();
                if (isSchoolMode) {
                    searchSchools(s.toString());
                } else {
                    loadSchoolList(s.toString(), false);
                }
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_school);
        context = this;
        libId = getIntent().getStringExtra("libId");
        schoolState = getIntent().getIntExtra("schoolState", 1);
        requestLocationPermission();
        initViews();
        if (getIntent().getType().equals("PRenewActivity")) {
            isSchoolMode = false;
            toolBar.setTitleText(getString(R.string.title_renew_sign));
            schoolname_et.setHint(R.string.info_search_club);
            loadSchoolList("", true);
        } else {
            isSchoolMode = true;
            searchSchools("");
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped when the screen is destroyed.
        LocationHelper.getInstance(context)
                .stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Holds either SchoolInfoData or LibrartInfoData items and casts each one according to
     * isSchoolMode. The list must therefore only contain the type that matches the current mode.
     */
    class SchoolListAdapter<T> extends BaseAdapter2<T> {
        public SchoolListAdapter(Context context,
                                 List<T> datas) {
            super(context, R.layout.item_choice_schinfo, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, final T item,
                                 int position) {
            if (isSchoolMode) {
                SchoolInfoData info = (SchoolInfoData)item;
                try {
                    // The distance string is parsed as a number only to decide what to show. A
                    // value of 0 or less, or any text that fails to parse, shows the no-location
                    // label. Otherwise the original text is shown with "km" appended, for example
                    // "1.25" becomes "1.25km".
                    double distance = Double.parseDouble(info.getDistance());
                    Logger.debug("PChoiceSchoolActivity",
                            "school distance:" + distance);
                    if (distance <= 0) {
                        holder.setText(R.id.tv_schoolinfo_class, getResources().getString(R.string.info_location_empty));
                    } else {
                        holder.setText(R.id.tv_schoolinfo_class, info.getDistance() + "km");
                    }
                } catch (Exception e) {
                    holder.setText(R.id.tv_schoolinfo_class, getResources().getString(R.string.info_location_empty));
                }
                holder.setText(R.id.tv_schoolinfo_schname, info.getName());
                holder.setText(R.id.tv_schoolinfo_schadress,
                        getResources().getString(R.string.word_address) +
                                info.getAddress());
            } else {
                LibrartInfoData info = (LibrartInfoData)item;
                try {
                    // Same distance rule as the school branch, applied to the library item's
                    // distance.
                    double distance = Double.parseDouble(info.getDistance());
                    Logger.debug("PChoiceSchoolActivity",
                            "libart distance:" + distance);
                    if (distance <= 0) {
                        holder.setText(R.id.tv_schoolinfo_class, getResources().getString(R.string.info_location_empty));
                    } else {
                        holder.setText(R.id.tv_schoolinfo_class, info.getDistance() + "km");
                    }
                } catch (Exception e) {
                    holder.setText(R.id.tv_schoolinfo_class, getResources().getString(R.string.info_location_empty));
                }
                holder.setText(R.id.tv_schoolinfo_schname, info.getLeagueName());
                holder.setText(R.id.tv_schoolinfo_schadress,
                        getResources().getString(R.string.word_address) +
                                info.getLeagueAddress());
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final T item,
                                 int position) {
            holder.setViewClickListener(R.id.ll_schoolinfo_listitem,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posted before setText so that the text watcher sees the pending
                            // message and skips reloading. The 500 ms delay leaves the text in
                            // place before the handler reads it into the result.
                            handler.sendEmptyMessageDelayed(2001, 500);
                            if (isSchoolMode) {
                                SchoolInfoData schoolinfo = (SchoolInfoData)item;
                                // A school with an empty name leaves the text box unchanged, but
                                // the pending message still returns whatever text is already
                                // there.
                                if (!TextUtils.isEmpty(schoolinfo.getName())) {
                                    schoolname_et.setText(schoolinfo.getName());
                                }
                            } else {
                                selectedId = ((LibrartInfoData)item).getId();
                                schoolname_et.setText(((LibrartInfoData)item).getLeagueName());
                            }
                        }
                    });
        }

    }
}
