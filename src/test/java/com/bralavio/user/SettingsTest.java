/*
 * Robolectric tests that drive the settings, logout, account-deletion, agreement and help-video
 * screens by clicks, and check both what the screens show and the user records the test server
 * holds, read back through TestSupport. Each test signs in or seeds a user and reaches settings
 * through settingsFromHome. Robolectric only records a started activity, so each next screen is
 * built by hand from the intent TestSupport.awaitScreen returns. Server answers arrive
 * asynchronously, so results are polled with TestSupport.idleUntil under a millisecond cap rather
 * than asserted at once.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PDeleteUserActivity;
import com.bralavio.user.Parent.Activity.PDeleteUserMessageActivity;
import com.bralavio.user.Parent.Activity.PSettingsActivity;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Mode.Data.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before every test, so no test relies on another having called grantAll first.
        TestSupport.grantAll();
    }

    /** Settings from home's drawer, once home shows this name (its profile is in). */
    static PSettingsActivity settingsFromHome(String shown) {
        // Home is built first because the settings entry lives in its drawer, and settings is only
        // reached through that click.
        PBusinessActivity home = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        // An empty name skips the wait, for users signed in without a seeded name; otherwise the
        // click waits until the profile has filled user_name, capped at 10000 ms.
        TestSupport.idleUntil(() -> shown.isEmpty() || shown.equals(TestSupport.text(home, R.id.user_name)), 10000);
        home.findViewById(R.id.ly_set).performClick();
        // Building from the awaited intent passes whatever extras home put on it; building
        // PSettingsActivity bare would drop them.
        return Robolectric.buildActivity(PSettingsActivity.class, TestSupport.awaitScreen(PSettingsActivity.class, 3000)).setup().get();
    }

    /** Settings shows the newer version and the eye-care interval; a reminder switch and a new interval are stored on the server. */
    @Test
    public void settingsShowVersionAndStoreRemindersAndEyeCare() {
        // The seeded homeworkRemind of 1 and eyeCareTime of "30" set the starting state the later
        // steps change: the label must show the 30-minute text, and the reminder flag must move on
        // the server.
        TestSupport.seed("users", "{\"userId\":\"u135\",\"phone\":\"13910010135\",\"userName\":\"孙晴\",\"homeworkRemind\":1,\"eyeCareTime\":\"30\"}");
        String token = TestSupport.signIn("13910010135");
        PSettingsActivity screen = settingsFromHome("孙晴");
        assertEquals(screen.getString(R.string.eye_care_30_minute), TestSupport.text(screen, R.id.eye_care_remind_content));
        // The expected label is the new_version string followed by "V2.3.1", so it only matches
        // once the version check has answered with 2.3.1.
        TestSupport.idleUntil(() -> (screen.getString(R.string.new_version) + "V2.3.1").equals(TestSupport.text(screen, R.id.version_code)), 10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_version_flag).getVisibility());
        // Clearing earlier starts makes awaitScreen find the UpdateActivity started by this click
        // rather than any intent recorded before it.
        TestSupport.clearStarted();
        screen.findViewById(R.id.version_update_btn).performClick();
        Intent update = TestSupport.awaitScreen(UpdateActivity.class, 3000);
        // The VersionInfo under extra "key" carries the bare "2.3.1", without the "V" prefix the
        // label adds.
        assertEquals("2.3.1", ((VersionInfo) update.getSerializableExtra("key")).getVersion());

        // The local switch starts off even though the seeded server record holds 1; after one
        // click it reads on, and the server field is then expected to read "0".
        assertFalse(UserPrefs.isRemindHomeworkSetting());
        screen.findViewById(R.id.homework_remind_btn).performClick();
        assertTrue(UserPrefs.isRemindHomeworkSetting());
        TestSupport.idleUntil(() -> "0".equals(TestSupport.userByToken(token).get("homeworkRemind").getAsString()), 10000);

        screen.findViewById(R.id.eye_care_set_btn).performClick();
        // The eye-care chooser is a PopupWindow, not a dialog, so it is fetched with latestPopup
        // and its buttons are found inside its content view.
        PopupWindow popup = TestSupport.latestPopup();
        popup.getContentView().findViewById(R.id.option_15min).performClick();
        popup.getContentView().findViewById(R.id.ensure_btn).performClick();
        // The server value is awaited before the label, since the label is checked against the
        // 15-minute string only after the choice has been stored.
        TestSupport.idleUntil(() -> "15".equals(TestSupport.userByToken(token).get("eyeCareTime").getAsString()), 10000);
        TestSupport.idleUntil(() -> screen.getString(R.string.eye_care_15_minute).equals(TestSupport.text(screen, R.id.eye_care_remind_content)), 3000);
    }

    /** Log out ends the session on the server, clears it here and returns to the start screen. */
    @Test
    public void logoutEndsTheSessionAndReturnsToStart() {
        // This phone is not seeded with a name, so settings is reached with an empty name and no
        // wait on the profile.
        String token = TestSupport.signIn("13910010136");
        PSettingsActivity screen = settingsFromHome("");
        screen.findViewById(R.id.logout_btn).performClick();
        assertNotNull(TestSupport.awaitScreen(MainActivity.class, 10000));
        assertTrue(screen.isFinishing());
        assertEquals("", UserPrefs.getToken());
        assertEquals("", UserPrefs.getVipId());
        assertNull(TestSupport.userByToken(token));
    }

    /** From the notice, a reason and the confirmation delete the account on the server and sign out here. */
    @Test
    public void deleteAccountRemovesItOnTheServer() {
        String token = TestSupport.signIn("13910010137");
        UserPrefs.setHasUseGuide(true);
        settingsFromHome("").findViewById(R.id.delete_message_web).performClick();
        PDeleteUserMessageActivity notice = Robolectric.buildActivity(PDeleteUserMessageActivity.class, TestSupport.awaitScreen(PDeleteUserMessageActivity.class, 3000)).setup().get();
        // The notice screen finishes itself when moving on, so back from the delete screen does
        // not return to it.
        notice.findViewById(R.id.next).performClick();
        assertTrue(notice.isFinishing());
        Intent next = TestSupport.awaitScreen(PDeleteUserActivity.class, 3000);
        PDeleteUserActivity screen = Robolectric.buildActivity(PDeleteUserActivity.class, next).setup().get();

        // With no reason chosen, confirm must only toast can_not_be_empty; comparing the latest
        // dialog before and after by identity shows no confirmation dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.confirm).performClick();
        assertEquals(screen.getString(R.string.can_not_be_empty), TestSupport.lastToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        RecyclerView options = (RecyclerView) screen.findViewById(R.id.deleteAccountOptions);
        // At least two rows must be laid out because row 1 is clicked below, while the adapter is
        // expected to hold 5 options in all.
        TestSupport.idleUntil(() -> options.getChildCount() >= 2, 3000);
        assertEquals(5, options.getAdapter().getItemCount());
        options.getChildAt(1).findViewById(R.id.roleContainer).performClick();
        screen.findViewById(R.id.confirm).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The confirmation dialog is recognised by its sure_cancel text, found anywhere under its
        // decor view.
        assertNotNull(TestSupport.withText(sure.getWindow().getDecorView(), screen.getString(R.string.sure_cancel)));
        // the screen binds the deletion to the dialog's left button (DialogUtils.showConfirmDialog's first listener)
        sure.findViewById(R.id.left).performClick();
        // A deleted account lands on home, not on the splash as logout does.
        assertNotNull(TestSupport.awaitScreen(PBusinessActivity.class, 10000));
        assertEquals("注销成功", TestSupport.lastToast());
        assertEquals("", UserPrefs.getToken());
        assertTrue(UserPrefs.hasUseGuide());
        assertNull(TestSupport.userByToken(token));
    }

    /** The login screen's privacy link and settings' about entry open their pages; help opens the video. */
    @Test
    public void agreementsAndHelpVideoOpen() {
        WeixinLogActivity login = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        TestSupport.clearStarted();
        login.findViewById(R.id.protocol_btn).performClick();
        AgreementActivity privacy = Robolectric.buildActivity(AgreementActivity.class, TestSupport.awaitScreen(AgreementActivity.class, 3000)).setup().get();
        // The page is read from the WebView shadow's last loaded URL, so the test checks what was
        // loaded, not what is displayed.
        assertEquals("https://pages.app-host.example/H5/agreement/PrivacyPolicy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(TestSupport.texts(privacy).contains(privacy.getString(R.string.agreement_title_three)));

        // Settings is built directly here, without home, since only its about entry is exercised.
        PSettingsActivity settings = Robolectric.buildActivity(PSettingsActivity.class).setup().get();
        TestSupport.clearStarted();
        settings.findViewById(R.id.user_agree_btn).performClick();
        AgreementActivity about = Robolectric.buildActivity(AgreementActivity.class, TestSupport.awaitScreen(AgreementActivity.class, 3000)).setup().get();
        assertEquals("https://img.app-host.example/h5/instructions/About-Us.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        login.findViewById(R.id.help_btn).performClick();
        VedioActivity video = Robolectric.buildActivity(VedioActivity.class, TestSupport.awaitScreen(VedioActivity.class, 3000)).setup().get();
        // The expected URI is built from the package name and the raw resource id of p_welcome,
        // the form the VideoView is given.
        assertEquals("android.resource://" + video.getPackageName() + "/" + R.raw.p_welcome,
                shadowOf((VideoView) video.findViewById(R.id.ssjVideoView)).getVideoURIString());
        // Tapping the countdown text closes the video screen early.
        video.findViewById(R.id.txt_countdown).performClick();
        assertTrue(video.isFinishing());
    }

    /** The help video muted with its sound button gives the phone its volume back when it closes. */
    @Test
    public void helpVideoGivesBackTheVolumeItMuted() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A known volume of 7 on the music stream gives the value the screen must restore after
        // muting.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<VedioActivity> video = Robolectric.buildActivity(VedioActivity.class).setup();
        video.get().findViewById(R.id.btn_sounds).performClick();
        // the system announces the new volume, as it does after every change
        video.get().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // A short idle lets the volume-changed broadcast reach its receiver before the volume is
        // read.
        TestSupport.idleFor(100);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Driving pause, stop and destroy in that order runs the teardown in which the screen
        // hands the volume back, so 7 is read only afterwards.
        video.pause().stop().destroy();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
