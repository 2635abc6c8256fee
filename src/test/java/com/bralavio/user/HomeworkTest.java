/*
 * Robolectric tests of the parent's homework screens, signed in as TestSupport.PARENT_PHONE before
 * each test: today's tasks and history, correction details, day reports and their WeChat sharing,
 * the month calendar and its wheel, semester detail, records, wrong-question history, older task
 * lists and rating a report. Each test seeds server collections with JSON through
 * TestSupport.seed, starts a screen either directly or from the Intent a previous screen started,
 * and waits for the loaded views. Some expected texts are not seeded in the test that checks them
 * and come from the signed-in parent's existing data. The static helpers count, homework, openDay
 * and tapDay are shared between tests.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.CheckQuestionWebActivity;
import com.bralavio.user.Parent.Activity.PCHistoryDetailActivity;
import com.bralavio.user.Parent.Activity.PCalendarActivity;
import com.bralavio.user.Parent.Activity.PFeedbackActivity;
import com.bralavio.user.Parent.Activity.PPhotoListActivity;
import com.bralavio.user.Parent.Activity.PCuotiHistoryActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PHistoryJobActivity;
import com.bralavio.user.Parent.Activity.PImageDetailActivity;
import com.bralavio.user.Parent.Activity.PHomeworkRecordActivity;
import com.bralavio.user.Parent.Activity.PHwDetailActivity;
import com.bralavio.user.Parent.Activity.PHwFeedbackActivity;
import com.bralavio.user.Parent.Activity.PHWObjectFeedbackActivity;
import com.bralavio.user.Parent.Activity.PStutentSayActivity;
import com.bralavio.user.Parent.Activity.PZuoyeFeedbackActivity;
import com.bralavio.user.Parent.Activity.PJobDetailActivity;
import com.bralavio.user.Parent.Activity.PjobTaskActivity;
import com.bralavio.user.Parent.Activity.PjobTaskNewActivity;
import com.bralavio.user.Parent.Activity.PNantiSoluteActivity;
import com.bralavio.user.Parent.Data.HisTaskData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.HorizontalWheelView;
import com.bralavio.user.View.MonthDateView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Before
    public void signIn() {
        // Runs before every test, so each one is signed in as the same parent even when a test
        // later switches UserPrefs to another child.
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /**
     * Returns 0 while the list has no adapter, so wait conditions can be polled before the data
     * arrives without failing on a null adapter.
     */
    static int count(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The homework screen as home's drawer opens it, its history laid out once it has this many days. */
    static PjobTaskNewActivity homework(int days) {
        // The screen is reached through home's ly_work_task drawer entry, using the Intent
        // fromHome captures.
        PjobTaskNewActivity screen = TestSupport.start(PjobTaskNewActivity.class, TestSupport.fromHome(null, R.id.ly_work_task, PjobTaskNewActivity.class));
        TestSupport.idleUntil(() -> count(screen, R.id.rlv_homework) >= days, 10000);
        // Fetching row 0 is done so that callers can reach the rows through getChildAt, as openDay
        // and ratingTheReportIsStored do.
        TestSupport.row(screen.findViewById(R.id.rlv_homework), 0);
        return screen;
    }

    /** Taps the date of a history row and opens the day's tasks it starts, loaded. */
    static PHistoryJobActivity openDay(PjobTaskNewActivity homework, int row) {
        ((RecyclerView) homework.findViewById(R.id.rlv_homework)).getChildAt(row).findViewById(R.id.tv_task_date).performClick();
        // The day screen is started elsewhere than this activity's started intents, so awaitScreen
        // is used to get its Intent.
        PHistoryJobActivity screen = TestSupport.start(PHistoryJobActivity.class, TestSupport.awaitScreen(PHistoryJobActivity.class, 3000));
        // A hidden loading layout is taken as the sign that the day's data has been shown.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 10000);
        return screen;
    }

    /** Today's subjects and the history load; a handed-in subject opens its correction detail. */
    @Test
    public void todayTasksAndHistoryOpenTheCorrectionDetail() {
        PjobTaskNewActivity screen = homework(3);
        // The name in the hint is not seeded here; it comes from the signed-in parent's child.
        assertEquals(screen.getString(R.string.pjob_zyb_not_hint, "李明"), ((TextView) screen.findViewById(R.id.tv_sign_hint)).getText().toString());
        assertEquals(screen.getString(R.string.njt), ((TextView) screen.findViewById(R.id.tv_math_status)).getText().toString());
        screen.findViewById(R.id.rl_math).performClick();
        // The math row's status is njt, and tapping it starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.rl_chinese).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PHwDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail receives the subject's task bean under the extra data, and its subject has to
        // be the one tapped.
        assertEquals("语文", ((HisTaskData.SubjectTaskListBean) next.getSerializableExtra("data")).getSubject());

        // The correction is seeded after the Intent is captured but before the detail starts,
        // because the detail loads its data when it starts. correctionStatus 2 with one knowledge
        // entry gives one wrong-knowledge row and a visible pie chart.
        TestSupport.seed("corrections", "{\"homeworkId\":\"hw1\",\"subject\":\"语文\",\"correctionStatus\":2,\"wrongQuestionKnowledgeList\":[{\"knowledgeName\":\"拼音\",\"wrongQuestionProportion\":100,\"wrongQuestionCount\":2}]}");
        PHwDetailActivity detail = TestSupport.start(PHwDetailActivity.class, next);
        TestSupport.idleUntil(() -> count(detail, R.id.recyclerview_wrong_knowledge) == 1, 10000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pie_chat).getVisibility());
    }

    /** A correction that failed shows its state and no results. */
    @Test
    public void failedCorrectionShowsItsStateOnly() {
        TestSupport.seed("corrections", "{\"homeworkId\":\"hw39f\",\"subject\":\"数学\",\"correctionStatus\":7}");
        // A task bean is built by hand, so the detail is opened as if from a list, with homeworkId
        // hw39f matching the seeded correction.
        HisTaskData.SubjectTaskListBean task = new HisTaskData.SubjectTaskListBean();
        task.setHomeworkId("hw39f");
        task.setSubject("数学");
        task.setStatus(2);
        PHwDetailActivity detail = TestSupport.start(PHwDetailActivity.class, new Intent().putExtra("data", task));
        TextView status = detail.findViewById(R.id.text_status);
        TestSupport.idleUntil(() -> detail.getString(R.string.correct_failure).equals(status.getText().toString()), 10000);
        // Status 7 shows the correct_failure text and hides the whole result layout.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_result).getVisibility());
    }

    /** Puts a WeChat API in place that keeps each request the app sends; returns that list. */
    private static List<Object> sentToWeChat() {
        List<Object> sent = new ArrayList<>();
        // A dynamic proxy stands in for the WeChat API held in SSApplication.wxApi. sendReq
        // records its request and reports success, any other method returning boolean answers
        // false, and everything else returns null.
        SSApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if ("sendReq".equals(method.getName())) {
                sent.add(args[0]);
                return true;
            }
            // Answering false for boolean methods keeps calls such as availability checks from
            // unboxing a null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        return sent;
    }

    /** The report of a day (as a system message opens it) is shared to a WeChat chat as a page of that child and day. */
    @Test
    public void feedbackReportOfADaySharesItsPageToWeChat() {
        PChildInfo child = new PChildInfo();
        child.setChildName("李明");
        // A current child holding only a name is set before the screen starts.
        SSApplication.setCurrentChild(child);
        List<Object> sent = sentToWeChat();
        PHwFeedbackActivity screen = TestSupport.start(PHwFeedbackActivity.class, new Intent().putExtra("date", TestSupport.day(1)).putExtra("vipId", "v1"));
        TestSupport.idleUntilText(screen, "计算题注意进位");
        screen.findViewById(R.id.share).performClick();
        PopupWindow menu = TestSupport.latestPopup();
        menu.getContentView().findViewById(R.id.share_to_session).performClick();
        // Exactly one request must be sent, and it must target a chat session instead of moments.
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, url.endsWith("index.html?vipId=v1&date=" + TestSupport.day(1)));
        // The shared link must not carry the parent's access token, since it is meant for people
        // outside the app.
        assertFalse(url, url.contains("accessToken") || url.contains(UserPrefs.getToken()));
    }

    /** A day's object report (as a type 5 push opens it) is shared to WeChat moments as a page of that child and day, without the session. */
    @Test
    public void objectReportOfADaySharesItsPageToWeChat() {
        List<Object> sent = sentToWeChat();
        // The date extra includes a time (19:20:00), but the shared URL is expected to end with
        // the day alone: for day(1) plus the time, the URL ends with date=day(1).
        PHWObjectFeedbackActivity screen = TestSupport.start(PHWObjectFeedbackActivity.class, new Intent().setType("hp5").putExtra("date", TestSupport.day(1) + " 19:20:00").putExtra("vipId", "v1").putExtra("page_type", 5));
        screen.findViewById(R.id.top_bar_share_button).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.share_to_moments_button).performClick();
        assertEquals(1, sent.size());
        String url = ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl;
        assertTrue(url, url.endsWith("index.html?vipId=v1&date=" + TestSupport.day(1)));
        // As with the day report, the link must be free of the token.
        assertFalse(url, url.contains("accessToken") || url.contains(UserPrefs.getToken()));
    }

    /** A day's report with two of the three subjects still shows its corrections and advice. */
    @Test
    public void feedbackReportWithTwoSubjectsShowsItsAdvice() {
        // Only math and Chinese appear in subjectTaskList (both status 3), and correctList holds
        // math alone, so the report lacks English.
        TestSupport.seed("homeworkReports", "{\"vipId\":\"v1\",\"pushId\":\"hp40b\",\"date\":\"" + TestSupport.day(5) + "\",\"teacherAdvice\":\"字迹要工整\",\"shareLink\":\"\",\"subjectTaskList\":[{\"subject\":\"数学\",\"status\":3},{\"subject\":\"语文\",\"status\":3}],\"correctList\":[{\"subject\":\"数学\",\"homeworkList\":[],\"wrongItemList\":[],\"relateKnowledgeList\":[],\"unfinishedList\":[]}],\"learningState\":[]}");
        PHwFeedbackActivity screen = TestSupport.start(PHwFeedbackActivity.class, new Intent().putExtra("date", TestSupport.day(5)).putExtra("vipId", "v1"));
        TestSupport.idleUntilText(screen, "字迹要工整");
        // With the third subject absent, the first subject still shows as done.
        assertEquals(screen.getString(R.string.str_done), ((TextView) screen.findViewById(R.id.tv_first_subject)).getText().toString());
    }

    /** The month's marks and the 7-day summary load; the records row opens the homework records. */
    @Test
    public void calendarShowsTheWeekSummaryAndOpensRecords() {
        TestSupport.seed("calendarTracks", "{\"vipId\":\"v1\",\"thatDay\":\"" + TestSupport.day(1) + "\",\"hasHomeWork\":1}");
        // The recent report's math counts feed the 7-day summary: homeworkCount 4 becomes the
        // homework count and wrongQuestionCount 3 becomes the mistake count.
        TestSupport.seed("recent", "{\"vipId\":\"v1\",\"date\":\"" + TestSupport.day(0) + "\",\"reportList\":[{\"courseName\":\"数学\",\"homeworkCount\":4,\"problemCount\":2,\"wrongQuestionCount\":3,\"totalCount\":85}]}");
        PCalendarActivity screen = TestSupport.start(PCalendarActivity.class, TestSupport.fromHome(null, R.id.ly_calendar_main, PCalendarActivity.class));
        TextView mathHomework = screen.findViewById(R.id.frg_seven_days_task_math_homework_count);
        // The summary is loaded once the homework count reads 4. The mistake count checked next
        // has to be 3 from the same report.
        TestSupport.idleUntil(() -> "4".equals(mathHomework.getText().toString()), 10000);
        assertEquals("3", ((TextView) screen.findViewById(R.id.frg_seven_days_task_math_mistake_count)).getText().toString());
        screen.findViewById(R.id.ll_seven_days_task_homework_records).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PHomeworkRecordActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A marked day shows its rows; homework opens the day's report (object report when no report is generated), problems open the day's solved list. */
    @Test
    public void calendarDayOpensItsReportAndSolvedProblems() {
        TestSupport.seed("calendarTracks", "{\"vipId\":\"v1\",\"thatDay\":\"" + TestSupport.day(0) + "\",\"hasHomeWork\":1,\"hasReport\":1,\"hasProblem\":1}");
        PCalendarActivity screen = TestSupport.start(PCalendarActivity.class, TestSupport.fromHome(null, R.id.ly_calendar_main, PCalendarActivity.class));
        // The extra idle time lets the month's marks load before a day is tapped; without the
        // marks the rows below would stay hidden.
        TestSupport.idleFor(1500);
        tapDay(screen, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        View homework = screen.findViewById(R.id.homework_container);
        // Today is marked with homework, report and problem, so the homework row is shown and,
        // with a report present, opens the day report.
        assertEquals(View.VISIBLE, homework.getVisibility());
        homework.performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(PHwFeedbackActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(TestSupport.day(0), report.getStringExtra("date"));
        screen.findViewById(R.id.problem_container).performClick();
        Intent solved = shadowOf(screen).getNextStartedActivity();
        assertEquals(PNantiSoluteActivity.class.getName(), solved.getComponent().getClassName());
        // The problem row opens the solved list for the same day, passed in the date extra.
        assertEquals(TestSupport.day(0), solved.getStringExtra("date"));
    }

    /** A tap on an empty cell of the month grid, after the month's last day, keeps the chosen day. */
    @Test
    public void calendarEmptyCellKeepsTheChosenDay() {
        PCalendarActivity screen = TestSupport.start(PCalendarActivity.class, TestSupport.fromHome(null, R.id.ly_calendar_main, PCalendarActivity.class));
        TestSupport.idleFor(1500);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        tapDay(screen, today);
        MonthDateView grid = screen.findViewById(R.id.monthDateView);
        // the grid's last cell (row 6, Sunday) lies after the end of every month
        tapDay(screen, 43 - MonthDateView.getFirstWeekdayOffset(grid.getmSelYear(), grid.getmSelMonth()));
        // The selected day must still be today after the tap on an empty cell.
        assertEquals(today, grid.getmSelDay());
    }

    /** The wheel's month is the grid's month; choosing the month before loads its marks, and its marked day opens. */
    @Test
    public void calendarWheelChoosesTheMonth() {
        Calendar before = Calendar.getInstance();
        // The day is set to the 10th before the month is moved back. Otherwise a date such as the
        // 31st could fall past the end of the shorter previous month.
        before.set(Calendar.DAY_OF_MONTH, 10);
        before.add(Calendar.MONTH, -1);
        String tenth = new SimpleDateFormat("yyyy-MM-dd").format(before.getTime());
        TestSupport.seed("calendarTracks", "{\"vipId\":\"v1\",\"thatDay\":\"" + tenth + "\",\"hasHomeWork\":1,\"hasReport\":1}");
        PCalendarActivity screen = TestSupport.start(PCalendarActivity.class, TestSupport.fromHome(null, R.id.ly_calendar_main, PCalendarActivity.class));
        TestSupport.idleFor(1000);
        HorizontalWheelView wheel = screen.findViewById(R.id.wheelview);
        // Before any swipe, the wheel's label (formatted as yyyy年MM月) names the current month.
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), wheel.getCurentItemStr());
        wheel.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 900, 100);
        // The wheel is laid out 900 pixels wide and tapped at x 150, left of its centre (450). The
        // test expects this to move the wheel to the previous month.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 50, 0));
        // Two seconds of main-looper time are run so the wheel can settle before its label is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(before.getTime()), wheel.getCurentItemStr());
        TestSupport.idleFor(1000);
        tapDay(screen, 10);
        screen.findViewById(R.id.homework_container).performClick();
        // Day 10 of the chosen month must be the seeded marked day, so the homework row opens with
        // that full date.
        assertEquals(tenth, shadowOf(screen).getNextStartedActivity().getStringExtra("date"));
    }

    /** A past semester's subject detail lists its knowledge points; a subject without data shows the empty view. */
    @Test
    public void semesterDetailPerSubject() {
        TestSupport.seed("situationDetails", "{\"vipId\":\"v1\",\"subject\":\"数学\",\"grade\":\"三年级\",\"semester\":1,\"knowledgePoint\":[{\"style\":\"计算\",\"wrongNum\":2,\"totalNum\":10,\"percent\":20,\"noKnowledgePoint\":[]},{\"style\":\"应用\",\"wrongNum\":1,\"totalNum\":5,\"percent\":20,\"noKnowledgePoint\":[]}]}");
        // Grade 三年级 and semester 1 are the values the heading must turn into 三年级上学期.
        PCHistoryDetailActivity screen = TestSupport.start(PCHistoryDetailActivity.class, new Intent().putExtra("grade", "三年级").putExtra("semester", 1).putExtra("subject", "数学").putExtra("vipId", "v1"));
        // Two knowledge points were seeded, so two rows are expected.
        TestSupport.idleUntil(() -> count(screen, R.id.knowledge_list) == 2, 10000);
        assertTrue(TestSupport.texts(screen).contains("三年级上学期"));
        screen.findViewById(R.id.second).performClick();
        // No data was seeded for the second subject tab, so it shows the empty layout and hides
        // the data layout.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, screen.findViewById(R.id.data_layout).getVisibility());
    }

    /** Taps a day of the shown month on the month grid, as a finger would. */
    static void tapDay(PCalendarActivity screen, int day) {
        MonthDateView grid = screen.findViewById(R.id.monthDateView);
        // The grid is measured, laid out and drawn at 700 by 600 pixels, giving 7 columns and 6
        // rows of 100-pixel cells that the coordinates below assume.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 600);
        grid.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        // Cell index is the month's first-weekday offset plus the day minus 2. For example, an
        // offset of 3 and day 10 give cell 11: column 4, row 1, tapped at x 450, y 150, the centre
        // of that cell.
        int cell = MonthDateView.getFirstWeekdayOffset(grid.getmSelYear(), grid.getmSelMonth()) + day - 2;
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7) * 100 + 50;
        // A down and an up at the same point, 10 ms apart, make a tap without any movement.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // A short idle lets the selection's effects, such as showing the day's rows, run before
        // the caller checks them.
        TestSupport.idleFor(300);
    }

    /** Opened as the calendar's records row opens it: the child's pushes are listed; praise opens that push's report with its advice. */
    @Test
    public void homeworkRecordsOpenTheFeedbackOfThePush() {
        TestSupport.seed("homeworkHistory", "{\"vipId\":\"v1\",\"pushId\":\"hp42\",\"pushTime\":\"" + TestSupport.day(3) + " 19:00:00\",\"suggest\":\"背诵要熟练\",\"type\":1,\"homeworkPictureList\":[]}");
        // The report for push hp42 lists Chinese as status 3 and math and English as status 7. Its
        // teacher advice matches the pushed suggestion checked at the end.
        TestSupport.seed("homeworkReports", "{\"vipId\":\"v1\",\"pushId\":\"hp42\",\"date\":\"" + TestSupport.day(3) + "\",\"teacherAdvice\":\"背诵要熟练\",\"shareLink\":\"\",\"subjectTaskList\":[{\"subject\":\"语文\",\"status\":3},{\"subject\":\"数学\",\"status\":7},{\"subject\":\"英语\",\"status\":7}],\"correctList\":[{\"subject\":\"语文\"}],\"learningState\":[]}");
        PHomeworkRecordActivity screen = TestSupport.start(PHomeworkRecordActivity.class, new Intent());
        TestSupport.idleUntil(() -> count(screen, R.id.recycler_view) >= 2, 10000);
        // The seeded push hp42 is expected in the second row; the first row comes from the
        // parent's existing data, which holds the text checked next.
        View second = TestSupport.row(screen.findViewById(R.id.recycler_view), 1);
        assertTrue(TestSupport.texts(screen).contains("计算题注意进位"));
        second.findViewById(R.id.bt_praise).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PHwFeedbackActivity.class.getName(), next.getComponent().getClassName());
        // Praise opens the day report for that push, identified by its pushId extra.
        assertEquals("hp42", next.getStringExtra("pushId"));
        PHwFeedbackActivity report = TestSupport.start(PHwFeedbackActivity.class, next);
        TestSupport.idleUntilText(report, "背诵要熟练");
    }

    /** The week summary's math wrong-question row opens the subject's days; a day opens its questions; another subject's tab is empty. */
    @Test
    public void wrongQuestionHistoryPerSubject() {
        // One math wrong-question day is seeded for day(4), with a weekday label. The list shows
        // it as the date, two spaces and the weekday.
        TestSupport.seed("wrongHistory", "{\"vipId\":\"v1\",\"subject\":\"数学\",\"homeworkId\":\"h43\",\"homeworkTime\":\"" + TestSupport.day(4) + "\",\"weekOfHomeworkTime\":\"星期五\"}");
        TestSupport.seed("recent", "{\"vipId\":\"v1\",\"date\":\"" + TestSupport.day(0) + "\",\"reportList\":[{\"courseName\":\"数学\",\"homeworkCount\":4,\"problemCount\":2,\"wrongQuestionCount\":3,\"totalCount\":85}]}");
        PCalendarActivity calendar = TestSupport.start(PCalendarActivity.class, TestSupport.fromHome(null, R.id.ly_calendar_main, PCalendarActivity.class));
        TextView mistakes = calendar.findViewById(R.id.frg_seven_days_task_math_mistake_count);
        // Waiting for the mistake count of 3 makes sure the summary has loaded before its
        // wrong-question row is tapped.
        TestSupport.idleUntil(() -> "3".equals(mistakes.getText().toString()), 10000);
        calendar.findViewById(R.id.ll_seven_days_task_math_cuoti_history).performClick();
        PCuotiHistoryActivity screen = TestSupport.start(PCuotiHistoryActivity.class, shadowOf(calendar).getNextStartedActivity());
        TestSupport.idleUntil(() -> count(screen, R.id.cuoti_history_list) >= 2, 10000);
        View first = TestSupport.row(screen.findViewById(R.id.cuoti_history_list), 0);
        assertTrue(TestSupport.texts(screen).contains(TestSupport.day(4) + "  星期五"));
        first.findViewById(R.id.tv_check_question).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckQuestionWebActivity.class.getName(), next.getComponent().getClassName());
        CheckQuestionWebActivity questions = TestSupport.start(CheckQuestionWebActivity.class, next);
        android.webkit.WebView web = questions.findViewById(R.id.check_question_web);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000);
        // The question list text is not seeded here; it comes from the existing data for homework
        // h43.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("错题：第1、3题"));
        screen.findViewById(R.id.third_tab_layout).performClick();
        // The third subject tab has no wrong-question days, so its empty view shows and the list
        // is hidden.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.cuoti_history_empty).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, screen.findViewById(R.id.cuoti_history_list).getVisibility());
    }

    /** Today's photo badge opens the subject's photos; a day's date opens its advice, concerns and subject states. */
    @Test
    public void photoBadgeAndDayDateOpenTheirScreens() {
        TestSupport.seed("corrections", "{\"homeworkId\":\"hw70\",\"subject\":\"语文\",\"homeworkList\":[{\"homeworkPictureId\":\"hp70a\",\"fileKey\":\"/homework/v1/1.jpg\",\"status\":0}]}");
        // Switching the current child to v2 makes the homework screen load v2's tasks.
        UserPrefs.setVipId("v2");
        PjobTaskNewActivity homework = homework(1);
        homework.findViewById(R.id.iv_chinese_photo).performClick();
        PImageDetailActivity photos = TestSupport.start(PImageDetailActivity.class, TestSupport.awaitScreen(PImageDetailActivity.class, 3000));
        // The seeded correction holds one picture, so the photo grid shows one item.
        TestSupport.idleUntil(() -> ((GridView) photos.findViewById(R.id.grid_view)).getCount() == 1, 10000);
        PHistoryJobActivity screen = openDay(homework, 0);
        assertTrue(TestSupport.texts(screen).contains("朗读声音响亮"));
        assertTrue(TestSupport.texts(screen).contains("01.按时完成"));
        // The first subject's status shows a duration with the minute unit, and its button invites
        // a correction. Neither value is seeded here.
        assertEquals("35" + screen.getString(R.string.minute), ((TextView) screen.findViewById(R.id.text_status_1)).getText().toString());
        assertEquals(screen.getString(R.string.goto_correct), ((TextView) screen.findViewById(R.id.btn_subject_1)).getText().toString());
    }

    /** Home's today homework opens the older task list; there a day's handed-in subject opens its correction, loaded by child, subject and day; a day's feedback icon shows its advice and subjects; a subject to re-upload shows today's photos. */
    @Test
    public void olderTaskListOpensTheSubjectsCorrection() {
        // Two Chinese corrections are seeded: one created today, with a picture of status 4, and
        // one on day(2). The first feeds home's uploaded message and today's photos; the second
        // feeds the detail opened below.
        TestSupport.seed("corrections", "{\"homeworkId\":\"hw69t\",\"vipId\":\"v1\",\"subject\":\"语文\",\"createTime\":\"" + TestSupport.day(0) + " 18:05:00\",\"homeworkList\":[{\"homeworkPictureId\":\"hp69t\",\"fileKey\":\"/homework/v1/1.jpg\",\"status\":4}],\"wrongItemList\":[],\"relateKnowledgeList\":[],\"unfinishedList\":[]}");
        TestSupport.seed("corrections", "{\"homeworkId\":\"hw69\",\"vipId\":\"v1\",\"subject\":\"语文\",\"createTime\":\"" + TestSupport.day(2) + " 18:10:00\",\"homeworkTime\":\"" + TestSupport.day(2) + " 18:10\",\"correctionStatus\":0,\"homeworkList\":[{\"homeworkPictureId\":\"hp69\",\"fileKey\":\"/homework/v1/1.jpg\",\"status\":0}],\"wrongItemList\":[],\"homeworkCommentList\":[],\"unfinishedList\":[],\"relateKnowledgeList\":[]}");
        PBusinessActivity home = TestSupport.start(PBusinessActivity.class, new Intent());
        // Home loads several things before its homework status appears, hence the longer wait.
        TestSupport.idleUntil(() -> TestSupport.texts(home).contains("语文作业已上传"), 15000);
        home.findViewById(R.id.tv_homework_status).performClick();
        PjobTaskActivity screen = TestSupport.start(PjobTaskActivity.class, TestSupport.awaitScreen(PjobTaskActivity.class, 3000));
        // Three rows are expected, and the third (index 2) is the day(2) entry.
        TestSupport.idleUntil(() -> count(screen, R.id.taskList) == 3, 10000);
        RecyclerView list = screen.findViewById(R.id.taskList);
        TestSupport.row(list, 0);
        list.getChildAt(2).findViewById(R.id.rl_ch).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PJobDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail receives the subject as the Intent type and the day in task_date.
        assertEquals("语文", next.getType());
        assertEquals(TestSupport.day(2), next.getStringExtra("task_date"));
        PJobDetailActivity detail = TestSupport.start(PJobDetailActivity.class, next);
        // The detail shows the seeded homeworkTime for day(2), which confirms it loaded by child,
        // subject and day.
        TestSupport.idleUntilText(detail, TestSupport.day(2) + " 18:10");
        list.getChildAt(1).findViewById(R.id.img_haved).performClick();
        PFeedbackActivity feedback = TestSupport.start(PFeedbackActivity.class, shadowOf(screen).getNextStartedActivity());
        TestSupport.idleUntilText(feedback, "计算题注意进位");
        // The feedback time is not seeded here; it comes from existing data for that day.
        assertEquals("19:20", ((TextView) feedback.findViewById(R.id.subject_time3)).getText().toString());
        screen.findViewById(R.id.subject2Layout).performClick();
        PPhotoListActivity photos = TestSupport.start(PPhotoListActivity.class, shadowOf(screen).getNextStartedActivity());
        // The re-upload subject opens today's photo list, holding the one picture of the
        // correction created today.
        TestSupport.idleUntil(() -> ((GridView) photos.findViewById(R.id.photoGrid)).getCount() == 1, 10000);
    }

    /** A library day's corrected subject reads "作业详情" and opens its detail by subject and day. */
    @Test
    public void libraryDayCorrectedSubjectOpensItsDetail() {
        // libaryFlag true with a Chinese status of 4 is the case under test: a corrected subject
        // on a library day.
        TestSupport.seed("tasks", "{\"vipId\":\"v2\",\"date\":\"" + TestSupport.day(6) + "\",\"week\":\"周\",\"libaryFlag\":true,\"parentalConcern\":[],\"subjectTaskList\":[{\"subject\":\"语文\",\"status\":4}]}");
        UserPrefs.setVipId("v2");
        // The day screen takes its date from the Intent type.
        PHistoryJobActivity screen = TestSupport.start(PHistoryJobActivity.class, new Intent().setType(TestSupport.day(6)));
        TestSupport.idleUntil(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 10000);
        TextView action = screen.findViewById(R.id.btn_subject_1);
        assertEquals(screen.getString(R.string.job_details), action.getText().toString());
        action.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PJobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("语文", next.getType());
        assertEquals(TestSupport.day(6), next.getStringExtra("task_date"));
    }

    /** On a day without today's task, the older task list shows each day once. */
    @Test
    public void olderTaskListWithoutTodaysTaskShowsEachDayOnce() {
        // A new parent with its own child is created, so only the two seeded days exist and there
        // is no task for today.
        String vipId = TestSupport.parentWithChild(TestSupport.newPhone(), "周小作", "");
        TestSupport.seed("tasks", "{\"vipId\":\"" + vipId + "\",\"date\":\"" + TestSupport.day(1) + "\",\"subjectTaskList\":[{\"subject\":\"语文\",\"status\":3}]}");
        TestSupport.seed("tasks", "{\"vipId\":\"" + vipId + "\",\"date\":\"" + TestSupport.day(2) + "\",\"subjectTaskList\":[{\"subject\":\"数学\",\"status\":3}]}");
        PjobTaskActivity screen = TestSupport.start(PjobTaskActivity.class, new Intent());
        TestSupport.idleUntil(() -> count(screen, R.id.taskList) >= 2, 10000);
        // After at least two rows appear, another second passes before the exact count is checked.
        // A day added twice by a late load would then show up as a third row.
        TestSupport.idleFor(1000);
        assertEquals(2, count(screen, R.id.taskList));
    }

    /** A day's teacher advice opens the task feedback of its push; rating it with stars and a comment is stored. */
    @Test
    public void ratingTheReportIsStored() {
        // The feedback holds the push hp70 with child name 李华 and a suggestion. The name must be
        // passed on to the rating screen.
        TestSupport.seed("lessonFeedbacks", "{\"pushId\":\"hp70\",\"vip\":{\"childName\":\"李华\"},\"push\":{\"suggest\":\"坚持每天阅读\"}}");
        UserPrefs.setVipId("v2");
        PjobTaskNewActivity homework = homework(1);
        ((RecyclerView) homework.findViewById(R.id.rlv_homework)).getChildAt(0).findViewById(R.id.ll_teacher_advice).performClick();
        PZuoyeFeedbackActivity report = TestSupport.start(PZuoyeFeedbackActivity.class, TestSupport.awaitScreen(PZuoyeFeedbackActivity.class, 3000));
        TestSupport.idleUntilText(report, "坚持每天阅读");
        report.findViewById(R.id.chat_button).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(PStutentSayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李华", next.getStringExtra("childName"));
        PStutentSayActivity screen = TestSupport.start(PStutentSayActivity.class, next);
        // Four stars and a comment are entered. The stored evaluation must hold the level as the
        // string "4" together with the comment.
        screen.findViewById(R.id.star_4).performClick();
        ((EditText) screen.findViewById(R.id.evaluate_et)).setText("很认真");
        screen.findViewById(R.id.btn_submit).performClick();
        // The rating screen finishes once the submit succeeds, and only then is the stored
        // evaluation read.
        TestSupport.idleUntil(screen::isFinishing, 10000);
        String stored = TestSupport.record("evaluations", "pushId", "hp70").toString();
        assertTrue(stored, stored.contains("\"level\":\"4\"") && stored.contains("很认真"));
    }

    /** A history day with two of the three subjects (no math) is listed with the chips of the two it has. */
    @Test
    public void historyDayWithTwoSubjectsShowsItsChips() {
        // The day(1) task has Chinese at status 3 and English at status 1, and no math. Its week
        // label is 昨天.
        TestSupport.seed("tasks", "{\"vipId\":\"v2\",\"date\":\"" + TestSupport.day(1) + "\",\"week\":\"昨天\",\"subjectTaskList\":[{\"subject\":\"语文\",\"status\":3},{\"subject\":\"英语\",\"status\":1}]}");
        UserPrefs.setVipId("v2");
        PjobTaskNewActivity screen = homework(2);
        View day = TestSupport.row(screen.findViewById(R.id.rlv_homework), 1);
        // The row's date reads as the date, a slash and the week label.
        assertEquals(TestSupport.day(1) + "/昨天", ((TextView) day.findViewById(R.id.tv_task_date)).getText().toString());
        assertEquals(screen.getString(R.string.after_correction), ((TextView) day.findViewById(R.id.vu_ch)).getText().toString());
        // Status 3 shows after_correction for Chinese, and status 1 shows wait_generate for
        // English.
        assertEquals(screen.getString(R.string.wait_generate), ((TextView) day.findViewById(R.id.vu_en)).getText().toString());
    }
}
