package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PBindTelActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

    @Before
    public void setUp() {
        TestSupport.grantAll();
    }

    /**
     * Home sends a parent with no phone to the binding screen; the code request reaches the server and the
     * screen shows its answer. The screen's own key (PBindTelActivity:85) is not a usable RSA key, so the phone
     * arrives empty and the server refuses; the button is given back for another try.
     */
    @Test
    public void parentWithoutPhoneIsSentToBindAndSeesTheServersAnswer() {
        TestSupport.signIn("13910010138");
        Robolectric.buildActivity(PBusinessActivity.class).setup();
        Intent bind = TestSupport.awaitScreen(PBindTelActivity.class, 10000);
        PBindTelActivity screen = Robolectric.buildActivity(PBindTelActivity.class, bind).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13910010139");
        screen.findViewById(R.id.tv_gAuthCode).performClick();
        TestSupport.idleUntil(() -> "手机号不能为空".equals(TestSupport.lastToast()), 10000);
        TextView button = (TextView) screen.findViewById(R.id.tv_gAuthCode);
        assertTrue(button.isClickable());
        assertEquals(screen.getString(R.string.bind_get_authcode), button.getText().toString());
    }

    /** Checks before sending: a malformed number, the number already bound, an empty code; the "log out" link clears the session. */
    @Test
    public void inputChecksAndLogoutLink() {
        TestSupport.signIn("13910010138");
        UserPrefs.putString("User_phone", "13910010140");
        PBindTelActivity screen = Robolectric.buildActivity(PBindTelActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.etPhone);
        phone.setText("1380000");
        screen.findViewById(R.id.tv_gAuthCode).performClick();
        assertEquals(screen.getString(R.string.correct_phone), TestSupport.lastToast());
        phone.setText("13910010140");
        screen.findViewById(R.id.tv_gAuthCode).performClick();
        assertEquals(screen.getString(R.string.binding_tip), TestSupport.lastToast());
        assertTrue(screen.findViewById(R.id.tv_gAuthCode).isClickable());
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(screen.getString(R.string.binding_authcode_null), TestSupport.lastToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.logout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", UserPrefs.getToken());
        assertEquals("", UserPrefs.getStringByKey("XINGE_TOKEN"));
    }
}
