package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PAllowStydyActivity;
import com.bralavio.user.Parent.Activity.PBeginTestAcvity;
import com.bralavio.user.Parent.Activity.PFirstTestActivity;
import com.bralavio.user.Parent.Activity.PNewTaskActivity;
import com.bralavio.user.Parent.Activity.PParentControlActivity;
import com.bralavio.user.Parent.Activity.RadarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    /** Job 74: parent control — a mode picked in the popup becomes the label and closes the popup; weekend mode opens allowed study. */
    @Test
    public void parentControlPicksAModeAndOpensAllowedStudy() {
        PParentControlActivity screen = Robolectric.buildActivity(PParentControlActivity.class).setup().get();
        screen.findViewById(R.id.parent_contral_change_mode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.parent_control_xx_daikai).performClick();
        assertEquals(screen.getString(R.string.xiaoxue_daikai), ((TextView) screen.findViewById(R.id.parent_contral_status_tv)).getText().toString());
        assertFalse(popup.isShowing());
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);

        screen.findViewById(R.id.parent_contral_week_end_mode).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PAllowStydyActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PAllowStydyActivity.class, next).setup();
    }

    /** Job 74: the first test starts from its intro screen and its commit closes it; the other static screens open. */
    @Test
    public void firstTestOpensAndCommitCloses() {
        PBeginTestAcvity intro = Robolectric.buildActivity(PBeginTestAcvity.class).setup().get();
        intro.findViewById(R.id.load_button).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PFirstTestActivity.class.getName(), next.getComponent().getClassName());
        PFirstTestActivity test = Robolectric.buildActivity(PFirstTestActivity.class, next).setup().get();
        assertFalse(TestSupport.texts(test).isEmpty());
        test.findViewById(R.id.tv_commit).performClick();
        assertTrue(test.isFinishing());

        assertFalse(Robolectric.buildActivity(PNewTaskActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(RadarActivity.class).setup().get().isFinishing());
    }
}
