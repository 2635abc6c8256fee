/*
 * Builds a student's learning-situation page, which has two parts. The summary block holds an
 * avatar, labels and overall-situation lines. The per-subject detail block holds a radar section
 * and a list of knowledge points. onCreateView reads vipId from the arguments, wires the views and
 * adapters in initViews, and requests the summary. onActivityCreated then registers the three
 * subject tabs and clicks the first one, which requests the math detail. Tab clicks go through
 * onClick to selectSubject, which restyles the tabs, updates the radar adapter's subject and loads
 * that subject's detail. The two requests run independently, and each one updates only its own
 * part of the layout.
 */
package com.bralavio.user.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PConditionHistoryActivity;
import com.bralavio.user.Parent.Data.SituationData;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LoadingDialog;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.View.TagLayout;
import com.bralavio.user.adapter.KnowledgePointAdapter;
import com.bralavio.user.adapter.RadarDetailAdapter;
import com.bralavio.user.adapter.StringListAdapter2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SituationFragment extends Fragment implements View.OnClickListener {
    private String logTag = "PXueQingFragment";

    /**
     * Set from getActivity() in onCreateView. It is used for every adapter, image load and intent
     * below.
     */
    private Context context;
    private Gson gson;
    private String vipId;
    /**
     * Holds the subject of the most recently selected tab. initViews sets it to math at the start.
     */
    private String currentSubject;

    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    private TextView knowledgeTitle;
    private TextView historyLink;
    private TextView historyMore;
    private GifView loadingGif;
    private LoadingDialog loadingDialog;
    private CommenToolBar toolbar;
    private TagLayout tagLayout;

    private RecyclerView knowledgeList;
    private RecyclerView overallList;
    private RecyclerView radarList;
    private LinearLayout nodataLayout;

    private NestedScrollView scrollView;
    private RoundImageView avatar;
    private RelativeLayout loadingLayout;

    /**
     * labels feeds the tag row. knowledgePoints and radarItems are the lists handed to their
     * adapters, so a refresh means changing these same instances and then notifying the adapter.
     */
    private List<String> labels;
    private List<SituationDetailData.KnowledgePoint> knowledgePoints;
    private List<SituationDetailData.Radar> radarItems;

    private KnowledgePointAdapter knowledgeAdapter;
    private RadarDetailAdapter radarAdapter;
    private LinearLayout overallContainer;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    /**
     * Used by the framework to restore the fragment after its activity is recreated; vipId comes
     * back from the arguments set by the other constructor.
     */
    public SituationFragment() {
    }

    /**
     * vipId is kept in the arguments, so it survives recreation. It is sent with both requests and
     * handed to the radar adapter.
     */
    @SuppressLint("ValidFragment")
    public SituationFragment(String vipId) {
        Bundle args = new Bundle();
        args.putString("vipId", vipId);
        setArguments(args);
    }

    /**
     * 显示简况
     */
    private void showSituationAbstract(SituationData data) {
        // 头像
        String studentImg = data.getStudentImg();
        // When the image URL is null or empty, the default head image loaded in initViews stays in
        // place.
        if (!TextUtils.isEmpty(studentImg)) {
            ImageLoader.loadImage(context, studentImg, avatar);
        }
        // 标签
        JsonArray jsonArray = data.getLabels();
        // Each label element is read as a plain string.
        for (JsonElement e : jsonArray) {
            labels.add(e.getAsString());
        }
        // The tag row is shown when there is at least one label; with none it is hidden.
        if (labels.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setTags(labels);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        // 总体情况
        List<String> overallLines = new ArrayList<>();
        // Each overall-situation element is likewise read as a string, one line per element.
        for (JsonElement e : data.getOverallSituation()) {
            overallLines.add(e.getAsString());
        }
        // The overall situation follows the same rule: no lines hides the whole block.
        // A new adapter is built on every call.
        if (overallLines.size() > 0) {
            overallContainer.setVisibility(View.VISIBLE);
            StringListAdapter2 overallAdapter = new StringListAdapter2(context, overallLines);
            overallList.setAdapter(overallAdapter);
        } else {
            overallContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示特定科目的详情
     */
    private void showSituationDetail(SituationDetailData data) {
        // 一级二级知识点
        if (data.getKnowledge() == null || data.getKnowledge().isJsonNull()) {
            // This branch runs when the knowledge object is absent or JSON null. The radar list is
            // hidden and its earlier item is not touched.
            radarList.setVisibility(View.GONE);
        } else {
            radarList.setVisibility(View.VISIBLE);
            // After this step the radar list holds exactly one entry: the whole knowledge object
            // parsed as a single Radar.
            radarItems.clear();
            radarItems.add(gson.fromJson(data.getKnowledge(), SituationDetailData.Radar.class));
            radarAdapter.notifyDataSetChanged();
        }
        // Knowledge points are cleared before showKnowledgePoints refills them, and the adapter is
        // notified even when nothing was added. That way a subject with no points leaves no rows
        // from the previous subject.
        knowledgePoints.clear();
        showKnowledgePoints(data.getKnowledgePoint());
        knowledgeAdapter.notifyDataSetChanged();
    }

    /**
     * 获取学情简况
     */
    private void loadSituationAbstract() {
        // The body is {"vipId": ...}, built by AppUtil.toJsonBody and sent with the stored token.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().getLearningSituationAbstract(UserPrefs.getToken(), AppUtil.toJsonBody(objectMap))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // The full-page loading layout is hidden on both success and failure, so a
                        // failed summary request does not leave the page covered.
                        loadingLayout.setVisibility(View.GONE);
                        Logger.debug(logTag, "getSituationAbstract code = " + response.getCode());
                        // Only a response carrying data switches the page from the no-data layout
                        // to the scroll view. Otherwise the visibility of both is left unchanged.
                        if (null != response && null != response.getData()) {
                            Logger.debug(logTag, "getSituationAbstract data = " + response.getData());
                            SituationData data = gson.fromJson(response.getData(), SituationData.class);
                            nodataLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            showSituationAbstract(data);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        super.accept(throwable);
                    }
                });
    }

    /**
     * 获取特定科目的质量分析详情
     *
     * @param subject 科目
     */
    private void loadSubjectDetail(String subject) {
        // The body is {"vipId": ..., "subject": ...}. The subject is the tab's resource string;
        // for example, clicking the first tab sends the math string.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("vipId", vipId);
        objectMap.put("subject", subject);
        RetrofitClient.getInstance().getApiService().getLearningSituationDetail(UserPrefs.getToken(), AppUtil.toJsonBody(objectMap))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        hideLoading();
                        Logger.debug(logTag, "getSubjectSituationDetail data" + response);
                        if (null != response && null != response.getData()) {
                            Logger.debug(logTag, "getSubjectSituationDetail getData = " + response.getData());
                            // A response with data shows the detail layout. A response without
                            // data shows the empty layout instead. The summary section is not
                            // touched in either case.
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            SituationDetailData data = gson.fromJson(response.getData(), SituationDetailData.class);
                            // 显示数据
                            showSituationDetail(data);
                        }else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorConsumer() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error only the loading dialog is dismissed. The detail layout keeps
                        // whatever the last successful subject showed.
                        hideLoading();
                        super.accept(throwable);
                    }
                });
    }


    private void initViews(View view) {
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingGif = view.findViewById(R.id.iv_loading);
        loadingGif.setImageResource(R.drawable.loading_gif);
        scrollView = view.findViewById(R.id.wc_scrollview);
        nodataLayout = view.findViewById(R.id.empty_layout);
        TextView unableTag = view.findViewById(R.id.tv_msg);
        historyLink = view.findViewById(R.id.btn_to_area_history);
        historyMore = view.findViewById(R.id.btn_more_history);
        toolbar = view.findViewById(R.id.toolbar);
        RelativeLayout totalHeader = view.findViewById(R.id.total_header_layout);
        tagLayout = view.findViewById(R.id.layout_total_label);
        firstTab = view.findViewById(R.id.tv_first);
        secondTab = view.findViewById(R.id.tv_second);
        thirdTab = view.findViewById(R.id.tv_third);
        radarList = view.findViewById(R.id.wc_list_area);
        avatar = view.findViewById(R.id.iv_student_image);
        overallList = view.findViewById(R.id.wc_list_total);
        knowledgeList = view.findViewById(R.id.wc_list_tag);
        overallContainer = view.findViewById(R.id.layout_total);
        contentLayout = view.findViewById(R.id.layout_detail);
        emptyLayout = view.findViewById(R.id.layout_nodata);
        knowledgeTitle = view.findViewById(R.id.tag_title);
        // The default head image goes in first; showSituationAbstract replaces it only when the
        // server sends a non-empty image URL.
        ImageLoader.loadResource(context, R.drawable.img_head, avatar);
        // 初始化RecyclerView
        overallList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        knowledgeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        radarList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // 初始化数据源
        currentSubject = getString(R.string.senior_math);
        labels = new ArrayList<>();
        radarItems = new ArrayList<>();
        knowledgePoints = new ArrayList<>();
        knowledgeAdapter = new KnowledgePointAdapter(context, knowledgePoints);
        radarAdapter = new RadarDetailAdapter(gson, context, radarItems, vipId);
        radarList.setAdapter(radarAdapter);
        knowledgeList.setAdapter(knowledgeAdapter);
        // 注册事件
        historyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PConditionHistoryActivity.class));
            }
        });
        historyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PConditionHistoryActivity.class));
            }
        });

        //获取学情历史
        toolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PConditionHistoryActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * 选择激活查看的科目
     *
     * @param subject 指定科目
     */
    private void selectSubject(String subject) {
        // The subject is recorded and handed to the radar adapter before the request, so radar
        // rows rendered after the response use the new subject.
        currentSubject = subject;
        // 修改radar的显示科目
        radarAdapter.setSubject(subject);

        // All three tabs are reset first. The branch below then highlights one, and any subject
        // that is neither physics nor chemistry falls through to the first tab.
        firstTab.setBackground(null);
        secondTab.setBackground(null);
        thirdTab.setBackground(null);
        firstTab.setTextColor(getResources().getColor(R.color.color_737373));
        secondTab.setTextColor(getResources().getColor(R.color.color_737373));
        thirdTab.setTextColor(getResources().getColor(R.color.color_737373));
        if (subject.equals(getString(R.string.senior_physics))) {
            thirdTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            thirdTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        } else if (subject.equals(getString(R.string.senior_chemistry))) {
            secondTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            secondTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        } else {
            firstTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            firstTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        }
        // Every tab click sends a new detail request, including a repeat click on the tab that is
        // already selected.
        loadSubjectDetail(subject);
    }

    /**
     * 显示知识点
     */
    private void showKnowledgePoints(JsonElement point) {
        // Null data, a non-array element or an empty array hides both the title and the list. For
        // example, a JSON object sent in place of an array takes this branch.
        if (point == null || !point.isJsonArray() || point.getAsJsonArray().size() < 1) {
            Logger.debug(logTag, "KonewPoint is null");
            knowledgeTitle.setVisibility(View.GONE);
            knowledgeList.setVisibility(View.GONE);
        } else {
            knowledgeTitle.setVisibility(View.VISIBLE);
            knowledgeList.setVisibility(View.VISIBLE);
            Logger.debug(logTag, "KnowledgeRootPoint:" + point.toString());
            // Each element is parsed as a KnowledgePoint and appended to knowledgePoints, which
            // showSituationDetail has just cleared.
            for (JsonElement e : point.getAsJsonArray()) {
                knowledgePoints.add(gson.fromJson(e, SituationDetailData.KnowledgePoint.class));
            }
        }
    }

    /**
     * 隐藏Loading
     */
    public void hideLoading() {
        // Does nothing when loadingDialog is null.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册切换视图的按钮事件
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        firstTab.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_worry_course_layout, container, false);
        context = getActivity();
        gson = new Gson();
        // Expects the arguments written by the one-argument constructor, or by a framework restore
        // of them.
        vipId = getArguments().getString("vipId");
        // 初始化界面显示
        initViews(root);
        // 加载学生简明信息
        loadSituationAbstract();
        return root;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the three tab ids select a subject; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.tv_first:
                selectSubject(getString(R.string.senior_math));
                break;
            case R.id.tv_second:
                selectSubject(getString(R.string.senior_chemistry));
                break;
            case R.id.tv_third:
                selectSubject(getString(R.string.senior_physics));
                break;
            default:
                break;
        }
    }
}
