/*
 * Drives the parent's child management through its screens: adding a child by the form and its
 * pickers, linking children to a scanned master, switching the current child, editing, unbinding
 * and choosing books on the profile, and the avatar upload. Most tests start with
 * TestSupport.freshParent and addChild to put data on the server. They build each next screen from
 * the intent the last one started, and return picker answers through receiveResult. Results are
 * checked in server records read with TestSupport.record and records. fromChildList and
 * openProfile rebuild the path through the child list; fillRequired and pick fill the add-child
 * form.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Activity.PAddChildActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PChangeTextActivity;
import com.bralavio.user.Parent.Activity.PChildInfoActivity;
import com.bralavio.user.Parent.Activity.PChildListActivity;
import com.bralavio.user.Parent.Activity.PChoiceSchoolActivity;
import com.bralavio.user.Parent.Activity.PChooseJiaoFuActivity;
import com.bralavio.user.Parent.Activity.PJiaoFuActivity;
import com.bralavio.user.Parent.Activity.PMasterChildActivity;
import com.bralavio.user.Parent.Activity.PMinorChildActivity;
import com.bralavio.user.Parent.Activity.PMyCardActivity;
import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Only the address shadow is needed here; unlike ChatAndCallTest, AppProcessShadow is not listed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = NumericAddressShadow.class)
public class ChildrenTest {

    /** Signs in a new parent whose number the server knows, as home's menu entries need; returns the token. */
    static String parentWithPhone() {
        // newPhone gives a number not used before. The users record with userId "u" plus the phone
        // is put on the server before sign-in, so home's menu entries find this parent.
        String phone = TestSupport.newPhone();
        TestSupport.seed("users", "{\"userId\":\"u" + phone + "\",\"phone\":\"" + phone + "\",\"userName\":\"家长\"}");
        return TestSupport.signIn(phone);
    }

    /** The screen a tap on this child's row view in the child list opens (home's switch-child entry opens the list with no extras). */
    static Intent fromChildList(String name, int view) {
        // A fresh child list is built with no extras and waits until rows load. The tapped view id
        // in the named child's row decides what opens, so callers choose the screen by view id.
        PChildListActivity children = Robolectric.buildActivity(PChildListActivity.class).setup().get();
        RecyclerView list = children.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        TestSupport.rowWithText(list, name).findViewById(view).performClick();
        return shadowOf(children).getNextStartedActivity();
    }

    private static Intent returned(String type, String text) {
        // The type echoes the type of the intent the form started, so the form knows which field
        // the answer fills. The text goes under "intent_chage__info", spelled as the app reads it.
        Intent data = new Intent();
        data.setType(type);
        data.putExtra("intent_chage__info", text);
        return data;
    }

    /** The master-link screen home opens for a scanned master's code (the scanner's part done here). */
    private static PMasterChildActivity masterScreen(String masterId, String current) {
        // A type 2 qrCodes record ties the code to the master. Home's onActivityResult is then
        // called directly with request 12, result 7002 and the scanned code under
        // "intent_qrscan__info". awaitScreen returns the master-link intent home starts.
        TestSupport.seed("qrCodes", "{\"qrCode\":\"" + masterId + "\",\"derver\":\"\",\"type\":2,\"vipId\":\"\",\"imgUrl\":\"\",\"masterId\":\"" + masterId + "\"}");
        TestSupport.home(current).get().onActivityResult(12, 7002, new Intent().putExtra("intent_qrscan__info", masterId));
        return Robolectric.buildActivity(PMasterChildActivity.class, TestSupport.awaitScreen(PMasterChildActivity.class, 10000)).setup().get();
    }

    /** Ticking a main child and confirming links it, and only it, to the scanned master. */
    @Test
    public void masterLinkBindsTheTickedChild() {
        TestSupport.freshParent();
        String first = TestSupport.addChild("钱一", "二年级");
        String second = TestSupport.addChild("钱二", "四年级");
        PMasterChildActivity screen = masterScreen("m-" + first, "钱二");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both children must be listed before ticking, or rowWithText would find no row.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        // Tapping a row's layoutItem ticks it.
        TestSupport.rowWithText(list, "钱一").findViewById(R.id.layoutItem).performClick();
        screen.findViewById(R.id.tvConfirm).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // After confirming, the ticked child has isBindMaster "1" and the scanned masterId, and
        // the unticked one stays unbound.
        assertEquals("1", TestSupport.str(TestSupport.record("children", "vipId", first), "isBindMaster"));
        assertEquals("m-" + first, TestSupport.str(TestSupport.record("children", "vipId", first), "masterId"));
        assertFalse("1".equals(TestSupport.str(TestSupport.record("children", "vipId", second), "isBindMaster")));
    }

    /** A tick made before the list reloads (the screen shown again) is not sent with a later tick. */
    @Test
    public void masterLinkForgetsTicksOfAnEarlierLoad() {
        TestSupport.freshParent();
        String first = TestSupport.addChild("钱四", "二年级");
        String second = TestSupport.addChild("钱五", "四年级");
        TestSupport.seed("qrCodes", "{\"qrCode\":\"m-" + first + "\",\"derver\":\"\",\"type\":2,\"vipId\":\"\",\"imgUrl\":\"\",\"masterId\":\"m-" + first + "\"}");
        TestSupport.home("钱五").get().onActivityResult(12, 7002, new Intent().putExtra("intent_qrscan__info", "m-" + first));
        ActivityController<PMasterChildActivity> master = Robolectric.buildActivity(PMasterChildActivity.class, TestSupport.awaitScreen(PMasterChildActivity.class, 10000)).setup();
        PMasterChildActivity screen = master.get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        TestSupport.rowWithText(list, "钱四").findViewById(R.id.layoutItem).performClick();
        // A visible ivReject is how a tick shows in a row.
        assertEquals(View.VISIBLE, TestSupport.rowWithText(list, "钱四").findViewById(R.id.ivReject).getVisibility());
        // Pausing and resuming reloads the list. The wait below shows the old tick turns
        // INVISIBLE.
        master.pause().resume();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(list, "钱四").findViewById(R.id.ivReject).getVisibility() == View.INVISIBLE, 10000);
        // Scrolling to position 1 lays out the second row, so TestSupport.row can find it.
        list.scrollToPosition(1);
        View other = TestSupport.row(list, 1);
        assertNotNull(TestSupport.withText(other, "钱五"));
        other.findViewById(R.id.layoutItem).performClick();
        screen.findViewById(R.id.tvConfirm).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // Only the child ticked after the reload is bound; the earlier tick is not sent.
        assertEquals("1", TestSupport.str(TestSupport.record("children", "vipId", second), "isBindMaster"));
        assertFalse("1".equals(TestSupport.str(TestSupport.record("children", "vipId", first), "isBindMaster")));
    }

    /** Confirming with no child ticked is refused and the screen stays. */
    @Test
    public void masterLinkWithNothingTickedIsRefused() {
        TestSupport.freshParent();
        String only = TestSupport.addChild("钱三", "二年级");
        PMasterChildActivity screen = masterScreen("m-" + only, "钱三");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        screen.findViewById(R.id.tvConfirm).performClick();
        // This waits for the toast itself, since the refusal may follow a reply.
        TestSupport.idleUntil(() -> TestSupport.lastToast() != null, 10000);
        assertEquals("请选择孩子", TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        // The child stays unbound after the refused confirm.
        assertFalse("1".equals(TestSupport.str(TestSupport.record("children", "vipId", only), "isBindMaster")));
    }

    /** The add-child form, filled through its pickers (the school picker returns the school tapped in its list), is stored by the server. */
    @Test
    public void addChildStoresTheFilledForm() {
        TestSupport.freshParent();
        // The form is built with no extras, the plain add case, unlike the fromMaster intent used
        // later.
        PAddChildActivity screen = Robolectric.buildActivity(PAddChildActivity.class).setup().get();
        screen.findViewById(R.id.child_name_item).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(PChangeTextActivity.class.getName(), asked.getComponent().getClassName());
        // The text picker answers with result code 7000 and the returned(...) data. The same code
        // serves the parent-name field next.
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙小雨"));
        screen.findViewById(R.id.parent_nick_item).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙强"));
        // Location permissions are granted before the school entry is tapped, because the school
        // picker is reached through it.
        TestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.school_item).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        PChoiceSchoolActivity schools = Robolectric.buildActivity(PChoiceSchoolActivity.class, asked).setup().get();
        // TestSupport.find walks the views under schoolinfo_listview to the first RecyclerView.
        RecyclerView found = (RecyclerView) TestSupport.find(schools.findViewById(R.id.schoolinfo_listview), v -> v instanceof RecyclerView);
        TestSupport.idleUntil(() -> found.getAdapter().getItemCount() >= 2, 10000);
        TestSupport.rowWithText(found, "中关村第一小学").findViewById(R.id.ll_schoolinfo_listitem).performClick();
        // The main looper is advanced 600 ms before checking that the school picker has finished.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(schools.isFinishing());
        // The picker's own result code and intent are forwarded to the form, as the system would
        // deliver them.
        shadowOf(screen).receiveResult(asked, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        TestSupport.idleFor(1500);
        screen.findViewById(R.id.sel_grade_item).performClick();
        pick("四年级");
        screen.findViewById(R.id.role_item).performClick();
        pick("爸爸");
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        JsonObject added = null;
        // All children are scanned for school, grade and role together. The last match wins, so
        // earlier children don't matter.
        for (JsonObject e : TestSupport.records("children", null, null)) {
            if ("中关村第一小学".equals(TestSupport.str(e, "school"))
                    && "四年级".equals(TestSupport.str(e, "grade"))
                    && "爸爸".equals(TestSupport.str(e, "parentRole"))) {
                added = e;
            }
        }
        assertNotNull(added);
    }

    /** A photo from the camera, once cropped, goes to the OSS endpoint and becomes the new child's avatar. */
    @Test
    public void addChildUploadsTheCroppedAvatar() throws Exception {
        TestSupport.freshParent();
        // This sets up external storage the way the app keeps it, since the photo path below is on
        // external storage.
        TestSupport.storageAsTheAppKeepsIt();
        PAddChildActivity screen = Robolectric.buildActivity(PAddChildActivity.class).setup().get();
        screen.findViewById(R.id.user_head).performClick();
        // The avatar tap opens a popup, and its camera option starts the capture.
        TestSupport.latestPopup().getContentView().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo path is the external storage directory plus "/sishujia/head/" plus the last
        // segment of the EXTRA_OUTPUT URI, where the app expects the camera to write.
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory() + "/sishujia/head/", out.getLastPathSegment());
        byte[] taken = "photo-bytes-g2".getBytes("UTF-8");
        java.nio.file.Files.write(photo.toPath(), taken);
        // A capture that writes to EXTRA_OUTPUT returns no data, so null is passed with RESULT_OK.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.bralavio.user.Parent.Activity.CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the same file path under "photo_path".
        assertEquals(photo.getPath(), crop.getStringExtra("photo_path"));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The local photo is deleted once the upload finishes, so its absence marks the end of the
        // upload.
        TestSupport.idleUntil(() -> !photo.exists(), 15000);
        String key = null;
        // The loop keeps the last ossTickets record's uploadImgPath, the key the upload used.
        for (JsonObject e : TestSupport.records("ossTickets", null, null)) {
            key = TestSupport.str(e, "uploadImgPath");
        }
        // A final copy is needed for the lambdas below.
        final String uploaded = key;
        TestSupport.idleUntil(() -> TestSupport.standin("file", "/" + uploaded) != null, 10000);
        // The stored bytes must equal exactly what the camera step wrote.
        assertEquals("photo-bytes-g2", new String((byte[]) TestSupport.standin("file", "/" + uploaded), "UTF-8"));
        fillRequired(screen);
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        boolean found = false;
        for (JsonObject e : TestSupport.records("children", null, null)) {
            String img = TestSupport.str(e, "imgUrl");
            // The new child's imgUrl must end with the uploaded key.
            found |= img != null && img.endsWith(uploaded);
        }
        assertTrue(found);
    }

    /** An upload the OSS endpoint refuses (its ticket has expired) is reported as an error only, never as done. */
    @Test
    public void refusedUploadIsNotReportedAsDone() throws Exception {
        TestSupport.freshParent();
        // The ticket has expires 0 (the javadoc calls it expired) and an uploadImgPath the check
        // at the end looks for.
        String ticket = "{\"accessKeyId\":\"STS.g2old\",\"accessKeySecret\":\"s\",\"securityToken\":\"t\",\"endpoint\":\"https://oss.app.example\",\"bucket\":\"parents-app\",\"uploadImgPath\":\"upload/g2old.jpg\",\"expires\":0}";
        TestSupport.seed("ossTickets", ticket);
        // The same JSON is parsed into the entity handed to the uploader, pointed at a temp file
        // with known bytes.
        com.bralavio.user.Mode.Data.OssEntity entity = new com.google.gson.Gson().fromJson(ticket, com.bralavio.user.Mode.Data.OssEntity.class);
        java.io.File photo = java.io.File.createTempFile("head", ".jpg");
        java.nio.file.Files.write(photo.toPath(), "photo-bytes-g2".getBytes("UTF-8"));
        entity.setFilePath(photo.getPath());
        // A copy-on-write list keeps the callbacks' additions readable from this thread while
        // waiting.
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.bralavio.user.Utils.OssUploader.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).upload(entity, new com.bralavio.user.Utils.OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                events.add("success");
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }
        });
        TestSupport.idleUntil(() -> events.contains("error"), 15000);
        // The list must hold exactly one "error" and no "success", not even after it.
        assertEquals(java.util.Collections.singletonList("error"), events);
        // Nothing may be stored at the ticket's upload path.
        assertNull(TestSupport.standin("file", "/upload/g2old.jpg"));
    }

    /** A child added from a master's code is sent as type 3 and is linked to that master. */
    @Test
    public void childAddedFromMasterIsLinkedToIt() {
        TestSupport.freshParent();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PAddChildActivity.class);
        // The "fromMaster" type and the masterId extra are what this test uses to mark the form as
        // opened from a master's code.
        intent.setType("fromMaster");
        String masterId = "m-" + TestSupport.newPhone();
        intent.putExtra("masterId", masterId);
        PAddChildActivity screen = Robolectric.buildActivity(PAddChildActivity.class, intent).setup().get();
        fillRequired(screen);
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        JsonObject added = null;
        for (JsonObject e : TestSupport.records("children", null, null)) {
            if (masterId.equals(TestSupport.str(e, "masterId"))) {
                added = e;
            }
        }
        assertNotNull(added);
        // Such a child is stored with type "3" and isBindMaster "1".
        assertEquals("3", TestSupport.str(added, "type"));
        assertEquals("1", TestSupport.str(added, "isBindMaster"));
    }

    /**
     * Each required field is filled as in addChildStoresTheFilledForm, except the school, which
     * comes back as plain text through returned(...) rather than from the school list.
     */
    private static void fillRequired(PAddChildActivity screen) {
        screen.findViewById(R.id.child_name_item).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙小云"));
        screen.findViewById(R.id.parent_nick_item).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙强"));
        TestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.school_item).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "实验小学"));
        // The second of idling lets the school result settle before the grade popup opens.
        TestSupport.idleFor(1000);
        screen.findViewById(R.id.sel_grade_item).performClick();
        pick("二年级");
        screen.findViewById(R.id.role_item).performClick();
        pick("妈妈");
    }

    private static void pick(String text) {
        // The popup must already be showing; the tap goes to item_text_view in the row with the
        // given text in comm_recyview.
        PopupWindow popup = TestSupport.latestPopup();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.comm_recyview);
        TestSupport.rowWithText(list, text).findViewById(R.id.item_text_view).performClick();
    }

    /** Books can't be chosen before the grade, and without a school the form is not sent. */
    @Test
    public void addChildChecksGradeAndSchoolFirst() {
        TestSupport.freshParent();
        PAddChildActivity screen = Robolectric.buildActivity(PAddChildActivity.class).setup().get();
        // Before a grade is chosen, the book entry gives the please_sel_grade_first toast and
        // starts no screen.
        screen.findViewById(R.id.sel_book).performClick();
        assertEquals(TestSupport.string(R.string.please_sel_grade_first), TestSupport.lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.child_name_item).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙小雨"));
        screen.findViewById(R.id.parent_nick_item).performClick();
        asked = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, 7000, returned(asked.getType(), "孙强"));
        TestSupport.idleFor(1500);
        screen.findViewById(R.id.sel_grade_item).performClick();
        pick("四年级");
        // Submitting with name, parent name and grade but no school gives the hint_my_school toast
        // and keeps the screen open.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.idleFor(500);
        assertEquals(TestSupport.string(R.string.hint_my_school), TestSupport.lastToast());
        assertFalse(screen.isFinishing());
    }

    /** The book picker shows the child's books by subject and adds a book chosen from the catalogue. */
    @Test
    public void bookPickerAddsTheChosenBook() {
        TestSupport.freshParent();
        JsonObject math = new JsonObject();
        math.addProperty("bookName", "数学同步练习");
        math.addProperty("subject", "数学");
        math.addProperty("grade", "三年级");
        // The child is added in the third grade with one maths book. The empty third argument is
        // passed as it stands.
        TestSupport.addChild("周一", "三年级", "", math);
        PChildInfoActivity profile = openProfile("周一").get();
        profile.findViewById(R.id.child_info_book_layout).performClick();
        PJiaoFuActivity books = Robolectric.buildActivity(PJiaoFuActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView maths = books.findViewById(R.id.rec_second);
        // The maths list shows two rows, with the added book in row 0.
        TestSupport.idleUntil(() -> maths.getAdapter().getItemCount() == 2, 10000);
        assertEquals("数学同步练习", ((TextView) TestSupport.row(maths, 0).findViewById(R.id.name)).getText().toString());
        RecyclerView chinese = books.findViewById(R.id.rec_first);
        // The add control sits in the last row of the Chinese list.
        TestSupport.row(chinese, chinese.getAdapter().getItemCount() - 1).findViewById(R.id.add).performClick();
        Intent choose = shadowOf(books).getNextStartedActivity();
        assertEquals(PChooseJiaoFuActivity.class.getName(), choose.getComponent().getClassName());
        // The catalogue opens for the subject of the list whose add was tapped.
        assertEquals("语文", choose.getStringExtra("subject"));
        PChooseJiaoFuActivity catalogue = Robolectric.buildActivity(PChooseJiaoFuActivity.class, choose).setup().get();
        RecyclerView found = (RecyclerView) TestSupport.find(catalogue.findViewById(R.id.bookList), v -> v instanceof RecyclerView);
        TestSupport.idleUntil(() -> found.getAdapter().getItemCount() > 0, 10000);
        TestSupport.rowWithText(found, "语文阅读训练").findViewById(R.id.btn_book).performClick();
        TestSupport.idleFor(300);
        assertTrue(catalogue.isFinishing());
        // Choosing from the catalogue closes it and sets result 7000 on the book picker. The
        // picker's data lists the new book first, then the existing one.
        assertEquals(7000, shadowOf(books).getResultCode());
        ArrayList<BookListData> chosen = shadowOf(books).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(2, chosen.size());
        assertEquals("语文阅读训练", chosen.get(0).getBookName());
        assertEquals("数学同步练习", chosen.get(1).getBookName());
    }

    /** Home's switch-child entry opens the list; the child switched to there is the current child back on home. */
    @Test
    public void childListSwitchesTheCurrentChild() {
        TestSupport.freshParent();
        String first = TestSupport.addChild("吴一", "一年级");
        String second = TestSupport.addChild("吴二", "二年级");
        // The first child is made current before home opens, so switching to the second is a
        // change.
        UserPrefs.setVipId(first);
        ActivityController<PBusinessActivity> home = TestSupport.home("吴一");
        home.get().findViewById(R.id.ly_switch_kid).performClick();
        PChildListActivity screen = Robolectric.buildActivity(PChildListActivity.class, TestSupport.awaitScreen(PChildListActivity.class, 3000)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        // Tapping select_img asks for confirmation; the dialog's right button confirms, and the
        // current vipId changes at once.
        TestSupport.rowWithText(list, "吴二").findViewById(R.id.select_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertEquals(second, UserPrefs.getVipId());
        TestSupport.rowWithText(list, "吴二").findViewById(R.id.demo_text).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PChildInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The profile receives the chosen child as a serialized PChildInfo under the key
        // "PChildListActivity".
        assertEquals(second, ((PChildInfo) opened.getSerializableExtra("PChildListActivity")).getVipId());
        // back on home, the switched child is the current one
        home.pause().resume();
        TestSupport.idleUntil(() -> "吴二".equals(((TextView) home.get().findViewById(R.id.child_name_top)).getText().toString()), 10000);
    }

    /** A child of another main parent opens read-only with its school and grade. */
    @Test
    public void minorChildShowsSchoolAndGrade() {
        // The main parent's token is needed to add the second parent by the API.
        String mainToken = TestSupport.freshParent();
        String vipId = TestSupport.addChild("郑小", "六年级");
        String otherPhone = TestSupport.newPhone();
        java.util.Map<String, Object> role = new java.util.HashMap<>();
        role.put("vipId", vipId);
        role.put("phone", otherPhone);
        role.put("roleName", "爸爸");
        role.put("name", "郑大");
        // addParentsRole is called directly with the role map as a JSON body. blockingFirst waits
        // for the reply, so the role exists before the second parent signs in.
        assertEquals("success", RetrofitClient.getInstance().getApiService()
                .addParentsRole(mainToken, com.bralavio.user.Utils.AppUtil.toJsonBody(role)).blockingFirst().getStatus());
        TestSupport.signIn(otherPhone);
        Intent intent = fromChildList("郑小", R.id.demo_text);
        // For a parent who is not the main parent, the name tap opens PMinorChildActivity, not the
        // profile.
        assertEquals(PMinorChildActivity.class.getName(), intent.getComponent().getClassName());
        PMinorChildActivity screen = Robolectric.buildActivity(PMinorChildActivity.class, intent).setup().get();
        TextView grade = screen.findViewById(R.id.pchoolinfo_grade);
        TestSupport.idleUntil(() -> grade.getText().length() > 0, 10000);
        assertEquals("六年级", grade.getText().toString());
        assertEquals("实验小学", ((TextView) screen.findViewById(R.id.pchoolinfo_school)).getText().toString());
    }

    /** The child's profile as a tap on its name in the child list opens it, once loaded. */
    static ActivityController<PChildInfoActivity> openProfile(String name) {
        // A non-empty parent-role text is taken as the sign that the profile has loaded.
        ActivityController<PChildInfoActivity> c = Robolectric.buildActivity(PChildInfoActivity.class, fromChildList(name, R.id.demo_text)).setup();
        TextView role = c.get().findViewById(R.id.child_info_edit_parentrole_text);
        TestSupport.idleUntil(() -> role.getText().length() > 0, 10000);
        return c;
    }

    /** A grade picked on the profile is saved, the names stay readable. */
    @Test
    public void profileSavesTheNewGrade() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("冯一", "三年级");
        PChildInfoActivity screen = openProfile("冯一").get();
        screen.findViewById(R.id.child_info_edit_grade_layout).performClick();
        PopupWindow popup = TestSupport.latestPopup();
        RecyclerView grades = popup.getContentView().findViewById(R.id.course_popup_list);
        // The grade popup fills with nine grades before a choice is tapped.
        TestSupport.idleUntil(() -> grades.getAdapter().getItemCount() == 9, 10000);
        TestSupport.rowWithText(grades, "五年级").findViewById(R.id.text_view).performClick();
        screen.findViewById(R.id.save_button).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // Saving closes the screen with the submit_successs toast; the grade changes and the name
        // stays.
        assertEquals(TestSupport.string(R.string.submit_successs), TestSupport.lastToast());
        assertEquals("五年级", TestSupport.str(TestSupport.record("children", "vipId", vipId), "grade"));
        assertEquals("冯一", TestSupport.str(TestSupport.record("children", "vipId", vipId), "childName"));
    }

    /** Opened from the child list, a role picked on the profile is saved when the screen closes. */
    @Test
    public void profileFromListSavesOnLeaving() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("冯二", "三年级");
        ActivityController<PChildInfoActivity> controller = openProfile("冯二");
        PChildInfoActivity screen = controller.get();
        TextView role = screen.findViewById(R.id.child_info_edit_parentrole_text);
        screen.findViewById(R.id.child_info_edit_parentrole_layout).performClick();
        RecyclerView roles = TestSupport.latestPopup().getContentView().findViewById(R.id.course_popup_list);
        TestSupport.rowWithText(roles, "奶奶").findViewById(R.id.text_view).performClick();
        // The picked role shows on the profile at once. It is saved only when the screen is
        // destroyed, so the wait follows destroy.
        assertEquals("奶奶", role.getText().toString());
        controller.pause().stop().destroy();
        TestSupport.idleUntil(() -> "奶奶".equals(TestSupport.str(TestSupport.record("children", "vipId", vipId), "parentRole")), 10000);
        assertEquals("冯二", TestSupport.str(TestSupport.record("children", "vipId", vipId), "childName"));
        // Saving the role leaves the child's name and the parent's name as they were.
        assertEquals("王芳", TestSupport.str(TestSupport.record("children", "vipId", vipId), "parentName"));
    }

    /** Books chosen from the profile are saved with the child on leaving, and the book picker shows them next time. */
    @Test
    public void profileSavesTheChosenBooks() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("冯三", "三年级");
        ActivityController<PChildInfoActivity> controller = openProfile("冯三");
        PChildInfoActivity screen = controller.get();
        screen.findViewById(R.id.child_info_book_layout).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(PJiaoFuActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(vipId, asked.getStringExtra("vipId"));
        ArrayList<BookListData> chosen = new ArrayList<>();
        chosen.add(new BookListData("语文阅读训练", "语文"));
        Intent picked = new Intent();
        // The picker's answer carries type "jiaofu_data" and the chosen list under "data", with
        // result code 7000, as the book picker sends it.
        picked.setType("jiaofu_data");
        picked.putParcelableArrayListExtra("data", chosen);
        shadowOf(screen).receiveResult(asked, 7000, picked);
        // After the books come back, the book entry reads yi_bangding.
        assertEquals(TestSupport.string(R.string.yi_bangding), ((TextView) screen.findViewById(R.id.child_info_book_text)).getText().toString());
        controller.pause().stop().destroy();
        // The books are saved only on leaving; the wait lasts until the child record has a
        // bookList.
        TestSupport.idleUntil(() -> TestSupport.record("children", "vipId", vipId).has("bookList"), 10000);
        // The same picker intent is reused, so the picker loads this child's saved books.
        PJiaoFuActivity books = Robolectric.buildActivity(PJiaoFuActivity.class, asked).setup().get();
        RecyclerView chinese = books.findViewById(R.id.rec_first);
        TestSupport.idleUntil(() -> chinese.getAdapter().getItemCount() == 2, 10000);
        assertEquals("语文阅读训练", ((TextView) TestSupport.row(chinese, 0).findViewById(R.id.name)).getText().toString());
    }

    /** Typing the child's name and confirming removes the child. */
    @Test
    public void unbindRemovesTheChild() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("陈一", "三年级");
        PChildInfoActivity screen = openProfile("陈一").get();
        // The toolbar's right button opens the unbind popup, and the child's exact name must be
        // typed there.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_unbindname_input)).setText("陈一");
        popup.findViewById(R.id.popup_unbindname_submit_btn).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        assertNull(TestSupport.record("children", "vipId", vipId));
        // Unbinding also clears the stored current vipId to "".
        assertEquals("", UserPrefs.getVipId());
    }

    /** Back on the child list once its only child is unbound, the list is empty and the empty view shows. */
    @Test
    public void childListEmptyOnceTheOnlyChildIsUnbound() {
        TestSupport.freshParent();
        TestSupport.addChild("陈四", "三年级");
        // The list's controller is kept, so the list can be paused while the profile is open and
        // resumed after.
        ActivityController<PChildListActivity> children = Robolectric.buildActivity(PChildListActivity.class).setup();
        RecyclerView list = children.get().findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        TestSupport.rowWithText(list, "陈四").findViewById(R.id.demo_text).performClick();
        PChildInfoActivity screen = Robolectric.buildActivity(PChildInfoActivity.class, shadowOf(children.get()).getNextStartedActivity()).setup().get();
        // Pausing the list mirrors it being covered by the profile; the resume below reloads it.
        children.pause();
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.child_info_edit_parentrole_text)).getText().length() > 0, 10000);
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_unbindname_input)).setText("陈四");
        popup.findViewById(R.id.popup_unbindname_submit_btn).performClick();
        TestSupport.idleUntil(screen::isFinishing, 10000);
        children.resume();
        // After the reload the list is empty and empty_layout is visible.
        TestSupport.idleUntil(() -> children.get().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A name that differs from the child's shows the error and keeps the child. */
    @Test
    public void unbindWithWrongNameKeepsTheChild() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("陈二", "三年级");
        PChildInfoActivity screen = openProfile("陈二").get();
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_unbindname_input)).setText("陈三");
        popup.findViewById(R.id.popup_unbindname_submit_btn).performClick();
        TestSupport.idleFor(500);
        // A wrong name shows the childname_wrong tip in the popup, and the child and screen stay.
        assertEquals(TestSupport.string(R.string.childname_wrong),
                ((TextView) popup.findViewById(R.id.popup_unbindname_error_tip_text)).getText().toString());
        assertNotNull(TestSupport.record("children", "vipId", vipId));
        assertFalse(screen.isFinishing());
    }

    /** My card shows the current child's name. */
    @Test
    public void myCardShowsTheCurrentChild() {
        // The parent is created with a phone the server knows, as home's my-card entry needs it.
        parentWithPhone();
        TestSupport.addChild("赵小川", "三年级");
        TestSupport.home("赵小川").get().findViewById(R.id.ly_my_card).performClick();
        PMyCardActivity screen = Robolectric.buildActivity(PMyCardActivity.class, TestSupport.awaitScreen(PMyCardActivity.class, 3000)).setup().get();
        TextView name = screen.findViewById(R.id.pmycard_name);
        // The name fills in only after loading, so the wait comes before the check.
        TestSupport.idleUntil(() -> name.getText().length() > 0, 10000);
        assertEquals("赵小川", name.getText().toString());
    }
}
