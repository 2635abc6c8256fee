/*
 * Robolectric tests that follow the app from launch to home: the splash's choice between the
 * guide, home and the no-network screen, push registration and push handling, what home shows, the
 * update download and the QR-scan flows. Screens are built by hand from the intents
 * TestSupport.awaitScreen returns, and server results are polled with TestSupport.idleUntil under
 * a millisecond cap. Home tests take their expected values from the same API service the app uses,
 * or from server records read back through TestSupport, rather than from fixed strings. Push
 * messages are delivered by calling JpushReceiver.onReceive directly through the push helper, with
 * the intent a JPush message broadcast would carry.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Mode.push.JpushReceiver;
import com.bralavio.user.Parent.Activity.PAddChildActivity;
import com.bralavio.user.Parent.Activity.PAddOtherChildActivity;
import com.bralavio.user.Parent.Activity.PBindTelActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Service.MainWorkService;
import com.bralavio.user.zbar.CaptureActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.UserPrefs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() {
        // Runs before every test, so no test relies on another having called grantAll first.
        TestSupport.grantAll();
    }

    /** The first launch goes from the splash to the guide; a tap on its last page marks it seen and opens home. */
    @Test
    public void firstLaunchShowsTheGuideThenHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The splash must start MainWorkService as it launches; the first recorded service start
        // is checked by class name.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainWorkService.class.getName(), service.getComponent().getClassName());
        Intent guide = TestSupport.awaitScreen(GuideActivity.class, 3000);
        GuideActivity screen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // A ViewPager keeps only the pages near the current one attached, so every attached child
        // is clicked; on the first page none of these clicks may open home or set the guide flag.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertFalse(UserPrefs.hasUseGuide());
        // Moving to item 2 without animation makes the last page current, and clicking its
        // attached pages must now open home and mark the guide seen.
        pager.setCurrentItem(2, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertNotNull(TestSupport.awaitScreen(PBusinessActivity.class, 3000));
        assertTrue(UserPrefs.hasUseGuide());
        assertTrue(screen.isFinishing());
        // A second launch after the flag is set goes straight to home, skipping the guide.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(TestSupport.awaitScreen(PBusinessActivity.class, 3000));
    }

    /** Backing out of the next screen to the splash opens nothing again, so the user can leave the app. */
    @Test
    public void backToTheSplashOpensNothingAgain() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash is first allowed to start its next screen, then those starts are cleared, so
        // only what the pause and resume start afterwards is observed.
        TestSupport.idleUntil(() -> TestSupport.peekScreen() != null, 3000);
        TestSupport.clearStarted();
        splash.pause().resume();
        // The 1500 ms idle lets any delayed start the splash schedules run before the test asserts
        // that nothing was started.
        TestSupport.idleFor(1500);
        assertNull(TestSupport.peekScreen());
    }

    /** Without a network the splash opens the no-network screen, which closes only once the network is back. */
    @Test
    public void noNetworkGateHoldsUntilTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent gate = TestSupport.awaitScreen(NoNetActivity.class, 3000);
        NoNetActivity screen = Robolectric.buildActivity(NoNetActivity.class, gate).setup().get();
        // With no network the retry text only toasts no_net and leaves the screen open; the same
        // click after the network returns closes it.
        screen.findViewById(R.id.fixed_text_family_job).performClick();
        assertEquals(screen.getString(R.string.no_net), TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.fixed_text_family_job).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Start-up sends the JPush registration id of a signed-in user to the server. */
    @Test
    public void startUpRegistersThePushTokenOfTheSignedInUser() {
        String token = TestSupport.signIn("13910010132");
        // initJPush is called directly on the application helper so the registration runs for the
        // already signed-in user.
        new ApplicationHelper(SSApplication.getInstance()).initJPush();
        String regId = JPushInterface.getRegistrationID(SSApplication.getInstance());
        assertFalse(regId.isEmpty());
        // The registration id is kept locally under "XINGE_TOKEN" and is expected on the server as
        // xingeToken with platformType 2.
        assertEquals(regId, UserPrefs.getStringByKey("XINGE_TOKEN"));
        TestSupport.idleUntil(() -> TestSupport.userByToken(token).has("xingeToken"), 10000);
        JsonObject user = TestSupport.userByToken(token);
        assertEquals(regId, user.get("xingeToken").getAsString());
        assertEquals(2, user.get("platformType").getAsInt());
    }

    /** Home shows the parent, the current child and the child's latest homework from the server. */
    @Test
    public void homeShowsParentChildAndLatestHomework() {
        String token = TestSupport.signIn(TestSupport.PARENT_PHONE);
        // Profile and home data are fetched with blockingFirst on the same API service the app
        // uses, so the assertions compare against what the server returned.
        JsonObject me = RetrofitClient.getInstance().getApiService().getUserInfo(token).blockingFirst().getData();
        Map<String, Object> q = new HashMap<>();
        // The home query is keyed by the current vipId, the child home displays.
        q.put("vipId", UserPrefs.getVipId());
        JsonObject home = RetrofitClient.getInstance().getApiService().getHomePageInfo(token, AppUtil.toJsonBody(q)).blockingFirst().getData();
        PBusinessActivity screen = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        String notice = home.get("homeworkNotice").getAsString();
        // Only the homework notice is awaited; the test then expects the name, child and date
        // fields to be filled by the time it appears.
        TestSupport.idleUntil(() -> notice.equals(TestSupport.text(screen, R.id.tv_homework_status)), 10000);
        assertEquals(me.get("userName").getAsString(), TestSupport.text(screen, R.id.user_name));
        assertEquals(me.getAsJsonArray("childList").get(0).getAsJsonObject().get("childName").getAsString(), TestSupport.text(screen, R.id.child_name_top));
        assertEquals(home.get("homeworkTime").getAsString(), TestSupport.text(screen, R.id.tv_homework_date));
    }

    /** A newer version on the server opens the update dialog; confirming downloads the package. */
    @Test
    public void newerVersionOffersUpdateAndDownloadsIt() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        TestSupport.storageAsTheAppKeepsIt();
        PBusinessActivity screen = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        // Home opens the update offer on its own once it learns of a newer version, so the test
        // waits for a showing dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The dialog text is matched against check_version_hint formatted with "2.3.1".
        assertNotNull(TestSupport.withText(root, String.format(screen.getString(R.string.check_version_hint), "2.3.1")));
        TestSupport.clearStarted();
        // confirm is the right button
        dialog.findViewById(R.id.dialog_right).performClick();
        Intent update = TestSupport.awaitScreen(UpdateActivity.class, 3000);
        // Any package left by an earlier run is deleted so that the length check below can only
        // pass once this download completes.
        File apk = new File(StoragePaths.rootDir + "download/SSJ.apk");
        apk.delete();
        // Allowing package installs lets the update screen go on to the installer once the file is
        // complete.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateActivity updating = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        byte[] served = (byte[]) TestSupport.standin("file", "/upload/apk/parents-2.3.1.apk");
        // The download is complete when the file's length equals the bytes the server serves for
        // the 2.3.1 package.
        TestSupport.idleUntil(() -> apk.length() == served.length, 10000);
        // once downloaded, the package goes to the system installer
        TestSupport.idleUntil(() -> shadowOf(updating).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(updating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is reached through ACTION_VIEW with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Scan from home; the scanner's result for a pad lists the parent's main children, and the one picked is logged into the pad (type 1); another family's child's code opens its screen. */
    @Test
    public void scanFromHomeLogsThePickedChildIntoThePad() {
        ChildrenTest.parentWithPhone();
        // Two children are added so the pad dialog has two rows, and so the second child can be
        // checked as left unchanged.
        String first = TestSupport.addChild("孙一", "二年级");
        String second = TestSupport.addChild("孙二", "四年级");
        PBusinessActivity screen = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        // home's update offer takes over its dialog field when it comes, so it is awaited first
        TestSupport.idleUntil(() -> "孙二".equals(TestSupport.text(screen, R.id.child_name_top))
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        screen.findViewById(R.id.scan_main).performClick();
        // The scan starts the capture screen for a result; the test answers it itself with
        // RESULT_QRSCAN and a scanned pad code.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan.intent, CaptureActivity.RESULT_QRSCAN,
                new Intent().putExtra(CaptureActivity.EXTRA_QRSCAN_INFO, "PAD10002"));
        // The wait also requires rcv_children in the dialog, which tells the child chooser apart
        // from the update offer shown before it.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rcv_children) != null, 10000);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView children = (RecyclerView) choose.findViewById(R.id.rcv_children);
        assertEquals(2, children.getAdapter().getItemCount());
        TestSupport.rowWithText(children, "孙一").findViewById(R.id.ly_child).performClick();
        choose.findViewById(R.id.confirm).performClick();
        // Picking the first child and confirming must write PAD10002 into that child's derver with
        // type "1", and the dialog must close.
        TestSupport.idleUntil(() -> "PAD10002".equals(TestSupport.str(TestSupport.record("children", "vipId", first), "derver")), 10000);
        assertEquals("1", TestSupport.str(TestSupport.record("children", "vipId", first), "type"));
        assertFalse(choose.isShowing());
        // The unpicked child's derver stays an empty string, so only the chosen child is bound to
        // the pad.
        assertEquals("", TestSupport.str(TestSupport.record("children", "vipId", second), "derver"));
        screen.findViewById(R.id.scan_main).performClick();
        // A second scan returning a child's code instead of a pad's opens PAddOtherChildActivity;
        // building it shows the screen accepts that intent.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, CaptureActivity.RESULT_QRSCAN,
                new Intent().putExtra(CaptureActivity.EXTRA_QRSCAN_INFO, "CHILD10071"));
        Robolectric.buildActivity(PAddOtherChildActivity.class, TestSupport.awaitScreen(PAddOtherChildActivity.class, 10000)).setup();
    }

    /** A parent without children goes straight to add-child with the scanned pad. */
    @Test
    public void scannedPadWithoutChildrenOpensAddChild() {
        TestSupport.signIn("13910010133");
        PBusinessActivity screen = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        // A parent without children sees the ly_switch_child text in the child slot; waiting for
        // it makes sure the profile has arrived before the scan result is delivered.
        TestSupport.idleUntil(() -> screen.getString(R.string.ly_switch_child).equals(TestSupport.text(screen, R.id.child_name_top)), 10000);
        TestSupport.clearStarted();
        // The scan result is delivered by calling onActivityResult directly with request code 12,
        // skipping the capture screen.
        screen.onActivityResult(12, CaptureActivity.RESULT_QRSCAN, new Intent().putExtra(CaptureActivity.EXTRA_QRSCAN_INFO, "PAD10002"));
        Intent add = TestSupport.awaitScreen(PAddChildActivity.class, 10000);
        // The add-child screen is opened with the type "fromShellChind" and a PChildInfo whose
        // derver is the scanned code.
        assertEquals("fromShellChind", add.getType());
        PChildInfo pad = (PChildInfo) add.getSerializableExtra("pChildInfo");
        assertEquals("PAD10002", pad.getDerver());
    }

    /** An unknown scanned code shows the server's reason; the scan button sends a parent with no phone to bind one first. */
    @Test
    public void unknownCodeIsRefusedAndScanNeedsABoundPhone() {
        TestSupport.signIn("13910010133");
        PBusinessActivity screen = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        TestSupport.idleUntil(() -> screen.getString(R.string.ly_switch_child).equals(TestSupport.text(screen, R.id.child_name_top)), 10000);
        TestSupport.clearStarted();
        // This result passes its code and extra key as literals rather than the CaptureActivity
        // constants used elsewhere in this class.
        screen.onActivityResult(12, 7002, new Intent().putExtra("intent_qrscan__info", "NOT-A-PAD"));
        // The refusal is the server's own message, shown as a toast.
        TestSupport.idleUntil(() -> "记录不存在".equals(TestSupport.lastToast()), 10000);
        // For this user the scan button opens PBindTelActivity instead of the scanner.
        screen.findViewById(R.id.scan_main).performClick();
        assertNotNull(TestSupport.awaitScreen(PBindTelActivity.class, 3000));
    }

    /** A system message push raises the count, shows a notification and the home badge; a homework push updates the home card. */
    @Test
    public void pushMessagesNotifyAndUpdateHome() {
        TestSupport.signIn("13910010134");
        UserPrefs.putString("sys_msg_num", ""); // kept from earlier tests: cleared, so that this home's count is awaited
        // Only create runs here, so the watcher below is attached before start and resume trigger
        // home's requests.
        ActivityController<PBusinessActivity> home = Robolectric.buildActivity(PBusinessActivity.class).create();
        PBusinessActivity screen = home.get();
        // home asks for the profile twice as it resumes, and each answer refills the homework card: both are awaited
        int[] filled = {0};
        ((TextView) screen.findViewById(R.id.tv_homework_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filled[0]++;
            }

            public void afterTextChanged(Editable s) {
            }
        });
        home.start().postCreate(null).resume().visible();
        // Both the message count reset to "0" and at least two fills of the homework card are
        // awaited, so a late profile answer cannot overwrite the card after the push below.
        TestSupport.idleUntil(() -> "0".equals(UserPrefs.getStringByKey("sys_msg_num")) && filled[0] >= 2, 10000);
        assertEquals(screen.getString(R.string.homework_empty_hint), TestSupport.text(screen, R.id.tv_homework_status));
        // A system message raises the badge to "1" and posts a notification whose text is the
        // message title and whose title is app_name.
        push("{\"type\":\"SYSTEM_MESSAGE\",\"data\":{\"title\":\"本周报告已生成\"}}");
        TestSupport.idleUntil(() -> screen.findViewById(R.id.msg_bg).getVisibility() == View.VISIBLE, 3000);
        assertEquals("1", TestSupport.text(screen, R.id.msg_bg));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("本周报告已生成", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(screen.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // a tap on it opens the app from its start
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The homework push fills the card straight from its payload, with no request to the
        // server.
        push("{\"type\":\"HOMEWORK_UPDATE_NOTICE\",\"data\":{\"homeworkNotice\":\"数学作业已批改\",\"homeworkTime\":\"12-16 10:00\"}}");
        TestSupport.idleUntil(() -> "数学作业已批改".equals(TestSupport.text(screen, R.id.tv_homework_status)), 3000);
        assertEquals("12-16 10:00", TestSupport.text(screen, R.id.tv_homework_date));
    }

    /** A push with an unknown type is shown only when it has content; a report push also switches the current child. */
    @Test
    public void otherPushesNotifyByContentAndReportsSwitchChild() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // An unknown type carrying only a title posts nothing; the same type with content posts
        // one notification.
        push("{\"type\":\"ACTIVITY_NOTICE\",\"data\":{\"title\":\"无正文\"}}");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        push("{\"type\":\"ACTIVITY_NOTICE\",\"data\":{\"content\":\"新活动上线\"}}");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The current child starts as v1; a report push naming v2 must switch it, and it posts a
        // second notification, so the count reaches 2.
        UserPrefs.setVipId("v1");
        push("{\"type\":\"WEEKLY_GROWTH_REPORT_NOTICE\",\"data\":{\"vipId\":\"v2\",\"content\":\"李华的周报已生成\"}}");
        assertEquals("v2", UserPrefs.getVipId());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Builds the intent a received JPush message would carry, with the JSON payload under
     * EXTRA_MESSAGE, and hands it straight to a new JpushReceiver.
     */
    private static void push(String message) {
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
        // An always-true condition is passed so each push goes through TestSupport's idling step,
        // capped at 100 ms, before the caller asserts.
        TestSupport.idleUntil(() -> true, 100);
    }
}
