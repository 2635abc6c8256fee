/*
 * Checks sign-in and session handling from the login screen, from the WeChat callback and from API
 * failures. Tests type into the screens, tap, and then wait on TestSupport for toasts, started
 * screens and the back end's records. The token and vip id kept in UserPrefs are the shared state:
 * tests either read them after a sign-in or set them up before a call. These tests use
 * HttpClientTestRunner, because the WeChat sign-in path reaches Apache HttpClient.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PSettingsActivity;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before each test.
        TestSupport.grantAll();
    }

    /** The phone gets a code, the code signs in, and home opens showing the account's child. */
    @Test
    public void phoneCodeLoginGivesATokenTheNextCallAccepts() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // react to clicks.
        WeixinLogActivity screen = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone_et)).setText(TestSupport.PARENT_PHONE);
        screen.findViewById(R.id.get_code_btn).performClick();
        // Sending the code is asynchronous, so the test waits until the back end has issued a code
        // for the phone and then types that code.
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", TestSupport.PARENT_PHONE) != null, 10000);
        ((EditText) screen.findViewById(R.id.code_et)).setText((String) TestSupport.standin("codeFor", TestSupport.PARENT_PHONE));
        screen.findViewById(R.id.login_btn).performClick();
        // On success the login screen starts home and finishes. The home intent is captured here
        // and built below.
        Intent home = TestSupport.awaitScreen(PBusinessActivity.class, 10000);
        assertEquals(screen.getString(R.string.login_success), TestSupport.lastToast());
        assertTrue(screen.isFinishing());
        assertFalse(UserPrefs.getToken().isEmpty());
        // The signed-in account's vip id is v1, the same account whose child is named on home.
        assertEquals("v1", UserPrefs.getVipId());
        PBusinessActivity shown = Robolectric.buildActivity(PBusinessActivity.class, home).setup().get();
        TestSupport.idleUntilText(shown, "李明");
    }

    /** A wrong code is refused with the server's reason; no token is kept and the screen stays. */
    @Test
    public void wrongCodeShowsTheServersReasonAndKeepsNoToken() {
        String phone = "13910010131";
        WeixinLogActivity screen = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
        screen.findViewById(R.id.get_code_btn).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", phone) != null, 10000);
        String code = (String) TestSupport.standin("codeFor", phone);
        ((EditText) screen.findViewById(R.id.code_et)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.login_btn).performClick();
        // The toast is the server's own message text, not a local string resource.
        TestSupport.idleUntil(() -> "验证码错误或已失效".equals(TestSupport.lastToast()), 10000);
        // A refused login leaves the token as an empty string, not null.
        assertEquals("", UserPrefs.getToken());
        assertFalse(screen.isFinishing());
    }

    /** A malformed number asks for no code; an empty code sends no login; WeChat sign-in needs the WeChat app. */
    @Test
    public void malformedPhoneAndEmptyCodeAreStoppedOnTheScreen() {
        WeixinLogActivity screen = Robolectric.buildActivity(WeixinLogActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone_et)).setText("1380000");
        screen.findViewById(R.id.get_code_btn).performClick();
        assertEquals(screen.getString(R.string.illegally_mobile), TestSupport.lastToast());
        // The button stays clickable, which shows that no countdown was started for a refused
        // number.
        assertTrue(screen.findViewById(R.id.get_code_btn).isClickable());
        // No code exists for the number, so the request never reached the back end.
        assertNull(TestSupport.standin("codeFor", "1380000"));
        // The code field is still empty, so login is refused on the screen with the hint toast.
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(screen.getString(R.string.hint_verification_code), TestSupport.lastToast());
        screen.findViewById(R.id.wechat_login_iv).performClick();
        // No WeChat app is installed under Robolectric, so WeChat sign-in stops at the
        // not-installed toast.
        assertEquals(screen.getString(R.string.wx_not_install), TestSupport.lastToast());
    }

    /** WeChat returns an auth code to WXEntryActivity; the app trades it for the profile and signs in as that WeChat user. */
    @Test
    public void weChatAuthCodeSignsInAsTheWeChatUser() {
        // Builds the auth response that WeChat would return: errCode 0 for success, and the auth
        // code the app trades for the profile.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "standin-wx-code-1";
        resp.state = "wechat_sdk_ssj";
        Bundle b = new Bundle();
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = b;
        // Sends the response the way WeChat does, as an intent aimed at WXEntryActivity. The test
        // captures that intent below.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = TestSupport.awaitScreen(WXEntryActivity.class, 5000);
        // WeChat marks the intents it sends with its token
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        // The longer 15 s wait covers the code exchange, the profile fetch and the sign-in before
        // home starts.
        assertNotNull(TestSupport.awaitScreen(PBusinessActivity.class, 15000));
        assertTrue(ShadowToast.showedToast(TestSupport.string(R.string.weixin_log_success)));
        String token = UserPrefs.getToken();
        assertFalse(token.isEmpty());
        // The token must map to the user whose unionid came from the WeChat profile.
        JsonObject user = TestSupport.userByToken(token);
        assertEquals("un_standin_1", user.get("unionid").getAsString());
        // The nickname is stored after the token, so the test waits for it instead of reading it
        // at once.
        TestSupport.idleUntil(() -> TestSupport.userByToken(token).has("wx_nickname"), 5000);
        assertEquals("微信家长", TestSupport.userByToken(token).get("wx_nickname").getAsString());
    }

    /** A call answered 401 (an expired session) clears the session and opens the login screen. */
    @Test
    public void expiredSessionClearsTheSessionAndOpensLogin() {
        UserPrefs.setToken("expired-token");
        UserPrefs.setVipId("v1");
        PSettingsActivity settings = Robolectric.buildActivity(PSettingsActivity.class).setup().get();
        // Clears the screens started while settings was built, so the awaited intent is the one
        // caused by the logout call.
        TestSupport.clearStarted();
        settings.findViewById(R.id.logout_btn).performClick();
        Intent login = TestSupport.awaitScreen(WeixinLogActivity.class, 10000);
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", UserPrefs.getToken());
        // A 401 clears the vip id as well as the token.
        assertEquals("", UserPrefs.getVipId());
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.login_invalide)));
    }

    /** With an empty token, any home menu tap sends the user to the login screen first. */
    @Test
    public void homeMenuWithoutTokenOpensLogin() {
        UserPrefs.setToken("");
        PBusinessActivity home = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        TestSupport.clearStarted();
        // ly_set stands for any menu entry. With no token, the tap must go to login instead of
        // opening the entry.
        home.findViewById(R.id.ly_set).performClick();
        assertNotNull(TestSupport.awaitScreen(WeixinLogActivity.class, 3000));
        assertEquals(home.getString(R.string.tips_not_login), TestSupport.lastToast());
        // Home finishes, so going back from login does not return to it without a session.
        assertTrue(home.isFinishing());
    }

    /** Failures other than 401 only tell the cause (no server, timeout) and keep the session. */
    @Test
    public void connectionFailuresKeepTheSession() throws Exception {
        UserPrefs.setToken("kept-token");
        // A refused connection maps to the connect-failure toast and not to the server's reason.
        new ErrorConsumer().accept(new java.net.ConnectException("Failed to connect to api.parents-app.example/127.0.0.1:443"));
        assertEquals(TestSupport.string(R.string.connect_server_fail), TestSupport.lastToast());
        // A timeout maps to its own toast.
        new ErrorConsumer().accept(new java.net.SocketTimeoutException("timeout"));
        assertEquals(TestSupport.string(R.string.connect_timeout), TestSupport.lastToast());
        assertEquals("kept-token", UserPrefs.getToken());
        // Lets queued work run before peekScreen checks that neither failure started a screen such
        // as login.
        TestSupport.idleUntil(() -> true, 100);
        assertNull(TestSupport.peekScreen());
    }
}
