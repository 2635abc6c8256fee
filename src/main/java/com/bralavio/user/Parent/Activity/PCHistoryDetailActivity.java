/*
 * Shows a student's learning situation for one grade and semester: a summary with avatar, labels
 * and overall remarks, plus per-tab detail with a radar item and knowledge points. onCreate reads
 * the Intent extras, sets up views and adapters, requests the summary, sets the toolbar title, and
 * then performs a click on the tab that matches the subject extra. dohisClick maps the tab ids to
 * selectTab, which highlights the tab and calls loadSubjectDetail with the tab's text as the
 * subject. That response is parsed into SituationDetailData and passed to showKnowledge, which
 * refills the radarItems and pointItems lists behind the two adapters.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.SituationData;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.View.TagLayout;
import com.bralavio.user.adapter.KnowledgePointAdapter;
import com.bralavio.user.adapter.RadarAdapter;
import com.bralavio.user.adapter.StringListAdapter2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCHistoryDetailActivity extends BaseActivity {

    private String TAG = PCHistoryDetailActivity.class.getSimpleName();
    private CommenToolBar toolBar;
    private TagLayout tagLayout;
    private TextView allTab;
    private TextView firstTab;
    private TextView secondTab;
    private RecyclerView radarList;
    private RoundImageView avatar;
    private RecyclerView overallList;

    /**
     * Set from the Intent in readIntentExtras. grade and semester go with every detail request and
     * also build the toolbar title.
     */
    private String grade = "";
    private String vipId;
    private int semester = 0;
    private String subject = "";
    private RecyclerView knowledgeList;
    private TextView knowledgeTitle;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private NestedScrollView scrollView;

    /**
     * Lists behind RadarAdapter and KnowledgePointAdapter. They are cleared and refilled in place,
     * then the adapter is notified; they are never replaced.
     */
    private List<SituationDetailData.Radar> radarItems;
    /**
     * Label texts from the summary; only showSituationAbstract fills this list, and nothing clears
     * it.
     */
    private List<String> labels;
    private LinearLayout overallLayout;
    private List<SituationDetailData.KnowledgePoint> pointItems;
    private KnowledgePointAdapter pointAdapter;
    private RadarAdapter radarAdapter;

    private Context context;

    /**
     * Fills the summary part. The avatar is loaded only when studentImg is non-empty; otherwise
     * the default avatar set in initViews stays. The tag layout and the overall-situation block
     * are each hidden when their JSON array gives no strings.
     */
    private void showSituationAbstract(SituationData situationData) {
        if (!TextUtils.isEmpty(situationData.getStudentImg())) {
            ImageLoader.loadImage(context, situationData.getStudentImg(), avatar);

        }

        // Each label element is read with getAsString, so the array is expected to hold primitive
        // strings.
        for (JsonElement label : situationData.getLabels()) {
            labels.add(label.getAsString());
        }
        if (labels.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setTags(labels);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        List<String> list = new ArrayList<>();
        for (JsonElement overall : situationData.getOverallSituation()) {
            list.add(overall.getAsString());
        }
        if (list.size() > 0) {
            overallLayout.setVisibility(View.VISIBLE);
            // Each call builds a new StringListAdapter2 over a fresh list.
            StringListAdapter2 adapter = new StringListAdapter2(this, list);
            overallList.setAdapter(adapter);
        } else {
            overallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Radar data is a single JSON object. When it is absent or JSON null, the radar list is hidden
     * and its items are left as they were; otherwise it is parsed into one Radar that becomes the
     * only item. Knowledge points are always cleared first, so an empty or missing array leaves
     * that list empty and hidden.
     */
    private void showKnowledge(SituationDetailData situationData) {
        Logger.debug(TAG, "getKnowledge:" + situationData.getKnowledge());
        if(situationData.getKnowledge() == null || situationData.getKnowledge().isJsonNull()) {
            radarList.setVisibility(View.GONE);
        }else {
            radarList.setVisibility(View.VISIBLE);
            radarItems.clear();
            SituationDetailData.Radar radarItem = gson.fromJson(situationData.getKnowledge(), SituationDetailData.Radar.class);
            radarItems.add(radarItem);
            radarAdapter.notifyDataSetChanged();
        }

        pointItems.clear();
        addKnowledgePoints(situationData.getKnowledgePoint());
        pointAdapter.notifyDataSetChanged();

    }

    /**
     * Requests the summary for vipId. Only a response with data hides the loading layout and shows
     * the scroll view, so an empty response or an error leaves the loading layout on screen.
     */
    private void loadSituationAbstract() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService()
                .getLearningSituationAbstract(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.debug(TAG, "getSituationAbstract code = " + apiResponse.getCode());

                        if (apiResponse != null && apiResponse.getData() != null) {
                            Logger.debug(TAG, "getSituationAbstract data = " + apiResponse.getData());
                            // The inherited gson converts the data object into SituationData.
                            SituationData situationData = gson.fromJson(apiResponse.getData(), SituationData.class);
                            loadingLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            showSituationAbstract(situationData);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Loads one tab's detail; the indicator from showLoading is dismissed on both result and
     * error. A response without data swaps the data layout for the empty layout instead of parsing
     * anything.
     */
    private void loadSubjectDetail(String subj) {
        showLoading("");
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        // subj is the tab's display text passed by selectTab; for example, tapping the first tab
        // sends the R.string.score_situation_tab1 text as subject.
        params.put("subject", subj);
        params.put("grade", grade);
        params.put("semester", semester);
        RetrofitClient.getInstance().getApiService()
                .getLearningSituationDetail(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();

                        if (apiResponse != null && apiResponse.getData() != null) {
                            Logger.debug(TAG, "getSubjectSituationDetail getData = " + apiResponse.getData());
                            dataLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            SituationDetailData situationDetailData = gson.fromJson(apiResponse.getData(), SituationDetailData.class);
                            showKnowledge(situationDetailData);
                        } else {
                            dataLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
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
     * Reads grade, semester, subject and vipId from the Intent. A missing semester becomes -1, and
     * an empty or missing vipId falls back to the one in UserPrefs.
     */
    private void readIntentExtras() {
        //接收
        grade = getIntent().getStringExtra("grade");
        semester = getIntent().getIntExtra("semester", -1);
        subject = getIntent().getStringExtra("subject");
        vipId = getIntent().getStringExtra("vipId");
        if (TextUtils.isEmpty(vipId)) {
            this.vipId = UserPrefs.getVipId();
        }
    }

    private void initViews() {
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        TextView course = (TextView) findViewById(R.id.course);
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);

        tagLayout = (TagLayout) findViewById(R.id.tag_layout);
        allTab = (TextView) findViewById(R.id.all);
        firstTab = (TextView) findViewById(R.id.first);
        secondTab = (TextView) findViewById(R.id.second);
        radarList = (RecyclerView) findViewById(R.id.radar_chart_rv);
        avatar = (RoundImageView) findViewById(R.id.avatar);
        overallList = (RecyclerView) findViewById(R.id.overall_list);
        knowledgeList = (RecyclerView) findViewById(R.id.knowledge_list);
        overallLayout = (LinearLayout) findViewById(R.id.overall_layout);
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        knowledgeTitle = (TextView) findViewById(R.id.knowledge_title);

        // The default avatar shows until the summary supplies a studentImg.
        ImageLoader.loadResource(context, R.drawable.default_avatar, avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        overallList.setLayoutManager(layoutManager);
        LinearLayoutManager knowledgeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        knowledgeList.setLayoutManager(knowledgeLayoutManager);

        RecyclerView.LayoutManager radarLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        radarList.setLayoutManager(radarLayoutManager);

        getString(R.string.score_situation_tab2);

        // Lists and adapters are created here, before onCreate calls loadSituationAbstract or
        // performs the tab click, because the response handlers and showKnowledge use them.
        labels = new ArrayList<>();
        radarItems = new ArrayList<>();
        pointItems = new ArrayList<>();
        pointAdapter = new KnowledgePointAdapter(PCHistoryDetailActivity.this, pointItems);
        radarAdapter = new RadarAdapter(gson, PCHistoryDetailActivity.this, radarItems);
        radarList.setAdapter(radarAdapter);

        knowledgeList.setAdapter(pointAdapter);
        // The toolbar's right button opens PConditionHistoryActivity without extras.
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PConditionHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the background and resets the text colour of all three tabs, then highlights one by
     * comparing tab with the tab strings. The tab3 text highlights secondTab, the tab1 text
     * highlights firstTab, and anything else, including the tab2 text, highlights allTab. Every
     * call ends with a detail request, so tapping the current tab again reloads it.
     */
    private void selectTab(String tab) {
        this.allTab.setBackground(null);
        this.firstTab.setBackground(null);
        this.secondTab.setBackground(null);
        this.allTab.setTextColor(getResources().getColor(R.color._333333));
        this.firstTab.setTextColor(getResources().getColor(R.color._333333));
        this.secondTab.setTextColor(getResources().getColor(R.color._333333));
        if (tab.equals(getString(R.string.score_situation_tab3))) {
            this.secondTab.setBackgroundResource(R.drawable.tab2_select);
            this.secondTab.setTextColor(getResources().getColor(R.color.tab_select));
        } else if (tab.equals(getString(R.string.score_situation_tab1))) {
            this.firstTab.setBackgroundResource(R.drawable.tab2_select);
            this.firstTab.setTextColor(getResources().getColor(R.color.tab_select));
        } else {
            this.allTab.setBackgroundResource(R.drawable.tab2_select);
            this.allTab.setTextColor(getResources().getColor(R.color.tab_select));
        }
        loadSubjectDetail(tab);

    }

    /**
     * Appends one KnowledgePoint per array element to pointItems. For null, a non-array or an
     * empty array, it hides the knowledge title and list instead. The caller clears pointItems
     * first and notifies the adapter afterwards.
     */
    private void addKnowledgePoints(JsonElement koRoot) {
        if (koRoot == null || !koRoot.isJsonArray() || koRoot.getAsJsonArray().size() < 1) {
            Logger.debug(TAG, "KonewPoint is null");
            knowledgeTitle.setVisibility(View.GONE);
            knowledgeList.setVisibility(View.GONE);
        } else {
            knowledgeTitle.setVisibility(View.VISIBLE);
            knowledgeList.setVisibility(View.VISIBLE);

            Logger.debug(TAG, "KnowledgeRootPoint:" + koRoot.toString());
            for (JsonElement child : koRoot.getAsJsonArray()) {
                SituationDetailData.KnowledgePoint newPoint = gson.fromJson(child, SituationDetailData.KnowledgePoint.class);
                pointItems.add(newPoint);
            }
        }
    }

    /**
     * Maps the tab views to their strings: allTab uses score_situation_tab2 and secondTab uses
     * score_situation_tab3, so the number in each string name differs from the view name.
     */
    public void dohisClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                selectTab(getString(R.string.score_situation_tab2));
                break;
            case R.id.first:
                selectTab(getString(R.string.score_situation_tab1));
                break;
            case R.id.second:
                selectTab(getString(R.string.score_situation_tab3));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pchistory_detail);
        context = this;
        readIntentExtras();
        initViews();
        loadSituationAbstract();
        // Semester 1 gives the 上学期 suffix, and any other value, including the -1 default, gives
        // 下学期; for example, grade G with semester 2 titles the page G下学期. A missing grade extra
        // makes the title start with "null".
        String semes = semester == 1 ? "上学期" : "下学期";
        String title = grade + semes;
        toolBar.setTitleText(title);

        // performClick runs the tab's click handling, so the first detail load takes the same path
        // as a user tap. A subject that matches neither the tab2 nor the tab1 text, including a
        // missing subject, selects secondTab.
        if (getString(R.string.score_situation_tab2).equals(subject)) {

            allTab.performClick();
        } else if (getString(R.string.score_situation_tab1).equals(subject)) {

            firstTab.performClick();
        } else {

            secondTab.performClick();
        }
    }

}
