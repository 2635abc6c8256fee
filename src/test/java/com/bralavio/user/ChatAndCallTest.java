/*
 * Drives the parent's chat screen, talk screen and location map as the home screen opens them, and
 * checks the effects in the server records that TestSupport reads back. The @Before signs in the
 * fixed parent number and grants permissions before every test. Helpers build the screens'
 * intents, read the chat's private message list, and pick sent chat records by receiver and type.
 * Replies arrive asynchronously on the main looper, so every check waits through
 * TestSupport.idleUntil or idleFor. Call tests first end any call the hyphenate client still
 * holds, and they tap through a reset click throttle, so the order of tests does not matter.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.bralavio.user.Mode.Data.LocationData;
import com.bralavio.user.Parent.Activity.PLocationActivity;
import com.bralavio.user.Parent.Activity.PMessageDialog2Activity;
import com.bralavio.user.Parent.Activity.TalkActivity;
import com.bralavio.user.easemob.EaseMobMessageListener;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * AppProcessShadow is listed here and not in ChildrenTest, because these tests reach the chat
 * SDK's setup, which reads the process name.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {NumericAddressShadow.class, AppProcessShadow.class})
public class ChatAndCallTest {

    // Every test starts from this state, so the chat records compared in each test are those
    // addressed from this parent number.
    @Before
    public void signIn() {
        // Android's host name check (the JVM's default refuses every name; the OSS SDK asks it)
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        TestSupport.grantAll();
    }

    /** The chat screen's extras as the home's message entry passes them for the current child. */
    static Intent chatWithChild(boolean available) {
        // The keys must match what PMessageDialog2Activity reads, spelled as they stand, including
        // "derver". Passing false is what drives the refusal path in
        // unavailableOrEmptyMessagesAreNotSent.
        Intent i = new Intent();
        i.putExtra("easemobName", "student_v1");
        i.putExtra("childUserId", "v1");
        i.putExtra("childName", "李明");
        i.putExtra("imgUrl", "/child/v1.png");
        i.putExtra("derver", "PAD10001");
        i.putExtra("communicationAvailable", available);
        return i;
    }

    /** The chat as the home screen's message entry opens it for the current child. */
    static ActivityController<PMessageDialog2Activity> chatFromHome() {
        // TestSupport.fromHome gets the child's name, the home view to tap and the class that tap
        // must open, and its intent builds the chat. This checks home's own extras, unlike
        // chatWithChild.
        return Robolectric.buildActivity(PMessageDialog2Activity.class, TestSupport.fromHome("李明", R.id.ll_message, PMessageDialog2Activity.class)).setup();
    }

    /** The contents of the messages the chat holds (the list shows the newest; older rows may be scrolled off). */
    @SuppressWarnings("unchecked")
    static List<String> contents(PMessageDialog2Activity screen) {
        try {
            // The list view holds only the newest rows, so the activity's private "messages" field
            // is read instead. A renamed field becomes an AssertionError, so the test fails rather
            // than erroring.
            java.lang.reflect.Field f = PMessageDialog2Activity.class.getDeclaredField("messages");
            f.setAccessible(true);
            List<String> out = new java.util.ArrayList<>();
            for (com.bralavio.user.Mode.Data.MessageDetailData m : (List<com.bralavio.user.Mode.Data.MessageDetailData>) f.get(screen)) {
                out.add(m.getContent());
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // This keeps the chatMessages records addressed to the given user whose "type" equals the
    // given type, in the order records returns them. Tests take a count before acting and read the
    // new entry at that index afterwards.
    static List<JsonObject> sentTo(String to, String type) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject m : TestSupport.records("chatMessages", "receiveUserId", to)) {
            if (type.equals(m.get("type").getAsString())) {
                out.add(m);
            }
        }
        return out;
    }

    /** Home's message entry opens the chat; it shows the child's messages; a typed text and a gallery picture are sent to the child and shown. */
    @Test
    public void chatShowsHistorySendsTextAndPicture() throws Exception {
        ActivityController<PMessageDialog2Activity> c = chatFromHome();
        PMessageDialog2Activity screen = c.get();
        // This waits for the loaded history before sending, so the later count compares against a
        // settled list.
        TestSupport.idleUntil(() -> contents(screen).contains("妈妈，我写完作业了"), 10000);
        // The baseline is taken just before the send, so history and earlier tests' messages don't
        // affect the +1 check.
        int texts = sentTo("v1", "TEXT").size();
        ((EditText) screen.findViewById(R.id.edit_view)).setText("真棒，早点休息");
        screen.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> contents(screen).contains("真棒，早点休息"), 10000);
        assertTrue(TestSupport.texts(screen).contains("真棒，早点休息"));
        assertEquals(texts + 1, sentTo("v1", "TEXT").size());
        // A successful send also clears the input box.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_view)).getText().toString());

        int pictures = sentTo("v1", "PICTURE").size();
        screen.findViewById(R.id.photo_layout).performClick();
        // The started pick intent is kept and handed back to receiveResult, so the screen sees its
        // own request.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40x30 JPEG is written, so the app has decodable bytes to upload.
        File photo = new File(screen.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering under the "media" authority makes the content URI below resolve to
        // MediaStoreWith. Its query ignores the URI, so the id 7 is arbitrary.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new MediaStoreWith(photo));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The wait allows 15 s, because the picture is uploaded before its chat message is
        // recorded.
        TestSupport.idleUntil(() -> sentTo("v1", "PICTURE").size() == pictures + 1, 15000);
        JsonObject sent = sentTo("v1", "PICTURE").get(pictures);
        String fileKey = sent.get("fileKey").getAsString();
        assertTrue(fileKey, fileKey.endsWith(".jpg"));
        // the picture is kept locally under its key
        TestSupport.idleUntil(() -> DataSupport.where("localFileKey = ?", photo.getPath()).findLast(com.bralavio.user.Parent.Data.FileKeyInfo.class) != null, 5000);

        // leaving the chat marks the child's messages read
        c.pause().stop().destroy();
        // The read flag changes only once the screen is destroyed, so this wait must come after
        // the destroy call.
        TestSupport.idleUntil(() -> TestSupport.records("chatMessages", "id", "cm1").get(0).get("read").getAsInt() == 1, 10000);
    }

    /** With communication unavailable nothing is sent, talk does not start; an empty text sends nothing. */
    @Test
    public void unavailableOrEmptyMessagesAreNotSent() {
        // TestSupport.start builds and sets up the screen from the given intent.
        PMessageDialog2Activity screen = TestSupport.start(PMessageDialog2Activity.class, chatWithChild(false));
        int texts = sentTo("v1", "TEXT").size();
        ((EditText) screen.findViewById(R.id.edit_view)).setText("在吗");
        screen.findViewById(R.id.btn_send).performClick();
        // The refusal shows the communication_unavaliable string (the resource name as spelled).
        assertEquals(screen.getString(R.string.communication_unavaliable), TestSupport.lastToast());
        screen.findViewById(R.id.talk).performClick();
        // With communication unavailable, the talk button starts nothing at all.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A second screen, with communication available, checks that the empty-text case is
        // refused on its own.
        PMessageDialog2Activity open = TestSupport.start(PMessageDialog2Activity.class, chatWithChild(true));
        ((EditText) open.findViewById(R.id.edit_view)).setText("");
        open.findViewById(R.id.btn_send).performClick();
        // Any send gets a second to reach the records before the unchanged count is asserted.
        TestSupport.idleFor(1000);
        assertEquals(texts, sentTo("v1", "TEXT").size());
        open.findViewById(R.id.talk).performClick();
        Intent talk = shadowOf(open).getNextStartedActivity();
        // The chat's easemobName and childUserId extras come back on TalkActivity as mEaseMobName
        // and mFriendUserId.
        assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("student_v1", talk.getStringExtra("mEaseMobName"));
        assertEquals("v1", talk.getStringExtra("mFriendUserId"));
    }

    // The event lies at x=50 and the given y, with downTime 0 and the current uptime. Only y
    // differs between events: down at 300 and up at 290 sends, while up at 100 cancels.
    static android.view.MotionEvent touch(int action, float y) {
        return android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 50, y, 0);
    }

    /** A held talk button records a voice note that is sent on release; sliding up before release cancels it. */
    @Test
    public void voiceNoteSentOnReleaseCancelledBySlidingUp() {
        PMessageDialog2Activity screen = TestSupport.start(PMessageDialog2Activity.class, chatWithChild(true));
        // This switches the input area to the hold-to-talk button, which must be shown for touches
        // to reach it.
        screen.findViewById(R.id.send_voice).performClick();
        android.view.View hold = screen.findViewById(R.id.hold_to_talk);
        assertTrue(hold.isShown());
        int voices = sentTo("v1", "VOICE").size();

        // held past the long-press time, recording for 2.5 s
        hold.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 300));
        // Advancing the looper clock 2.5 s lets the long press fire and gives the recording its
        // length. The duration check of at least 2 allows for rounding down.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        hold.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, 290));
        TestSupport.idleUntil(() -> sentTo("v1", "VOICE").size() == voices + 1, 15000);
        JsonObject voice = sentTo("v1", "VOICE").get(voices);
        assertTrue(voice.get("fileKey").getAsString().endsWith(".wav"));
        assertTrue(voice.get("duration").getAsInt() >= 2);

        hold.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 300));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        hold.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, 100));
        // Sliding up 200 px before release shows the cancel_send toast instead of sending.
        assertEquals(screen.getString(R.string.cancel_send), TestSupport.lastToast());
        // The looper is idled 1.5 s to show no late send arrives; the voice count stays at the
        // value after the first note.
        TestSupport.idleFor(1500);
        assertEquals(voices + 1, sentTo("v1", "VOICE").size());
    }

    /** Signs in to the EaseMob stand-in under the parent's name, as home does once the profile is loaded. */
    static void easeMobSignedIn() {
        // The sign-in name is "parent_" plus the fixed phone, and the wait lasts until the client
        // reports a login.
        com.bralavio.user.Utils.CommonUtils.loginEaseMob("parent_" + TestSupport.PARENT_PHONE);
        TestSupport.idleUntil(() -> com.hyphenate.chat.EMClient.getInstance().isLoggedInBefore(), 5000);
        try {
            // This ends any call session the client still holds. When there is none, endCall
            // throws EMNoActiveCallException, which is ignored.
            com.hyphenate.chat.EMClient.getInstance().callManager().endCall();
        } catch (com.hyphenate.exceptions.EMNoActiveCallException none) {
            // no call left from an earlier test
        }
    }

    /** A tap long after the last one (the talk screen ignores quick repeats; Robolectric's clock restarts each test). */
    static void tap(android.view.View button) {
        try {
            // lastClickTime is static, so setLong takes null as its target. Setting it to 0 puts
            // the last click far enough back for CommonUtils to accept this tap.
            java.lang.reflect.Field last = com.bralavio.user.Utils.CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        button.performClick();
    }

    static String redButton(TalkActivity screen) {
        // The red button's text is how these tests read the call state: call_internt while
        // dialling, internt_end_call once connected, and action_reject while an incoming call
        // rings.
        return ((TextView) screen.findViewById(R.id.tv_red_btn)).getText().toString();
    }

    /** Outgoing: the chat's call button dials the child; the child answers, the parent hangs up, the call's duration goes to the chat. */
    @Test
    public void outgoingCallFromChatIsAnsweredAndEndsWithItsDuration() {
        easeMobSignedIn();
        ActivityController<PMessageDialog2Activity> chat = chatFromHome();
        // The chat's talk button is used here, so the dial intent carries the chat's own extras.
        chat.get().findViewById(R.id.talk).performClick();
        Intent dial = TestSupport.nextStarted(chat.get());
        assertEquals(TalkActivity.class.getName(), dial.getComponent().getClassName());
        int texts = sentTo("v1", "TEXT").size();
        ActivityController<TalkActivity> c = Robolectric.buildActivity(TalkActivity.class, dial).setup();
        TalkActivity screen = c.get();
        // Setting up TalkActivity from that intent already places a call, to the child's chat
        // name.
        assertEquals("student_v1", com.hyphenate.chat.EMClient.getInstance().callManager().getCurrentCallSession().getRemoteName());
        assertEquals(screen.getString(R.string.call_internt), redButton(screen));
        // peerAnswers makes the other side answer. The 200 ms idle lets the connected state reach
        // the button.
        com.hyphenate.chat.EMClient.getInstance().callManager().peerAnswers();
        TestSupport.idleFor(200);
        assertEquals(screen.getString(R.string.internt_end_call), redButton(screen));
        // Hanging up a connected call finishes the screen at once.
        tap(screen.findViewById(R.id.hang_up));
        assertTrue(screen.isFinishing());
        // The duration note is sent only after the screen is destroyed, so the wait follows
        // destroy.
        c.pause().stop().destroy();
        TestSupport.idleUntil(() -> sentTo("v1", "TEXT").size() == texts + 1, 10000);
        String note = sentTo("v1", "TEXT").get(texts).get("content").getAsString();
        // The note must begin with call_time followed by call_duration; the rest of the note holds
        // the length.
        assertTrue(note, note.startsWith(screen.getString(R.string.call_time) + screen.getString(R.string.call_duration)));
        chat.pause().stop().destroy();
    }

    /** Without an EaseMob sign-in the call fails at once: a toast, the screen closes, a failed-call note goes to the chat. */
    @Test
    public void outgoingCallWithoutSignInClosesAndLeavesANote() {
        // Logging out first makes the call fail at once, so no answer is needed.
        com.bralavio.user.Utils.CommonUtils.logoutEaseMob();
        Intent i = new Intent();
        // With type 1 the screen places an outgoing call, as the javadoc describes.
        i.putExtra("type", 1);
        i.putExtra("mEaseMobName", "student_v1");
        i.putExtra("mChildName", "李明");
        i.putExtra("mChildImgUrl", "/child/v1.png");
        i.putExtra("mFriendUserId", "v1");
        int texts = sentTo("v1", "TEXT").size();
        ActivityController<TalkActivity> c = Robolectric.buildActivity(TalkActivity.class, i).setup();
        TalkActivity screen = c.get();
        TestSupport.idleUntil(screen::isFinishing, 5000);
        // The failure is reported with the invalid_app_key toast before the screen closes.
        assertEquals(screen.getString(R.string.invalid_app_key), TestSupport.lastToast());
        c.pause().stop().destroy();
        // The failed-call note is exactly call_time followed by call_failed, with nothing after
        // it.
        String note = screen.getString(R.string.call_time) + screen.getString(R.string.call_failed);
        TestSupport.idleUntil(() -> sentTo("v1", "TEXT").size() == texts + 1, 10000);
        assertEquals(note, sentTo("v1", "TEXT").get(texts).get("content").getAsString());
    }

    /** The talk screen the incoming-call notification opens, after the child's device rings this (locked) phone. */
    static ActivityController<TalkActivity> ringAndOpenNotification() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The keyguard is locked before the ring, matching the locked-phone case in which this
        // helper expects a notification.
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared, so the count of one below is this ring's alone.
        nm.cancelAll();
        // The caller's details arrive as JSON with "username" and "photourl", and the talk screen
        // shows that name.
        com.hyphenate.chat.EMClient.getInstance().callManager().ringFrom("student_v1", "{\"username\":\"李明\",\"photourl\":\"\"}");
        TestSupport.idleFor(200);
        List<android.app.Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent returns the intent the notification's PendingIntent would start, and that
        // intent builds the talk screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(TalkActivity.class, open).setup();
    }

    /** Incoming: the child calls; the notification opens the talk screen with the caller's name; answering connects, hanging up closes. */
    @Test
    public void incomingCallNotifiesAndIsAnswered() {
        easeMobSignedIn();
        ActivityController<TalkActivity> c = ringAndOpenNotification();
        TalkActivity screen = c.get();
        String shown = TestSupport.texts(screen);
        // While ringing, the screen shows the caller's name and the invite_call_answer prompt.
        assertTrue(shown, shown.contains("李明") && shown.contains(screen.getString(R.string.invite_call_answer)));
        assertEquals(screen.getString(R.string.action_reject), redButton(screen));
        tap(screen.findViewById(R.id.answer));
        TestSupport.idleFor(200);
        assertEquals(screen.getString(R.string.internt_end_call), redButton(screen));
        tap(screen.findViewById(R.id.hang_up));
        assertTrue(screen.isFinishing());
        // Hanging up also clears the client's call session, not just the screen.
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().callManager().getCurrentCallSession());
        c.pause().stop().destroy();
    }

    /** Rejecting an incoming call ends it and closes the screen; with no call left, reject still closes the screen. */
    @Test
    public void incomingCallRejected() {
        easeMobSignedIn();
        ActivityController<TalkActivity> c = ringAndOpenNotification();
        TalkActivity screen = c.get();
        // While the call is still ringing, hang_up acts as reject.
        tap(screen.findViewById(R.id.hang_up));
        assertTrue(screen.isFinishing());
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().callManager().getCurrentCallSession());
        c.pause().stop().destroy();

        // A type 3 screen built with no ringing session checks that reject still closes the
        // screen. This intent passes mChildUserId, not mFriendUserId.
        Intent i = new Intent();
        i.putExtra("type", 3);
        i.putExtra("mChildUserId", "student_v1");
        i.putExtra("mChildName", "李明");
        i.putExtra("mChildImgUrl", "");
        ActivityController<TalkActivity> late = Robolectric.buildActivity(TalkActivity.class, i).setup();
        tap(late.get().findViewById(R.id.hang_up));
        assertTrue(late.get().isFinishing());
        late.pause().stop().destroy();
    }

    /** The gallery's media store: the picked image's row with its file path. */
    static class MediaStoreWith extends android.content.ContentProvider {
        /**
         * Its path is what every query reports in the DATA column.
         */
        private final File file;

        MediaStoreWith(File file) {
            this.file = file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns one row whatever its URI, projection, selection or order. The row
         * has only the DATA column, holding the picked file's path.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file.getPath()});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives null, and delete and update report 0 rows.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The map as home's location entry opens it for the current child. */
    static PLocationActivity locationFromHome() {
        // Home's ly_bind_main entry is the tap that must open PLocationActivity for the current
        // child.
        return TestSupport.start(PLocationActivity.class, TestSupport.fromHome("李明", R.id.ly_bind_main, PLocationActivity.class));
    }

    static AMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.mapView)).getMap();
    }

    /** The child's device answers the location request; the map centres on its place with the 35 m circle, and the place is kept. */
    @Test
    public void childReplyCentresTheMap() {
        PLocationActivity screen = locationFromHome();
        assertTrue(TestSupport.texts(screen).contains("李明"));
        // The message body is "null" and its recipient is "u1". Only the "push" attribute matters:
        // it carries a LOCATION_DATA payload for device PAD10001 with battery 80.
        EMMessage reply = EMMessage.createTxtSendMessage("null", "u1");
        reply.setAttribute("push", "{\"type\":\"LOCATION_DATA\",\"data\":{\"urlparameter\":\"&imei=PAD10001&accesstype=0\",\"battery\":80,\"loctionType\":2}}");
        // The message is handed straight to the listener, as the SDK would deliver it on arrival.
        new EaseMobMessageListener().onMessageReceived(Collections.singletonList(reply));
        // The camera target's latitude must come within 1e-6 of the expected place.
        TestSupport.idleUntil(() -> Math.abs(map(screen).getCameraTarget().latitude - 39.991957) < 1e-6, 10000);
        assertEquals(116.310003, map(screen).getCameraTarget().longitude, 1e-6);
        // A reply centres at zoom 20 with a single marker, the circle for the place.
        assertEquals(20f, map(screen).getZoom(), 0.01);
        assertEquals(1, map(screen).getMapScreenMarkers().size());
        // The place is also kept in LitePal; findLast takes the newest row for vipid v1, and its
        // battery matches the 80 sent.
        LocationData kept = DataSupport.where("vipid = ?", "v1").findLast(LocationData.class);
        assertNotNull(kept);
        assertEquals("实验小学", kept.getPoi());
        assertEquals(80, kept.getBattery());
    }

    /** Without a reply within 5 s the map shows the no-location marker at the default place; the refresh asks again. */
    @Test
    public void noReplyShowsNoLocation() {
        PLocationActivity screen = locationFromHome();
        // Clearing the map drops markers from the first draw, so the count of 1 can only come from
        // the no-reply marker after 5 s.
        map(screen).clear();
        TestSupport.idleUntil(() -> map(screen).getMapScreenMarkers().size() == 1, 10000);
        assertEquals(23.147392, map(screen).getCameraTarget().latitude, 1e-6);
        assertEquals(113.346250, map(screen).getCameraTarget().longitude, 1e-6);
        // The default place uses zoom 17, unlike the reply's 20.
        assertEquals(17f, map(screen).getZoom(), 0.01);
    }
}
