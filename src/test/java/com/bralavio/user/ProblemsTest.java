package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PNantiBindActivity;
import com.bralavio.user.Parent.Activity.PNantiFeedBackActivity;
import com.bralavio.user.Parent.Activity.PNantiListActivity;
import com.bralavio.user.Parent.Activity.PTeacherCommentActivity;
import com.bralavio.user.Parent.Activity.TeacherDetailActivity;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.RatingStarView;
import com.bralavio.user.View.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProblemsTest {

    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** Job 44: the subject's answered problems list, newest first; a picture opens its teacher feedback. */
    @Test
    public void problemListOfASubjectOpensTheFeedback() {
        G5Support.seed("problems", "{\"problemId\":\"p44\",\"problemPictureId\":\"p44\",\"problemPicturePath\":\"/problem/p44.jpg\",\"vipId\":\"v1\",\"courseName\":\"数学\",\"module\":\"图形与几何\",\"answered\":true,\"resolutionStatus\":1,\"teacherMessage\":\"先画图再列式\",\"createTime\":\"" + HomeworkTest.day(0) + " 00:00:01\"}");
        PBusinessActivity home = G5Support.start(PBusinessActivity.class, HomeworkTest.intent());
        TestSupport.idleUntil(() -> SSApplication.getCurrentChild() != null, 10000);
        home.findViewById(R.id.ly_nanti_main).performClick();
        PNantiBindActivity screen = G5Support.start(PNantiBindActivity.class, G1Support.awaitScreen(PNantiBindActivity.class, 3000));
        screen.findViewById(R.id.second_tab).performClick();
        RecyclerView inner = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_more_list)).getRecyclerView();
        TestSupport.idleUntil(() -> inner.getAdapter().getItemCount() > 0, 10000);
        inner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        inner.layout(0, 0, 1080, 1920);
        inner.getChildAt(0).findViewById(R.id.image_view).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PNantiFeedBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p44", next.getStringExtra("problemId"));
        PNantiFeedBackActivity feedback = G5Support.start(PNantiFeedBackActivity.class, next);
        TestSupport.idleUntil(() -> TestSupport.texts(feedback).contains("先画图再列式"), 10000);
    }

    /** Job 44: the teacher's profile dials the teacher and opens the rating with the teacher's id. */
    @Test
    public void teacherProfileDialsAndOpensTheRating() {
        TeacherDetailActivity screen = G5Support.start(TeacherDetailActivity.class, HomeworkTest.intent().putExtra("teacherId", "t1").putExtra("subject", "数学").putExtra("bind", 0));
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("王老师"), 10000);
        screen.findViewById(R.id.btn_right).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01080000000", dial.getDataString());
        screen.findViewById(R.id.btn_center).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(PTeacherCommentActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("t1", rate.getStringExtra("teacherId"));
    }

    /** Job 45: stars and a label are sent for the teacher and stored; the rated teacher shows as judged, with its stars, and offers no second submit. */
    @Test
    public void ratingATeacherIsStoredOnce() {
        G5Support.seed("courseAssessments", "{\"teacherId\":\"t45\",\"subject\":\"数学\",\"isJudge\":0,\"judgeLever\":\"\",\"labelList\":[{\"lever\":\"5\",\"label\":[{\"labelName\":\"讲解清晰\",\"active\":0}]},{\"lever\":\"4\",\"label\":[{\"labelName\":\"比较清楚\",\"active\":0}]}]}");
        PTeacherCommentActivity screen = G5Support.start(PTeacherCommentActivity.class, HomeworkTest.intent().putExtra("teacherId", "t45").putExtra("subject", "数学"));
        ViewGroup labels = screen.findViewById(R.id.labels);
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("讲解清晰"), 10000);
        RatingStarView stars = screen.findViewById(R.id.rating_star);
        stars.setRating(4);
        stars.performClick();
        assertTrue(TestSupport.texts(screen).contains("比较清楚"));
        findText(labels, "比较清楚").performClick();
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        String stored = G5Support.find("courseAssessments", "teacherId", "t45");
        assertTrue(stored, stored.contains("{\"labelName\":\"比较清楚\",\"active\":1}"));

        PTeacherCommentActivity judged = G5Support.start(PTeacherCommentActivity.class, HomeworkTest.intent().putExtra("teacherId", "t45").putExtra("subject", "数学"));
        RatingStarView judgedStars = judged.findViewById(R.id.rating_star);
        TestSupport.idleUntil(() -> judgedStars.getRating() == 4f, 10000);
        assertEquals(View.GONE, judged.findViewById(R.id.tv_toolbar_right).getVisibility());
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Job 46: home's Q&A screen opens all problems: the child's unsolved ones, and with the service bought the solved ones, the 基础巩固 tab only its own; a date range that does not go forward is refused. */
    @Test
    public void allProblemsListsUnsolvedAndSolved() {
        G5Support.seed("users", "{\"userId\":\"u46\",\"phone\":\"13800000046\",\"userName\":\"周丽\"}");
        String vipId = G3Support.parentWithChild("13800000046", "周小问", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", HomeworkTest.day(1), HomeworkTest.day(-30));
        G5Support.seed("problems", "{\"problemId\":\"p46\",\"vipId\":\"" + vipId + "\",\"courseName\":\"数学\",\"answered\":false,\"createTime\":\"" + HomeworkTest.day(2) + " 08:00:00\"}");
        G5Support.seed("problems", "{\"problemId\":\"p46b\",\"vipId\":\"" + vipId + "\",\"courseName\":\"语文\",\"answered\":false,\"createTime\":\"" + HomeworkTest.day(1) + " 07:10:00\"}");
        G5Support.seed("problems", "{\"problemId\":\"p46s\",\"vipId\":\"" + vipId + "\",\"courseName\":\"英语\",\"answered\":true,\"createTime\":\"" + HomeworkTest.day(3) + " 09:30:00\"}");
        G5Support.seed("problems", "{\"problemId\":\"p46m\",\"vipId\":\"" + vipId + "\",\"courseName\":\"基础巩固\",\"answered\":true,\"createTime\":\"" + HomeworkTest.day(4) + " 10:00:00\"}");
        PBusinessActivity home = G5Support.start(PBusinessActivity.class, HomeworkTest.intent());
        TestSupport.idleUntil(() -> TestSupport.texts(home).contains("周小问"), 10000);
        home.findViewById(R.id.ly_nanti_main).performClick();
        PNantiBindActivity qa = G5Support.start(PNantiBindActivity.class, G1Support.awaitScreen(PNantiBindActivity.class, 3000));
        qa.findViewById(R.id.all_problems).performClick();
        Intent next = shadowOf(qa).getNextStartedActivity();
        assertEquals(PNantiListActivity.class.getName(), next.getComponent().getClassName());
        PNantiListActivity screen = G5Support.start(PNantiListActivity.class, next);
        G1Support.runUntil(() -> TestSupport.texts(screen).contains(HomeworkTest.day(2).replace('-', '.') + " / 08:00")
                && TestSupport.texts(screen).contains(HomeworkTest.day(1).replace('-', '.') + " / 07:10"), 10000);
        screen.findViewById(R.id.layout_suggestion_cover_tab).performClick();
        G1Support.runUntil(() -> TestSupport.texts(screen).contains(HomeworkTest.day(3) + " 09:30:00"), 10000);
        screen.findViewById(R.id.second_tab).performClick();
        G1Support.runUntil(() -> TestSupport.texts(screen).contains(HomeworkTest.day(4) + " 10:00:00") && !TestSupport.texts(screen).contains(HomeworkTest.day(3) + " 09:30:00"), 10000);

        screen.findViewById(R.id.date_filter_container).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((WheelView) pick.findViewById(R.id.year2)).setCurrentItem(((WheelView) pick.findViewById(R.id.year)).getCurrentItem());
        ((WheelView) pick.findViewById(R.id.month2)).setCurrentItem(((WheelView) pick.findViewById(R.id.month1)).getCurrentItem());
        pick.findViewById(R.id.confirm).performClick();
        assertEquals(screen.getString(R.string.wrong_time_format), ShadowToast.getTextOfLatestToast());
    }
}
