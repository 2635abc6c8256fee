package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bralavio.user.Parent.Activity.PMSGInfoActivity;
import com.bralavio.user.Parent.Activity.PSysMsgActivity;
import com.bralavio.user.Parent.Data.PSysMsgData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens that nothing started before: each is opened from the entry the code meant for it. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    /** A system message of a type with no report of its own opens the message itself, carried as its extra. */
    @Test
    public void plainSystemMessageOpensMessageInfo() throws Exception {
        Object state = TestSupport.standinState();
        Class<?> parser = Class.forName("com.google.gson.JsonParser", true, state.getClass().getClassLoader());
        Object record = parser.getMethod("parse", String.class).invoke(parser.newInstance(),
                "{\"id\":\"mU1\",\"userId\":\"u1\",\"vipId\":\"v1\",\"title\":\"通知\",\"message\":\"寒假作业安排已发布\","
                        + "\"createTime\":1702000000000,\"type\":4,\"pictureId\":\"\",\"read\":1}");
        TestSupport.standin("add", "sysMessages", record);
        try {
            opensMessageInfo();
        } finally {
            TestSupport.standin("remove", "sysMessages", record);
        }
    }

    private static void opensMessageInfo() {
        PSysMsgActivity screen = G4Support.open(PSysMsgActivity.class, G4Support.intent(PSysMsgActivity.class));
        G1Support.runUntil(() -> TestSupport.texts(screen).contains("寒假作业安排已发布"), 10000);
        View row = G4Support.withText(screen.getWindow().getDecorView(), "寒假作业安排已发布");
        while (row.getId() != R.id.item_sysMsg) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = G4Support.nextStarted(screen);
        assertEquals(PMSGInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("寒假作业安排已发布", ((PSysMsgData) next.getSerializableExtra("PSysMsgData")).getMessage());
        PMSGInfoActivity info = G4Support.open(PMSGInfoActivity.class, next);
        assertTrue(TestSupport.texts(info).contains("寒假作业安排已发布"));
        assertTrue(TestSupport.texts(info).contains("通知"));
    }
}
