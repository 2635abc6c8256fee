package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PChildPhotoActivity;
import com.bralavio.user.Parent.Activity.PCustomActivity;
import com.bralavio.user.Parent.Activity.PDeletePhotoActivity;
import com.bralavio.user.Parent.Activity.PDFActivity;
import com.bralavio.user.Parent.Activity.PExcellentActivity;
import com.bralavio.user.Parent.Activity.PListenActivity;
import com.bralavio.user.Parent.Activity.PListenEvaluationActivity;
import com.bralavio.user.Parent.Activity.PListenEvaluationResultActivity;
import com.bralavio.user.Parent.Activity.PListenUnitActivity;
import com.bralavio.user.Parent.Activity.PSpirtActivity;
import com.bralavio.user.Parent.Activity.PXRYActivity;
import com.bralavio.user.Parent.Activity.PSyncExerciseActivity;
import com.bralavio.user.Parent.Activity.PaperListActivity;
import com.bralavio.user.Parent.Activity.PaperPdfActivity;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * TestSupport.idleUntil casts the main looper's shadow to ShadowPausedLooper, so these tests rely
 * on the runner's paused looper mode.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialsTest {

    @Before
    public void signIn() {
        // signIn stores the token and the first child's vipId in UserPrefs; screens and the record
        // queries that read UserPrefs.getVipId depend on this running before each test.
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** Home's service centre taps this entry; the Intent of the screen it starts. */
    static Intent centre(int entry, Class<? extends Activity> cls) {
        // Opens home (any current child), starts PCustomActivity with the intent home produced,
        // then taps the given entry.
        TestSupport.start(PCustomActivity.class, TestSupport.fromHome(null, R.id.ly_custom_service, PCustomActivity.class)).findViewById(entry).performClick();
        // awaitScreen drains the application's started-intent queue, passing over other classes,
        // until it finds cls; on timeout idleUntil fails the test instead of returning null.
        return TestSupport.awaitScreen(cls, 3000);
    }

    /** The phase tests of the child (vipId as the intent's type) are listed; a row opens the result page. */
    @Test
    public void listeningEvaluationListsTestsAndOpensTheResult() {
        // The intent from centre is the one the service centre built, so whatever extras it set
        // (the child's vipId here) reach the screen.
        PListenEvaluationActivity screen = Robolectric.buildActivity(PListenEvaluationActivity.class, centre(R.id.listening_evaluation, PListenEvaluationActivity.class)).setup().get();
        TestSupport.idleUntilText(screen, "第一单元测试");
        // rowWithText lays out each RecyclerView it meets and returns the first direct child row
        // containing the text; the tap goes to the arrow inside that row.
        TestSupport.rowWithText(screen.getWindow().getDecorView(), "第一单元测试").findViewById(R.id.arrow_img2).performClick();
        // The screen's shadow hands out the intents that screen started, in order; a null here
        // would throw rather than fail the assertion.
        assertEquals(PListenEvaluationResultActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host's player keeps no playback parameters; a device gives the current ones. */
    @Implements(MediaPlayer.class)
    public static class PlayerWithParams extends ShadowMediaPlayer {
        /**
         * Starts at speed 1 so a read before any set returns a usable object; a set replaces the
         * whole object.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }
    }

    /** The units are listed; a unit opens its audio list; playing an item records it on the server and plays once buffered. */
    @Test
    @Config(shadows = PlayerWithParams.class)
    public void listeningUnitsOpenTheirAudioAndRecordThePlay() throws Exception {
        PListenUnitActivity units = Robolectric.buildActivity(PListenUnitActivity.class, centre(R.id.listen_to_unit, PListenUnitActivity.class)).setup().get();
        TestSupport.idleUntilText(units, "三年级上册 第一单元");
        TestSupport.rowWithText(units.getWindow().getDecorView(), "三年级上册 第一单元").findViewById(R.id.exercise_name).performClick();
        Intent open = shadowOf(units).getNextStartedActivity();
        assertEquals(PListenActivity.class.getName(), open.getComponent().getClassName());
        PListenActivity audio = Robolectric.buildActivity(PListenActivity.class, open).setup().get();
        TestSupport.idleUntilText(audio, "听力理解");
        assertTrue(TestSupport.texts(audio).contains("英语"));
        // Every data source reports a 3000 ms duration and a 1000 ms preparation delay, so
        // preparation ends only after idleUntil's 50 ms clock steps have advanced one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 1000));
        // Baseline count, so plays recorded by earlier tests don't affect the later comparison.
        int played = TestSupport.records("audioRecords", "audioId", "au1").size();
        TestSupport.rowWithText(audio.getWindow().getDecorView(), "英语").findViewById(R.id.list_item_layout).performClick();
        // the tap returns while the track still buffers; a play tap or a seek meanwhile keeps it; it plays once prepared
        java.lang.reflect.Field field = PListenActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(audio);
        // The shadow exposes the player's state machine, which the real MediaPlayer does not.
        ShadowMediaPlayer shadowPlayer = org.robolectric.shadow.api.Shadow.extract(player);
        // as on a device, a call that the player's state does not allow fails
        shadowPlayer.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        audio.findViewById(R.id.play_pause_btn).performClick();
        android.widget.SeekBar seek = audio.findViewById(R.id.play_progress_bar);
        // fromUser true makes the listener treat it as a user drag to position 10.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10, true);
        // With ASSERT behaviour set, the play tap or the seek would have thrown had either been
        // illegal while preparing; the state shows neither started the track early.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowPlayer.getState());
        TestSupport.idleUntil(player::isPlaying, 10000);
        // each of the two taps records a play
        TestSupport.idleUntil(() -> TestSupport.records("audioRecords", "audioId", "au1").size() == played + 2, 10000);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.playing_layout).getVisibility());
    }

    /** The sync exercise shows the PDF of the default subject, ready to share; another subject asks for its own PDF, "答案" for it with answers. */
    @Test
    public void syncExerciseShowsThePdf() {
        // Signs in as another parent and adds a child, which becomes the current vipId in place of
        // the one @Before stored.
        String vipId = TestSupport.parentWithChild("13800000561", "孙小练", "");
        // The hook gets the child's vipId, 1, a service name, yesterday's date and the date thirty
        // days ahead (day counts back, so -30 is ahead).
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        PSyncExerciseActivity screen = Robolectric.buildActivity(PSyncExerciseActivity.class, centre(R.id.sync_learn, PSyncExerciseActivity.class)).setup().get();
        // The PDF view turns visible only after the reply arrives, so this waits up to 10 s.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_share).getVisibility());
        assertEquals("语文", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // Baseline of maths printings; each subject choice below adds exactly one.
        int before = TestSupport.records("printings", "subject", "数学").size();
        // The left toggle opens the subject chooser; its rows appear only after idling.
        screen.findViewById(R.id.ll_toggle_left).performClick();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.getWindow().getDecorView(), "数学") != null, 10000);
        TestSupport.rowWithText(screen.getWindow().getDecorView(), "数学").performClick();
        TestSupport.idleUntil(() -> TestSupport.records("printings", "subject", "数学").size() == before + 1, 10000);
        assertEquals("数学", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The right toggle opens the answer chooser.
        screen.findViewById(R.id.ll_toggle_right).performClick();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.getWindow().getDecorView(), "答案") != null, 10000);
        TestSupport.rowWithText(screen.getWindow().getDecorView(), "答案").performClick();
        // A supplier because records returns copies read at call time; each get re-reads the
        // collection.
        java.util.function.Supplier<java.util.List<com.google.gson.JsonObject>> maths = () -> TestSupport.records("printings", "subject", "数学");
        TestSupport.idleUntil(() -> maths.get().size() == before + 2, 10000);
        // records keeps the collection's order, so with before earlier records, index before + 1
        // is the second new one: the answer request.
        assertTrue(maths.get().get(before + 1).toString().contains("\"containAnswer\":1"));
    }

    /** The sprint paper screen shows the paper without answers; the answer tab asks for the one with answers. */
    @Test
    public void sprintPaperShowsThePdf() {
        PSpirtActivity screen = Robolectric.buildActivity(PSpirtActivity.class, centre(R.id.spirt, PSpirtActivity.class)).setup().get();
        TestSupport.idleUntil(() -> screen.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE, 10000);
        assertTrue(TestSupport.texts(screen).contains("分享"));
        // Latest printing of the current child as text, or "" when none, so the contains checks
        // simply keep waiting.
        java.util.function.Supplier<String> last = () -> {
            java.util.List<com.google.gson.JsonObject> all = TestSupport.records("printings", "vipId", UserPrefs.getVipId());
            return all.isEmpty() ? "" : all.get(all.size() - 1).toString();
        };
        // The first request, made when the screen opens, has no answers.
        TestSupport.idleUntil(() -> last.get().contains("\"containAnswer\":0"), 10000);
        screen.findViewById(R.id.with_answer).performClick();
        TestSupport.idleUntil(() -> last.get().contains("\"containAnswer\":1"), 10000);
        // The answer request keeps the default subject.
        assertTrue(last.get().contains("\"subject\":\"语文\""));
    }

    /** Home's child avatar opens the child's album, which lists the smart-time groups; a photo opens the viewer, whose delete removes that photo on the server, and its group once empty. */
    @Test
    public void childAlbumDeletesAPhoto() {
        String time = TestSupport.now();
        // One group smT7 holding two photos, the first sharing the group's id; the viewer's count
        // starts at 2.
        TestSupport.seed("smartTimes", "{\"vipId\":\"" + UserPrefs.getVipId() + "\",\"smarttimeId\":\"smT7\",\"keyword\":\"T7相册\",\"createTime\":\"" + time
                + "\",\"smarttime\":[{\"smarttimeId\":\"smT7\",\"fileKey\":\"/smart/v1/1.jpg\",\"smartsay\":\"春游\",\"createTime\":\"" + time + "\"},"
                + "{\"smarttimeId\":\"smT7b\",\"fileKey\":\"/smart/v1/1.jpg\",\"smartsay\":\"秋游\",\"createTime\":\"" + time + "\"}]}");
        // fromHome waits for home to show that child's name before tapping the avatar.
        PChildPhotoActivity album = Robolectric.buildActivity(PChildPhotoActivity.class, TestSupport.fromHome("李明", R.id.child_icon_top, PChildPhotoActivity.class)).setup().get();
        TestSupport.idleUntilText(album, "T7相册");
        TestSupport.rowWithText(album.getWindow().getDecorView(), "T7相册").findViewById(R.id.image2_double).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(PDeletePhotoActivity.class.getName(), open.getComponent().getClassName());

        PDeletePhotoActivity viewer = Robolectric.buildActivity(PDeletePhotoActivity.class, open).setup().get();
        viewer.findViewById(R.id.delete).performClick();
        // Delete opens a confirm dialog whose left button carries the delete string; tapping that
        // button confirms.
        assertEquals(viewer.getString(R.string.delete), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.left)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // The count drops from 2 to 1 once the server reply comes back.
        TestSupport.idleUntil(() -> "1".equals(((TextView) viewer.findViewById(R.id.count)).getText().toString()), 10000);
        // String.valueOf turns a missing record into "null", which the assertion message then
        // shows.
        String left = String.valueOf(TestSupport.record("smartTimes", "smarttimeId", "smT7"));
        assertTrue(left, left.contains("春游") && !left.contains("smT7b"));
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // Deleting the last photo closes the viewer.
        TestSupport.idleUntil(viewer::isFinishing, 10000);
        // With no photos left, the group record itself is gone.
        assertNull(TestSupport.record("smartTimes", "smarttimeId", "smT7"));
    }

    /** Physics — pick a unit, then its sub-unit; the new-knowledge label opens the book PDFs of that sub-unit. */
    @Test
    public void tutoringBookOpensThePdfOfTheChosenUnit() {
        // Seeds a chain linked by ids: unit puT7, its sub-unit psT7, and two type "1" files of
        // that sub-unit at levels 1 and 2.
        TestSupport.seed("peiyouUnits", "{\"courseName\":\"物理\",\"unitId\":\"puT7\",\"unitName\":\"T7力学\"}");
        TestSupport.seed("peiyouSecondUnits", "{\"unitId\":\"puT7\",\"secondUnitId\":\"psT7\",\"secondUnitName\":\"T7牛顿定律\"}");
        TestSupport.seed("peiyouFiles", "{\"secondUnitId\":\"psT7\",\"type\":\"1\",\"level\":1,\"bookPath\":\"/book/psT7/1.pdf\"}");
        TestSupport.seed("peiyouFiles", "{\"secondUnitId\":\"psT7\",\"type\":\"1\",\"level\":2,\"bookPath\":\"/book/psT7/2.pdf\"}");
        PExcellentActivity screen = Robolectric.buildActivity(PExcellentActivity.class, centre(R.id.excellent, PExcellentActivity.class)).setup().get();
        TestSupport.idleUntilText(screen, "T7力学");
        screen.findViewById(R.id.tv_left_label).performClick();
        // Tapping the label before any sub-unit is chosen only shows a toast.
        assertEquals(screen.getString(R.string.select_ju), TestSupport.lastToast());

        TestSupport.rowWithText(screen.getWindow().getDecorView(), "T7力学").findViewById(R.id.tv_text).performClick();
        TestSupport.idleUntilText(screen, "T7牛顿定律");
        // Sub-units load after the unit tap, hence the wait before this tap.
        TestSupport.rowWithText(screen.getWindow().getDecorView(), "T7牛顿定律").findViewById(R.id.tv_text).performClick();
        screen.findViewById(R.id.tv_left_label).performClick();
        Intent open = TestSupport.awaitScreen(PDFActivity.class, 10000);
        // Both seeded files arrive in the list extra, so its size is 2.
        assertEquals(1, open.getIntExtra("pdf_student", 0));
        assertEquals(2, open.getParcelableArrayListExtra("pdf_view_data").size());
        // Only checks that the PDF screen is created, started and resumed with this intent without
        // throwing.
        Robolectric.buildActivity(PDFActivity.class, open).setup();
    }

    /** Leaving the past-papers screen while its book list is still loading: the reply that comes later throws nothing uncaught (a crash on a device). */
    @Test
    public void leavingPastPapersBeforeTheBooksArrive() {
        TestSupport.seed("questionBooks", "{\"courseName\":\"语文\",\"bookName\":\"T8语文书\"}");
        // Keeps the controller so the test can drive the screen's lifecycle by hand.
        org.robolectric.android.controller.ActivityController<PXRYActivity> controller = Robolectric.buildActivity(PXRYActivity.class, centre(R.id.listen_to_read, PXRYActivity.class)).setup();
        TestSupport.idleUntilText(controller.get(), "T8语文书");
        java.util.List<Throwable> uncaught = new java.util.ArrayList<>();
        // Errors RxJava routes to its global handler are collected here instead of being rethrown.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            // The course tap sends the book-list request whose reply arrives after the screen is
            // gone.
            controller.get().findViewById(R.id.layout_course).performClick();
            controller.pause().stop().destroy();
            // Gives the late reply real time to arrive and its handling to run.
            TestSupport.idleFor(1500);
        } finally {
            // Reset in finally so later tests get RxJava's default handler even when this one
            // fails.
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
        // The message lists the collected throwables when any arrived.
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    /** Choose book, province, city, area and year in turn; start lists the papers of that year; a paper opens its PDF. */
    @Test
    public void pastPapersAreChosenStepByStep() {
        // Each seed is keyed by the previous level's id: pT7, then cT7, aT7 and yT7, which the two
        // papers share.
        TestSupport.seed("questionBooks", "{\"courseName\":\"语文\",\"bookName\":\"T7语文书\"}");
        TestSupport.seed("questionProvinces", "{\"courseName\":\"语文\",\"bookName\":\"T7语文书\",\"province\":\"T7省\",\"provinceTermtrainId\":\"pT7\"}");
        TestSupport.seed("questionCities", "{\"provinceTermtrainId\":\"pT7\",\"city\":\"T7市\",\"cityTermtrainId\":\"cT7\"}");
        TestSupport.seed("questionAreas", "{\"cityTermtrainId\":\"cT7\",\"area\":\"T7区\",\"areaTermtrainId\":\"aT7\"}");
        TestSupport.seed("questionYears", "{\"areaTermtrainId\":\"aT7\",\"year\":\"2024\",\"yearTermtrainId\":\"yT7\"}");
        TestSupport.seed("papers", "{\"yearTermtrainId\":\"yT7\",\"fileName\":\"T7期中卷\",\"filePath\":\"https://img.paperhost.example/paper/yT7/1.pdf\"}");
        TestSupport.seed("papers", "{\"yearTermtrainId\":\"yT7\",\"fileName\":\"T7期末卷\",\"filePath\":\"https://img.paperhost.example/paper/yT7/2.pdf\"}");
        PXRYActivity screen = Robolectric.buildActivity(PXRYActivity.class, centre(R.id.listen_to_read, PXRYActivity.class)).setup().get();
        TestSupport.idleUntilText(screen, "T7语文书");
        screen.findViewById(R.id.layout_province).performClick();
        // Choosing a province before a book only shows a toast.
        assertEquals(screen.getString(R.string.select_book_place_holder), TestSupport.lastToast());
        for (String pick : new String[]{"T7语文书", "T7省", "T7市", "T7区", "2024"}) {
            // Each level's rows load only after the previous pick, so every pick waits for its
            // row.
            TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.getWindow().getDecorView(), pick) != null, 10000);
            TestSupport.rowWithText(screen.getWindow().getDecorView(), pick).findViewById(R.id.layout).performClick();
        }
        screen.findViewById(R.id.start_practice).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaperListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("yT7", open.getStringExtra("yearTermtrainId"));
        // The title joins year, province, city, area and book: "2024" + "T7省" + "T7市" + "T7区" +
        // "T7语文书".
        assertEquals("2024T7省T7市T7区T7语文书", open.getStringExtra("title"));
        PaperListActivity list = Robolectric.buildActivity(PaperListActivity.class, open).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(list).contains("T7期中卷") && TestSupport.texts(list).contains("T7期末卷"), 10000);
        // Taps the second paper, so the URL check below tells the two apart.
        TestSupport.rowWithText(list.getWindow().getDecorView(), "T7期末卷").findViewById(R.id.tv_bg).performClick();
        Intent pdf = shadowOf(list).getNextStartedActivity();
        assertEquals(PaperPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://img.paperhost.example/paper/yT7/2.pdf", pdf.getStringExtra("paper_url"));
        // The PDF screen shows the paper's file name.
        assertTrue(TestSupport.texts(Robolectric.buildActivity(PaperPdfActivity.class, pdf).setup().get()).contains("T7期末卷"));
    }
}
