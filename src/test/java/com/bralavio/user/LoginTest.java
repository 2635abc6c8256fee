package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Job 3: the phone gets a code, the code signs in, and the token it gives is accepted by getMyInfo. */
    @Test
    public void phoneCodeLoginGivesATokenTheNextCallAccepts() {
        WeixinLogActivity screen = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone_et)).setText(TestSupport.PARENT_PHONE);
        screen.findViewById(R.id.get_code_btn).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", TestSupport.PARENT_PHONE) != null, 10000);
        ((EditText) screen.findViewById(R.id.code_et)).setText((String) TestSupport.standin("codeFor", TestSupport.PARENT_PHONE));
        screen.findViewById(R.id.login_btn).performClick();
        TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PBusinessActivity.class.getName(), next.getComponent().getClassName());
        String token = UserPrefs.getToken();
        assertFalse(token.isEmpty());
        assertEquals("v1", UserPrefs.getVipId());
        ApiResponse me = RetrofitClient.getInstance().getApiService().getUserInfo(token).blockingFirst();
        assertEquals("success", me.getStatus());
    }
}
