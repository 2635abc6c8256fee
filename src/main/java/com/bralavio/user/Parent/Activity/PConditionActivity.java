/*
 * Shows a child's learning situation. A summary request fills the avatar, the label tags and the
 * overall remarks, and a per-subject request fills a radar list and a knowledge-point list.
 * onCreate binds the views, starts the summary request, then taps the first subject tab.
 * selectSubject highlights the chosen tab, stores it and calls loadSubjectDetail, whose response
 * flows through bindKnowledge and bindKnowledgePoints. The radar and knowledge lists are shared
 * with their adapters, so they are refilled in place and the adapters are notified. Buttons open a
 * history screen and a recommendation screen that receives the current subject.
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
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.SituationData;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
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

public class PConditionActivity extends BaseActivity {
	private NestedScrollView scrollView;
	private LinearLayout loadingLayout;
	private CommenToolBar toolBar;
	private TagLayout tagLayout;
	private TextView defaultSubjectTab, secondSubjectTab, thirdSubjectTab, knowledgeTitle;
	private RecyclerView radarRecycler, knowledgeRecycler, subjectRecycler, overallRecycler;
	private RoundImageView studentAvatar;
	private LinearLayout overallLayout, contentLayout, emptyLayout;
	private String startTime, endTime;
	/**
	 * Currently selected subject, held as the display string of one of the three tabs. initViews
	 * sets it to the math string, selectSubject replaces it, and the recommend button forwards it
	 * as "current_subject".
	 */
	private String subject;
	/**
	 * Label strings from the summary response, appended to by bindSituation.
	 */
	private List<String> subjectTags;
	/**
	 * Backing list of radarAdapter. After bindKnowledge it holds at most one Radar, because it is
	 * cleared before the single add.
	 */
	private List<SituationDetailData.Radar> radarData;
	/**
	 * Backing list of knowledgeAdapter, emptied and refilled for every subject response.
	 */
	private List<SituationDetailData.KnowledgePoint> knowledgePoints;
	private RadarDetailAdapter radarAdapter;
	private KnowledgePointAdapter knowledgeAdapter;
	private Context context;
	private String logTag = PConditionActivity.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p_condition);
		context = this;

		// initViews must run first: the loaders and selectSubject use the views, lists and
		// adapters it creates.
		initViews();

		loadSituationAbstract();

		// Fires the first tab's click listener so an initial subject is selected and its detail
		// requested without user input.
		defaultSubjectTab.performClick();
	}

	private void initViews() {
		scrollView = findViewById(R.id.situation_scrollview);
		loadingLayout = findViewById(R.id.blank_layout);
		TextView historyBtn = findViewById(R.id.history_btn);

		toolBar = findViewById(R.id.toolbar);
		RelativeLayout titleLayout = findViewById(R.id.situation_title_layout);
		tagLayout = findViewById(R.id.condition_tag_layout);
		defaultSubjectTab = findViewById(R.id.math_tab_btn);
		secondSubjectTab = findViewById(R.id.en_tab_btn);
		thirdSubjectTab = findViewById(R.id.ch_tab_btn);
		radarRecycler = findViewById(R.id.radar_recycler);
		studentAvatar = findViewById(R.id.student_image);
		overallRecycler = findViewById(R.id.overall_recycler);
		knowledgeRecycler = findViewById(R.id.knowledge_recycler);
		overallLayout = findViewById(R.id.overall_layout);
		contentLayout = findViewById(R.id.situation_content_layout);
		emptyLayout = findViewById(R.id.condition_empty_layout);
		knowledgeTitle = findViewById(R.id.knowledge_title);
		LinearLayout knowledgeTitleLayout = findViewById(R.id.knowledge_title_layout);
		subjectRecycler = findViewById(R.id.subject_tab_recycler);

		// The default avatar stays unless the summary supplies a non-empty image URL.
		ImageLoader.loadResource(context, R.drawable.def_student_avatar_img, studentAvatar);

		overallRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		subjectRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		knowledgeRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		radarRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


		// The default subject matches the first tab, which is highlighted when no other tab's
		// string matches.
		subject = getString(R.string.math);
		subjectTags = new ArrayList<>();
		radarData = new ArrayList<>();
		knowledgePoints = new ArrayList<>();
		knowledgeAdapter = new KnowledgePointAdapter(context, knowledgePoints);
		radarAdapter = new RadarDetailAdapter(gson, context, radarData, "");
		radarRecycler.setAdapter(radarAdapter);
		knowledgeRecycler.setAdapter(knowledgeAdapter);
		// Opens the history screen with no extras, so it falls back to the stored vipId and its
		// first page.
		toolBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PConditionHistoryActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadSituationAbstract() {
		Map<String, Object> param = new HashMap<>();
		param.put("vipId", UserPrefs.getVipId());
		// Summary request sent with the stored vipId. The loading placeholder is hidden and the
		// scroll view shown only when data arrives, so a null response or an error leaves the
		// placeholder showing.
		RetrofitClient.getInstance().getApiService().getLearningSituationAbstract(UserPrefs.getToken(), AppUtil.toJsonBody(param))
				.compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
				.subscribe(new Consumer<ApiResponse>() {
					@Override
					public void accept(ApiResponse response) throws Exception {
						Logger.log(logTag, "getSituationAbstract code = " + response.getCode());
						if (response == null || response.getData() == null) {
							return;
						}
						Logger.log(logTag, "getSituationAbstract data = " + response.getData());
						SituationData data = gson.fromJson(response.getData(), SituationData.class);
						loadingLayout.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);

						bindSituation(data);
					}
				}, new ErrorConsumer() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						super.accept(throwable);
					}
				});
	}


	/**
	 * Tags are shown only when there are at least two labels. For example, ["a"] hides the tag
	 * layout and ["a","b"] shows two tags. The overall section follows the same rule: with zero or
	 * one entry the whole section is hidden.
	 */
	private void bindSituation(SituationData data){
		if (!TextUtils.isEmpty(data.getStudentImg())){
			ImageLoader.loadImage(context, data.getStudentImg(), studentAvatar);
		}
		for (JsonElement label : data.getLabels()) {
			subjectTags.add(label.getAsString());
		}
		if (subjectTags.size() > 1){
			tagLayout.setVisibility(View.VISIBLE);
			tagLayout.setTags(subjectTags);
		} else {
			tagLayout.setVisibility(View.GONE);
		}

		List<String> overallData = new ArrayList<>();
		for (JsonElement jsonElement : data.getOverallSituation()) {
			overallData.add(jsonElement.getAsString());
		}
		if (overallData.size() > 1){
			overallLayout.setVisibility(View.VISIBLE);
			StringListAdapter2 adapter = new StringListAdapter2(this, overallData);
			overallRecycler.setAdapter(adapter);
		} else {
			overallLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing or JSON-null knowledge element hides the radar list; otherwise the list is
	 * replaced by the single parsed Radar.
	 */
	private void bindKnowledge(SituationDetailData data) {
		Logger.log(logTag, "getKnowledge:"+data.getKnowledge());
		if (data.getKnowledge() != null && !data.getKnowledge().isJsonNull()){
			radarRecycler.setVisibility(View.VISIBLE);
			radarData.clear();
			radarData.add(gson.fromJson(data.getKnowledge(), SituationDetailData.Radar.class));
			radarAdapter.notifyDataSetChanged();
		} else {
			radarRecycler.setVisibility(View.GONE);
		}

		// Clearing before binding means a missing or empty array leaves the list empty. Notifying
		// in every case removes rows left over from the previous subject.
		knowledgePoints.clear();
		bindKnowledgePoints(data.getKnowledgePoint());
		knowledgeAdapter.notifyDataSetChanged();

	}

	/**
	 * Hides both the title and the list when root is null, is not an array, or has no elements.
	 * Otherwise it shows both and appends one parsed KnowledgePoint per element.
	 */
	private void bindKnowledgePoints(JsonElement root){
		if (root == null || !root.isJsonArray() || root.getAsJsonArray().size() < 1){
			Logger.log(logTag,"KonewPoint is null");
			knowledgeTitle.setVisibility(View.GONE);
			knowledgeRecycler.setVisibility(View.GONE);
			return;
		}
		knowledgeTitle.setVisibility(View.VISIBLE);
		knowledgeRecycler.setVisibility(View.VISIBLE);
		Logger.log(logTag, "KnowledgeRootPoint:"+root.toString());
		for (JsonElement knowLeadge : root.getAsJsonArray()) {
			knowledgePoints.add(gson.fromJson(knowLeadge, SituationDetailData.KnowledgePoint.class));
		}
	}

	/**
	 * Each subject switch issues a new request. dismissLoading runs on both success and error.
	 * Null data swaps the content area for the empty layout.
	 */
	private void loadSubjectDetail(final String subject){
		Map<String, Object> param = new HashMap<>();
		param.put("vipId", UserPrefs.getVipId());
		param.put("subject", subject);

		RetrofitClient.getInstance().getApiService().getLearningSituationDetail(UserPrefs.getToken(), AppUtil.toJsonBody(param))
				.compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
				.subscribe(new Consumer<ApiResponse>() {
					@Override
					public void accept(ApiResponse response) throws Exception {
						dismissLoading();
						if (response == null || response.getData() == null) {
							contentLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							return;
						}
						Logger.log(logTag, "getSubjectSituationDetail getData = " + response.getData());
						contentLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						SituationDetailData data = gson.fromJson(response.getData(), SituationDetailData.class);
						bindKnowledge(data);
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
	 * Maps each subject tab id to its subject string. The recommend button opens PCuoTiNewActivity
	 * with the current subject, the time-range fields and the current child taken from
	 * SSApplication.
	 */
	public void doConditionClick(View view) {
		switch (view.getId()) {
			case R.id.math_tab_btn:
				//数学
				selectSubject(getString(R.string.math));
				break;
			case R.id.en_tab_btn:
				selectSubject(getString(R.string.en));
				break;
			case R.id.ch_tab_btn:
				selectSubject(getString(R.string.ch));
				break;
			case R.id.history_recommend_btn:
				Intent intent = new Intent(context, PCuoTiNewActivity.class);
				intent.putExtra("current_subject", subject);
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				intent.putExtra("current_child", SSApplication.getCurrentChild());
				startActivity(intent);
				break;
		}
	}

	/**
	 * Resets all three tabs to the unselected look, then highlights one. Any subject other than
	 * the ch or en strings highlights the first tab; for example, the math string gives
	 * defaultSubjectTab.
	 */
	private void selectSubject(final String subject) {
		this.subject = subject;
		defaultSubjectTab.setBackground(null);
		secondSubjectTab.setBackground(null);
		thirdSubjectTab.setBackground(null);

		defaultSubjectTab.setTextColor(getResources().getColor(R.color.gray_color));
		secondSubjectTab.setTextColor(getResources().getColor(R.color.gray_color));
		thirdSubjectTab.setTextColor(getResources().getColor(R.color.gray_color));
		if (subject.equals(getString(R.string.ch))) {
			thirdSubjectTab.setBackgroundResource(R.drawable.home_menu_bg);
			thirdSubjectTab.setTextColor(getResources().getColor(R.color.white));
		} else if (subject.equals(getString(R.string.en))) {
			secondSubjectTab.setBackgroundResource(R.drawable.home_menu_bg);
			secondSubjectTab.setTextColor(getResources().getColor(R.color.white));
		} else {
			defaultSubjectTab.setBackgroundResource(R.drawable.home_menu_bg);
			defaultSubjectTab.setTextColor(getResources().getColor(R.color.white));
		}

		// Reloads the detail for the newly stored subject after the highlight.
		loadSubjectDetail(subject);

	}
}
