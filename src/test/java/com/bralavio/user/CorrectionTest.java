/*
 * Drives the parent's correction flow end to end under Robolectric: it seeds server records
 * through TestSupport, opens screens, clicks views and sends touches, then polls records and
 * submitted collections until the expected change appears. Each test signs in as the parent first.
 * The helper open fills the static SSApplication.homeworkData and only then starts
 * PCorrectionActivity with an empty Intent, so that static is the only place the homework is
 * supplied.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralavio.user.Parent.Activity.PCorrectListActivity;
import com.bralavio.user.Parent.Activity.PCorrectionActivity;
import com.bralavio.user.Parent.Activity.PHistoryJobActivity;
import com.bralavio.user.Parent.Data.ZuoyeData;
import com.bralavio.user.Parent.View.DoodleView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = NumericAddressShadow.class)
public class CorrectionTest {

    /**
     * Runs before each test; the host name verifier is installed ahead of sign-in so requests made
     * during sign-in already use it.
     */
    @Before
    public void signIn() {
        // Android's host name check (the JVM's default refuses every name; the OSS SDK asks it)
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** A day's "去批改" opens the homework waiting for correction; a row opens the correction, which starts correcting its first page; a stroke on the page is submitted with the marked picture uploaded. */
    @Test
    public void homeworkListOpensTheCorrectionWhichStartsThePage() {
        // The picture starts at status 0; the test later polls this same record for "status":1.
        TestSupport.seed("correctPictures", "{\"homeworkPictureId\":\"hp68\",\"status\":0,\"secondType\":0}");
        // The homework's only list entry carries the id hp68, which ties the correction screen to
        // the seeded picture record.
        TestSupport.seed("correctHomework", "{\"homeworkId\":\"h68\",\"type\":0,\"childName\":\"李明\",\"courseName\":\"数学\",\"grade\":\"三年级\",\"createTime\":\"" + TestSupport.day(0) + " 07:00:00\","
                + "\"list\":[{\"homeworkPictureId\":\"hp68\",\"fileKey\":\"/homework/v1/1.jpg\",\"status\":0}],\"pageIndexs\":[],\"questionIds\":[]}");
        PHistoryJobActivity day = HomeworkTest.openDay(HomeworkTest.homework(3), 1);
        day.findViewById(R.id.btn_subject_1).performClick();
        // awaitScreen waits up to 3000 ms for the list screen to be requested, and start then
        // builds that screen.
        PCorrectListActivity screen = TestSupport.start(PCorrectListActivity.class, TestSupport.awaitScreen(PCorrectListActivity.class, 3000));
        RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.zuoyelist)).getRecyclerView();
        // Rows load asynchronously, so the test polls for up to 10 s before reading row 0.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        View first = TestSupport.row(list, 0);
        assertTrue(TestSupport.texts(screen).contains("李明"));
        first.findViewById(R.id.zuoye_text1).performClick();
        // The row click both queues this intent and sets SSApplication.homeworkData, which is
        // checked next.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PCorrectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("h68", SSApplication.homeworkData.getHomeworkId());

        PCorrectionActivity correction = TestSupport.start(PCorrectionActivity.class, next);
        // Clicking the title starts correcting the first page, which shows up as the picture
        // record's status changing to 1.
        correction.findViewById(R.id.ll_correction_title).performClick();
        TestSupport.idleUntil(() -> TestSupport.record("correctPictures", "homeworkPictureId", "hp68").toString().contains("\"status\":1"), 10000);
        DoodleView page = (DoodleView) ((ViewGroup) correction.findViewById(R.id.vp_pages)).getChildAt(0);
        // Drawing is attempted only once the page has a result bitmap.
        TestSupport.idleUntil(() -> page.getResultBitmap() != null, 10000);
        correction.findViewById(R.id.draw_tick_layout).performClick();
        // Scrolls the page into view so the window coordinates below fall on it.
        page.requestRectangleOnScreen(new android.graphics.Rect(0, 0, page.getWidth(), page.getHeight()), true);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The offsets come from the action constants DOWN=0, MOVE=2 and UP=1, giving points
            // (40,60), (120,140) and (80,100) relative to the page. Sending them through the decor
            // view uses the normal touch routing.
            correction.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 40 + 40 * action, at[1] + 60 + 40 * action, 0));
        }
        correction.findViewById(R.id.tv_status).performClick();
        // Captures the homeworkPictureEditPath that follows "hp68" inside the same JSON object,
        // because [^}]* cannot cross a closing brace.
        java.util.regex.Pattern sent = java.util.regex.Pattern.compile("\"hp68\",[^}]*\"homeworkPictureEditPath\":\"([^\"]+)");
        TestSupport.idleUntil(() -> sent.matcher(TestSupport.collText("submittedCorrections")).find(), 15000);
        // Matches again on a fresh read, since the matcher inside the polling lambda is thrown
        // away.
        java.util.regex.Matcher edit = sent.matcher(TestSupport.collText("submittedCorrections"));
        assertTrue(edit.find());
        // Waits until a file exists at "/" plus the captured edit path, which shows the marked
        // picture was uploaded.
        TestSupport.idleUntil(() -> TestSupport.standin("file", "/" + edit.group(1)) != null, 10000);
    }

    /**
     * Builds a one-page homework whose id is "h-" plus pictureId; status sets the page's state on
     * the screen's side.
     */
    static PCorrectionActivity open(String pictureId, int status) {
        SSApplication.homeworkData = new Gson().fromJson("{\"homeworkId\":\"h-" + pictureId + "\",\"type\":0,\"childName\":\"李明\",\"courseName\":\"数学\",\"grade\":\"三年级\","
                + "\"list\":[{\"homeworkPictureId\":\"" + pictureId + "\",\"fileKey\":\"/homework/v1/1.jpg\",\"status\":" + status + "}],\"pageIndexs\":[],\"questionIds\":[]}", ZuoyeData.class);
        return TestSupport.start(PCorrectionActivity.class, new Intent());
    }

    /** A blurry last page is reported after confirming; with no page left the screen offers to close and closes. */
    @Test
    public void blurryPageIsReportedAndTheLastPageClosesTheScreen() {
        TestSupport.seed("correctPictures", "{\"homeworkPictureId\":\"hp68v\",\"status\":0,\"secondType\":0}");
        PCorrectionActivity screen = open("hp68v", 0);
        screen.findViewById(R.id.fuzzy_button).performClick();
        // The right button confirms the blurry report.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        TestSupport.idleUntil(() -> TestSupport.record("correctPictures", "homeworkPictureId", "hp68v").toString().contains("\"vague\":1"), 10000);
        // With only one page, no page is left after the report, so the closing prompt is expected.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.dialogTexts().contains(screen.getString(R.string.all_picture_correct)), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A page already reported blurry is refused a second report and nothing is sent. */
    @Test
    public void blurryPageCannotBeReportedTwice() {
        // Status 4 is seeded both on the server record and, through open, on the list entry.
        TestSupport.seed("correctPictures", "{\"homeworkPictureId\":\"hp68w\",\"status\":4,\"secondType\":0}");
        PCorrectionActivity screen = open("hp68w", 4);
        screen.findViewById(R.id.fuzzy_button).performClick();
        assertEquals(screen.getString(R.string.choice_correct), TestSupport.lastToast());
        // Waits 500 ms so that a request sent by mistake would have time to land before the check
        // that no vague field was written.
        TestSupport.idleFor(500);
        assertFalse(TestSupport.record("correctPictures", "homeworkPictureId", "hp68w").toString().contains("vague"));
    }
}
