/*
 * Robolectric tests of the parent's report screens: weekly, monthly and semester growth reports,
 * their histories and details, sharing for points, recommended practice and the atlas. Most tests
 * seed a fresh parent and child with a bought service and a growth report, open the report through
 * a home entry, and wait for a seeded value such as the score before checking anything.
 * weeklyReportFromHome performs that setup for three tests and returns the loaded screen; later
 * seeds in those tests key their records by UserPrefs.getVipId(). Navigation is followed by taking
 * the screen's next started intent and building the target activity from it.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bralavio.user.Parent.Activity.PAtlasActivity;
import com.bralavio.user.Parent.Activity.PAtlasDetailActivity;
import com.bralavio.user.Parent.Activity.PPointDetailActivity;
import com.bralavio.user.Parent.Activity.PStudyHistoryDtActivity;
import com.bralavio.user.Parent.Activity.PStudyReportProActivity;
import com.bralavio.user.Parent.Activity.PYbDetailActivity;
import com.bralavio.user.Parent.Activity.PYbHistoryListActivity;
import com.bralavio.user.Parent.Activity.PZbDetailActivity;
import com.bralavio.user.Parent.Activity.PZbHistoryListActivity;
import com.bralavio.user.Parent.Activity.RecoQuestionActivity;
import com.bralavio.user.Parent.Activity.RecoQuestionWebActivity;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Each test starts signed in as the shared parent; tests that need their own family seed it
     * afterwards.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** Home's weekly report, for a child of its own with a bought service and a math report of two knowledge points. */
    static PStudyReportProActivity weeklyReportFromHome(String phone) {
        // The user id is "u" plus the phone, so each caller's phone gives a separate user.
        TestSupport.seed("users", "{\"userId\":\"u" + phone + "\",\"phone\":\"" + phone + "\",\"userName\":\"周芳\"}");
        // parentWithChild returns the new child's vip id, which keys the service and report seeded
        // next.
        String vipId = TestSupport.parentWithChild(phone, "周小报", "");
        // A bought service is marked for the child before the report is opened from home.
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // A math report scoring 73 with one module of two knowledge points, the text the callers
        // look for.
        TestSupport.seed("growthReports", "{\"vipId\":\"" + vipId + "\",\"subject\":\"数学\",\"learningScore\":73,\"moduleList\":[{\"module\":\"数与代数\",\"knowledgePointMasteryList\":[{\"knowledgeName\":\"分数加法\"},{\"knowledgeName\":\"小数乘法\"}]}]}");
        Intent open = TestSupport.fromHome("周小报", R.id.weekly_report, PStudyReportProActivity.class);
        // setup runs the activity through create, start and resume so its loading begins.
        PStudyReportProActivity report = Robolectric.buildActivity(PStudyReportProActivity.class, open).setup().get();
        // 73 is the seeded learningScore; once it shows, the report has been applied and the
        // screen is returned ready.
        TestSupport.idleUntilText(report, "73");
        return report;
    }

    /** Home's weekly report shows the child's report with its knowledge points; the history button opens the study history. */
    @Test
    public void growthReportShowsTheWeeklyReport() {
        // Each test passes its own phone, so each gets its own user and child.
        PStudyReportProActivity screen = weeklyReportFromHome("13800000501");
        String shown = TestSupport.texts(screen);
        // The module and both knowledge point names must be on screen; the full screen text is the
        // failure message.
        assertTrue(shown, shown.contains("数与代数") && shown.contains("分数加法") && shown.contains("小数乘法"));
        screen.findViewById(R.id.tv_history_dt).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PStudyHistoryDtActivity.class.getName(), next.getComponent().getClassName());
        // The history intent carries the vip id held in UserPrefs.
        assertEquals(UserPrefs.getVipId(), next.getStringExtra("vipId"));
    }

    /** Sharing the weekly report earns share points once the parent comes back; a second share that day only tells why not. */
    @Test
    public void sharingTheWeeklyReportEarnsPointsOnceADay() {
        // Reads the signed-in parent's profile through the app's Retrofit client; blockingFirst
        // waits for the first item of the RxJava stream.
        com.google.gson.JsonObject me = com.bralavio.user.Mode.network.RetrofitClient.getInstance().getApiService()
                .getUserInfo(UserPrefs.getToken()).blockingFirst().getData();
        // The first entry of childList is converted to PChildInfo with Gson and made the current
        // child before the report opens.
        SSApplication.setCurrentChild(new com.google.gson.Gson().fromJson(me.getAsJsonArray("childList").get(0), com.bralavio.user.Parent.Data.PChildInfo.class));
        // Points are compared as the whole collection's text; a longer text means a record was
        // added.
        String before = TestSupport.collText("points");
        // The controller is kept so the activity can later be paused and resumed like a return
        // from the share target.
        org.robolectric.android.controller.ActivityController<PStudyReportProActivity> controller =
                Robolectric.buildActivity(PStudyReportProActivity.class, new Intent(RuntimeEnvironment.getApplication(), PStudyReportProActivity.class)).setup();
        PStudyReportProActivity screen = controller.get();
        // 91 is the score in the signed-in parent's data; once it shows, the report has loaded.
        TestSupport.idleUntilText(screen, "91");
        screen.findViewById(R.id.tv_share).performClick();
        // latestPopup is the share sheet opened by tv_share, and layout_friends picks the friends
        // target.
        View sheet = TestSupport.latestPopup().getContentView();
        sheet.findViewById(R.id.layout_friends).performClick();
        // Pausing and resuming stands for the parent coming back from sharing; points are awarded
        // on that return, not on the tap.
        controller.pause().resume();
        TestSupport.idleUntil(() -> TestSupport.collText("points").length() > before.length(), 10000);
        // The added record names its source as share1.
        assertTrue(TestSupport.collText("points").contains("\"source\":\"share1\""));

        screen.findViewById(R.id.tv_share).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.layout_friends).performClick();
        // Snapshot taken before the return, so any record added by the second share would change
        // it.
        String once = TestSupport.collText("points");
        controller.pause().resume();
        // The second share the same day is answered by this toast instead of points.
        TestSupport.idleUntil(() -> "今日已获得分享积分".equals(TestSupport.lastToast()), 10000);
        // The collection text is unchanged, so no second share record was stored.
        assertEquals(once, TestSupport.collText("points"));
    }

    /** The weekly report's history lists two weeks; the older opens its detail with that week's report; its practice opens the practice PDF. */
    @Test
    public void weeklyHistoryOpensTheWeeksReport() {
        // With an empty intent the report shows the signed-in parent's data, the same score 91 as
        // in the share test.
        PStudyReportProActivity report = TestSupport.start(PStudyReportProActivity.class, new Intent());
        TestSupport.idleUntilText(report, "91");
        report.findViewById(R.id.tv_historical_reports).performClick();
        PZbHistoryListActivity list = TestSupport.start(PZbHistoryListActivity.class, shadowOf(report).getNextStartedActivity());
        // The history lists a week with 12 knowledge points; the week with 9 is the older one
        // opened next.
        TestSupport.idleUntilText(list, "共学习12个知识点");
        // rowWithText finds the row containing the phrase, and item_view inside it is the tap
        // target.
        TestSupport.rowWithText(list.findViewById(R.id.history_Recycler), "共学习9个知识点").findViewById(R.id.item_view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PZbDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is built from the intent the row started, so its extras such as beginTime are
        // what the row supplied.
        PZbDetailActivity detail = Robolectric.buildActivity(PZbDetailActivity.class, open).setup().get();
        // 79 is that older week's score.
        TestSupport.idleUntilText(detail, "79");
        // The detail shows the week start it received as the beginTime extra.
        assertTrue(TestSupport.texts(detail).contains(open.getStringExtra("beginTime")));

        detail.findViewById(R.id.practice_button).performClick();
        Intent practice = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecoQuestionWebActivity.class.getName(), practice.getComponent().getClassName());
        RecoQuestionWebActivity pdf = Robolectric.buildActivity(RecoQuestionWebActivity.class, practice).setup().get();
        // Loaded means the viewer visible and the loading row gone; checking both keeps the test
        // from passing while loading still shows.
        TestSupport.idleUntil(() -> pdf.findViewById(R.id.pdf_viewer).getVisibility() == View.VISIBLE
                && pdf.findViewById(R.id.rl_loading).getVisibility() == View.GONE, 10000);
        // The empty-state layout stays hidden and the PDF container is shown.
        assertEquals(View.GONE, pdf.findViewById(R.id.ll_empty_layout).getVisibility());
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.ll_pdf).getVisibility());
    }

    /** Home's monthly report shows the child's month and its learned units; the history lists two months; the older opens its report, whose missing share link is told. */
    @Test
    public void monthlyHistoryOpensTheMonthsReport() {
        TestSupport.seed("users", "{\"userId\":\"u13800000521\",\"phone\":\"13800000521\",\"userName\":\"吴芳\"}");
        String vipId = TestSupport.parentWithChild("13800000521", "吴小月", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // An unclosed JSON template: "0%s" gives the two-digit month, %<s reuses that same
        // argument for lastMonth, then score and proportion follow. For (6, 86, 0.75) it yields
        // month "06", lastMonth "6", learningScore 86 and transcendedStudentProportion 0.75.
        String month = "{\"vipId\":\"" + vipId + "\",\"year\":\"2024\",\"month\":\"0%s\",\"lastMonth\":\"%<s\",\"learningScore\":%s,\"transcendedStudentProportion\":%s,\"increasedScore\":1";
        // The units part closes the object; only 语文 lists learned units, two of them, while 数学 and
        // 英语 have none.
        String units = ",\"subjectKnowledgeInfoList\":[{\"subject\":\"语文\",\"learnedUnitList\":[{\"unitName\":\"古诗两首\"},{\"unitName\":\"找春天\"}]},{\"subject\":\"数学\"},{\"subject\":\"英语\"}]}";
        // June's growth report is the one given a shareLink; May's below has none.
        TestSupport.seed("growthReports", String.format(month, 6, 86, 0.75) + ",\"shareLink\":\"https://pages.app-host.example/m\"" + units);
        TestSupport.seed("growthReports", String.format(month, 5, 77, 0.5) + units);
        // monthlyReports documents carry no units, so the template is closed with a bare brace.
        TestSupport.seed("monthlyReports", String.format(month, 6, 86, 0.75) + "}");
        TestSupport.seed("monthlyReports", String.format(month, 5, 77, 0.5) + "}");
        PStudyReportProActivity report = Robolectric.buildActivity(PStudyReportProActivity.class,
                TestSupport.fromHome("吴小月", R.id.study_report, PStudyReportProActivity.class)).setup().get();
        // The headline joins the lastMonth number with the unit names, separated by 、 and followed
        // by 等单元.
        TestSupport.idleUntilText(report, "6月学习了：古诗两首、找春天等单元");
        String shown = TestSupport.texts(report);
        // The proportion 0.75 shows as 75% after the month number, beside the score 86.
        assertTrue(shown, shown.contains("86") && shown.contains("6月超过了75%的同学"));
        report.findViewById(R.id.history_button).performClick();
        PYbHistoryListActivity list = TestSupport.start(PYbHistoryListActivity.class, shadowOf(report).getNextStartedActivity());
        // History rows are titled year年month月 with the two-digit month, e.g. 2024年06月.
        TestSupport.idleUntilText(list, "2024年06月");
        TestSupport.rowWithText(list.findViewById(R.id.yb_history_list), "2024年05月").findViewById(R.id.item_view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PYbDetailActivity.class.getName(), open.getComponent().getClassName());
        PYbDetailActivity detail = Robolectric.buildActivity(PYbDetailActivity.class, open).setup().get();
        // 77 is May's score; its proportion 0.5 shows as 50%.
        TestSupport.idleUntilText(detail, "77");
        assertTrue(TestSupport.texts(detail).contains("5月超过了50%的同学"));
        // moreButton opens the share popup, and friendShareLayout picks sharing to friends.
        detail.findViewById(R.id.moreButton).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.friendShareLayout).performClick();
        // May's report has no shareLink, so the share is answered with share_link_missing.
        assertEquals(detail.getString(R.string.share_link_missing), TestSupport.lastToast());
    }

    /** Home's report screen, its three tabs opened and its points dialog showing, shows the child's month again after it is recreated (as on rotation). */
    @Test
    public void monthlyReportComesBackAfterRecreation() {
        TestSupport.seed("users", "{\"userId\":\"u13800000551\",\"phone\":\"13800000551\",\"userName\":\"郑芳\"}");
        String vipId = TestSupport.parentWithChild("13800000551", "郑小月", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // The June report sets addIntegral to 5 and has one learned unit, whose name the headline
        // below shows.
        TestSupport.seed("growthReports", "{\"vipId\":\"" + vipId + "\",\"year\":\"2024\",\"month\":\"06\",\"lastMonth\":\"6\",\"learningScore\":82,\"addIntegral\":5,"
                + "\"subjectKnowledgeInfoList\":[{\"subject\":\"语文\",\"learnedUnitList\":[{\"unitName\":\"小蝌蚪找妈妈\"}]}]}");
        // The controller is kept so the same activity can be recreated later.
        org.robolectric.android.controller.ActivityController<PStudyReportProActivity> controller = Robolectric.buildActivity(PStudyReportProActivity.class,
                TestSupport.fromHome("郑小月", R.id.study_report, PStudyReportProActivity.class)).setup();
        TestSupport.idleUntilText(controller.get(), "6月学习了：小蝌蚪找妈妈等单元");
        // The three tabs are visited in turn, ending back on the monthly tab.
        controller.get().findViewById(R.id.tab_weekly).performClick();
        controller.get().findViewById(R.id.tab_semester).performClick();
        controller.get().findViewById(R.id.tab_monthly).performClick();
        // recreate destroys and rebuilds the activity as a configuration change does;
        // controller.get() then returns the new instance.
        controller.recreate();
        // The rebuilt screen must load and show the month again by itself.
        TestSupport.idleUntilText(controller.get(), "6月学习了：小蝌蚪找妈妈等单元");
        // Lets delayed work run before the test ends, so errors it raises fail this test.
        TestSupport.idleFor(2500);
    }

    /** A month's report that names only one subject still shows its score and units. */
    @Test
    public void monthsReportWithOneSubjectShowsItsScore() {
        // The July report names only 语文 in subjectKnowledgeInfoList.
        TestSupport.seed("growthReports", "{\"vipId\":\"v1\",\"year\":\"2024\",\"month\":\"07\",\"lastMonth\":\"7\",\"learningScore\":64,"
                + "\"subjectKnowledgeInfoList\":[{\"subject\":\"语文\",\"learnedUnitList\":[{\"unitName\":\"古诗两首\"}]}]}");
        // The extras name the same vipId, year and month as the seeded report.
        PYbDetailActivity detail = Robolectric.buildActivity(PYbDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PYbDetailActivity.class)
                .putExtra("vipId", "v1").putExtra("year", "2024").putExtra("month", "07")).setup().get();
        TestSupport.idleUntilText(detail, "64");
        String shown = TestSupport.texts(detail);
        assertTrue(shown, shown.contains("古诗两首"));
    }

    /** The study history lists weeks, months and semesters; a semester opens its detail; the semester tab's history lists semesters too. */
    @Test
    public void studyHistoryListsWeeksMonthsAndSemesters() {
        PStudyHistoryDtActivity screen = TestSupport.start(PStudyHistoryDtActivity.class, new Intent().putExtra("vipId", "v1"));
        // The first tab lists weeks, recognised by the 12-point row.
        TestSupport.idleUntilText(screen, "共学习12个知识点");
        screen.findViewById(R.id.tab_chart).performClick();
        TestSupport.idleUntilText(screen, "2024年05月");
        // The chart tab replaces the week rows rather than adding to them.
        assertFalse(TestSupport.texts(screen).contains("共学习12个知识点"));

        screen.findViewById(R.id.tab_list).performClick();
        TestSupport.idleUntilText(screen, "三年级上学期");
        // chartCompareRadar inside the semester row is the tap target for its detail.
        TestSupport.rowWithText(screen.findViewById(R.id.rcycler_list), "三年级上学期").findViewById(R.id.chartCompareRadar).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.bralavio.user.Parent.Activity.PCHistoryDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is opened for the semester's subject, 数学.
        assertEquals("数学", open.getStringExtra("subject"));
        Activity detail = Robolectric.buildActivity(com.bralavio.user.Parent.Activity.PCHistoryDetailActivity.class, open).setup().get();
        TestSupport.idleUntilText(detail, "本学期数学掌握较好");

        // An intent of type SEMESTER_GROWTH_REPORT_NOTICE opens the report on its semester
        // content.
        PStudyReportProActivity report = TestSupport.start(PStudyReportProActivity.class, new Intent().setType("SEMESTER_GROWTH_REPORT_NOTICE"));
        TestSupport.idleUntilText(report, "本学期数学掌握较好");
        report.findViewById(R.id.btn_more_history).performClick();
        // btn_more_history queues the history intent, from which PConditionHistoryActivity is
        // built.
        Activity history = Robolectric.buildActivity(com.bralavio.user.Parent.Activity.PConditionHistoryActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        TestSupport.idleUntilText(history, "三年级上学期");
    }

    /** The semester tab of a child with one label and one overall line shows both. */
    @Test
    public void semesterTabShowsASingleLabelAndLine() {
        // The weekly report is loaded first; the semester data is seeded only afterwards.
        PStudyReportProActivity report = weeklyReportFromHome("13800000531");
        // Keyed by UserPrefs.getVipId() for the helper's child, with one label and one overall
        // line.
        TestSupport.seed("situations", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"studentImg\":\"\","
                + "\"labels\":[\"专注\"],\"overallSituation\":[\"本学期几何进步明显\"]}");
        // The test relies on the semester tab reading its data on this click, after the seed
        // above.
        report.findViewById(R.id.tab_semester).performClick();
        // the overview's reply has come once its loading row is gone
        TestSupport.idleUntil(() -> report.findViewById(R.id.loading_layout) != null
                && report.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 10000);
        String shown = TestSupport.texts(report);
        // Both single entries must show.
        assertTrue(shown, shown.contains("专注") && shown.contains("本学期几何进步明显"));
    }

    /** The report's training button sends its knowledge points to recommended practice, which shows each point's questions. */
    @Test
    public void recommendedPracticeShowsTheQuestions() {
        PStudyReportProActivity report = weeklyReportFromHome("13800000541");
        // Training is seeded for three points, while the report names only two of them.
        TestSupport.seed("recommendTrain", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"subject\":\"数学\",\"knowledgeList\":["
                + "{\"knowledgeName\":\"分数加法\",\"questionList\":[{\"question\":\"<p>1/2 + 1/3 = ?</p>\"}]},"
                + "{\"knowledgeName\":\"小数乘法\",\"questionList\":[{\"question\":\"<p>0.2 × 0.3 = ?</p>\"}]},"
                + "{\"knowledgeName\":\"长度单位\",\"questionList\":[{\"question\":\"<p>1米 = ?厘米</p>\"}]}]}");
        // tv_fztl starts recommended practice with the report's knowledge points.
        report.findViewById(R.id.tv_fztl).performClick();
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(RecoQuestionActivity.class.getName(), open.getComponent().getClassName());
        // The list extra holds the report's two points, not the three seeded for training.
        assertEquals(2, ((java.util.List<?>) open.getSerializableExtra("list")).size());
        RecoQuestionActivity screen = Robolectric.buildActivity(RecoQuestionActivity.class, open).setup().get();
        WebView page = screen.findViewById(R.id.wv_train_question);
        // The shadow WebView records the last loadDataWithBaseURL call; a non-null record means
        // the page was filled.
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000);
        // data is the HTML passed to that call.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // the questions of the report's two points, not of a point the report does not name
        assertTrue(html, html.contains("1/2 + 1/3") && html.contains("0.2 × 0.3") && !html.contains("1米"));
    }

    /** The atlas opens a subject's map, and a point's detail lists its knowledge points. */
    @Test
    public void atlasShowsTheMapAndAPointsDetail() {
        // ly_character_report on home opens the atlas for the named child.
        PAtlasActivity atlas = TestSupport.start(PAtlasActivity.class, TestSupport.fromHome("李明", R.id.ly_character_report, PAtlasActivity.class));
        // tv_second starts the map detail of a subject.
        atlas.findViewById(R.id.tv_second).performClick();
        Intent open = shadowOf(atlas).getNextStartedActivity();
        assertEquals(PAtlasDetailActivity.class.getName(), open.getComponent().getClassName());
        PAtlasDetailActivity map = Robolectric.buildActivity(PAtlasDetailActivity.class, open).setup().get();
        // The map has loaded once the loading row is gone, and its layout must then be visible.
        TestSupport.idleUntil(() -> map.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_layout).getVisibility());

        // The point detail gets the map intent's type plus the point's id and name.
        PPointDetailActivity point = TestSupport.start(PPointDetailActivity.class, new Intent().setType(open.getType())
                .putExtra("point_id", "a11").putExtra("point_name", "段落大意"));
        // Waiting for a knowledge point of a11 shows the point's detail has loaded; its name must
        // also appear.
        TestSupport.idleUntilText(point, "找中心句");
        assertTrue(TestSupport.texts(point).contains("段落大意"));
    }
}
