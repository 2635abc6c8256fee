/*
 * Drives the parent's lesson screens against the test back end and checks both what they show and
 * what they write. Each test starts a screen through TestSupport, waits on a condition until the
 * asynchronous load settles, and then taps views or asserts on texts and stored records. Started
 * screens are not launched by themselves: a test reads the recorded intent and starts that screen
 * itself. Record checks count the records before a tap, so records left by earlier runs do not
 * change the result. Every test first signs in with the shared parent phone, and some tests sign
 * in again or seed their own account.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PChangeClassActivity;
import com.bralavio.user.Parent.Activity.PChangeTeacherActivity;
import com.bralavio.user.Parent.Activity.POne2OneActivity;
import com.bralavio.user.Parent.Activity.POneCommentActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackDetailActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The plain Robolectric runner is enough here, unlike LoginTest, which needs the HttpClient
 * sandbox for WeChat sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    @Before
    public void signIn() {
        // Runs before each test, so every test starts signed in as the shared parent unless it
        // signs in again itself.
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** For a child with lessons, home's private-tutor entry lists its one-to-one and small-class cards; a teacher is confirmed, a change of teacher is asked with its reason, and a waiting plan goes to WeChat pay, unpaid. */
    @Test
    public void lessonCardsConfirmTeacherAndPay() {
        // A second sign-in replaces the shared parent, so this test sees the lessons of that
        // account's child only.
        TestSupport.signIn("13800000071");
        POne2OneActivity screen = TestSupport.start(POne2OneActivity.class, TestSupport.fromHome("陈小课", R.id.ly_service_private, POne2OneActivity.class));
        LinearLayout one = screen.findViewById(R.id.one_to_one_cards);
        LinearLayout small = screen.findViewById(R.id.small_class_cards);
        // Waits for four one-to-one cards and one small-class card. The further 500 ms idle lets
        // late cards arrive, so the exact-count assertions below would catch any extra card.
        TestSupport.idleUntil(() -> one.getChildCount() == 4 && small.getChildCount() == 1, 10000);
        TestSupport.idleFor(500);
        assertEquals(4, one.getChildCount());
        assertEquals(1, small.getChildCount());
        assertTrue(TestSupport.texts(screen).contains("王老师"));

        // Counting first makes the wait below check for exactly one new application for ls71,
        // whatever earlier runs stored. For example, 2 existing records means waiting for 3.
        int applied = TestSupport.records("lessonApplications", "lessonServiceId", "ls71").size();
        // findViewById returns the first match in the view tree, so this taps the detail link of
        // the first card that has one.
        one.findViewById(R.id.tv_detail).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("lessonApplications", "lessonServiceId", "ls71").size() == applied + 1, 10000);
        TestSupport.idleUntil(() -> screen.getString(R.string.dialog_request_wx_info_success).equals(TestSupport.lastToast()), 5000);

        // This is the first card with a change-teacher button, and the assertion below expects it
        // to be service ls73 rather than the first card overall.
        one.findViewById(R.id.btn_change_teacher).performClick();
        Activity change = TestSupport.start(PChangeTeacherActivity.class, TestSupport.awaitScreen(PChangeTeacherActivity.class, 3000));
        ((android.widget.EditText) change.findViewById(R.id.et_change_teacher_reason)).setText("上课时间不合适");
        change.findViewById(R.id.tv_toolbar_right).performClick();
        // The change screen finishes only after the request is answered, so waiting on isFinishing
        // orders the record check after the save.
        TestSupport.idleUntil(change::isFinishing, 10000);
        assertEquals("ls73", TestSupport.records("teacherChanges", "reason", "上课时间不合适").get(0).get("lessonServiceId").getAsString());

        // With no earlier orders, orders is 0, the wait below stops at 1, and get(orders) reads
        // index 0, the order this tap just made.
        int orders = TestSupport.records("payOrders", "lessonServiceId", "ls72").size();
        one.findViewById(R.id.iv_wechat_pay).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "lessonServiceId", "ls72").size() == orders + 1, 10000);
        JsonObject order = TestSupport.records("payOrders", "lessonServiceId", "ls72").get(orders);
        assertEquals("1200.00", order.get("orderMoney").getAsString());
        // The order is created unpaid, because payment itself happens in WeChat, which the toast
        // below points to.
        assertEquals("unpaid", order.get("payStatus").getAsString());
        TestSupport.idleUntil(() -> screen.getString(R.string.jump_weixin_hint).equals(TestSupport.lastToast()), 5000);

        // the small class waiting for payment pays its own amount
        small.findViewById(R.id.tvOnePayNow).performClick();
        // Waits for any lg71 order rather than a count. The last record is then read, so a record
        // from an earlier run is not the one checked.
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "lessonServiceId", "lg71").size() > 0, 10000);
        List<JsonObject> group = TestSupport.records("payOrders", "lessonServiceId", "lg71");
        assertEquals("800.00", group.get(group.size() - 1).get("orderMoney").getAsString());
    }

    /** A one-to-one service in a plan status that has no card is left out; the cards after it still show. */
    @Test
    public void servicesAfterAPlanStatusWithoutCardStillShow() {
        // Makes a fresh parent and child so that only the two services seeded below belong to this
        // account.
        String vip = TestSupport.parentWithChild(TestSupport.newPhone(), "林小雨", "");
        // The first service has planStatus 0 and bizType 4, a combination the screen draws no card
        // for.
        TestSupport.seed("lessonServices", "{\"id\":\"ls0-" + vip + "\",\"vipId\":\"" + vip + "\",\"isGroup\":false,\"bizType\":4,\"planStatus\":0,\"lessonServiceId\":\"ls0-" + vip + "\",\"teacherType\":\"2\",\"childName\":\"林小雨\",\"childImg\":\"/child/v1.png\"}");
        // The second service has no planStatus. It must still get a card, which proves that
        // skipping the first did not stop the loop.
        TestSupport.seed("lessonServices", "{\"id\":\"ls1-" + vip + "\",\"vipId\":\"" + vip + "\",\"isGroup\":false,\"bizType\":1,\"lessonServiceId\":\"ls1-" + vip + "\",\"teacherType\":\"2\",\"childName\":\"林小雨\",\"childImg\":\"/child/v1.png\"}");
        POne2OneActivity screen = TestSupport.start(POne2OneActivity.class, new Intent());
        LinearLayout one = screen.findViewById(R.id.one_to_one_cards);
        // Exactly one card means the first service was skipped and the second was drawn.
        TestSupport.idleUntil(() -> one.getChildCount() == 1, 10000);
    }

    /** Rescheduling a lesson opens on this month; a past time is refused with the code's message. */
    @Test
    public void rescheduleRefusesAPastTime() {
        // Uses the shared parent, whose account has the four one-to-one cards seen in the first
        // test.
        POne2OneActivity lessons = TestSupport.start(POne2OneActivity.class, new Intent());
        LinearLayout one = lessons.findViewById(R.id.one_to_one_cards);
        TestSupport.idleUntil(() -> one.getChildCount() == 4, 10000);
        // Taps the first card's reschedule button and then starts the screen it asked for.
        one.findViewById(R.id.btn_change_class_time).performClick();
        Activity screen = TestSupport.start(PChangeClassActivity.class, TestSupport.awaitScreen(PChangeClassActivity.class, 3000));
        // The month wheel's current item must be this month, formatted the way the wheel labels
        // items: year, then two-digit month.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date()),
                ((com.bralavio.user.View.HorizontalWheelView) screen.findViewById(R.id.wheelView)).getCurentItemStr());
        View root = screen.getWindow().getDecorView();
        // Time slots load asynchronously, so the test waits until the 18:00-19:00 slot has been
        // drawn before tapping it.
        TestSupport.idleUntil(() -> TestSupport.withText(root, "18:00-19:00") != null, 10000);
        TestSupport.withText(root, "18:00-19:00").performClick();
        // The slot tap opens a date picker dialog, which the shadow reports as the most recent
        // dialog.
        android.app.Dialog pick = ShadowDialog.getLatestDialog();
        ((com.bralavio.user.View.WheelView) pick.findViewById(R.id.wheel_picker_months)).setCurrentItem(0);
        ((com.bralavio.user.View.WheelView) pick.findViewById(R.id.wheel_picker_day)).setCurrentItem(0);
        // Item 0 of both the month and day wheels is taken to be in the past, so confirming must
        // be refused.
        pick.findViewById(R.id.tv_ok).performClick();
        assertEquals(screen.getString(R.string.cannot_select_past_time), TestSupport.lastToast());
        // After a refusal the picker stays open, so the user can pick again.
        assertTrue(pick.isShowing());
    }

    /** A service's feedback list holds its own lessons only; the detail leads to the rating, and a rating given stays given. */
    @Test
    public void feedbackOfAServiceAndItsRatingStays() {
        // The service id selects whose feedback is listed. Service ls2 has the lesson checked
        // below, and the other lesson's title must be absent.
        Intent list = new Intent().putExtra("lessonServiceId", "ls2");
        POneFeedbackListActivity feedbacks = TestSupport.start(POneFeedbackListActivity.class, list);
        TestSupport.idleUntilText(feedbacks, "两位数乘两位数");
        assertFalse(TestSupport.texts(feedbacks).contains("长方形的周长"));
        // Taps the first feedback row's details link.
        feedbacks.findViewById(R.id.rl_view_details).performClick();
        // The detail screen is only recorded as started, so it is read back here and started by
        // hand.
        Intent next = TestSupport.nextStarted(feedbacks);
        assertEquals(POneFeedbackDetailActivity.class.getName(), next.getComponent().getClassName());
        POneFeedbackDetailActivity detail = TestSupport.start(POneFeedbackDetailActivity.class, next);
        TestSupport.idleUntilText(detail, "李明上课认真");
        detail.findViewById(R.id.tv_toolbar_right).performClick();
        Intent rate = TestSupport.nextStarted(detail);
        assertEquals(POneCommentActivity.class.getName(), rate.getComponent().getClassName());

        // The rating screen opens with the same intent that the detail screen sent.
        POneCommentActivity comment = TestSupport.start(POneCommentActivity.class, rate);
        TestSupport.idleUntil(() -> TestSupport.withText(comment.getWindow().getDecorView(), "讲解清晰") != null, 10000);
        // Selects the rating tag by its visible text before submitting.
        TestSupport.withText(comment.getWindow().getDecorView(), "讲解清晰").performClick();
        comment.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(comment::isFinishing, 10000);
        // The success toast is shown just before the screen finishes, so the assertion follows the
        // finish wait.
        assertEquals(comment.getString(R.string.op_success), TestSupport.lastToast());

        // A second opening with the same intent must show the saved rating. The chosen tag is
        // selected, the other tag is not, and the submit button is hidden, so a rating cannot be
        // given twice.
        POneCommentActivity again = TestSupport.start(POneCommentActivity.class, rate);
        TestSupport.idleUntil(() -> TestSupport.withText(again.getWindow().getDecorView(), "讲解清晰") != null
                && TestSupport.withText(again.getWindow().getDecorView(), "讲解清晰").isSelected(), 10000);
        assertFalse(TestSupport.withText(again.getWindow().getDecorView(), "很有耐心").isSelected());
        assertFalse(again.findViewById(R.id.tv_toolbar_right).isShown());
    }

    /** The small class's timetable marks this month's lessons; today's lesson times are listed. */
    @Test
    public void timetableShowsTodaysLesson() {
        com.bralavio.user.Parent.Activity.PClassScheduleActivity screen = TestSupport.start(com.bralavio.user.Parent.Activity.PClassScheduleActivity.class,
                new Intent().putExtra("bizId", "c201"));
        // Class c201 has a lesson today at 19:00-20:00, listed under the calendar.
        TestSupport.idleUntilText(screen, "19:00-20:00");
        com.bralavio.user.Parent.Activity.PClassScheduleActivity other = TestSupport.start(com.bralavio.user.Parent.Activity.PClassScheduleActivity.class,
                new Intent().putExtra("bizId", "c101"));
        // Absence cannot be waited for, so a fixed 1500 ms idle gives c101's load time to finish
        // before the negative check.
        TestSupport.idleFor(1500);
        assertFalse(TestSupport.texts(other).contains("19:00-20:00"));
    }

    /** A tap on the next month in the timetable's wheel shows that month, without this month's lesson times. */
    @Test
    public void timetableMovesToTheNextMonth() {
        com.bralavio.user.Parent.Activity.PClassScheduleActivity screen = TestSupport.start(com.bralavio.user.Parent.Activity.PClassScheduleActivity.class,
                new Intent().putExtra("bizId", "c201"));
        TestSupport.idleUntilText(screen, "19:00-20:00");
        com.bralavio.user.View.HorizontalWheelView wheel = screen.findViewById(R.id.wheelView_date);
        // Width is the wheel's content width, without padding.
        float width = wheel.getWidth() - wheel.getPaddingLeft() - wheel.getPaddingRight();
        // The tap lands a third of the width right of centre, where the next month is drawn. With
        // a width of 300 and no padding, x is 150 + 100 = 250. If layout gave no width, the offset
        // falls back to 1 px right of centre.
        float x = wheel.getPaddingLeft() + width / 2f + (width > 0 ? width / 3f : 1f);
        // A down event and an up event at the same point, 10 ms apart, make a tap rather than a
        // drag.
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        // Computes next month as the expected selection. From December, MONTH becomes 0 and YEAR
        // goes up by one, which is why the year is asserted too.
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.set(java.util.Calendar.DATE, 1);
        next.add(java.util.Calendar.MONTH, 1);
        com.bralavio.user.View.MonthDateView month = screen.findViewById(R.id.monthDateView);
        // The calendar's selected month is compared to Calendar.MONTH, so it uses the same
        // zero-based numbering.
        TestSupport.idleUntil(() -> month.getmSelMonth() == next.get(java.util.Calendar.MONTH), 3000);
        assertEquals(next.get(java.util.Calendar.YEAR), month.getmSelYear());
        // Once the next month is shown, today's lesson times must disappear from the list.
        TestSupport.idleUntil(() -> !TestSupport.texts(screen).contains("19:00-20:00"), 10000);
    }

    /** A top-student teacher's lesson feedback shows the teacher's words and the subject's contents, and leads to the rating. */
    @Test
    public void xuebaFeedbackShowsTheLesson() {
        // The course id selects the lesson whose feedback is shown.
        com.bralavio.user.Parent.Activity.POneXuebaDetailActivity screen = TestSupport.start(com.bralavio.user.Parent.Activity.POneXuebaDetailActivity.class,
                new Intent().putExtra("courseId", "c300"));
        TestSupport.idleUntilText(screen, "本节课专注力有提升");
        // Waits a further 500 ms so the subject contents, which may load after the teacher's
        // words, are on screen before the texts are read.
        TestSupport.idleFor(500);
        String shown = TestSupport.texts(screen);
        // All shown text is passed as the failure message, so a missing part can be seen in the
        // report.
        assertTrue(shown, shown.contains("李明") && shown.contains("1.两位数乘法") && shown.contains("督促复习"));
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Intent rate = TestSupport.nextStarted(screen);
        assertEquals(POneCommentActivity.class.getName(), rate.getComponent().getClassName());
        // The rating screen is given the same course id, so the rating is stored against this
        // lesson.
        assertEquals("c300", rate.getStringExtra("courseId"));
    }
}
