/*
 * Shows one child's questions, grouped by module, for the chosen subject tab and date range, with
 * pull-to-refresh and a full-screen date-filter popup. A tab click sets subject and calls
 * loadModules. That call fills moduleNames from the server, selects the first module and calls
 * loadQuestions, which pages question items into dataList for CuotiPrintAdapter. The popup, or an
 * UPDATE_CUOTI_DATE bus event, replaces beginDate and endDate and reloads the modules. subject,
 * module, pageNo and the date fields are shared by the network callbacks, the click handlers and
 * the lifecycle methods.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.R;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.DateTimeWheelView;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.CuotiPrintAdapter;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PCuotiActivity extends BaseActivity {

    /**
     * Sent unchanged to the print list screen.
     */
    private int cuotiTimeType = 2;
    /**
     * The same list instance is the data of moduleAdapter, so clearing or filling it here changes
     * what the module strip shows once the adapter is notified.
     */
    private List<String> moduleNames = new ArrayList<>();
    private List<String> subjectNames = new ArrayList<>();
    private String tag = "PCuotiActivity";
    private String subject;//科目
    private String module;//模块
    private Context context;
    private String cuotiYear;
    /**
     * The next page to request. It is reset to 1 whenever the list should be replaced and goes up
     * by one after each non-empty page.
     */
    private int pageNo;
    private int pageSize;
    /**
     * Kept in dot-separated form after the filter confirms, for example yyyy.MM.dd. An empty or
     * null value is sent as an empty string.
     */
    private String beginDate;
    private String endDate;
    private String lastPage = "";//上一个页面
    private RelativeLayout emptyView;
    private RelativeLayout loadingView;
    private GifView loadingGif;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView subjectRecycler;
    private RecyclerView questionRecycler;
    private ModuleAdapter moduleAdapter;
    private PopupWindow filterPopup;//筛选弹窗
    private TextView dateRangeText;//日期范围显示
    /**
     * The same list instance is shared with questionAdapter. Every clear or add here must be
     * followed by a notify on that adapter.
     */
    private List<PCuotiData> dataList;
    private RelativeLayout noDataView;
    private TextView tabAll;
    private TextView tabWrong;
    private TextView tabOther;
    private View decorView;
    /**
     * The window's attributes, reused to dim the window to 0.60 while the filter popup is open and
     * to restore it to 1 on dismiss.
     */
    private WindowManager.LayoutParams windowParams;
    private PChildInfo currentChild;
    private CuotiPrintAdapter questionAdapter;
    private String vipId;

    /**
     * With no module selected there is nothing to fetch, so the refresh spinner is stopped and no
     * request is made.
     */
    private void loadQuestions(String module) {
        if (TextUtils.isEmpty(module)) {
            refreshLayout.setRefreshing( false );
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put( "pageNo", pageNo );
        map.put( "type", 1 );
        map.put( "pageSize", pageSize );
        map.put( "vipId", vipId );
        map.put( "subject", subject );
        map.put( "module", module );
        map.put( "beginDate", TextUtils.isEmpty( beginDate ) ? "" : beginDate );
        map.put( "endDate", TextUtils.isEmpty( endDate ) ? "" : endDate );

        RetrofitClient.getInstance().getApiService()
                .getWrongQuestionKnowledgeList( UserPrefs.getToken(), AppUtil.toJsonBody( map ) )
                .compose( RetrofitClient.ioToMainSchedulerTransformer() )
                .subscribe( new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        refreshLayout.setRefreshing( false );
                        // Page 1 replaces the list instead of appending, so a refresh or a module
                        // change does not keep the old rows.
                        if (pageNo == 1) {
                            dataList.clear();
                            questionAdapter.notifyDataSetChanged();
                        }

                        if (apiResponse != null && apiResponse.getData() !=null) {
                            JsonElement resultElement = apiResponse.getData().get("list");
                            Logger.log( tag, String.valueOf( resultElement ) );
                            // Only a non-empty array advances pageNo. For example, a first page of
                            // 20 items leaves pageNo at 2 and dataList at 20 rows, while an empty
                            // page leaves both unchanged.
                            if (resultElement != null && resultElement.isJsonArray() && resultElement.getAsJsonArray().size() > 0) {
                                pageNo++;
                                for (JsonElement element : resultElement.getAsJsonArray()) {
                                    PCuotiData cuotiData = gson.fromJson( element, PCuotiData.class );
                                    // Each item is marked with type 1, the same type value the
                                    // request sends.
                                    cuotiData.setType( 1 );
                                    dataList.add( cuotiData );
                                }
                            }
                            // The visibility is decided from the whole accumulated list, not from
                            // this page. A later empty page therefore keeps the rows already
                            // shown.
                            if (dataList.size() > 0) {
                                noDataView.setVisibility( View.GONE );
                                questionRecycler.setVisibility( View.VISIBLE );
                                questionAdapter.notifyDataSetChanged();
                            } else {
                                noDataView.setVisibility( View.VISIBLE );
                                questionRecycler.setVisibility( View.GONE );
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept( throwable );
                        refreshLayout.setRefreshing( false );
                    }
                } );
    }

    /**
     * pageNo is reset first because the module selection that follows loads page 1. The date range
     * is handed to the question adapter before the request so that rows bound later see the
     * current filter.
     */
    private void loadModules() {
        pageNo = 1;
        questionAdapter.setDateRange(beginDate,endDate,cuotiYear);
        Map<String, Object> map = new HashMap<>();
        map.put( "vipId", vipId );
        map.put( "subject", subject );
        map.put( "beginDate", TextUtils.isEmpty( beginDate ) ? "" : beginDate );
        map.put( "endDate", TextUtils.isEmpty( endDate ) ? "" : endDate );
        map.put( "type", 1 );
        RetrofitClient.getInstance().getApiService()
                .getWrongQuestionModuleList( UserPrefs.getToken(), AppUtil.toJsonBody( map ) )
                .compose( RetrofitClient.ioToMainSchedulerTransformer() )
                .subscribe( new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        loadingView.setVisibility( View.GONE );
                        if (response != null && response.getData() != null) {
                            JsonElement resultElement = response.getData().get("list");
                            // Every element must carry a moduleName string. A null response, a
                            // missing list, a list that is not an array or an empty array each
                            // lead to showEmpty. In those cases the previous names stay in
                            // moduleNames; only the content area is hidden.
                            if (resultElement != null && resultElement.isJsonArray() && resultElement.getAsJsonArray().size() > 0) {
                                moduleNames.clear();
                                for (JsonElement element : resultElement.getAsJsonArray()) {
                                    moduleNames.add( element.getAsJsonObject().get( "moduleName" ).getAsString() );
                                }
                                if (moduleNames.size() > 0) {
                                    showContent();
                                    // Selecting position 0 also clears the question list. The
                                    // first module is stored in the module field, which
                                    // pull-to-refresh and onRestart read, and its questions load.
                                    module = moduleNames.get( 0 );
                                    moduleAdapter.setSelectedPosition( 0 );
                                    loadQuestions( module );
                                } else {
                                    showEmpty();
                                }
                            } else {
                                showEmpty();
                            }
                        } else {
                            showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept( throwable );
                        loadingView.setVisibility( View.GONE );
                        showEmpty();
                    }
                } );
    }

    /**
     * The wheel spans from January 1 of three years before the current year to the current month
     * and day three years ahead. For example, in year Y the range runs from January 1 of Y-3 to
     * the same day in Y+3. The wheel starts on today.
     */
    private void setupDatePicker(DateTimeWheelView dateTimeWheelView, DateTimeWheelView.OnDateSelectListener selectedCallbackListener) {
        Calendar min = Calendar.getInstance();
        int currentYear = min.get( Calendar.YEAR );
        min.set( Calendar.YEAR, currentYear - 3 );
        min.set( Calendar.MONTH, 0 );          //Calendar.MONTH   0-11 ，注意月份
        min.set( Calendar.DAY_OF_MONTH, 1 );
        Date minDate = min.getTime();

        Calendar max = Calendar.getInstance();
        max.set( Calendar.YEAR, currentYear + 3 );
        Date maxDate = max.getTime();

        dateTimeWheelView.setMode( 2 );
        dateTimeWheelView.setDateRange( minDate, maxDate, true );
        dateTimeWheelView.setSelectedDate( new Date() );
        dateTimeWheelView.setSelectListener( selectedCallbackListener );
    }

    private void initViews() {
        loadingView = findViewById( R.id.layout_loading );
        loadingGif = findViewById( R.id.gif_loading );
        // The root view serves as the anchor for showAtLocation in every place the popup is
        // opened.
        decorView = findViewById( android.R.id.content ).getRootView();
        tabAll = findViewById( R.id.tv_all );
        tabWrong = findViewById( R.id.tv_wrong );
        tabOther = findViewById( R.id.tv_other );
        dateRangeText = findViewById( R.id.tv_date_range );
        subjectRecycler = findViewById( R.id.list_subjects );
        questionRecycler = findViewById( R.id.list_questions );
        refreshLayout = findViewById( R.id.refresher );
        emptyView = findViewById( R.id.empty_view );
        noDataView = findViewById( R.id.no_data_view );
        windowParams = getWindow().getAttributes();
        // May be null when the launching intent carries no current_child; it is handed to the
        // adapter as is.
        currentChild = (PChildInfo) getIntent().getSerializableExtra( "current_child" );

        subjectRecycler.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false ) );
        questionRecycler.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false ) );
        moduleAdapter = new ModuleAdapter( moduleNames );
        subjectRecycler.setAdapter( moduleAdapter );
        dataList = new ArrayList<>();
        // context must already hold the activity here, which onCreate ensures by assigning it
        // before initViews. Both adapters read it.
        questionAdapter = new CuotiPrintAdapter( context, dataList, gson, currentChild );
        questionRecycler.setAdapter( questionAdapter );
        subject = getIntent().getStringExtra( "current_subject" );
        beginDate = getIntent().getStringExtra( "start_time" );
        endDate = getIntent().getStringExtra( "end_time" );

        loadingGif.setImageResource( R.mipmap.loading4 );

        String[] subjects = getResources().getStringArray( R.array.subject_str );

        for (String s : subjects
             ) {
            this.subjectNames.add( s );
        }
        // Runs after beginDate and endDate are read from the intent, so the popup's date fields
        // start filled with those values.
        initFilterPopup();

        pageNo = 1;
        pageSize = 20;
    }

    private void initFilterPopup() {

        // The popup covers the whole window and is focusable, so it takes touches and keys while
        // it is shown.
        filterPopup = new PopupWindow( decorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true );
        View popupView = LayoutInflater.from( context ).inflate( R.layout.filter_content_layout, null );
        DateTimeWheelView dateTimeWheelView = popupView.findViewById( R.id.date_lay );
        CommenToolBar toolBar = popupView.findViewById( R.id.toolbar );
        TextView beginDateText = popupView.findViewById( R.id.tv_begint_date );
        TextView endDateText = popupView.findViewById( R.id.tv_end_date );
        View beginSelectedSign = popupView.findViewById( R.id.selected_start_date );
        View endSelectedSign = popupView.findViewById( R.id.selected_end_date );

        beginDateText.setSelected( true );
        beginDateText.setSelected( true );
        endDateText.setSelected( false );
        beginDateText.setTextColor( getResources().getColor( R.color.blue_n_6 ) );
        endDateText.setTextColor( getResources().getColor( R.color.hui_n_3 ) );
        beginSelectedSign.setBackgroundColor( getResources().getColor( R.color.blue_n_6 ) );
        endSelectedSign.setBackgroundColor( getResources().getColor( R.color.hui_n_3 ) );
        if (!TextUtils.isEmpty( beginDate )) {
            // Stored dates use dots and the popup shows dashes, so yyyy.MM.dd is displayed as
            // yyyy-MM-dd. The confirm button converts the other way.
            beginDateText.setText( beginDate.replaceAll( "\\.", "-" ) );
        }
        if (!TextUtils.isEmpty( endDate )) {
            endDateText.setText( endDate.replaceAll( "\\.", "-" ) );
        }

        //设置日期选择
        setupDatePicker( dateTimeWheelView, new DateTimeWheelView.OnDateSelectListener() {
            @Override
            public boolean onDateSelected(Date selectedDate) {
                String time = new SimpleDateFormat( "yyyy-MM-dd" ).format( selectedDate );
                Logger.log( tag, "选中时间=" + time );
                // Whichever date field is selected receives the value the wheel reports. Tapping a
                // field moves that selection.
                if (beginDateText.isSelected()) {
                    beginDateText.setText( time );
                } else {
                    endDateText.setText( time );
                }
                return false;
            }
        } );

        filterPopup.setContentView( popupView );
        // Every way the popup closes (back key, the toolbar buttons, the date-range row) passes
        // through here, so the dim is always undone.
        filterPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes( windowParams );
            }
        } );

        toolBar.setOnLeftClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterPopup != null) {
                    if (!filterPopup.isShowing()) {
                        filterPopup.showAtLocation( decorView, Gravity.BOTTOM, 0, 0 );
                        windowParams.alpha = 0.60f;
                        getWindow().setAttributes( windowParams );
                    } else {
                        filterPopup.dismiss();
                    }
                }
            }
        } );

        // Selecting the begin field colours it and its underline blue and the end field grey. This
        // both marks the active field and decides where onDateSelected writes.
        beginDateText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (beginDateText.isSelected()) {
                    return;
                }
                beginDateText.setSelected( true );
                endDateText.setSelected( false );
                beginDateText.setTextColor( getResources().getColor( R.color.blue_n_6 ) );
                endDateText.setTextColor( getResources().getColor( R.color.hui_n_3 ) );
                beginSelectedSign.setBackgroundColor( getResources().getColor( R.color.blue_n_6 ) );
                endSelectedSign.setBackgroundColor( getResources().getColor( R.color.hui_n_3 ) );
            }
        } );

        endDateText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (endDateText.isSelected()) {
                    return;
                }
                beginDateText.setSelected( false );
                endDateText.setSelected( true );
                beginDateText.setTextColor( getResources().getColor( R.color.hui_n_3 ) );
                endDateText.setTextColor( getResources().getColor( R.color.blue_n_6 ) );
                beginSelectedSign.setBackgroundColor( getResources().getColor( R.color.hui_n_3 ) );
                endSelectedSign.setBackgroundColor( getResources().getColor( R.color.blue_n_6 ) );
            }
        } );

        // Confirms the filter. Both dates must be filled, the end must be strictly after the begin
        // (the same day twice is rejected), and the end must not lie after the current time.
        // Because the end is parsed as yyyy-MM-dd, today itself passes.
        toolBar.setRightClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String beginDateStr = beginDateText.getText().toString();
                if (TextUtils.isEmpty( beginDateStr )) {
                    ToastUtils.showToast( context, getString( R.string.please_select_begin_date ) );
                    return;
                }
                String endDateStr = endDateText.getText().toString();
                if (TextUtils.isEmpty( endDateStr )) {
                    ToastUtils.showToast( context, getString( R.string.please_select_end_date ) );
                    return;
                }
                long beginDateTime = DateUtils.parseToMillis( beginDateStr, "yyyy-MM-dd" );
                long endDateTime = DateUtils.parseToMillis( endDateStr, "yyyy-MM-dd" );
                long curTime = System.currentTimeMillis();
                if (endDateTime <= beginDateTime) {
                    ToastUtils.showToast( context, getString( R.string.range_selection_hint ) );
                    return;
                }
                if (endDateTime > curTime) {
                    ToastUtils.showToast( context, getString( R.string.date_overflow_warning ) );
                    return;
                }
                // The dashes shown in the popup are turned back into the dot form that the stored
                // fields, the range label and the requests use.
                if (beginDateStr.contains( "-" )) {
                    beginDateStr = beginDateStr.replaceAll( "-", "." );
                }

                if (endDateStr.contains( "-" )) {
                    endDateStr = endDateStr.replaceAll( "-", "." );
                }
                // The toolbar sits inside the popup, so it is showing at this point and this
                // branch closes it.
                if (filterPopup != null) {
                    if (!filterPopup.isShowing()) {
                        filterPopup.showAtLocation( decorView, Gravity.BOTTOM, 0, 0 );
                        windowParams.alpha = 0.60f;
                        getWindow().setAttributes( windowParams );
                    } else {
                        filterPopup.dismiss();
                    }
                }

                beginDate = beginDateStr;
                endDate = endDateStr;
                dateRangeText.setText( beginDateStr + "    -    " + endDateStr );
                // A new range reloads the modules, which resets paging and selects the first
                // module again.
                loadModules();
            }
        } );
    }

    private void showContent() {
        emptyView.setVisibility( View.GONE );
        refreshLayout.setVisibility( View.VISIBLE );
    }

    private void showEmpty() {
        emptyView.setVisibility( View.VISIBLE );
        refreshLayout.setVisibility( View.GONE );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.log( tag, "onBusEvent: object = " + object );

            // The payload is expected to be a String of the form begin-end, split on the dash, for
            // example yyyy.MM.dd-yyyy.MM.dd. Because the dash is the separator, the dates
            // themselves must use dots. The popup is rebuilt so that its fields show the new
            // range.
            if ( "UPDATE_CUOTI_DATE".equals( object.getName() ) ) {
                String selectedDate = (String) object.getObject();
                beginDate = selectedDate.split( "-" )[0];
                endDate = selectedDate.split( "-" )[1];
                dateRangeText.setText( beginDate + "    -    " + endDate );
                initFilterPopup();
                loadModules();
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_p_cuoti );
        if (!EventBus.getDefault().isRegistered( this )) {
            EventBus.getDefault().register( this );//这个this是本类，在哪个activity中订阅就this哪个activity  注意此处
        }
        // context must be set before initViews, which builds the adapters and the popup with it.
        context = this;
        vipId = getIntent().getStringExtra( "vipId" );
        lastPage = getIntent().getStringExtra( "lastPage" );

        // When the intent gives no vipId, the one stored in UserPrefs is used for every request.
        if(TextUtils.isEmpty( vipId )){
            vipId = UserPrefs.getVipId();
        }
        initViews();

        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page of the current module. With no module
                // yet, loadQuestions only stops the spinner.
                pageNo = 1;
                loadQuestions( module );
            }
        } );

        // The intent's subject picks the starting tab: the history-wrong string selects tabWrong,
        // the did string selects tabOther, and an empty or unknown value selects tabAll. Each tab
        // click calls loadModules, so this performs the first load.
        if (TextUtils.isEmpty( subject )) {
            tabAll.performClick();
        } else if (subject.equals( getString( R.string.tab_history_wrong ) )) {
            tabWrong.performClick();
        } else if (subject.equals( getString( R.string.tab_title_did ) )) {
            tabOther.performClick();
        } else {
            tabAll.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered( this )){
            EventBus.getDefault().unregister( this );//取消注册
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // While the filter popup is open, back closes it and the key is consumed. Otherwise back
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
                return true;
            }
        }

        return super.onKeyDown( keyCode, event );

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads page 1 of the current module, replacing the list.
        pageNo = 1;
        loadQuestions( module );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty( subject )) {
            subject = getString( R.string.tab_title_all );
        }
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left://返回
                finish();
                break;
            case R.id.tv_print_list://打印
                final Intent intent = new Intent( context, PPrintListActivity.class );
                // The print screen receives the current subject, date range and last-page value as
                // they stand at the moment of the click.
                intent.putExtra( "print_subject", subject );
                intent.putExtra( "start_time", beginDate );
                intent.putExtra( "end_time", endDate );
                intent.putExtra( "cuoti_year", cuotiYear );
                intent.putExtra( "cuoti_time_time", cuotiTimeType );
                intent.putExtra( "lastPage", lastPage );
                startActivity( intent );
                break;
            case R.id.tv_all:
                // Clicking the selected tab again does nothing, which avoids a duplicate module
                // request.
                if (tabAll.isSelected()) {
                    return;
                }
                tabAll.setSelected( true );
                tabWrong.setSelected( false );
                tabOther.setSelected( false );
                subject = getString( R.string.tab_title_all );
                tabAll.setTextColor( getResources().getColor( R.color.blue_n_11 ) );
                tabWrong.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabOther.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabAll.setBackgroundResource( R.mipmap.toptab_all_s );
                tabWrong.setBackground( null );
                tabOther.setBackground( null );
                // The old subject's questions are cleared right away so they are not shown while
                // the new modules load.
                dataList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();//根据tab从新加载模块
                break;
            case R.id.tv_wrong:
                if (tabWrong.isSelected()) {
                    return;
                }
                tabAll.setSelected( false );
                tabWrong.setSelected( true );
                tabOther.setSelected( false );
                subject = getString( R.string.tab_history_wrong );
                tabAll.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabWrong.setTextColor( getResources().getColor( R.color.blue_n_11 ) );
                tabOther.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabAll.setBackground( null );
                tabWrong.setBackgroundResource( R.mipmap.toptab_all_s );
                tabOther.setBackground( null );
                dataList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();//根据tab从新加载模块
                break;
            case R.id.tv_other:
                if (tabOther.isSelected()) {
                    return;
                }
                tabAll.setSelected( false );
                tabWrong.setSelected( false );
                tabOther.setSelected( true );
                subject = getString( R.string.tab_title_did );
                tabAll.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabWrong.setTextColor( getResources().getColor( R.color.hui_n_11 ) );
                tabOther.setTextColor( getResources().getColor( R.color.blue_n_11 ) );
                tabAll.setBackground( null );
                tabWrong.setBackground( null );
                tabOther.setBackgroundResource( R.mipmap.toptab_all_s );
                dataList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();//根据tab从新加载模块
                break;
            case R.id.ll_date_range://筛选日期
                // Opening the popup dims the window to 0.60; the dismiss listener sets it back to
                // 1.
                if (filterPopup != null) {
                    if (!filterPopup.isShowing()) {
                        filterPopup.showAtLocation( decorView, Gravity.BOTTOM, 0, 0 );
                        windowParams.alpha = 0.60f;
                        getWindow().setAttributes( windowParams );
                    } else {
                        filterPopup.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Lists the module names in moduleNames and highlights the selected one. Selecting a module
     * sets the activity's module field and loads that module's questions from page 1.
     */
    private class ModuleAdapter extends BaseAdapter2<String> {

        /**
         * -1 means no module is highlighted until loadModules or a tap selects one.
         */
        private int selectedPosition = -1;

        public ModuleAdapter(List<String> datas) {
            super( PCuotiActivity.this.context, R.layout.module_item_layout, datas );
        }

        @Override
        public void bindItemData(final BaseViewHolder holder, String data, final int position) {
            TextView label = (TextView) holder.getView( R.id.tv_name );
            if (position == selectedPosition) {
                label.setTextColor( getResources().getColor( R.color.zhut_n_15 ) );
                holder.setVisibility( R.id.selected_sign, View.VISIBLE );
            } else {
                label.setTextColor( getResources().getColor( R.color.xf_n_7 ) );
                holder.setVisibility( R.id.selected_sign, View.GONE );
            }
            label.setText( data + "" );
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final String data, final int position) {

            holder.setViewClickListener( R.id.item_layout, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the module that is already selected is ignored, so its list is not
                    // cleared and refetched.
                    if (selectedPosition == position) {
                        return;
                    }
                    module = data;
                    pageNo = 1;
                    setSelectedPosition( position );
                    loadQuestions( module );
                }
            } );
        }

        /**
         * Clears the question list before the new module's page arrives and rebinds every module
         * item so the highlight moves. Both callers then call loadQuestions.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            dataList.clear();
            questionAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        }
    }
}
