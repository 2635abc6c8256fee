/*
 * Robolectric tests that drive the parent's problem and teacher screens against records seeded
 * through TestSupport. Each test seeds data, starts a screen (often through a home entry with
 * fromHome), clicks its views, and waits with idleUntil or idleUntilText until the asynchronous
 * replies are on show. Results are read back from the intent the screen queued for the next
 * activity, from the latest dialog or toast, or from the records stored under a collection name.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import com.bralavio.user.View.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProblemsTest {

    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** The subject's answered problems list, newest first; a picture opens its teacher feedback. */
    @Test
    public void problemListOfASubjectOpensTheFeedback() {
        // One answered math problem created on day(0), carrying a teacher message; problemId and
        // picture id are both p44, so the feedback intent can be checked by that id.
        TestSupport.seed("problems", "{\"problemId\":\"p44\",\"problemPictureId\":\"p44\",\"problemPicturePath\":\"/problem/p44.jpg\",\"vipId\":\"v1\",\"courseName\":\"数学\",\"module\":\"图形与几何\",\"answered\":true,\"resolutionStatus\":1,\"teacherMessage\":\"先画图再列式\",\"createTime\":\"" + TestSupport.day(0) + " 00:00:01\"}");
        // fromHome taps the home entry ly_nanti_main for the named child and returns the intent
        // that opened PNantiBindActivity, which start then builds.
        PNantiBindActivity screen = TestSupport.start(PNantiBindActivity.class, TestSupport.fromHome("李明", R.id.ly_nanti_main, PNantiBindActivity.class));
        screen.findViewById(R.id.second_tab).performClick();
        // PullLoadMoreRecyclerView wraps a plain RecyclerView, and rows are counted and read
        // through that inner view.
        RecyclerView inner = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_more_list)).getRecyclerView();
        // The list fills asynchronously, so the test waits for at least one row before touching
        // row 0.
        TestSupport.idleUntil(() -> inner.getAdapter().getItemCount() > 0, 10000);
        TestSupport.row(inner, 0).findViewById(R.id.image_view).performClick();
        // getNextStartedActivity hands out a started intent and removes it from the shadow's
        // record.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PNantiFeedBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p44", next.getStringExtra("problemId"));
        PNantiFeedBackActivity feedback = TestSupport.start(PNantiFeedBackActivity.class, next);
        // The feedback screen makes its own request, and the seeded teacher message must show once
        // it returns.
        TestSupport.idleUntilText(feedback, "先画图再列式");
    }

    /** The teacher's profile dials the teacher and opens the rating with the teacher's id. */
    @Test
    public void teacherProfileDialsAndOpensTheRating() {
        // bind 0 gives the profile of a teacher not bound to the child.
        TeacherDetailActivity screen = TestSupport.start(TeacherDetailActivity.class, new Intent().putExtra("teacherId", "t1").putExtra("subject", "数学").putExtra("bind", 0));
        // Waiting for the teacher name makes sure the profile has loaded before any button is
        // pressed.
        TestSupport.idleUntilText(screen, "王老师");
        screen.findViewById(R.id.btn_right).performClick();
        // Reading the dial intent consumes it, so the rating intent read after the next click is
        // the only one left.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals("tel:01080000000", dial.getDataString());
        screen.findViewById(R.id.btn_center).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(PTeacherCommentActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("t1", rate.getStringExtra("teacherId"));
    }

    /** A bound teacher's profile: unbinding first asks with the unbind prompt (not the password-reset one), then unbinds on the server. */
    @Test
    public void boundTeacherIsUnboundAfterTheUnbindPrompt() {
        // bind 1 marks the teacher as already bound, which is what offers the unbind action on the
        // toolbar.
        TeacherDetailActivity screen = TestSupport.start(TeacherDetailActivity.class, new Intent().putExtra("teacherId", "t1").putExtra("subject", "数学").putExtra("bind", 1));
        TestSupport.idleUntilText(screen, "王老师");
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        // getLatestDialog returns the most recently shown dialog, here the confirmation opened by
        // the toolbar tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's message view must hold unbind_teacher_text; any other prompt's text in the
        // same layout fails here.
        assertEquals(screen.getString(R.string.unbind_teacher_text), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.right).performClick();
        // The screen finishing marks the end of the unbind step.
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // record looks up a stored document in teacherUnbinds whose teacherId is t1; non-null
        // means the unbind reached storage.
        assertNotNull(TestSupport.record("teacherUnbinds", "teacherId", "t1"));
    }

    /** Stars and a label are sent for the teacher and stored; the rated teacher shows as judged, with its stars, and offers no second submit. */
    @Test
    public void ratingATeacherIsStoredOnce() {
        // t45 starts unjudged (isJudge 0, empty judgeLever) with one inactive label for level 5
        // and one for level 4.
        TestSupport.seed("courseAssessments", "{\"teacherId\":\"t45\",\"subject\":\"数学\",\"isJudge\":0,\"judgeLever\":\"\",\"labelList\":[{\"lever\":\"5\",\"label\":[{\"labelName\":\"讲解清晰\",\"active\":0}]},{\"lever\":\"4\",\"label\":[{\"labelName\":\"比较清楚\",\"active\":0}]}]}");
        PTeacherCommentActivity screen = TestSupport.start(PTeacherCommentActivity.class, new Intent().putExtra("teacherId", "t45").putExtra("subject", "数学"));
        ViewGroup labels = screen.findViewById(R.id.labels);
        TestSupport.idleUntilText(screen, "讲解清晰");
        RatingStarView stars = screen.findViewById(R.id.rating_star);
        // setRating only changes the value; the click that follows is what makes the screen show
        // the level-4 labels.
        stars.setRating(4);
        stars.performClick();
        assertTrue(TestSupport.texts(screen).contains("比较清楚"));
        // withText finds the view in the labels group whose text matches, and tapping it marks
        // that label chosen.
        TestSupport.withText(labels, "比较清楚").performClick();
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        String stored = TestSupport.record("courseAssessments", "teacherId", "t45").toString();
        // The chosen label is stored with active turned from 0 to 1; the stored document becomes
        // the failure message.
        assertTrue(stored, stored.contains("{\"labelName\":\"比较清楚\",\"active\":1}"));

        PTeacherCommentActivity judged = TestSupport.start(PTeacherCommentActivity.class, new Intent().putExtra("teacherId", "t45").putExtra("subject", "数学"));
        RatingStarView judgedStars = judged.findViewById(R.id.rating_star);
        // A fresh screen for the same teacher reads the stored judgment back, so its stars return
        // to the 4 submitted, compared as a float.
        TestSupport.idleUntil(() -> judgedStars.getRating() == 4f, 10000);
        // With the teacher judged, the submit button is gone.
        assertEquals(View.GONE, judged.findViewById(R.id.tv_toolbar_right).getVisibility());
    }

    /** Stars of a level that has no labels leave none of the earlier level's labels on show. */
    @Test
    public void levelWithoutLabelsShowsNoEarlierLabels() {
        TestSupport.seed("courseAssessments", "{\"teacherId\":\"t45b\",\"subject\":\"数学\",\"isJudge\":0,\"judgeLever\":\"\",\"labelList\":[{\"lever\":\"5\",\"label\":[{\"labelName\":\"讲解清晰\",\"active\":0}]}]}");
        PTeacherCommentActivity screen = TestSupport.start(PTeacherCommentActivity.class, new Intent().putExtra("teacherId", "t45b").putExtra("subject", "数学"));
        TestSupport.idleUntilText(screen, "讲解清晰");
        RatingStarView stars = screen.findViewById(R.id.rating_star);
        stars.setRating(3);
        stars.performClick();
        // t45b has labels only for level 5; after choosing 3 stars the level-5 label shown at
        // first must be gone, not left over.
        assertFalse(TestSupport.texts(screen).contains("讲解清晰"));
    }

    /** Home's Q&A screen opens all problems: the child's unsolved ones, and with the service bought the solved ones, the 基础巩固 tab only its own; a date range that does not go forward is refused. */
    @Test
    public void allProblemsListsUnsolvedAndSolved() {
        // A separate parent and child, so the lists below hold the four problems seeded for this
        // child.
        TestSupport.seed("users", "{\"userId\":\"u46\",\"phone\":\"13800000046\",\"userName\":\"周丽\"}");
        String vipId = TestSupport.parentWithChild("13800000046", "周小问", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // Two unsolved problems (数学 on day(2), 语文 on day(1)) follow; then two solved ones (英语 on
        // day(3), 基础巩固 on day(4)).
        TestSupport.seed("problems", "{\"problemId\":\"p46\",\"vipId\":\"" + vipId + "\",\"courseName\":\"数学\",\"answered\":false,\"createTime\":\"" + TestSupport.day(2) + " 08:00:00\"}");
        TestSupport.seed("problems", "{\"problemId\":\"p46b\",\"vipId\":\"" + vipId + "\",\"courseName\":\"语文\",\"answered\":false,\"createTime\":\"" + TestSupport.day(1) + " 07:10:00\"}");
        TestSupport.seed("problems", "{\"problemId\":\"p46s\",\"vipId\":\"" + vipId + "\",\"courseName\":\"英语\",\"answered\":true,\"createTime\":\"" + TestSupport.day(3) + " 09:30:00\"}");
        TestSupport.seed("problems", "{\"problemId\":\"p46m\",\"vipId\":\"" + vipId + "\",\"courseName\":\"基础巩固\",\"answered\":true,\"createTime\":\"" + TestSupport.day(4) + " 10:00:00\"}");
        PNantiBindActivity qa = TestSupport.start(PNantiBindActivity.class, TestSupport.fromHome("周小问", R.id.ly_nanti_main, PNantiBindActivity.class));
        qa.findViewById(R.id.all_problems).performClick();
        Intent next = shadowOf(qa).getNextStartedActivity();
        assertEquals(PNantiListActivity.class.getName(), next.getComponent().getClassName());
        PNantiListActivity screen = TestSupport.start(PNantiListActivity.class, next);
        // The unsolved list writes the date with dashes turned into dots, then " / " and
        // hours:minutes without seconds.
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains(TestSupport.day(2).replace('-', '.') + " / 08:00")
                && TestSupport.texts(screen).contains(TestSupport.day(1).replace('-', '.') + " / 07:10"), 10000);
        // The cover tab switches to solved problems, whose createTime shows unchanged, seconds
        // included.
        screen.findViewById(R.id.layout_suggestion_cover_tab).performClick();
        TestSupport.idleUntilText(screen, TestSupport.day(3) + " 09:30:00");
        // second_tab narrows to the 基础巩固 course: its day(4) problem shows and the 英语 solved
        // problem must disappear.
        screen.findViewById(R.id.second_tab).performClick();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains(TestSupport.day(4) + " 10:00:00") && !TestSupport.texts(screen).contains(TestSupport.day(3) + " 09:30:00"), 10000);

        // The date filter opens a picker dialog with start wheels (year, month1) and end wheels
        // (year2, month2).
        screen.findViewById(R.id.date_filter_container).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((WheelView) pick.findViewById(R.id.year2)).setCurrentItem(((WheelView) pick.findViewById(R.id.year)).getCurrentItem());
        ((WheelView) pick.findViewById(R.id.month2)).setCurrentItem(((WheelView) pick.findViewById(R.id.month1)).getCurrentItem());
        // With the end wheels set to the start wheels' current items, the range does not move
        // forward, so confirming is refused with wrong_time_format.
        pick.findViewById(R.id.confirm).performClick();
        assertEquals(screen.getString(R.string.wrong_time_format), TestSupport.lastToast());
    }
}
