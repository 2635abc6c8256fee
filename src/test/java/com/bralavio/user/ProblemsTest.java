package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PNantiBindActivity;
import com.bralavio.user.Parent.Activity.PNantiFeedBackActivity;
import com.bralavio.user.Parent.Activity.PNantiListActivity;
import com.bralavio.user.Parent.Activity.PTeacherCommentActivity;
import com.bralavio.user.Parent.Activity.TeacherDetailActivity;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.RatingStarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        PNantiBindActivity screen = G5Support.start(PNantiBindActivity.class, HomeworkTest.intent().putExtra("isMain", true).putExtra("subject", "数学"));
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

    /** Job 45: stars and a label are sent for the teacher and stored; a judged assessment shows its stars and offers no second submit. */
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
        String sent = G5Support.find("courseAssessmentsSent", "teacherId", "t45");
        assertNotNull(sent);
        assertTrue(sent, sent.contains("比较清楚") && sent.contains("4.0"));

        G5Support.seed("courseAssessments", "{\"teacherId\":\"t46\",\"subject\":\"数学\",\"isJudge\":1,\"judgeLever\":\"3\",\"labelList\":[]}");
        PTeacherCommentActivity judged = G5Support.start(PTeacherCommentActivity.class, HomeworkTest.intent().putExtra("teacherId", "t46").putExtra("subject", "数学"));
        RatingStarView judgedStars = judged.findViewById(R.id.rating_star);
        TestSupport.idleUntil(() -> judgedStars.getRating() == 3f, 10000);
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

    /** Job 46: the unsolved tab lists the child's open problems; the solved tab without the service sends nothing and says so. */
    @Test
    public void unsolvedProblemsListAndSolvedNeedsTheService() {
        G5Support.seed("problems", "{\"problemId\":\"p46\",\"problemPictureId\":\"p46\",\"problemPicturePath\":\"/problem/p46.jpg\",\"vipId\":\"v1\",\"courseName\":\"数学\",\"module\":\"数与代数\",\"answered\":false,\"createTime\":\"" + HomeworkTest.day(2) + " 08:00:00\"}");
        PNantiListActivity screen = G5Support.start(PNantiListActivity.class, HomeworkTest.intent());
        RecyclerView unsolved = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.nanti_listview)).getRecyclerView();
        TestSupport.idleUntil(() -> unsolved.getAdapter().getItemCount() > 0, 10000);
        unsolved.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        unsolved.layout(0, 0, 1080, 1920);
        assertTrue(TestSupport.texts(screen).contains(HomeworkTest.day(2).replace('-', '.') + " / 08:00"));
        screen.findViewById(R.id.layout_suggestion_cover_tab).performClick();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains(screen.getString(R.string.not_buy_zyb_activity_temp)), 10000);
    }
}
