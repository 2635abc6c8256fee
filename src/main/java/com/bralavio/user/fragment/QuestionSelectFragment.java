/*
 * Runs a cascading picker: the user chooses a book, then a province, city and area, then a year,
 * and each list is fetched from the server and shown in one RecyclerView before a paper list is
 * opened. Each load method posts a JSON body built from the previous choice, turns the returned
 * "list" array into SelectItemData items tagged 3 to 7, and hands them to SelectAdapter. A tap on
 * an item is routed by that tag to the matching handler, which stores the choice, resets later
 * levels where it must, and starts the next load. The selected* fields and dataList are the state
 * shared across these steps, and openPaperList reads every selected field. Pending requests are
 * held in one CompositeDisposable that is cleared when the view is destroyed.
 */
package com.bralavio.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PaperListActivity;
import com.bralavio.user.Parent.Data.CustomAreaData;
import com.bralavio.user.Parent.Data.CustomCityData;
import com.bralavio.user.Parent.Data.CustomProvinceData;
import com.bralavio.user.Parent.Data.CustomYearData;
import com.bralavio.user.Parent.Data.SelectItemData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current step's options in dataList, one chosen item per level in the selected* fields,
 * and the tab, arrow and dropdown views that show which level is active.
 */
public class QuestionSelectFragment extends BaseFragment {

    private ImageView courseArrow;
    private TextView courseLabel;
    private ImageView provinceArrow;
    private TextView regionLabel;
    private ImageView yearArrow;
    private TextView yearLabel;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * The same list object is handed to SelectAdapter and later passed back through updateData, so
     * the fragment and the adapter always share one list, and clearing it here also empties the
     * adapter.
     */
    private List<SelectItemData> dataList;
    private SelectAdapter adapter;
    /**
     * Read from the arguments bundle and sent with the book and province requests; it stays null
     * if setArguments is never called.
     */
    private String courseName;
    /**
     * Its object is the raw JsonElement taken from the book list, read back with getAsString
     * wherever the book name is needed.
     */
    private SelectItemData selectedBook;
    /**
     * Holds the province, city and area rows; it is shown while a region is being chosen and
     * hidden again once an area is picked or a new book is chosen.
     */
    private RelativeLayout dropdownLayout;
    private TextView provinceValue;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private TextView cityValue;
    private TextView areaValue;
    private TextView startButton;
    /**
     * The chosen province, city, area and year items, each wrapping its Custom*Data object; later
     * load methods cast and read the earlier ones without null checks, so the earlier levels must
     * be set first.
     */
    private SelectItemData selectedProvince;
    private SelectItemData selectedCity;
    private SelectItemData selectedArea;
    private SelectItemData selectedYear;

    /**
     * Collects every request subscription so the whole set can be cancelled together in
     * onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: dataList must exist before initViews builds the adapter on it,
        // and the adapter must exist before initListeners attaches the item click listener to it.
        View mRoot = inflater.inflate(R.layout.fragment_question2, container, false);
        context = getActivity();
        initDataList();
        initViews(mRoot);
        initListeners(mRoot);
        // Starts the flow at the first level by fetching the book list as soon as the view exists.
        loadBooks();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every pending request so no callback touches the views after they are
        // gone, and it leaves the container usable if the view is created again.
        disposables.clear();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // args is used directly here, so a null bundle throws; the course name is taken from the
        // "lnzt_subject" key.
        courseName = args.getString("lnzt_subject");
    }

    /**
     * 初始化监听器
     */
    private void initListeners(View root) {
        // Dispatches on the type tag set by the load method that built the item, so each tap goes
        // to the handler for that list's level.
        adapter.setOnItemClickListener(new ItemClickListener<SelectItemData>() {
            @Override
            public void onItemClick(int pos, SelectItemData item) {
                int type = item.getType();
                // Tags 3 to 7 mean book, province, city, area and year; any other tag is ignored.
                switch (type) {
                    case 3:
                        onBookSelected(pos, item);
                        break;
                    case 4:
                        onProvinceSelected(pos, item);
                        break;
                    case 5:
                        onCitySelected(pos, item);
                        break;
                    case 6:
                        onAreaSelected(pos, item);
                        break;
                    case 7:
                        onYearSelected(pos, item);
                        break;
                }
            }
        });

        // 点击课程的时候
        root.findViewById(R.id.layout_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookTabClick();
            }
        });
        // 点击地区的时候
        root.findViewById(R.id.start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a chosen book, because loadProvinces reads selectedBook; otherwise a toast
                // asks for a book and nothing loads.
                cancelPendingTask();
            }
        });
        // 点击年份的时候
        root.findViewById(R.id.layout_province).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the year list for the current area.
                onProvinceTabClick();
            }
        });
        // 点击开始练题的时候
        root.findViewById(R.id.start_practice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaperList();
            }
        });
    }

    private void cancelPendingTask() {
        if (selectedBook == null) {
            ToastUtils.showToast(context, getString(R.string.select_book_place_holder));
            return;
        }
        loadProvinces();
    }

    private void onBookTabClick() {
        // Fetches the book list again but leaves the current selections in place until a new book
        // is tapped.
        loadBooks();
    }

    private void onProvinceTabClick() {
        if (selectedBook == null) {
            ToastUtils.showToast(context, getString(R.string.select_book_place_holder));
            return;
        }
        // Both checks are needed because loadYears casts selectedArea's object to build its
        // request.
        if (selectedArea == null) {
            ToastUtils.showToast(context, getString(R.string.select_area_place_holder));
            return;
        }
        loadYears();
    }

    private void onAreaSelected(int pos, SelectItemData item) {
        CustomAreaData areaData = (CustomAreaData) item.getObject();
        selectedArea = item;
        item.setCurrentIndex(pos);
        areaValue.setTextColor(getResources().getColor(R.color.black));
        areaValue.setText("" + areaData.getArea());
        dropdownLayout.setVisibility(View.GONE);
        // Province and city are set here because the area list is only loaded from onCitySelected,
        // which in turn is only reachable after a province has been chosen.
        String province = ((CustomProvinceData) selectedProvince.getObject()).getProvince();
        String city = ((CustomCityData) selectedCity.getObject()).getCity();
        String area = ((CustomAreaData) selectedArea.getObject()).getArea();
        // The parts are joined with no separator, so a province "P", city "C" and area "A" show as
        // "PCA"; openPaperList builds the region string the same way.
        regionLabel.setText(province + city + area);
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        // Empties the list right away so the area options are gone while the year request is
        // running.
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadYears();
    }

    private void onCitySelected(int pos, SelectItemData item) {
        CustomCityData cityData = (CustomCityData) item.getObject();
        selectedCity = item;
        item.setCurrentIndex(pos);
        cityValue.setTextColor(getResources().getColor(R.color.black));
        cityValue.setText("" + cityData.getCity());
        // Shows the area row and fetches the areas for this city.
        loadAreas();
    }

    private void onProvinceSelected(int pos, SelectItemData item) {
        // Picking a province puts every later level back to its placeholder, hides the start
        // button and empties the list before the new province is recorded.
        regionLabel.setText(getString(R.string.select_region));
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        yearLabel.setText(getString(R.string.select_year));
        yearLabel.setTextColor(getResources().getColor(R.color.black));
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        yearArrow.setImageResource(R.drawable.checkbox_checked);
        provinceValue.setText(getString(R.string.select_placeholder));
        provinceValue.setTextColor(getResources().getColor(R.color.black));
        provinceValue.setVisibility(View.VISIBLE);
        cityValue.setText(getString(R.string.select_placeholder));
        cityValue.setTextColor(getResources().getColor(R.color.black));
        cityValue.setVisibility(View.GONE);
        areaValue.setText(getString(R.string.select_placeholder));
        areaValue.setTextColor(getResources().getColor(R.color.black));
        areaValue.setVisibility(View.GONE);
        dropdownLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        dataList.clear();
        adapter.notifyDataSetChanged();
        startButton.setVisibility(View.GONE);
        // Later choices are dropped so no old city, area or year can be combined with the new
        // province.
        selectedProvince = null;
        selectedCity = null;
        selectedArea = null;
        selectedYear = null;
        // The new province is recorded only after the reset above, which would otherwise null it.
        CustomProvinceData provinceData = (CustomProvinceData) item.getObject();
        selectedProvince = item;
        item.setCurrentIndex(pos);
        provinceValue.setTextColor(getResources().getColor(R.color.black));
        provinceValue.setText("" + provinceData.getProvince());
        loadCities();
    }

    private void onBookSelected(int pos, SelectItemData item) {
        // Resets every label, arrow, dropdown row and selection to the starting state, so nothing
        // chosen under an earlier book is kept.
        courseLabel.setText(getString(R.string.select_course));
        courseLabel.setTextColor(getResources().getColor(R.color.black));
        regionLabel.setText(getString(R.string.select_region));
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        yearLabel.setText(getString(R.string.select_year));
        yearLabel.setTextColor(getResources().getColor(R.color.black));
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        yearArrow.setImageResource(R.drawable.checkbox_checked);
        provinceValue.setText(getString(R.string.select_placeholder));
        provinceValue.setTextColor(getResources().getColor(R.color.black));
        provinceValue.setVisibility(View.VISIBLE);
        cityValue.setText(getString(R.string.select_placeholder));
        cityValue.setTextColor(getResources().getColor(R.color.black));
        cityValue.setVisibility(View.GONE);
        areaValue.setText(getString(R.string.select_placeholder));
        areaValue.setTextColor(getResources().getColor(R.color.black));
        areaValue.setVisibility(View.GONE);
        dropdownLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        dataList.clear();
        adapter.notifyDataSetChanged();
        startButton.setVisibility(View.GONE);
        selectedBook = null;
        selectedProvince = null;
        selectedCity = null;
        selectedArea = null;
        selectedYear = null;
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        // Set only after selectedBook was nulled in the reset above; loadProvinces then reads it
        // to build its request.
        selectedBook = item;
        item.setCurrentIndex(pos);
        // Book items wrap a raw JsonElement, so the label shows its string value.
        courseLabel.setText(((JsonElement) selectedBook.getObject()).getAsString());
        loadProvinces();
    }

    private void onYearSelected(int pos, SelectItemData item) {
        selectedYear = null;
        CustomYearData year = (CustomYearData) item.getObject();
        selectedYear = item;
        item.setCurrentIndex(pos);
        // Selecting a year does not reload anything; the list stays as is and the tapped row stays
        // highlighted by the adapter.
        yearLabel.setText(year.getYear());
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        // This is the only place the start button is made visible; choosing a new book or province
        // hides it again.
        startButton.setVisibility(View.VISIBLE);
    }

    private void openPaperList() {
        // Casts and reads all five selections without checks, so it relies on the start button
        // being tapped only after the full chain through a year has been chosen.
        CustomYearData yearData = (CustomYearData) selectedYear.getObject();
        CustomAreaData areaData = (CustomAreaData) selectedArea.getObject();
        CustomProvinceData provinceData = (CustomProvinceData) selectedProvince.getObject();
        CustomCityData cityData = (CustomCityData) selectedCity.getObject();
        String book = ((JsonElement) selectedBook.getObject()).getAsString();
        String region = provinceData.getProvince() + cityData.getCity() + areaData.getArea();
        String year = yearData.getYear();
        Intent paperIntent = new Intent(context, PaperListActivity.class);
        // Only the year item's id is passed on; the other choices appear only in the title.
        paperIntent.putExtra("yearTermtrainId", yearData.getYearTermtrainId());
        // Parts are joined with no separator: year "Y", region "PCA" and book "B" give the title
        // "YPCAB".
        paperIntent.putExtra("title", year + region + book);
        startActivity(paperIntent);
    }

    /**
     * 初始化界面控件
     */
    private void initViews(View root) {
        courseLabel = root.findViewById(R.id.course_value);
        // The region tab label lives in the view with id province_value, while the province row
        // inside the dropdown is province_head.
        regionLabel = root.findViewById(R.id.province_value);
        yearLabel = root.findViewById(R.id.year_value);
        recyclerView = root.findViewById(R.id.recycler_view);
        courseArrow = root.findViewById(R.id.course_arrow);
        provinceArrow = root.findViewById(R.id.province_arrow);
        yearArrow = root.findViewById(R.id.year_arrow);
        dropdownLayout = root.findViewById(R.id.dropLayout);
        provinceValue = root.findViewById(R.id.province_head);
        emptyLayout = root.findViewById(R.id.empty_data_layout);
        contentLayout = root.findViewById(R.id.center_layout);
        cityValue = root.findViewById(R.id.city_head);
        areaValue = root.findViewById(R.id.area_head);
        startButton = root.findViewById(R.id.start_practice);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter is built on dataList itself, so later clears and refills of that list show
        // up after a notify.
        adapter = new SelectAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        // Starts with all three tabs showing their prompts in black, with checked arrows.
        courseLabel.setText(getString(R.string.select_course));
        courseLabel.setTextColor(getResources().getColor(R.color.black));
        regionLabel.setText(getString(R.string.select_region));
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        yearLabel.setText(getString(R.string.select_year));
        yearLabel.setTextColor(getResources().getColor(R.color.black));
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        yearArrow.setImageResource(R.drawable.checkbox_checked);
    }

    private void initDataList() {
        dataList = new ArrayList<>();
    }

    private void loadAreas() {
        // The area row is shown with a placeholder in blue, marking it as the level being chosen.
        areaValue.setVisibility(View.VISIBLE);
        areaValue.setText(getString(R.string.select_placeholder));
        areaValue.setTextColor(getResources().getColor(R.color.blue_selected));
        showLoading("");
        Map<String, Object> requestParams = new HashMap<>();
        // The only request field is the chosen city's id, so selectedCity must be set before this
        // runs.
        requestParams.put("cityTermtrainId", ((CustomCityData) selectedCity.getObject()).getCityTermtrainId());
        // The parameter map is sent as a JSON body, serialized with the base class's gson.
        okhttp3.RequestBody requestParamBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParams));
        // The request carries the stored token; its subscription is added to disposables so
        // onDestroyView can cancel it.
        disposables.add(RetrofitClient.getInstance().getApiService().getQuestionAreas(UserPrefs.getToken(), requestParamBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.debug("PXRYFragment", "getQuestionArea data=" + response.toString());
                        // The loading view is dismissed before the result is checked, so every
                        // branch below starts with it gone.
                        dismissLoading();
                        // Calling equals on the literal means a null status falls into the else
                        // branch instead of throwing.
                        if ("success".equals(response.getStatus())) {
                            JsonObject jsonObject = response.getData();
                            // getAsJsonArray returns null when "list" is missing, and the check
                            // below covers that case as well as an empty array.
                            JsonArray dataArray = jsonObject.getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                // Old options are removed only once a non-empty result has
                                // arrived; on an empty result the old items stay in the list but
                                // the list view is hidden.
                                dataList.clear();
                                SelectItemData item;
                                for (JsonElement element : dataArray) {
                                    item = new SelectItemData();
                                    // Tag 6 routes taps on these rows to onAreaSelected.
                                    item.setType(6);
                                    CustomAreaData areaData = gson.fromJson(element, CustomAreaData.class);
                                    item.setObject(areaData);
                                    dataList.add(item);
                                }
                                // updateData also clears the adapter's highlighted row, since the
                                // old position has no meaning in the new list.
                                adapter.updateData(dataList);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // The server's own message is shown for any non-success status.
                            ToastUtils.showToast(context, response.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base ErrorConsumer handles the error first, then this screen logs
                        // it, dismisses the loading view and shows the empty layout.
                        super.accept(throwable);
                        Logger.debug("PXRYFragment", "getQuestionArea throwable=" + throwable.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.err_http));
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }));
    }

    private void loadCities() {
        // Shows the city row with a blue placeholder; the area row stays hidden until a city is
        // tapped.
        cityValue.setVisibility(View.VISIBLE);
        cityValue.setText(getString(R.string.select_placeholder));
        cityValue.setTextColor(getResources().getColor(R.color.blue_selected));
        showLoading("");
        Map<String, Object> requestParams = new HashMap<>();
        // The chosen province's id is the only field sent, so selectedProvince must be set before
        // this runs.
        requestParams.put("provinceTermtrainId", ((CustomProvinceData) selectedProvince.getObject()).getProvinceTermtrainId());
        okhttp3.RequestBody requestParamBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParams));
        disposables.add(RetrofitClient.getInstance().getApiService().getQuestionCities(UserPrefs.getToken(), requestParamBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.debug("PXRYFragment", "getQuestionCity data=" + response.toString());
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            JsonObject jsonObject = response.getData();
                            JsonArray dataArray = jsonObject.getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                dataList.clear();
                                SelectItemData item;
                                for (JsonElement element : dataArray) {
                                    item = new SelectItemData();
                                    // Tag 5 routes taps on these rows to onCitySelected.
                                    item.setType(5);
                                    CustomCityData cityData = gson.fromJson(element, CustomCityData.class);
                                    item.setObject(cityData);
                                    dataList.add(item);
                                }
                                adapter.updateData(dataList);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.debug("PXRYFragment", "getQuestionCity throwable=" + throwable.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.err_http));
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }));
    }

    private void loadProvinces() {
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        // The tab being chosen gets the unchecked drawable and a blue label while the other tabs
        // get the checked drawable and black; loadBooks and loadYears follow the same scheme for
        // their own tabs.
        provinceArrow.setImageResource(R.drawable.checkbox_unchecked);
        yearArrow.setImageResource(R.drawable.checkbox_checked);
        // Opens the dropdown with only the province row visible and city and area hidden.
        dropdownLayout.setVisibility(View.VISIBLE);
        provinceValue.setVisibility(View.VISIBLE);
        provinceValue.setText(getString(R.string.select_placeholder));
        provinceValue.setTextColor(getResources().getColor(R.color.blue_selected));
        cityValue.setVisibility(View.GONE);
        areaValue.setVisibility(View.GONE);
        courseLabel.setTextColor(getResources().getColor(R.color.black));
        regionLabel.setTextColor(getResources().getColor(R.color.blue_selected));
        yearLabel.setTextColor(getResources().getColor(R.color.black));
        showLoading("");
        Map<String, Object> requestParams = new HashMap<>();
        // The province request adds the chosen book's name to the same course and member fields
        // that loadBooks sends.
        requestParams.put("courseName", courseName);
        requestParams.put("vipId", UserPrefs.getVipId());
        requestParams.put("bookName", ((JsonElement) selectedBook.getObject()).getAsString());
        okhttp3.RequestBody requestParamBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParams));
        disposables.add(RetrofitClient.getInstance().getApiService().getQuestionProvinces(UserPrefs.getToken(), requestParamBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.debug("PXRYFragment", "getQuestionProvince data=" + response.toString());
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            JsonObject jsonObject = response.getData();
                            JsonArray dataArray = jsonObject.getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                dataList.clear();
                                SelectItemData item;
                                for (JsonElement element : dataArray) {
                                    item = new SelectItemData();
                                    // Tag 4 routes taps on these rows to onProvinceSelected.
                                    item.setType(4);
                                    CustomProvinceData provinceData = gson.fromJson(element, CustomProvinceData.class);
                                    item.setObject(provinceData);
                                    dataList.add(item);
                                }
                                adapter.updateData(dataList);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // On success a toast prompts for the region, the next thing to
                                // choose.
                                ToastUtils.showToast(context, getString(R.string.select_region));
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.debug("PXRYFragment", "getQuestionProvince throwable=" + throwable.getMessage());
                        ToastUtils.showToast(context, getString(R.string.err_http));
                        dismissLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }));
    }

    private void loadYears() {
        courseArrow.setImageResource(R.drawable.checkbox_checked);
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        // The year tab is marked active; the dropdown rows are left as they are.
        yearArrow.setImageResource(R.drawable.checkbox_unchecked);
        courseLabel.setTextColor(getResources().getColor(R.color.black));
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        yearLabel.setTextColor(getResources().getColor(R.color.blue_selected));
        showLoading("");
        Map<String, Object> requestParams = new HashMap<>();
        // The year list depends only on the chosen area's id, so selectedArea must be set before
        // this is called.
        requestParams.put("areaTermtrainId", ((CustomAreaData) selectedArea.getObject()).getAreaTermtrainId());
        okhttp3.RequestBody requestParamBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParams));
        disposables.add(RetrofitClient.getInstance().getApiService().getQuestionYears(UserPrefs.getToken(), requestParamBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.debug("PXRYFragment", "getQuestionYear data=" + response.toString());
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            JsonObject jsonObject = response.getData();
                            JsonArray dataArray = jsonObject.getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                dataList.clear();
                                SelectItemData item;
                                for (JsonElement element : dataArray) {
                                    item = new SelectItemData();
                                    // Tag 7 routes taps on these rows to onYearSelected, which
                                    // shows the start button.
                                    item.setType(7);
                                    CustomYearData year = gson.fromJson(element, CustomYearData.class);
                                    item.setObject(year);
                                    dataList.add(item);
                                }
                                adapter.updateData(dataList);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(context, getString(R.string.select_year));
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.debug("PXRYFragment", "getQuestionYear throwable=" + throwable.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.err_http));
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }));
    }

    private void loadBooks() {
        // The course tab is marked active, which is the first level of the chain.
        courseArrow.setImageResource(R.drawable.checkbox_unchecked);
        provinceArrow.setImageResource(R.drawable.checkbox_checked);
        yearArrow.setImageResource(R.drawable.checkbox_checked);
        courseLabel.setTextColor(getResources().getColor(R.color.blue_selected));
        regionLabel.setTextColor(getResources().getColor(R.color.black));
        yearLabel.setTextColor(getResources().getColor(R.color.black));
        showLoading("");
        Map<String, Object> requestParams = new HashMap<>();
        // Books are requested by course name and member id only; no earlier choice is needed.
        requestParams.put("courseName", courseName);
        requestParams.put("vipId", UserPrefs.getVipId());
        okhttp3.RequestBody requestParamBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParams));
        disposables.add(RetrofitClient.getInstance().getApiService().getQuestionVersion(UserPrefs.getToken(), requestParamBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.debug("PXRYFragment", "getQuestionBooks data=" + response.toString());
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            JsonObject jsonObject = response.getData();
                            JsonArray dataArray = jsonObject.getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                dataList.clear();
                                SelectItemData item;
                                for (JsonElement element : dataArray) {
                                    item = new SelectItemData();
                                    item.setType(3);
                                    // Book entries are kept as raw JsonElements instead of being
                                    // parsed into a data class, and the adapter and handlers read
                                    // them with getAsString.
                                    item.setObject(element);
                                    dataList.add(item);
                                }
                                adapter.updateData(dataList);
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // Unlike the other loads, this one also toggles contentLayout,
                                // hiding it whenever no book list can be shown.
                                contentLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(context, getString(R.string.select_course));
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        Logger.debug("PXRYFragment", "getQuestionBooks throwable=" + throwable.getMessage());
                        ToastUtils.showToast(context, getString(R.string.err_http));
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Callback the adapter uses to pass the tapped position and item back to the fragment.
     */
    interface ItemClickListener<T> {
        void onItemClick(int pos, T data);
    }

    /**
     * One adapter serves every level; rows differ only in how their name is read, chosen by the
     * item's type tag.
     */
    class SelectAdapter extends BaseAdapter2<SelectItemData> {

        private ItemClickListener listener;
        /**
         * Index of the highlighted row, or -1 when no row is highlighted.
         */
        private int selectedPosition;

        public SelectAdapter(Context context, List<SelectItemData> data) {
            super(context, R.layout.child_select_item, data);
            // Starts with no row highlighted.
            selectedPosition = -1;
        }

        @Override
        public void bindItemData(BaseViewHolder holder, SelectItemData data, int position) {
            // Rows are rebound after each highlight change, so only the row at selectedPosition is
            // drawn blue and all others black.
            if (selectedPosition == position) {
                holder.setTextColor(R.id.name, QuestionSelectFragment.this.context, R.color.blue_selected);
            } else {
                holder.setTextColor(R.id.name, QuestionSelectFragment.this.context, R.color.black);
            }
            int viewType = data.getType();
            // An item with an unknown tag shows an empty name.
            String name = "";
            switch (viewType) {
                case 3:
                    name = ((JsonElement) data.getObject()).getAsString();
                    break;
                case 4:
                    name = ((CustomProvinceData) data.getObject()).getProvince();
                    break;
                case 5:
                    name = ((CustomCityData) data.getObject()).getCity();
                    break;
                case 6:
                    name = ((CustomAreaData) data.getObject()).getArea();
                    break;
                case 7:
                    name = ((CustomYearData) data.getObject()).getYear();
                    break;
            }
            holder.setText(R.id.name, name);
        }

        public void updateData(List<SelectItemData> data) {
            // Replaces the base adapter's items; in this fragment the list passed in is always
            // dataList itself.
            items = data;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public void bindItemView(final BaseViewHolder holder, final SelectItemData data, final int position) {
            holder.setViewClickListener(R.id.layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is set before the callback runs, so a handler that reloads the
                    // list sees it cleared again by updateData once new data arrives.
                    setSelectedPosition(position);
                    if (listener != null) {
                        listener.onItemClick(position, data);
                    }
                }
            });
        }

        public void setOnItemClickListener(ItemClickListener lstener) {
            this.listener = lstener;
        }

        /**
         * Sets the highlighted row and rebinds every row so the previous highlight is redrawn in
         * black.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }
    }
}
