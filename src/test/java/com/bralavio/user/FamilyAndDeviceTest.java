/*
 * Robolectric tests that drive the parent app's family, child-password, device and library screens
 * as a user reaches them, checking what each screen shows and what the backend holds afterwards.
 * Most tests start from a fresh parent and a newly added child. The helpers then open a screen
 * from the child's profile or list: each one clicks the entry view and builds the next activity
 * from the Intent the current screen started. The results are read back through the API client
 * (roles) or through TestSupport's record lookups, so a passing test shows the change reached
 * storage and not only the UI.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.MyWebViewActivity;
import com.bralavio.user.Parent.Activity.PAddParentActivity;
import com.bralavio.user.Parent.Activity.PBindLibActivity;
import com.bralavio.user.Parent.Activity.PBindParentActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PChildInfoActivity;
import com.bralavio.user.Parent.Activity.PSetChildPasswordActivity;
import com.bralavio.user.Parent.Activity.PShellActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.zbar.CaptureActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The Robolectric runner supplies the Android framework on the JVM, which is what makes the
 * started intents, dialogs and toasts these tests inspect available.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyAndDeviceTest {

    /**
     * Asks the server for the roles bound to a child and returns its roleList array. The request
     * uses the signed-in token from UserPrefs and a JSON body holding only the vipId, and blocks
     * on the first emission. Tests compare its size with 1 to show that no second parent was added
     * or that one was removed.
     */
    private static JsonArray roles(String vipId) {
        Map<String, Object> m = new HashMap<>();
        m.put("vipId", vipId);
        return RetrofitClient.getInstance().getApiService().getParentsRoleList(UserPrefs.getToken(), AppUtil.toJsonBody(m))
                .blockingFirst().getData().getAsJsonArray("roleList");
    }

    /** The family screen as the child's profile opens it. */
    private static PAddParentActivity familyScreen(String name) {
        // The profile is opened for the child by name, so the child must already exist under the
        // signed-in parent.
        PChildInfoActivity profile = ChildrenTest.openProfile(name).get();
        profile.findViewById(R.id.child_info_add_parent_layout).performClick();
        // The family screen is built from the Intent the profile actually started, so any extras
        // the profile puts in it reach the screen unchanged.
        return Robolectric.buildActivity(PAddParentActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    private static PBindParentActivity inviteScreen(String name) {
        PAddParentActivity family = familyScreen(name);
        // On the family screen the view with id back is what starts the invite form, as the
        // assertion below confirms. If that wiring changes, this helper fails here rather than
        // later.
        family.findViewById(R.id.back).performClick();
        Intent invite = shadowOf(family).getNextStartedActivity();
        assertEquals(PBindParentActivity.class.getName(), invite.getComponent().getClassName());
        return Robolectric.buildActivity(PBindParentActivity.class, invite).setup().get();
    }

    /** The family list shows the other parent, and unbinding removes them. */
    @Test
    public void familyMemberIsListedAndUnbound() {
        String token = TestSupport.freshParent();
        String vipId = TestSupport.addChild("林一", "三年级");
        Map<String, Object> role = new HashMap<>();
        role.put("vipId", vipId);
        role.put("phone", TestSupport.newPhone());
        role.put("roleName", "爸爸");
        role.put("name", "林大");
        // The second parent is added directly through the API, and its status must be success
        // before the family screen opens, so the list can show it on first load.
        assertEquals("success", RetrofitClient.getInstance().getApiService().addParentsRole(token, AppUtil.toJsonBody(role)).blockingFirst().getStatus());
        PAddParentActivity family = familyScreen("林一");
        RecyclerView list = family.findViewById(R.id.recycler_view);
        // Two rows are expected: the parent just added and one other entry. After the unbind, one
        // row is left, matching the single role the server then reports.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        TestSupport.rowWithText(list, "爸爸").findViewById(R.id.rl_unbind).performClick();
        // The left button of the newest dialog confirms the unbind. The second wait only passes if
        // confirming actually removed the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        // Checks the server as well as the list, so an unbind that only changed the adapter would
        // fail here.
        assertEquals(1, roles(vipId).size());
    }

    /**
     * The invite form sends the phone and name encrypted with the key this screen embeds;
     * while that key can't be read, the request goes out without a phone and the server refuses it.
     */
    @Test
    public void inviteWithoutReadablePhoneIsRefused() {
        // The token is not needed here because the invite goes through the UI and roles() reads
        // the token from UserPrefs.
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("林三", "三年级");
        PBindParentActivity bind = inviteScreen("林三");
        ((EditText) bind.findViewById(R.id.et_parent_phone)).setText(TestSupport.newPhone());
        // Tapping the relation field shows a picker list (relation_rv), and a relation is chosen
        // from it by its text.
        bind.findViewById(R.id.ll_relation).performClick();
        RecyclerView relations = bind.findViewById(R.id.relation_rv);
        TestSupport.rowWithText(relations, "爸爸").findViewById(R.id.tv_role).performClick();
        ((EditText) bind.findViewById(R.id.etName)).setText("林大");
        bind.findViewById(R.id.btn_bind).performClick();
        // The refusal comes back from a request, so the test waits for a toast to appear before
        // reading it.
        TestSupport.idleUntil(() -> TestSupport.lastToast() != null, 10000);
        assertEquals("手机号不能为空", TestSupport.lastToast());
        // The screen must stay open after a refusal. One role on the server means nothing was
        // bound.
        assertFalse(bind.isFinishing());
        assertEquals(1, roles(vipId).size());
    }

    /** A malformed phone number is refused before anything is sent. */
    @Test
    public void inviteWithBadPhoneIsRefused() {
        // No relation is picked in this test, so the toast below can only come from the phone
        // check.
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("林二", "三年级");
        PBindParentActivity bind = inviteScreen("林二");
        ((EditText) bind.findViewById(R.id.et_parent_phone)).setText("12345");
        ((EditText) bind.findViewById(R.id.etName)).setText("林大");
        bind.findViewById(R.id.btn_bind).performClick();
        // No wait is used before reading the toast: the malformed number (five digits) is refused
        // at once on the click, before any request is made.
        assertEquals(TestSupport.string(R.string.correct_phone), TestSupport.lastToast());
        assertFalse(bind.isFinishing());
        assertEquals(1, roles(vipId).size());
    }

    /** The password screen as the child list's set-password button opens it. */
    private static PSetChildPasswordActivity passwordScreen(String name) {
        // The child list's set-password button is used as the entry point, so the screen receives
        // the same Intent the list builds.
        return Robolectric.buildActivity(PSetChildPasswordActivity.class, ChildrenTest.fromChildList(name, R.id.set_password)).setup().get();
    }

    /** A valid password is stored for the child. */
    @Test
    public void childPasswordIsStored() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("何一", "三年级");
        PSetChildPasswordActivity screen = passwordScreen("何一");
        ((EditText) screen.findViewById(R.id.psw_input)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.confirm_psw_input)).setText("abc12345");
        screen.findViewById(R.id.save_btn).performClick();
        // Waiting for the screen to finish marks a successful save, because the screen stays open
        // on every refusal tested below.
        TestSupport.idleUntil(screen::isFinishing, 10000);
        String stored = TestSupport.str(TestSupport.record("children", "vipId", vipId), "password");
        // Only the presence of a non-empty password is asserted, not its value, so the test passes
        // whatever form the server stores it in.
        assertTrue(stored != null && !stored.isEmpty());
    }

    /** A password shorter than six characters is refused. */
    @Test
    public void shortChildPasswordIsRefused() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("何二", "三年级");
        PSetChildPasswordActivity screen = passwordScreen("何二");
        ((EditText) screen.findViewById(R.id.psw_input)).setText("ab1");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(TestSupport.string(R.string.password_length_remind), TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        // A null password means the child's record has no password stored.
        assertEquals(null, TestSupport.str(TestSupport.record("children", "vipId", vipId), "password"));
    }

    /** A confirmation that differs from the password is refused and nothing is stored. */
    @Test
    public void mismatchedChildPasswordIsRefused() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("何三", "三年级");
        PSetChildPasswordActivity screen = passwordScreen("何三");
        ((EditText) screen.findViewById(R.id.psw_input)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.confirm_psw_input)).setText("abc12346");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(TestSupport.string(R.string.password_is_not_same), TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        assertEquals(null, TestSupport.str(TestSupport.record("children", "vipId", vipId), "password"));
    }

    /** The device screen as the child's profile opens it. */
    private static PShellActivity shellScreen(String name) {
        PChildInfoActivity profile = ChildrenTest.openProfile(name).get();
        // The device screen is reached from the profile's shell entry, in the same way
        // familyScreen reaches the family screen.
        profile.findViewById(R.id.child_info_shell_layout).performClick();
        return Robolectric.buildActivity(PShellActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** A scanned device code binds the device to the child and opens the home screen. */
    @Test
    public void scannedDeviceIsBound() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("罗一", "三年级");
        // With the camera permission granted, the bind tap starts the scanner instead of showing
        // the permission toast.
        TestSupport.grant(Manifest.permission.CAMERA);
        PShellActivity screen = shellScreen("罗一");
        screen.findViewById(R.id.pshell_bindDerver).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Intent scanned = new Intent();
        scanned.putExtra("intent_qrscan__info", "PAD10002");
        // receiveResult looks up the request code the screen used when it started the scanner
        // Intent. Here 7002 goes in as the result code, and the scanned code is carried in the
        // extra intent_qrscan__info.
        shadowOf(screen).receiveResult(scan, 7002, scanned);
        TestSupport.idleUntil(screen::isFinishing, 10000);
        // A successful bind both finishes this screen and starts the home screen. The child's
        // derver field then holds the scanned code.
        assertEquals(PBusinessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PAD10002", TestSupport.str(TestSupport.record("children", "vipId", vipId), "derver"));
    }

    /** A code that names no device is refused with the server's message and binds nothing. */
    @Test
    public void unknownDeviceCodeBindsNothing() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("罗四", "三年级");
        TestSupport.grant(Manifest.permission.CAMERA);
        PShellActivity screen = shellScreen("罗四");
        screen.findViewById(R.id.pshell_bindDerver).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The scanner is not asserted here; its Intent is only reused so the result is delivered
        // as a reply to it.
        Intent scanned = new Intent();
        scanned.putExtra("intent_qrscan__info", "NO-SUCH-PAD");
        shadowOf(screen).receiveResult(scan, 7002, scanned);
        TestSupport.idleUntil(() -> TestSupport.lastToast() != null, 10000);
        // The toast text is the server's message, so it is compared as a literal rather than as a
        // string resource.
        assertEquals("记录不存在", TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        // An empty derver field means the failed bind left the child without a device.
        assertEquals("", TestSupport.str(TestSupport.record("children", "vipId", vipId), "derver"));
    }

    /** Confirming the unbind frees the child's device. */
    @Test
    public void boundDeviceIsUnbound() {
        TestSupport.freshParent();
        // A number from newPhone is used as a suffix so each run gets a device code no other child
        // holds.
        String derver = "PAD" + TestSupport.newPhone();
        // This overload of addChild creates the child with the device already bound, so the screen
        // opens in its bound state.
        String vipId = TestSupport.addChild("罗二", "三年级", derver);
        PShellActivity screen = shellScreen("罗二");
        TextView status = screen.findViewById(R.id.pshell_devicestatus);
        // The status line names the bound code, which shows the screen loaded the binding before
        // the unbind starts.
        assertTrue(status.getText().toString().contains(derver));
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // The success toast, compared by resource, marks the end of the unbind request. Without
        // this wait the record check could run too early.
        TestSupport.idleUntil(() -> TestSupport.string(R.string.update_devicestatus_success).equals(TestSupport.lastToast()), 10000);
        assertEquals("", TestSupport.str(TestSupport.record("children", "vipId", vipId), "derver"));
        // The status text is checked on the same view after the unbind, so the screen updates in
        // place without being reopened.
        assertEquals(TestSupport.string(R.string.pshellhasnobinddevice), status.getText().toString());
    }

    /** Without the camera permission the scanner is not opened. */
    @Test
    public void bindWithoutCameraPermissionAsksFirst() {
        TestSupport.freshParent();
        String vipId = TestSupport.addChild("罗三", "三年级");
        PShellActivity screen = shellScreen("罗三");
        // No camera permission is granted in this test, so the bind tap is expected to stop at the
        // permission toast.
        screen.findViewById(R.id.pshell_bindDerver).performClick();
        assertEquals(TestSupport.string(R.string.no_permission_camera), TestSupport.lastToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Either nothing was started, or what was started is not the scanner. Both count as not
        // opening it.
        assertTrue(next == null || next.getComponent() == null
                || !CaptureActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /** The children are listed with their library; an unbound child's list binds the library picked; the service page opens for the current child; a bound child with no service unbinds from its service detail. */
    @Test
    public void libraryScreenListsChildrenAndOpensServicePage() {
        // This test starts from ChildrenTest.parentWithPhone instead of freshParent. Its token is
        // later checked as the accessToken in the service page URL.
        String token = ChildrenTest.parentWithPhone();
        String bound = TestSupport.addChild("高一", "三年级");
        String other = TestSupport.addChild("高二", "三年级");
        Map<String, Object> m = new HashMap<>();
        m.put("vipId", bound);
        m.put("libId", "l1");
        // The first child is bound to library l1 through the API. The second child stays unbound,
        // so the list shows one row of each kind.
        assertEquals("success", RetrofitClient.getInstance().getApiService().bindVipLib(token, AppUtil.toJsonBody(m)).blockingFirst().getStatus());
        TestSupport.home("高二").get().findViewById(R.id.ly_course).performClick();
        // The library screen is opened from the second child's home, and awaitScreen supplies the
        // Intent that the home click started.
        PBindLibActivity screen = Robolectric.buildActivity(PBindLibActivity.class, TestSupport.awaitScreen(PBindLibActivity.class, 3000)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals("海淀学习中心", ((TextView) TestSupport.rowWithText(list, "高一").findViewById(R.id.league_name)).getText().toString());
        // The unbound child's row shows the word_quic_use text in place of a library name.
        assertEquals(TestSupport.string(R.string.word_quic_use), ((TextView) TestSupport.rowWithText(list, "高二").findViewById(R.id.league_name)).getText().toString());
        TestSupport.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location access is granted and the network location provider enabled before the library
        // list opens.
        shadowOf((android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        TestSupport.rowWithText(list, "高二").findViewById(R.id.library_services_btn).performClick();
        Intent libraries = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.bralavio.user.Parent.Activity.PBindLibListActivity.class.getName(), libraries.getComponent().getClassName());
        // The list screen receives the unbound child's vipId, so the library picked below is bound
        // to that child.
        assertEquals(other, libraries.getStringExtra("vipId"));
        // the unbound child's library list: both libraries; a tap and the confirmation bind the nearer one
        com.bralavio.user.Parent.Activity.PBindLibListActivity choose = Robolectric.buildActivity(com.bralavio.user.Parent.Activity.PBindLibListActivity.class, libraries).setup().get();
        RecyclerView libs = ((com.bralavio.user.View.PullLoadMoreRecyclerView) choose.findViewById(R.id.activity_pbind_recyclerview)).getRecyclerView();
        TestSupport.idleUntil(() -> libs.getAdapter() != null && libs.getAdapter().getItemCount() == 2, 10000);
        TestSupport.rowWithText(libs, "海淀学习中心").findViewById(R.id.library_root_layout).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.left).performClick();
        // The value is compared with the quotes included ("l1" in quotes), because the field's
        // string form is its JSON text.
        TestSupport.idleUntil(() -> String.valueOf(TestSupport.records("children", "vipId", other).get(0).get("libId")).equals("\"l1\""), 10000);
        // tv_bind on the library screen opens the service page. The page URL must carry the
        // parent's token and the vipId of the current child from UserPrefs.
        screen.findViewById(R.id.tv_bind).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.my_web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("accessToken=" + token) && url.contains("vipId=" + UserPrefs.getVipId()));
        // the bound child's list: with no service bought its service detail still opens, and confirming it unbinds
        TestSupport.rowWithText(list, "高一").findViewById(R.id.library_services_btn).performClick();
        // This list is obtained through awaitScreen, not from the library screen's started
        // intents.
        com.bralavio.user.Parent.Activity.PBindLibListActivity lib = Robolectric.buildActivity(com.bralavio.user.Parent.Activity.PBindLibListActivity.class,
                TestSupport.awaitScreen(com.bralavio.user.Parent.Activity.PBindLibListActivity.class, 3000)).setup().get();
        // The bound child's screen is ready once its library name is shown, and only then is the
        // unbind started.
        TestSupport.idleUntil(() -> "海淀学习中心".equals(((TextView) lib.findViewById(R.id.activity_pbind_league_name)).getText().toString()), 10000);
        lib.findViewById(R.id.tv_toolbar_right).performClick();
        // The wait covers both the dialog being shown and its left button existing before it is
        // clicked.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.left) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        TestSupport.idleUntil(lib::isFinishing, 10000);
        // Finishing the screen marks the end of the unbind. The bound child's libId field is then
        // empty.
        assertEquals("", TestSupport.str(TestSupport.record("children", "vipId", bound), "libId"));
    }
}
