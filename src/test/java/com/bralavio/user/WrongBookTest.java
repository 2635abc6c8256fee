/*
 * Exercises the parent's wrong-question book and its print jobs under Robolectric against the API
 * that RetrofitClient reaches. Server records are seeded through TestSupport and read back as raw
 * collection text. book() and olderPrintList() set up a parent with a child, a bought service and
 * seeded wrong questions, then open the newer or the older book screen the way home does. Tests
 * tap through the screens, pass activity results between separately built activities with
 * receiveResult, and wait with idleUntil or idleFor for asynchronous loads. Print requests are
 * checked by searching the printings text for the picture URLs and body fields the app sent.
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
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PCuoTiNewActivity;
import com.bralavio.user.Parent.Activity.PCuotiActivity;
import com.bralavio.user.Parent.Activity.PCustomActivity;
import com.bralavio.user.Parent.Activity.PPrintListActivity;
import com.bralavio.user.Parent.Activity.PPrintNewDetailActivity;
import com.bralavio.user.Parent.Activity.PSelectPrintCuotiActivity;
import com.bralavio.user.Parent.Activity.PSelectPrintImageActivity;
import com.bralavio.user.Parent.Activity.PSelectPrintWebActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WrongBookTest {

    /**
     * Runs before every test, so each one starts signed in as PARENT_PHONE before any other setup.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /**
     * Finds a printing by text search rather than parsing: it slices from the last '{' before the
     * "printingId" key to the first '}' after it, and returns null when the id is absent.
     */
    static String printing(String printingId) {
        String all = TestSupport.collText("printings");
        int at = all.indexOf("\"printingId\":\"" + printingId + "\"");
        if (at < 0) {
            return null;
        }
        // For the text {"a":1,"printingId":"p1","fileName":"x"} and id p1, it returns that whole
        // object.
        return all.substring(all.lastIndexOf('{', at), all.indexOf('}', at) + 1);
    }

    /** A print job made through the app's own request, as the wrong-question book sends it. */
    static String makePrinting(String subject) {
        Map<String, Object> body = new HashMap<>();
        // Uses the vipId that UserPrefs holds, so the job belongs to whichever child is current
        // when it is called.
        body.put("vipId", UserPrefs.getVipId());
        body.put("subject", subject);
        body.put("printType", 1);
        // Returns the new printingId from the response data; callers use it with printing().
        return RetrofitClient.getInstance().getApiService().generateWrongQuestionPdf(UserPrefs.getToken(), AppUtil.toJsonBody(body))
                .blockingFirst().getData().get("printingId").getAsString();
    }

    /** Home's wrong-question book for a child of its own with the service bought (the seed's child has none). */
    static PCuoTiNewActivity book(String phone, String wrongBook, String... prints) {
        // The user record gets the id "u" followed by the phone before a child is attached to it.
        TestSupport.seed("users", "{\"userId\":\"u" + phone + "\",\"phone\":\"" + phone + "\",\"userName\":\"吴丽\"}");
        String vipId = TestSupport.parentWithChild(phone, "吴小错", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // One math wrong-question under module 数与代数 with alias 两位数乘法, the row that the book tests
        // wait for.
        TestSupport.seed("wrongQuestions", "{\"vipId\":\"" + vipId + "\",\"subject\":\"数学\",\"moduleName\":\"数与代数\",\"knowledgeAlias\":\"两位数乘法\",\"wrongQuestionSum\":3,\"errorRate\":40,\"howDetailSortIdStr\":\"1\",\"knowHowDetailList\":[{\"knowHowDetailId\":\"k1\",\"knowledgeVersion\":1}],\"createTime\":\"" + TestSupport.day(1) + " 19:20:00\"}");
        // The homework's pictureList is the caller's JSON, so the caller decides how many photos a
        // knowledge point offers; "[]" gives none.
        TestSupport.seed("wrongBook", "{\"vipId\":\"" + vipId + "\",\"homeworkId\":\"h" + phone + "\",\"createTime\":\"" + TestSupport.day(1) + " 19:20:00\",\"week\":\"星期一\",\"pictureList\":" + wrongBook + "}");
        for (String name : prints) {
            // Each name is sent as the print subject and is what the print list later shows.
            makePrinting(name);
        }
        // Opened through home's ly_cuotiben_main entry, the same path a user takes.
        return Robolectric.buildActivity(PCuoTiNewActivity.class, TestSupport.fromHome(null, R.id.ly_cuotiben_main, PCuoTiNewActivity.class)).setup().get();
    }

    /** Math tab, a recommended point's question deleted; a knowledge point, pick its two photos, print wrong questions plus recommended ones. */
    @Test
    public void pickedPhotoOfAKnowledgePointIsSentForPrinting() {
        PCuoTiNewActivity screen = book("13800000471", "[{\"homeworkPictureId\":\"hp47a\",\"pictureUrl\":\"/homework/v1/1.jpg\",\"questionJson\":{\"questions\":[1]}},{\"homeworkPictureId\":\"hp47b\",\"pictureUrl\":\"/homework/v1/2.jpg\",\"questionJson\":{\"questions\":[2]}}]");
        String when = "\"createTime\":\"" + TestSupport.day(1) + " 08:00:00\"}";
        // A second math point, 推荐练习, seeded with questionStatus 2 and an earlier time, gives the
        // row whose picker offers the deletable question rq47.
        TestSupport.seed("wrongQuestions", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"subject\":\"数学\",\"moduleName\":\"数与代数\",\"knowledgeAlias\":\"推荐练习\",\"questionStatus\":2," + when);
        TestSupport.seed("wrongBook", "{\"id\":\"rq47\",\"vipId\":\"" + UserPrefs.getVipId() + "\",\"question\":\"12 × 3 = ?\",\"childQuestionList\":[]," + when);
        // Switches to the second tab and idles briefly before choosing the math subject.
        screen.findViewById(R.id.tv_second).performClick();
        TestSupport.idleFor(500);
        screen.findViewById(R.id.tv_Math).performClick();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "两位数乘法") != null, 10000);
        TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "推荐练习").findViewById(R.id.rl_cuoti_content).performClick();
        // Built from the forResult Intent the row started; its result is never delivered, and only
        // its delete is used.
        PSelectPrintImageActivity recommended = Robolectric.buildActivity(PSelectPrintImageActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(recommended.findViewById(R.id.recycler_view), "删除") != null, 10000);
        TestSupport.rowWithText(recommended.findViewById(R.id.recycler_view), "删除").findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Waits for both conditions: rq47 gone from the server and the delete row gone from the
        // picker.
        TestSupport.idleUntil(() -> !TestSupport.collText("wrongBook").contains("rq47") && TestSupport.rowWithText(recommended.findViewById(R.id.recycler_view), "删除") == null, 10000);
        TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "两位数乘法").findViewById(R.id.rl_cuoti_content).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PSelectPrintImageActivity.class.getName(), pick.getComponent().getClassName());

        PSelectPrintImageActivity picker = Robolectric.buildActivity(PSelectPrintImageActivity.class, pick).setup().get();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(picker.findViewById(R.id.recycler_view), "选择") != null, 10000);
        // Selects picture i of the group in turn; the nested list is scrolled first so that
        // position i has a bound view holder, since findViewHolderForAdapterPosition returns null
        // otherwise.
        for (int i = 0; i < 2; i++) {
            View group = TestSupport.rowWithText(picker.findViewById(R.id.recycler_view), "选择");
            RecyclerView pictures = group.findViewById(R.id.list_question_picture);
            pictures.scrollToPosition(i);
            // The returned row is not used.
            TestSupport.rowWithText(group.findViewById(R.id.list_question_picture), "选择");
            pictures.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_select).performClick();
            TestSupport.idleFor(100);
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        // Confirm must set result code 7006; that code and the result Intent are then passed to
        // the book.
        assertEquals(7006, shadowOf(picker).getResultCode());

        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idleFor(100);
        // The point's row must now read 已选2, one for each picked photo.
        assertNotNull(TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "已选2"));
        screen.findViewById(R.id.improve).performClick();
        TestSupport.idleUntil(() -> TestSupport.collText("printings").contains("/homework/v1/2.jpg"), 10000);
        String all = TestSupport.collText("printings");
        // Slices from the last "request" key before the second photo's URL, so the checks read the
        // new job's request and not an earlier one.
        String request = all.substring(all.lastIndexOf("\"request\"", all.indexOf("/homework/v1/2.jpg")));
        assertTrue(request, request.contains("/homework/v1/1.jpg"));
        assertTrue(request, request.contains("\"subject\":\"数学\""));
        assertTrue(request, request.contains("\"recommendOption\":1"));
        // The new job appears in the print list under the subject name 数学打印.
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rv), "数学打印") != null, 10000);
    }

    /** Rules: the date range needs both dates, an end after the start and not in the future; a valid range filters the book. */
    @Test
    public void dateRangeIsCheckedBeforeFiltering() {
        PCuoTiNewActivity screen = book("13800000472", "[]");
        screen.findViewById(R.id.tv_second).performClick();
        TestSupport.idleFor(300);
        screen.findViewById(R.id.tv_Math).performClick();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "两位数乘法") != null, 10000);
        screen.findViewById(R.id.ll_date_print).performClick();
        // The date popup is looked up only after the tap that opens it.
        View popup = TestSupport.latestPopup().getContentView();
        TextView start = popup.findViewById(R.id.start_date);
        TextView end = popup.findViewById(R.id.end_date);
        // Each row gives start, end and the expected toast: missing start, missing end, end equal
        // to start, and end in the future, in that order.
        String[][] refused = {
            {"", "2024-05-10", "请先选择开始日期"},
            {"2024-05-10", "", "请选择开始和结束日期"},
            {"2024-05-10", "2024-05-10", "结束日期不能早于开始日期"},
            {"2024-05-10", "2999-01-01", "结束日期不能晚于今天"},
        };
        for (String[] c : refused) {
            start.setText(c[0]);
            end.setText(c[1]);
            popup.findViewById(R.id.confirm).performClick();
            assertEquals(c[2], TestSupport.lastToast());
            // Toasts are cleared so that each case's lastToast belongs to that case.
            ShadowToast.reset();
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // A valid range from three days ago to yesterday, worked out from the clock at run time.
        start.setText(day.format(new java.util.Date(now - 3L * 86400000L)));
        end.setText(day.format(new java.util.Date(now - 86400000L)));
        popup.findViewById(R.id.confirm).performClick();
        // A fixed wait, since a filter that keeps the row shows no change to poll for.
        TestSupport.idleFor(1500);
        assertNotNull(TestSupport.rowWithText(screen.findViewById(R.id.rl_content), "两位数乘法"));
        // No 图形与几何 row appears in recycler_view after the filter.
        assertEquals(null, TestSupport.rowWithText(screen.findViewById(R.id.recycler_view), "图形与几何"));
    }

    /** A pull-to-refresh on the first module, shown without tapping its tab, reloads it and lists each question once. */
    @Test
    public void pullToRefreshReloadsTheFirstModuleOnce() {
        PCuoTiNewActivity screen = book("13800000473", "[]");
        screen.findViewById(R.id.tv_second).performClick();
        TestSupport.idleFor(300);
        screen.findViewById(R.id.tv_Math).performClick();
        RecyclerView questions = screen.findViewById(R.id.rl_content);
        TestSupport.idleUntil(() -> TestSupport.rowWithText(questions, "两位数乘法") != null, 10000);
        // Exactly one question row before the refresh; the same count afterwards shows that the
        // reload replaced rows rather than appending them.
        assertEquals(1, questions.getAdapter().getItemCount());
        // Meanwhile the server's question for the module is replaced by another one.
        TestSupport.standin("remove", "wrongQuestions", TestSupport.standin("find", "wrongQuestions", "vipId", UserPrefs.getVipId()));
        TestSupport.seed("wrongQuestions", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"subject\":\"数学\",\"moduleName\":\"数与代数\",\"knowledgeAlias\":\"分数加法\",\"wrongQuestionSum\":2,\"errorRate\":30,\"createTime\":\"" + TestSupport.day(1) + " 19:30:00\"}");
        android.support.v4.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is read from the private mListener field by reflection and called directly.
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Waits until the screen turns refreshing off, which marks the end of the reload.
        TestSupport.idleUntil(() -> !swipe.isRefreshing(), 10000);
        TestSupport.idleFor(200);
        assertNotNull("the refresh shows the module's current question", TestSupport.rowWithText(questions, "分数加法"));
        assertEquals(null, TestSupport.rowWithText(questions, "两位数乘法"));
        // One row again, the new 分数加法 one, so the old question was not kept beside it.
        assertEquals(1, questions.getAdapter().getItemCount());
    }

    /** Opens the wrong-question records of a knowledge point ("两位数乘法") for the given child, as the book does. */
    private static Activity wrongQuestionRecords(com.google.gson.JsonObject child) {
        // The knowledge point travels in the Intent type, together with an empty detail list and
        // the child converted by Gson from the user-info JSON to PChildInfo.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.bralavio.user.Parent.Activity.PCuotiDetailActivity.class)
                .setType("两位数乘法").putExtra("from_cuoti", true).putExtra("cuoti_type", "1")
                .putParcelableArrayListExtra("cuoti_detail_data", new java.util.ArrayList<android.os.Parcelable>())
                .putExtra("current_child", new com.google.gson.Gson().fromJson(child, com.bralavio.user.Parent.Data.PChildInfo.class));
        return Robolectric.buildActivity(com.bralavio.user.Parent.Activity.PCuotiDetailActivity.class, open).setup().get();
    }

    /** Rule: only the main parent sees the delete button of a wrong-question record; confirming deletes it. */
    @Test
    public void onlyTheMainParentDeletesAWrongQuestionRecord() {
        // A dated record for vipId v1, so its row can be found by the text 2020-01-02.
        TestSupport.seed("wrongBook", "{\"id\":\"g6q\",\"vipId\":\"v1\",\"homeworkId\":\"g6h\",\"createTime\":\"2020-01-02 08:00:00\",\"week\":\"星期四\",\"pictureList\":[]}");
        com.google.gson.JsonObject me = RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken()).blockingFirst().getData();
        com.google.gson.JsonObject first = me.getAsJsonArray("childList").get(0).getAsJsonObject();
        Activity screen = null;
        // Opens the records screen twice with the same child JSON, isMain 0 and then 1; the delete
        // button must be GONE and then VISIBLE.
        for (int isMain = 0; isMain <= 1; isMain++) {
            first.addProperty("isMain", isMain);
            Activity shown = wrongQuestionRecords(first);
            TestSupport.idleUntil(() -> TestSupport.rowWithText(shown.findViewById(R.id.cuoti_detail_list), "2020-01-02") != null, 10000);
            View record = TestSupport.rowWithText(shown.findViewById(R.id.cuoti_detail_list), "2020-01-02");
            // Keeps the last screen opened, the one with isMain 1, for the delete below.
            screen = shown;
            assertEquals(isMain == 1 ? View.VISIBLE : View.GONE, record.findViewById(R.id.ib_cuoti_delete).getVisibility());
        }
        // The record is still on the server before the delete, so its disappearance below proves
        // the delete.
        assertTrue(TestSupport.collText("wrongBook").contains("g6h"));
        TestSupport.rowWithText(screen.findViewById(R.id.cuoti_detail_list), "2020-01-02").findViewById(R.id.ib_cuoti_delete).performClick();
        // The dialog's left button confirms the delete here.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        TestSupport.idleUntil(() -> !TestSupport.collText("wrongBook").contains("g6h"), 10000);
        TestSupport.idleFor(200);
        assertEquals(null, TestSupport.rowWithText(screen.findViewById(R.id.cuoti_detail_list), "2020-01-02"));
    }

    /** A delete the server refuses (the session has ended) leaves the record and goes to sign-in, as other requests do. */
    @Test
    public void refusedDeleteOfAWrongQuestionRecordGoesToSignIn() {
        // The seed's return value is kept so that the record can be removed at the end.
        Object seeded = TestSupport.seed("wrongBook", "{\"id\":\"g6r\",\"vipId\":\"v1\",\"homeworkId\":\"g6k\",\"createTime\":\"2020-01-03 08:00:00\",\"week\":\"星期五\",\"pictureList\":[]}");
        com.google.gson.JsonObject first = RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken()).blockingFirst().getData()
                .getAsJsonArray("childList").get(0).getAsJsonObject();
        Activity screen = wrongQuestionRecords(first);
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.cuoti_detail_list), "2020-01-03") != null, 10000);
        // The token is revoked only after the list has loaded, so the delete is the first request
        // to meet the ended session.
        TestSupport.standin("revokeToken", UserPrefs.getToken());
        // Clears started activities so that awaitScreen finds only the sign-in screen the refused
        // delete starts.
        TestSupport.clearStarted();
        TestSupport.rowWithText(screen.findViewById(R.id.cuoti_detail_list), "2020-01-03").findViewById(R.id.ib_cuoti_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        TestSupport.awaitScreen(com.bralavio.user.WeixinLogActivity.class, 10000);
        assertTrue(TestSupport.collText("wrongBook").contains("g6k"));
        // Removes the seeded record, which the refused delete left in place.
        TestSupport.standin("remove", "wrongBook", seeded);
    }

    /** The print list renames a job, opens a finished one and cancels it from the viewer. */
    @Test
    public void printListRenamesOpensAndCancelsAJob() {
        // Two jobs are made so that the list holds more than the one being renamed.
        PCuoTiNewActivity screen = book("13800000481", "[]", "打印重命名", "打印第二份");
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rv), "打印第二份") != null, 10000);
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rv), "打印重命名") != null, 10000);
        // A tap on the title, not on the row, opens the rename dialog.
        TestSupport.rowWithText(screen.findViewById(R.id.rv), "打印重命名").findViewById(R.id.tv_title).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_message)).setText("期中复习");
        rename.findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rv), "期中复习") != null, 10000);
        // The new name is stored on the server, not only shown.
        assertTrue(TestSupport.collText("printings").contains("\"fileName\":\"期中复习\""));

        // A tap on the row itself opens the viewer.
        TestSupport.rowWithText(screen.findViewById(R.id.rv), "期中复习").performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PPrintNewDetailActivity.class.getName(), open.getComponent().getClassName());
        PPrintNewDetailActivity viewer = Robolectric.buildActivity(PPrintNewDetailActivity.class, open).setup().get();
        // The PDF view becomes visible once the job's file has loaded.
        TestSupport.idleUntil(() -> viewer.findViewById(R.id.pdfview).getVisibility() == View.VISIBLE, 10000);
        viewer.findViewById(R.id.cancel_print).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // Cancelling finishes the viewer, and the job is then gone from the server.
        TestSupport.idleUntil(viewer::isFinishing, 10000);
        assertFalse(TestSupport.collText("printings").contains("期中复习"));
    }

    /** Rule: an empty new name is refused with a hint and the dialog stays; nothing is sent. */
    @Test
    public void emptyNameIsRefused() {
        String id = makePrinting("打印空名");
        // Built without an Intent, as the job belongs to PARENT_PHONE, who is already signed in.
        PCuoTiNewActivity screen = Robolectric.buildActivity(PCuoTiNewActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.rv), "打印空名") != null, 10000);
        TestSupport.rowWithText(screen.findViewById(R.id.rv), "打印空名").findViewById(R.id.tv_title).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_message)).setText("");
        rename.findViewById(R.id.submit).performClick();
        // A fixed wait gives any request time to run before the checks.
        TestSupport.idleFor(300);
        assertEquals("请输入报告名称", TestSupport.lastToast());
        assertTrue(rename.isShowing());
        // The stored fileName still starts with the subject followed by 打印, so the empty name was
        // never saved.
        assertTrue(printing(id).contains("\"fileName\":\"打印空名打印"));
    }

    /** Home -> service centre -> 错题 (PCuotiActivity, showing the wrong questions seeded for a new parent's child with the service bought) -> 打印. */
    static ActivityController<PPrintListActivity> olderPrintList(String phone, String print, String... knowledge) {
        String vipId = TestSupport.parentWithChild(phone, "钱小书", "");
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // A null print makes no job, for callers that add jobs themselves.
        if (print != null) {
            makePrinting(print);
        }
        for (String k : knowledge) {
            // Each alias becomes a 图形与几何 math question for the new child, which the older book
            // must list.
            TestSupport.seed("wrongQuestions", "{\"vipId\":\"" + vipId + "\",\"subject\":\"数学\",\"moduleName\":\"图形与几何\",\"knowledgeAlias\":\"" + k + "\",\"wrongQuestionSum\":2,\"errorRate\":50,\"createTime\":\"" + TestSupport.day(0) + " 08:00:00\"}");
        }
        PCustomActivity centre = Robolectric.buildActivity(PCustomActivity.class, TestSupport.fromHome("钱小书", R.id.ly_custom_service, PCustomActivity.class)).setup().get();
        centre.findViewById(R.id.cuoti).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(PCuotiActivity.class.getName(), open.getComponent().getClassName());
        PCuotiActivity book = Robolectric.buildActivity(PCuotiActivity.class, open).setup().get();
        // Waits for the first alias, so at least one must be passed; an empty array throws here.
        TestSupport.idleUntilText(book, knowledge[0]);
        assertTrue(TestSupport.texts(book).contains("图形与几何"));
        book.findViewById(R.id.tv_print_list).performClick();
        // Returns the controller so that callers can pause and resume the list to reload it.
        return Robolectric.buildActivity(PPrintListActivity.class, shadowOf(book).getNextStartedActivity()).setup();
    }

    /** With a bought service the service centre opens the older wrong-question book with the child's modules and questions; its print list shows the child's jobs and deletes one. */
    @Test
    public void olderPrintListDeletesAJob() {
        PPrintListActivity screen = olderPrintList("13800000491", "打印旧列表", "三角形面积").get();
        // Opened from the book, the list hides action2.
        assertEquals(View.GONE, screen.findViewById(R.id.action2).getVisibility());
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.recyclerview), "打印旧列表") != null, 10000);
        TestSupport.rowWithText(screen.findViewById(R.id.recyclerview), "打印旧列表").findViewById(R.id.item_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        TestSupport.idleUntil(() -> !TestSupport.collText("printings").contains("打印旧列表"), 10000);
        TestSupport.idleFor(200);
        assertFalse(TestSupport.texts(screen).contains("打印旧列表"));
    }

    /** The print list's add opens question selection, which refuses an end date not after the start; a photo picked under each of two wrong questions goes into one print job, listed on return. */
    @Test
    public void selectedWrongQuestionsAreSentForPrinting() {
        ActivityController<PPrintListActivity> list = olderPrintList("13800000492", null, "三角形面积", "圆的周长");
        // Two photos seeded after the list was built; the picker loads them when it opens.
        TestSupport.seed("wrongBook", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"homeworkId\":\"h492\",\"createTime\":\"" + TestSupport.day(0) + " 08:00:00\",\"week\":\"星期一\",\"pictureList\":[{\"homeworkPictureId\":\"hp49a\",\"pictureUrl\":\"/homework/v49/1.jpg\"},{\"homeworkPictureId\":\"hp49b\",\"pictureUrl\":\"/homework/v49/2.jpg\"}]}");
        list.get().findViewById(R.id.action1).performClick();
        PSelectPrintCuotiActivity screen = Robolectric.buildActivity(PSelectPrintCuotiActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // Rows are looked up from the decor view.
        View root = screen.getWindow().getDecorView();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(root.findViewById(R.id.rv_question), "圆的周长") != null && TestSupport.rowWithText(root.findViewById(R.id.rv_question), "三角形面积") != null, 10000);
        screen.findViewById(R.id.rl_select_time).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        ((TextView) popup.findViewById(R.id.tv_click_date)).setText("2024-05-10");
        ((TextView) popup.findViewById(R.id.tv_click_hour)).setText("2024-05-09");
        popup.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals(screen.getString(R.string.str_zxxz_tip4), TestSupport.lastToast());

        String[] questions = {"三角形面积", "圆的周长"};
        // Question i gets photo i, so 三角形面积 takes the first photo and 圆的周长 the second, which puts
        // both URLs into one request.
        for (int i = 0; i < 2; i++) {
            TestSupport.rowWithText(root.findViewById(R.id.rv_question), questions[i]).findViewById(R.id.rl_cuoti_content).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            PSelectPrintImageActivity picker = Robolectric.buildActivity(PSelectPrintImageActivity.class, pick).setup().get();
            TestSupport.idleUntil(() -> TestSupport.rowWithText(picker.findViewById(R.id.recycler_view), "选择") != null, 10000);
            View group = TestSupport.rowWithText(picker.findViewById(R.id.recycler_view), "选择");
            ((RecyclerView) group.findViewById(R.id.list_question_picture)).scrollToPosition(i);
            TestSupport.rowWithText(group.findViewById(R.id.list_question_picture), "选择");
            ((RecyclerView) group.findViewById(R.id.list_question_picture)).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_select).performClick();
            TestSupport.idleFor(100);
            picker.findViewById(R.id.btn_confirm).performClick();
            // Each picker's result is delivered to the selection screen before the next question
            // is picked.
            shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            TestSupport.idleFor(100);
        }
        screen.findViewById(R.id.tv_fragment_testing_personal_all).performClick();
        TestSupport.idleUntil(() -> TestSupport.collText("printings").contains("/homework/v49/2.jpg"), 10000);
        String all = TestSupport.collText("printings");
        String request = all.substring(all.lastIndexOf("\"request\"", all.indexOf("/homework/v49/2.jpg")));
        // This path sends printType 2 and recommendOption 0, unlike the newer book's
        // recommendOption 1.
        assertTrue(request, request.contains("/homework/v49/1.jpg") && request.contains("\"printType\":2") && request.contains("\"recommendOption\":0"));
        // The selection screen finishes after sending, and the list is then resumed to show the
        // new job.
        TestSupport.idleUntil(screen::isFinishing, 10000);
        list.pause().resume();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(list.get().findViewById(R.id.recyclerview), "全部打印") != null, 10000);
    }

    /** The print list's print button opens the web wrong-book with its filters; a PDF that cannot be made (PdfDocument has no Robolectric host) is told and opens nothing. */
    @Test
    public void webWrongBookTellsAFailedPrint() {
        // Built directly with print_subject set, rather than through the book.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PPrintListActivity.class).putExtra("print_subject", "数学");
        PPrintListActivity list = Robolectric.buildActivity(PPrintListActivity.class, start).setup().get();
        list.findViewById(R.id.action2).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(PSelectPrintWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("数学", web.getStringExtra("print_subject"));
        assertEquals(list.getString(R.string.print_cti), web.getStringExtra("print_describe"));
        PSelectPrintWebActivity page = Robolectric.buildActivity(PSelectPrintWebActivity.class, web).setup().get();
        assertEquals("https://wrongbook.example/index.html#/wrong-book", shadowOf((android.webkit.WebView) page.findViewById(R.id.print_web_view)).getLastLoadedUrl());
        // A tap on the loading layout starts the PDF build, which cannot complete here.
        page.findViewById(R.id.web_loading_layout).performClick();
        TestSupport.idleFor(200);
        assertEquals(page.getString(R.string.print_failed), TestSupport.lastToast());
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
