/*
 * Robolectric tests that walk parent-side screens the way the app chains them: a click on one
 * screen, the next Intent taken from that screen's shadow, an assertion on its target class, then
 * the target built from that same Intent so its extras carry over. The method that runs before
 * each test signs in with the parent phone, so every test starts with that session. Where screens
 * fill in later, the tests poll through TestSupport's idle helpers with a 10000 ms limit before
 * reading rows.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PAllowStydyActivity;
import com.bralavio.user.Parent.Activity.PBeginTestAcvity;
import com.bralavio.user.Parent.Activity.PCustomActivity;
import com.bralavio.user.Parent.Activity.PFirstTestActivity;
import com.bralavio.user.Parent.Activity.PKnowledgeDetailActivity;
import com.bralavio.user.Parent.Activity.PNewTaskActivity;
import com.bralavio.user.Parent.Activity.PParentControlActivity;
import com.bralavio.user.Parent.Activity.PPointDetailActivity;
import com.bralavio.user.Parent.Activity.PShellActivity;
import com.bralavio.user.Parent.Activity.PStudyReportProActivity;
import com.bralavio.user.Parent.Activity.RadarActivity;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Before
    public void signIn() {
        // Runs before each test, so every test starts signed in with TestSupport.PARENT_PHONE.
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** Parent control opens from the child's device screen; a mode picked in the popup becomes the label and closes the popup; weekend mode opens allowed study. */
    @Test
    public void parentControlPicksAModeAndOpensAllowedStudy() {
        // A child record with vip id "v1" travels to the shell screen as the "childinfo" extra.
        PSettingsChildInfo child = new PSettingsChildInfo();
        child.setVipId("v1");
        PShellActivity device = Robolectric.buildActivity(PShellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PShellActivity.class).putExtra("childinfo", child)).setup().get();
        device.findViewById(R.id.parent_control).performClick();
        // getNextStartedActivity removes the Intent it returns from the shadow's queue, so each
        // started screen can be read only once.
        Intent open = shadowOf(device).getNextStartedActivity();
        assertEquals(PParentControlActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured Intent keeps whatever extras the device screen put on it.
        PParentControlActivity screen = Robolectric.buildActivity(PParentControlActivity.class, open).setup().get();
        screen.findViewById(R.id.parent_contral_change_mode).performClick();
        PopupWindow popup = TestSupport.latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.parent_control_xx_daikai).performClick();
        // The chosen mode's string becomes the status label, the popup is gone, and the window
        // alpha is exactly 1 again (delta 0).
        assertEquals(screen.getString(R.string.xiaoxue_daikai), ((TextView) screen.findViewById(R.id.parent_contral_status_tv)).getText().toString());
        assertFalse(popup.isShowing());
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);

        screen.findViewById(R.id.parent_contral_week_end_mode).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PAllowStydyActivity.class.getName(), next.getComponent().getClassName());
        // Only setup is run, which checks that allowed study starts from this Intent without
        // throwing.
        Robolectric.buildActivity(PAllowStydyActivity.class, next).setup();
    }

    /** The first test starts from the service centre's phase test and its commit closes it; the new-task screen (no starter) opens. */
    @Test
    public void firstTestOpensAndCommitCloses() {
        // The centre receives "v1" as the Intent type and a phaseTestCount extra of 2.
        PCustomActivity centre = Robolectric.buildActivity(PCustomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PCustomActivity.class).setType("v1").putExtra("phaseTestCount", 2)).setup().get();
        centre.findViewById(R.id.begin_test).performClick();
        Intent begin = shadowOf(centre).getNextStartedActivity();
        assertEquals(PBeginTestAcvity.class.getName(), begin.getComponent().getClassName());
        PBeginTestAcvity intro = Robolectric.buildActivity(PBeginTestAcvity.class, begin).setup().get();
        intro.findViewById(R.id.load_button).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PFirstTestActivity.class.getName(), next.getComponent().getClassName());
        PFirstTestActivity test = Robolectric.buildActivity(PFirstTestActivity.class, next).setup().get();
        // A non-empty text list shows the test screen rendered content from the Intent it was
        // given.
        assertFalse(TestSupport.texts(test).isEmpty());
        test.findViewById(R.id.tv_commit).performClick();
        assertTrue(test.isFinishing());

        // Built with no Intent at all, the new-task screen must not finish itself during setup.
        assertFalse(Robolectric.buildActivity(PNewTaskActivity.class).setup().get().isFinishing());
    }

    /** The semester report's radar chart opens the radar screen; a point of the map opens its knowledge detail with its counts and work. */
    @Test
    public void radarAndKnowledgeDetailOpenFromTheirLists() {
        PStudyReportProActivity report = Robolectric.buildActivity(PStudyReportProActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PStudyReportProActivity.class)).setup().get();
        report.findViewById(R.id.tab_semester).performClick();
        // Switching to the semester tab starts a load; the summary text appearing shows the report
        // rows are in.
        TestSupport.idleUntilText(report, "计算掌握较好，应用题仍需练习");
        // The radar card is located inside wc_list_area by a prefix of its summary text.
        View radarCard = TestSupport.rowWithText(report.findViewById(R.id.wc_list_area), "计算掌握较好");
        radarCard.findViewById(R.id.chartSituation2).performClick();
        Intent radar = shadowOf(report).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        RadarActivity chart = Robolectric.buildActivity(RadarActivity.class, radar).setup().get();
        // The radar screen must plot exactly 2 data sets from what the report passed it.
        assertEquals(2, ((com.github.mikephil.charting.charts.RadarChart) chart.findViewById(R.id.radar_chart)).getData().getDataSetCount());

        // The map point is named by the Intent type plus the point_id and point_name extras.
        PPointDetailActivity point = Robolectric.buildActivity(PPointDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PPointDetailActivity.class)
                .setType("语文知识图谱").putExtra("point_id", "a11").putExtra("point_name", "段落大意")).setup().get();
        TestSupport.idleUntil(() -> TestSupport.rowWithText(point.findViewById(R.id.point_recycler_view), "概括段落大意") != null, 10000);
        TestSupport.rowWithText(point.findViewById(R.id.point_recycler_view), "概括段落大意").performClick();
        Intent open = shadowOf(point).getNextStartedActivity();
        assertEquals(PKnowledgeDetailActivity.class.getName(), open.getComponent().getClassName());
        PKnowledgeDetailActivity detail = Robolectric.buildActivity(PKnowledgeDetailActivity.class, open).setup().get();
        StringBuilder shown = new StringBuilder();
        TestSupport.texts(TestSupport.rowWithText(detail.findViewById(R.id.recycle), "概括段落大意"), shown);
        // Row texts are joined with newlines, so the expected prefix checks title, homework count
        // 2, wrong-answer count 1 and point name in that order; the message prints what was shown.
        assertTrue(shown.toString(), shown.toString().startsWith("概括段落大意\n作业数：2\n错题数：1\n段落大意"));
    }
}
