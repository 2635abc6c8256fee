/*
 * Robolectric tests of the student side: sign-in, registration and password reset, homework and
 * problem details, the classmates' circle, smart-time photos and profile changes. Each test drives
 * real screens through clicks and typed text, then checks both what the UI shows (toasts, row
 * texts, result codes) and the backend records that TestSupport.seed writes and TestSupport.record
 * reads by collection, field and value. studentSignIn and settingsFrom chain screens through
 * TestSupport.awaitScreen, which hands back the next Intent for a given class, and each test
 * builds the following activity from it. Seeded records use their own ids, phones and conch
 * numbers so the tests' data do not collide.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Student.Activity.BussessActivity;
import com.bralavio.user.Student.Activity.ClassMatesCommentsActivity;
import com.bralavio.user.Student.Activity.ForgetPasswordActivity;
import com.bralavio.user.Student.Activity.LoginActivity;
import com.bralavio.user.Student.Activity.PasswordSetsActivity;
import com.bralavio.user.Student.Activity.RegisterActivity;
import com.bralavio.user.Student.Activity.UserSettingActivity;
import com.bralavio.user.Student.Activity.WorkDetailActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentTest {

    @Before
    public void grantPermissions() {
        // Runs before each test, so every screen starts with the permissions TestSupport.grantAll
        // grants.
        TestSupport.grantAll();
    }

    /**
     * Signs the student in as the app leads there, on a device where no parent chose a child: the parent's
     * login screen's student login, the role screen, the login screen's own request; returns the student home it opens.
     */
    /** The student's settings, as the avatar on the student home opens them. */
    static Intent settingsFrom(BussessActivity home) {
        // Clicking the avatar on the home screen leads to settings; the Intent is returned unbuilt
        // so the caller creates the activity.
        home.findViewById(R.id.img_user_avatar).performClick();
        // Waits up to 3000 ms for an Intent aimed at UserSettingActivity.
        return TestSupport.awaitScreen(UserSettingActivity.class, 3000);
    }

    /**
     * Each hop waits for the next screen's Intent and builds it: 3000 ms for the role and login
     * screens, 10000 ms for home, since that one waits on the login request.
     */
    static BussessActivity studentSignIn(String conch, String password) {
        // Clears the stored vip id before the parent login screen is built, so the flow starts
        // from the no-child state rather than from whatever an earlier sign-in left.
        UserPrefs.setVipId("");
        WeixinLogActivity parentLogin = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        parentLogin.findViewById(R.id.student_login_btn).performClick();
        UserRoleActivity role = Robolectric.buildActivity(UserRoleActivity.class, TestSupport.awaitScreen(UserRoleActivity.class, 3000)).setup().get();
        role.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.awaitScreen(LoginActivity.class, 3000)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(conch);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // The returned home is already set up; callers click its tabs directly.
        return Robolectric.buildActivity(BussessActivity.class, TestSupport.awaitScreen(BussessActivity.class, 10000)).setup().get();
    }

    /** From the parent's login screen, student login, choose role, log in with the conch number and password; the student home opens with the name. */
    @Test
    public void studentLogsInFromTheParentLoginScreen() {
        BussessActivity screen = studentSignIn("10000001", "123456");
        // A successful login must leave a non-empty token in UserPrefs.
        assertFalse(UserPrefs.getToken().isEmpty());
        // The name is loaded after the screen opens, so the test polls for it.
        TestSupport.idleUntilText(screen, "李明");
    }

    /** Login checks: empty fields send nothing; a wrong password shows the server's message and clears the fields. */
    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        // The login screen is built directly, without the parent and role screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("10000001");
        ((EditText) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(TestSupport.string(R.string.text_input_password_tips), TestSupport.lastToast());

        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.button_login).performClick();
        // An emptied username field marks that the wrong-password reply was handled; the toast is
        // read only after that.
        TestSupport.idleUntil(() -> ((EditText) login.findViewById(R.id.username)).getText().length() == 0, 10000);
        assertEquals("账号或密码错误", TestSupport.lastToast());
        assertFalse(login.isFinishing());
    }

    /** The login screen's register takes an SMS code; the login it returns to resets the password with another code; the new password logs in. */
    @Test
    public void registerThenResetPassword() {
        // This phone differs from the one in the wrong-code test, so the two registrations never
        // share a record.
        String phone = "13900000077";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginRegister).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) reg.findViewById(R.id.phone)).setText("1390000");
        reg.findViewById(R.id.request_code).performClick();
        assertEquals(TestSupport.string(R.string.register_phone_error), TestSupport.lastToast());

        ((EditText) reg.findViewById(R.id.phone)).setText(phone);
        reg.findViewById(R.id.request_code).performClick();
        // Polls until TestSupport.standin has a code for this phone, then types that code.
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", phone) != null, 10000);
        ((EditText) reg.findViewById(R.id.username)).setText("王小");
        ((EditText) reg.findViewById(R.id.pwd)).setText("abc123");
        ((EditText) reg.findViewById(R.id.pwd2)).setText("abc124");
        ((EditText) reg.findViewById(R.id.verify_code)).setText((String) TestSupport.standin("codeFor", phone));
        reg.findViewById(R.id.button_register).performClick();
        assertEquals(TestSupport.string(R.string.text_err_password_diff), TestSupport.lastToast());

        // Picking the student option before registering is what the later check for userType
        // STUDENT relies on.
        reg.findViewById(R.id.student).performClick();
        ((EditText) reg.findViewById(R.id.pwd2)).setText("abc123");
        reg.findViewById(R.id.button_register).performClick();
        TestSupport.idleUntil(() -> TestSupport.string(R.string.register_success).equals(TestSupport.lastToast()), 10000);
        assertTrue(TestSupport.record("studentUsers", "phone", phone).toString().contains("\"userType\":\"STUDENT\""));
        // Advances the main looper by 2 s so the screen that follows success has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The login screen comes from the Intent the register screen started after success.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        back.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(back).getNextStartedActivity()).setup().get();
        ((EditText) forget.findViewById(R.id.input_phone)).setText(phone);
        forget.findViewById(R.id.btn_send_verify_code).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", phone) != null, 10000);
        ((EditText) forget.findViewById(R.id.input_new_password)).setText("xyz789");
        ((EditText) forget.findViewById(R.id.input_confirm_password)).setText("xyz789");
        ((EditText) forget.findViewById(R.id.input_verify_code)).setText((String) TestSupport.standin("codeFor", phone));
        forget.findViewById(R.id.button_submit_reset_password).performClick();
        TestSupport.idleUntil(() -> TestSupport.string(R.string.prompt_modify_password_succeed).equals(TestSupport.lastToast()), 10000);
        // The same 2 s advance lets the forget-password screen finish after its success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(forget.isFinishing());

        // Pulls the digits of conchNum out of the record's text form; e.g. a record containing
        // "conchNum":"10000123" gives 10000123. If the pattern does not match, replaceAll leaves
        // the whole string.
        String conch = TestSupport.record("studentUsers", "phone", phone).toString().replaceAll(".*\"conchNum\":\"(\\d+)\".*", "$1");
        Map<String, String> m = new HashMap<>();
        m.put("conchNum", conch);
        m.put("password", "xyz789");
        // Logs in through the API client directly and blocks for the first response, checking the
        // new password without any screen.
        ApiResponse r = RetrofitClient.getInstance().getApiService().studentLogin(AppUtil.toJsonBody(m)).blockingFirst();
        // The response code must be "999" for the reset password.
        assertEquals("999", r.getCode());
    }

    /** A registration the server refuses (a mistyped SMS code) shows the server's reason and registers no one. */
    @Test
    public void registerWithAWrongCodeShowsWhy() {
        String phone = "13900000078";
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.phone)).setText(phone);
        reg.findViewById(R.id.request_code).performClick();
        // Waiting for the code-sent toast ensures a code exists before it is altered.
        TestSupport.idleUntil(() -> TestSupport.string(R.string.verify_code_sent).equals(TestSupport.lastToast()), 10000);
        ((EditText) reg.findViewById(R.id.username)).setText("王小");
        ((EditText) reg.findViewById(R.id.pwd)).setText("abc123");
        ((EditText) reg.findViewById(R.id.pwd2)).setText("abc123");
        ((EditText) reg.findViewById(R.id.verify_code)).setText(TestSupport.standin("codeFor", phone) + "1");
        reg.findViewById(R.id.button_register).performClick();
        TestSupport.idleUntil(() -> "验证码错误".equals(TestSupport.lastToast()), 10000);
        // No student record may exist for the phone after the refused registration.
        assertNull(TestSupport.record("studentUsers", "phone", phone));
    }

    /** The homework tab shows the newest homework; its detail deletes it and hands back 300. */
    @Test
    public void homeworkDetailDeletesTheHomework() {
        String time = TestSupport.now();
        // The seeded like count of 3 is what the detail screen must show below.
        TestSupport.seed("studentHomework", "{\"homeworkId\":\"shT7\",\"parentId\":\"s1\",\"fileKey\":\"/homework/v1/1.jpg\",\"weekday\":\"星期三\","
                + "\"shareContent\":\"第七题\",\"createTime\":\"" + time + "\",\"isFeedback\":0,\"likeNum\":3,\"commentNum\":0}");
        BussessActivity home = studentSignIn("10000001", "123456");
        home.findViewById(R.id.tab_order).performClick();
        // The row is found by the part of createTime after the first space, the time of day.
        TestSupport.idleUntilText(home, time.split(" ")[1]);
        assertTrue(TestSupport.texts(home).contains("星期三"));

        home.findViewById(R.id.avatar_image).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, open).setup().get();
        // getText returns a CharSequence, so contentEquals compares it with the seeded share text.
        TestSupport.idleUntil(() -> "第七题".contentEquals(((TextView) detail.findViewById(R.id.dio_forward_commit_tv)).getText()), 10000);
        assertEquals("3", ((TextView) detail.findViewById(R.id.work_detail_like)).getText().toString());

        detail.findViewById(R.id.work_detail_share).performClick();
        // Delete in the share popup brings up a confirm dialog; only its yes button removes the
        // homework.
        TestSupport.latestPopup().getContentView().findViewById(R.id.popup_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_inform_tips_yes).performClick();
        TestSupport.idleUntil(detail::isFinishing, 10000);
        // The detail screen sets result code 300 before finishing, and the record is gone from the
        // backend.
        assertEquals(300, shadowOf(detail).getResultCode());
        assertNull(TestSupport.record("studentHomework", "homeworkId", "shT7"));
    }

    /** Mend ClassCommentAdapter: a homework detail with two comments shows both; the last one was taken for the footer. */
    @Test
    public void homeworkDetailShowsEveryComment() {
        String time = TestSupport.now();
        TestSupport.seed("studentHomework", "{\"homeworkId\":\"shC2\",\"parentId\":\"s1\",\"fileKey\":\"/homework/v1/1.jpg\",\"weekday\":\"星期四\","
                + "\"shareContent\":\"两条评论\",\"createTime\":\"" + time + "\",\"isFeedback\":0,\"likeNum\":0,\"commentNum\":2,\"comment\":["
                + "{\"commentId\":1,\"content\":\"第一条评论\",\"commentUserId\":2,\"commentNickname\":\"王红\",\"createTime\":1700000000000},"
                + "{\"commentId\":2,\"content\":\"第二条评论\",\"commentUserId\":3,\"commentNickname\":\"张亮\",\"createTime\":1700000060000}]}");
        BussessActivity home = studentSignIn("10000001", "123456");
        home.findViewById(R.id.tab_order).performClick();
        TestSupport.idleUntilText(home, time.split(" ")[1]);
        home.findViewById(R.id.avatar_image).performClick();
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> "两条评论".contentEquals(((TextView) detail.findViewById(R.id.dio_forward_commit_tv)).getText()), 10000);
        // The comments list is the detail screen's RecyclerView; both seeded comments must be
        // found in it, not only the first.
        RecyclerView list = detail.findViewById(R.id.work_detail_list);
        TestSupport.row(list, 0);
        assertNotNull(TestSupport.withText(list, "第一条评论"));
        assertNotNull(TestSupport.withText(list, "第二条评论"));
    }

    /** The circle tab lists the newest share; a like counts on the server and on the row; a comment is stored. */
    @Test
    public void circleLikeAndComment() {
        // commentNum is seeded as a string while likeNum is a number; the like check below counts
        // up from 4.
        TestSupport.seed("circles", "{\"circleId\":\"ciT7\",\"fileKey\":\"/homework/v1/1.jpg\",\"content\":\"T7的分享\",\"shareUserId\":\"s1\","
                + "\"nickname\":\"李明\",\"imageKey\":\"/child/v1.png\",\"commentNum\":\"0\",\"likeNum\":4,\"createTime\":\"" + TestSupport.now() + "\"}");
        BussessActivity home = studentSignIn("10000001", "123456");
        home.findViewById(R.id.tab_task).performClick();
        TestSupport.idleUntilText(home, "T7的分享");
        // The row is found from the decor view, since the circle list is reached only through its
        // text.
        android.view.View row = TestSupport.rowWithText(home.getWindow().getDecorView(), "T7的分享");
        row.findViewById(R.id.ly_like).performClick();
        // One like moves the row's count from 4 to 5; the backend record must show 5 too.
        TestSupport.idleUntil(() -> "5".contentEquals(((TextView) row.findViewById(R.id.tv_likenum)).getText()), 10000);
        assertTrue(TestSupport.record("circles", "circleId", "ciT7").toString().contains("\"likeNum\":5"));

        row.findViewById(R.id.ly_comment).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassMatesCommentsActivity.class.getName(), open.getComponent().getClassName());
        ClassMatesCommentsActivity comment = Robolectric.buildActivity(ClassMatesCommentsActivity.class, open).setup().get();
        comment.findViewById(R.id.tv_toolbar_right).performClick();
        // An empty comment is refused with a toast and the screen stays open.
        assertEquals(TestSupport.string(R.string.toast_comments_must_not_empty), TestSupport.lastToast());
        ((EditText) comment.findViewById(R.id.input_comments)).setText("写得很好");
        comment.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(comment::isFinishing, 10000);
        // The stored comment is looked up in classAssessments by its text.
        assertNotNull(TestSupport.record("classAssessments", "assess", "写得很好"));
    }

    /** The password screen checks the old password it stored at login (kept only as a digest), then changes it on the server; the new one passes the check next time. */
    @Test
    public void passwordChangeChecksTheOldOne() {
        // A separate account is seeded so changing its password leaves the shared account 10000001
        // untouched.
        TestSupport.seed("studentUsers", "{\"userId\":\"s7\",\"conchNum\":\"10000077\",\"phone\":\"13900000070\",\"name\":\"赵七\","
                + "\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"userType\":\"1\"}");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, settingsFrom(studentSignIn("10000077", "123456"))).setup().get();
        settings.findViewById(R.id.rl_password).performClick();
        PasswordSetsActivity screen = Robolectric.buildActivity(PasswordSetsActivity.class, TestSupport.awaitScreen(PasswordSetsActivity.class, 3000)).setup().get();
        ((EditText) screen.findViewById(R.id.old_password)).setText("111111");
        ((EditText) screen.findViewById(R.id.new_password)).setText("222222");
        ((EditText) screen.findViewById(R.id.confirm_new_password)).setText("222222");
        screen.findViewById(R.id.button).performClick();
        // "111111" is not the password used to sign in, so the old-password check fails before any
        // request.
        assertEquals(TestSupport.string(R.string.text_err_old_PassWord), TestSupport.lastToast());

        ((EditText) screen.findViewById(R.id.old_password)).setText("123456");
        ((EditText) screen.findViewById(R.id.confirm_new_password)).setText("333333");
        // Runs the main-thread tasks queued by the text changes before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button).performClick();
        assertEquals(TestSupport.string(R.string.text_err_password_diff), TestSupport.lastToast());

        ((EditText) screen.findViewById(R.id.confirm_new_password)).setText("222222");
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // The "password" value in UserPrefs must not be the plain new password.
        assertNotEquals("222222", UserPrefs.getStringByKey("password"));
        // A fresh screen with no Intent checks against what the previous change stored, so
        // "222222" must now pass as the old password.
        PasswordSetsActivity again = Robolectric.buildActivity(PasswordSetsActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.old_password)).setText("222222");
        ((EditText) again.findViewById(R.id.new_password)).setText("444444");
        ((EditText) again.findViewById(R.id.confirm_new_password)).setText("444444");
        again.findViewById(R.id.button).performClick();
        TestSupport.idleUntil(again::isFinishing, 10000);
        Map<String, String> m = new HashMap<>();
        m.put("conchNum", "10000077");
        m.put("password", "444444");
        // After two changes only the last password, "444444", is expected to log in, with code
        // "999".
        assertEquals("999", RetrofitClient.getInstance().getApiService().studentLogin(AppUtil.toJsonBody(m)).blockingFirst().getCode());
    }

    /** A class problem opens its detail; sharing puts it on the classmates' circle; deleting removes it. */
    @Test
    public void problemDetailSharesToCircleAndDeletes() {
        String time = TestSupport.now();
        TestSupport.seed("studentProblems", "{\"problemId\":\"spT7\",\"parentId\":\"s1\",\"fileKey\":\"/problem/pr2.jpg\",\"weekday\":\"星期五\","
                + "\"shareContent\":\"T7疑问\",\"createTime\":\"" + time + "\",\"isFeedback\":0,\"likeNum\":0,\"commentNum\":0}");
        BussessActivity home = studentSignIn("10000001", "123456");
        home.findViewById(R.id.tab_course).performClick();
        // Problem rows on the course tab are found by their full createTime text.
        TestSupport.idleUntil(() -> TestSupport.rowWithText(home.getWindow().getDecorView(), time) != null, 10000);
        TestSupport.rowWithText(home.getWindow().getDecorView(), time).findViewById(R.id.ly_workcard).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Problems open the shared detail screen with a "type" extra of 2.
        assertEquals(2, open.getIntExtra("type", 0));
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, open).setup().get();
        TestSupport.idleUntil(() -> "T7疑问".contentEquals(((TextView) detail.findViewById(R.id.dio_forward_commit_tv)).getText()), 10000);

        detail.findViewById(R.id.work_detail_share).performClick();
        // The popup_comment entry opens the forward dialog whose text is posted to the circle.
        TestSupport.latestPopup().getContentView().findViewById(R.id.popup_comment).performClick();
        AlertDialog forward = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) forward.findViewById(R.id.dio_forward_content_et)).setText("大家看看这道题");
        forward.findViewById(R.id.dio_forward_commit_tv).performClick();
        // The dialog closing marks that the share request has returned.
        TestSupport.idleUntil(() -> !forward.isShowing(), 10000);
        // The circle record links back to the problem through bizId.
        assertTrue(TestSupport.record("circles", "bizId", "spT7").toString().contains("大家看看这道题"));

        detail.findViewById(R.id.work_detail_share).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.popup_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_inform_tips_yes).performClick();
        TestSupport.idleUntil(detail::isFinishing, 10000);
        assertNull(TestSupport.record("studentProblems", "problemId", "spT7"));
    }

    /** The smart-time tab (shown first) lists the student's photos; the delete icon removes one on the server. */
    @Test
    public void smartTimePhotoIsDeleted() {
        String time = TestSupport.now();
        TestSupport.seed("studentSmartTimes", "{\"parentId\":\"s1\",\"smarttimeId\":\"ssT7\",\"fileKey\":\"/smart/v1/1.jpg\",\"smartsay\":\"T7时光\","
                + "\"createTime\":\"" + time + "\"}");
        BussessActivity home = studentSignIn("10000001", "123456");
        // The smart-time tab is already showing after sign-in, so no tab is clicked.
        TestSupport.idleUntil(() -> TestSupport.rowWithText(home.getWindow().getDecorView(), time) != null, 10000);
        TestSupport.rowWithText(home.getWindow().getDecorView(), time).findViewById(R.id.video_delete_image).performClick();
        // Success is judged only by the backend record disappearing.
        TestSupport.idleUntil(() -> TestSupport.record("studentSmartTimes", "smarttimeId", "ssT7") == null, 10000);
    }

    /** Mend ShiguangFragment: deleting one of two photos takes its row out of the list; the other stays. */
    @Test
    public void smartTimeDeleteRemovesTheRow() {
        String newer = TestSupport.now();
        // The second photo gets a createTime from TestSupport.day(1) and a fixed time of day, so
        // each row has its own text to search for.
        String older = TestSupport.day(1) + " 09:30:00";
        TestSupport.seed("studentSmartTimes", "{\"parentId\":\"s1\",\"smarttimeId\":\"ssD1\",\"fileKey\":\"/smart/v1/1.jpg\",\"smartsay\":\"新照片\","
                + "\"createTime\":\"" + newer + "\"}");
        TestSupport.seed("studentSmartTimes", "{\"parentId\":\"s1\",\"smarttimeId\":\"ssD2\",\"fileKey\":\"/smart/v1/1.jpg\",\"smartsay\":\"旧照片\","
                + "\"createTime\":\"" + older + "\"}");
        BussessActivity home = studentSignIn("10000001", "123456");
        android.view.View decor = home.getWindow().getDecorView();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(decor, newer) != null && TestSupport.rowWithText(decor, older) != null, 10000);
        android.view.View row = TestSupport.rowWithText(decor, newer);
        // The row's parent is cast to RecyclerView so the adapter's count can be compared before
        // and after.
        RecyclerView list = (RecyclerView) row.getParent();
        int before = list.getAdapter().getItemCount();
        row.findViewById(R.id.video_delete_image).performClick();
        TestSupport.idleUntil(() -> TestSupport.record("studentSmartTimes", "smarttimeId", "ssD1") == null, 10000);
        // After the record is gone, one more second of idling gives the list time to drop the row.
        TestSupport.idleFor(1000);
        // Exactly one item leaves the adapter; the older photo's row is still found.
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertNull(TestSupport.rowWithText(decor, newer));
        assertNotNull(TestSupport.rowWithText(decor, older));
    }

    /** The profile screen's nickname popup saves the new name on the server and says so. */
    @Test
    public void nicknameIsSaved() {
        // A separate account, s8, is seeded so the new nickname leaves the other tests' names
        // alone.
        TestSupport.seed("studentUsers", "{\"userId\":\"s8\",\"conchNum\":\"10000088\",\"phone\":\"13900000080\",\"name\":\"钱八\","
                + "\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"userType\":\"1\"}");
        UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class, settingsFrom(studentSignIn("10000088", "123456"))).setup().get();
        screen.findViewById(R.id.rl_nickname).performClick();
        // The nickname editor lives in a popup, so its fields are read from the popup's content
        // view.
        android.view.View popup = TestSupport.latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.et_nickname)).setText("小八");
        popup.findViewById(R.id.bt_confirm).performClick();
        TestSupport.idleUntil(() -> TestSupport.string(R.string.modify_nickname_success).equals(TestSupport.lastToast()), 10000);
        // The backend record for s8 must hold the new name once the success toast shows.
        assertTrue(TestSupport.record("studentUsers", "userId", "s8").toString().contains("\"name\":\"小八\""));
    }
}
