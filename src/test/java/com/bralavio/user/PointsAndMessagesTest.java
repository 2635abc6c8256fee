/*
 * Tests the parent's exchange centre, lucky-draw sharing and system messages under Robolectric,
 * each run after signing in with the shared parent phone. The exchange tests read coin and piece
 * counts from the exchangeHome record before acting and again after, so a change is checked as a
 * difference rather than a fixed value. Several tests seed their own child and exchangeHome record
 * to get exact counts. The message tests click a row found by its text and check the Intent the
 * list starts, including extras derived from fixed instants. Helpers climb the view tree from a
 * text to its row and read a private flag by reflection.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PAwardHistoryActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PChildScoreActivity;
import com.bralavio.user.Parent.Activity.PExchangeCenterActivity;
import com.bralavio.user.Parent.Activity.PMSGInfoActivity;
import com.bralavio.user.Parent.Activity.PMyGoodsActivity;
import com.bralavio.user.Parent.Activity.PSysMsgActivity;
import com.bralavio.user.Parent.Activity.PYbDetailActivity;
import com.bralavio.user.Parent.Activity.PZbDetailActivity;
import com.bralavio.user.Parent.Data.PSysMsgData;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PointsAndMessagesTest {

    @Before
    public void signIn() {
        // The helpers below read the records of vipId v1, and the lucky-draw URL check shows that
        // v1 is the signed-in parent's child.
        TestSupport.signIn(TestSupport.PARENT_PHONE);
    }

    static JsonObject exchangeHome() {
        // Takes the first exchangeHome record for v1; get(0) throws when there is none, which
        // fails the test instead of returning a default.
        return TestSupport.records("exchangeHome", "vipId", "v1").get(0);
    }

    /**
     * Searches every award's jigsawList for the piece number and returns the first count found. A
     * result of -1 means no award lists the piece, so a missing piece cannot be mistaken for zero
     * held.
     */
    static int pieces(String jigsawNo) {
        for (com.google.gson.JsonElement a : exchangeHome().getAsJsonArray("awardList")) {
            for (com.google.gson.JsonElement p : a.getAsJsonObject().getAsJsonArray("jigsawList")) {
                if (jigsawNo.equals(p.getAsJsonObject().get("jigsawNo").getAsString())) {
                    return p.getAsJsonObject().get("jigsawNum").getAsInt();
                }
            }
        }
        return -1;
    }

    /** A silver box opened from home's exchange centre pays its price, shows the prize, and the prize is in my goods. */
    @Test
    public void silverBoxPrizeShowsAndLandsInMyGoods() {
        // The starting balance comes from the stored record, so the expected balance after opening
        // is silver - 3 whatever the seed holds.
        int silver = exchangeHome().get("mySilverCoin").getAsInt();
        PExchangeCenterActivity screen = TestSupport.start(PExchangeCenterActivity.class, TestSupport.fromHome("李明", R.id.ly_exchange_center, PExchangeCenterActivity.class));
        TextView mySilver = screen.findViewById(R.id.tx_my_silver);
        TestSupport.idleUntil(() -> mySilver.getText().length() > 0, 10000);
        assertEquals(String.valueOf(silver), mySilver.getText().toString());
        screen.findViewById(R.id.layout_silver_box).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.dialogTexts().contains("3"));
        confirm.findViewById(R.id.tv_exchage_ok).performClick();
        // the box shakes, the prize spins and flies off, then the centre reloads its coins
        TestSupport.idleUntil(() -> String.valueOf(silver - 3).equals(mySilver.getText().toString()), 15000);
        // The stored record must drop by 3 as well, so the change is not only on screen.
        assertEquals(silver - 3, exchangeHome().get("mySilverCoin").getAsInt());
        assertTrue(TestSupport.shownText(R.id.btnTv).contains("铅笔套装x1"));
        assertFalse(confirm.isShowing());

        screen.findViewById(R.id.ib_home_my_goods).performClick();
        Intent next = TestSupport.nextStarted(screen);
        assertEquals(PMyGoodsActivity.class.getName(), next.getComponent().getClassName());
        PMyGoodsActivity goods = TestSupport.start(PMyGoodsActivity.class, next);
        TestSupport.idleUntilText(goods, "铅笔套装");
        assertTrue(TestSupport.texts(goods).contains("阳光书屋"));
    }

    /** Silver coins equal to the box's price open the box. */
    @Test
    public void silverBoxOpensWithExactlyItsPrice() {
        // A fresh child whose seed holds exactly 3 silver coins and one box priced 3 tests the
        // boundary where the balance equals the price, ending at 0.
        String vipId = TestSupport.parentWithChild(TestSupport.newPhone(), "周小币", "");
        TestSupport.seed("exchangeHome", "{\"vipId\":\"" + vipId + "\",\"myGoldCoin\":0,\"mySilverCoin\":3,\"boxList\":[{\"type\":1,\"num\":3}],"
                + "\"silverPrizes\":[{\"name\":\"故事书\",\"stock\":1,\"img\":\"/award/p2.png\",\"libraryName\":\"阳光书屋\",\"address\":\"人民路1号\"}],\"awardList\":[]}");
        PExchangeCenterActivity screen = TestSupport.start(PExchangeCenterActivity.class, new Intent());
        TextView mySilver = screen.findViewById(R.id.tx_my_silver);
        TestSupport.idleUntil(() -> "3".equals(mySilver.getText().toString()), 10000);
        View box = screen.findViewById(R.id.layout_silver_box);
        assertTrue(box.isEnabled());
        box.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchage_ok).performClick();
        TestSupport.idleUntil(() -> "0".equals(mySilver.getText().toString()), 15000);
        assertTrue(TestSupport.shownText(R.id.btnTv).contains("故事书x1"));
    }

    /** Trading pieces takes exactly five, each capped at the pieces held; confirm merges them into the rare piece. */
    @Test
    public void jigsawTradeNeedsFiveHeldPiecesAndGivesTheRarePiece() {
        PExchangeCenterActivity screen = TestSupport.start(PExchangeCenterActivity.class, new Intent());
        // The trade button sits in the row, not in the text view. The code therefore waits for the
        // text, then climbs parents until a view containing tv_jigsaw_ex_btn is found.
        TestSupport.idleUntil(() -> TestSupport.withText(screen.getWindow().getDecorView(), "护眼台灯拼图") != null, 10000);
        View row = (View) TestSupport.withText(screen.getWindow().getDecorView(), "护眼台灯拼图").getParent();
        while (row.findViewById(R.id.tv_jigsaw_ex_btn) == null) {
            row = (View) row.getParent();
        }
        // lamp_4 is read before the trade so the result can be checked as exactly one more.
        int lamp4 = pieces("lamp_4");
        row.findViewById(R.id.tv_jigsaw_ex_btn).performClick();
        Dialog trade = ShadowDialog.getLatestDialog();
        View confirm = trade.findViewById(R.id.btn_confirm);
        // the seed holds lamp pieces 1, 2, 3 as 2, 2, 1
        for (int i = 0; i < 3; i++) {
            trade.findViewById(R.id.btn_first_plus).performClick();
        }
        // The first piece has 2 held, so three presses stop at 2 and the third press is refused
        // with the over-maximum tip.
        assertEquals(screen.getString(R.string.exceed_max_caonsume), TestSupport.lastToast());
        assertEquals("2", ((TextView) trade.findViewById(R.id.tv_first_num)).getText().toString());
        trade.findViewById(R.id.btn_second_minus).performClick();
        // The second counter starts at 0, so minus is refused with the under-minimum tip.
        assertEquals(screen.getString(R.string.exceed_min_caonsume), TestSupport.lastToast());
        trade.findViewById(R.id.btn_second_plus).performClick();
        trade.findViewById(R.id.btn_second_plus).performClick();
        // At 2 + 2 = 4 pieces confirm stays disabled. One press on the third makes 5 and enables
        // it, and taking the first back to 1 disables it again.
        assertFalse(confirm.isEnabled());
        trade.findViewById(R.id.btn_third_plus).performClick();
        assertTrue(confirm.isEnabled());
        trade.findViewById(R.id.btn_first_minus).performClick();
        assertFalse(confirm.isEnabled());
        trade.findViewById(R.id.btn_first_plus).performClick();
        // With the total back at 5 (2 + 2 + 1), a further press on the third piece is answered
        // with the exchange tip.
        trade.findViewById(R.id.btn_third_plus).performClick();
        assertEquals(screen.getString(R.string.exchange_tips), TestSupport.lastToast());
        confirm.performClick();
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("x1"), 10000);
        assertTrue(TestSupport.dialogTexts().contains("护眼台灯拼图x1"));
        // Confirming spends all 5 held pieces (2 + 2 + 1), leaving lamp_1 to lamp_3 at 0 and
        // adding one lamp_4.
        assertEquals(0, pieces("lamp_1"));
        assertEquals(0, pieces("lamp_2"));
        assertEquals(0, pieces("lamp_3"));
        assertEquals(lamp4 + 1, pieces("lamp_4"));
    }

    /** The row of the exchange centre that shows this award's name. */
    static View awardRow(PExchangeCenterActivity screen, String words) {
        // the list is laid out at each step: the awards may arrive after a first layout
        TestSupport.idleUntil(() -> TestSupport.rowWithText(screen.findViewById(R.id.recycler_exchange_home), words) != null, 10000);
        // Climbs from the first view showing the words to the nearest ancestor holding tv_ex_btn;
        // this assumes such an ancestor exists above the text.
        View row = (View) TestSupport.withText(screen.getWindow().getDecorView(), words).getParent();
        while (row.findViewById(R.id.tv_ex_btn) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** An award whose four pieces are all held is exchanged outright and recorded; one out of stock is refused with the tip. */
    @Test
    public void fullJigsawExchangesTheAwardAndNoStockIsRefused() {
        // The held pieces cover all four lamp pieces, lamp_4 twice. The two awards differ only in
        // stock, 1 against 0, so the second tap isolates the stock check.
        String vipId = TestSupport.parentWithChild("13800000331", "孙小奖", "");
        String pieces = "[{\"jigsawNo\":\"lamp_1\",\"jigsawNum\":1},{\"jigsawNo\":\"lamp_2\",\"jigsawNum\":1},{\"jigsawNo\":\"lamp_3\",\"jigsawNum\":1},{\"jigsawNo\":\"lamp_4\",\"jigsawNum\":2}]";
        TestSupport.seed("exchangeHome", "{\"vipId\":\"" + vipId + "\",\"myGoldCoin\":0,\"mySilverCoin\":0,\"boxList\":[],\"awardList\":["
                + "{\"awardId\":\"a31\",\"awardName\":\"台灯奖品\",\"stock\":1,\"img\":\"/award/a1.png\",\"jigsawList\":" + pieces + "},"
                + "{\"awardId\":\"a32\",\"awardName\":\"台灯限量\",\"stock\":0,\"img\":\"/award/a1.png\",\"jigsawList\":" + pieces + "}]}");
        PExchangeCenterActivity screen = TestSupport.start(PExchangeCenterActivity.class, new Intent());
        awardRow(screen, "台灯奖品").findViewById(R.id.tv_ex_btn).performClick();
        TestSupport.idleUntil(() -> TestSupport.shownText(R.id.btnTv).contains("台灯奖品x1"), 10000);
        // One award record after the first exchange; still one after the refused exchange, so
        // nothing was recorded for the out-of-stock award.
        assertEquals(1, TestSupport.records("awardRecords", "vipId", vipId).size());
        awardRow(screen, "台灯限量").findViewById(R.id.tv_ex_btn).performClick();
        TestSupport.idleUntil(() -> TestSupport.shownText(R.id.contentTv).contains(screen.getString(R.string.pls_loterry_jigsaw)), 10000);
        assertEquals(1, TestSupport.records("awardRecords", "vipId", vipId).size());
    }

    /** An award sent without a name still gets its row (with an empty title) and the list shows the awards after it. */
    @Test
    public void namelessFullAwardDoesNotBreakTheExchangeList() {
        String vipId = TestSupport.parentWithChild(TestSupport.newPhone(), "吴小名", "");
        TestSupport.seed("exchangeHome", "{\"vipId\":\"" + vipId + "\",\"myGoldCoin\":0,\"mySilverCoin\":0,\"boxList\":[],\"awardList\":["
                + "{\"awardId\":\"a41\",\"stock\":1,\"img\":\"/award/a2.png\",\"jigsawTypeNum\":4,\"jigsawList\":[]},"
                + "{\"awardId\":\"a42\",\"awardName\":\"儿童相机\",\"stock\":1,\"img\":\"/award/a2.png\",\"jigsawTypeNum\":4,\"jigsawList\":[]}]}");
        PExchangeCenterActivity screen = TestSupport.start(PExchangeCenterActivity.class, new Intent());
        // The named award is found by its shown title, the name followed by the count 4/4, which
        // proves the list went on past the nameless row.
        View camera = awardRow(screen, "儿童相机拼图（4/4）");
        assertTrue(camera.findViewById(R.id.tv_ex_btn).isShown());
        // Row 0 is the award seeded first, the one with no awardName, and it must still show an
        // empty title and a visible exchange button.
        View nameless = TestSupport.row(screen.findViewById(R.id.recycler_exchange_home), 0);
        assertEquals("", ((TextView) nameless.findViewById(R.id.tv_goods_name)).getText().toString());
        assertTrue(nameless.findViewById(R.id.tv_ex_btn).isShown());
    }

    /** Home's lucky-draw banner opens the page with the signed-in child; a WeChat share from it earns the share points once a day. */
    @Test
    public void luckyDrawShareEarnsPointsOnceADay() throws Exception {
        PBusinessActivity home = TestSupport.start(PBusinessActivity.class, new Intent());
        android.widget.ViewFlipper banners = home.findViewById(R.id.flipper);
        // Waits for home to show the child's name and to hold both banners, so index 1 exists
        // before it is displayed.
        TestSupport.idleUntil(() -> TestSupport.texts(home).contains("李明") && banners.getChildCount() == 2, 15000);
        banners.setDisplayedChild(1);
        // An ACTION_UP at (10, 10) is dispatched to the flipper as a tap on the banner now shown;
        // the screen it starts is awaited and built from its Intent.
        banners.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        org.robolectric.android.controller.ActivityController<PChildScoreActivity> c =
                org.robolectric.Robolectric.buildActivity(PChildScoreActivity.class, TestSupport.awaitScreen(PChildScoreActivity.class, 5000)).setup();
        PChildScoreActivity screen = c.get();
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_weebview));
        // The whole URL is compared, so the current token, vipId v1, isType 2, the platform and
        // their order must all match.
        assertEquals("https://web.example/lucky_draw/index.html?accessToken=" + com.bralavio.user.Utils.UserPrefs.getToken()
                + "&vipId=v1&isType=2&platform=Android", web.getLastLoadedUrl());
        // The bridge registered under the name "android" is fetched and its wechatFriend method
        // called by reflection. Passing malformed JSON must end in the data-exception toast.
        Object bridge = web.getJavascriptInterface("android");
        Method friend = bridge.getClass().getMethod("wechatFriend", String.class);
        friend.invoke(bridge, "{not json");
        TestSupport.idleUntil(() -> screen.getString(R.string.error_msg_data_exception).equals(TestSupport.lastToast()), 5000);

        String share = "{\"sncode\":\"SN1\",\"name\":\"抽奖套餐\",\"price\":\"9.9\",\"level\":1,\"img\":\"/a.png\",\"imgUrl\":\"/b.png\",\"qrCodeImg\":\"/q.png\"}";
        // pendingShareReport is private, so setAccessible lets flag read it. The loop expects it
        // to turn true after a share and false once pause and resume report the share.
        java.lang.reflect.Field pending = PChildScoreActivity.class.getDeclaredField("pendingShareReport");
        pending.setAccessible(true);
        // The same share runs twice on one day. After each round the count of today's share3
        // points must be 1, so the second report adds nothing.
        for (int round = 0; round < 2; round++) {
            friend.invoke(bridge, share);
            TestSupport.idleUntil(() -> flag(pending, screen), 10000);
            // back from WeChat: the share is reported
            c.pause().resume();
            TestSupport.idleUntil(() -> !flag(pending, screen), 10000);
            assertEquals(1, sharesToday());
        }
        PAwardHistoryActivity history = TestSupport.start(PAwardHistoryActivity.class, new Intent());
        TestSupport.idleUntilText(history, "分享获得5积分");
    }

    /**
     * An IllegalAccessException becomes an AssertionError, so the check can run inside the
     * idleUntil lambdas without a throws clause and still fails the test.
     */
    static boolean flag(java.lang.reflect.Field f, Object o) {
        try {
            return f.getBoolean(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int sharesToday() {
        // Today's date in the JVM's default time zone, in the yyyy-MM-dd form matched against the
        // start of createTime.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        int n = 0;
        for (JsonObject p : TestSupport.records("points", "vipId", "v1")) {
            if ("share3".equals(p.get("source").getAsString()) && p.get("createTime").getAsString().startsWith(today)) {
                n++;
            }
        }
        return n;
    }

    /** Home's system messages list; a monthly-report message opens the previous month's report, a homework one the week before it. */
    @Test
    public void sysMessageOpensItsReport() {
        PSysMsgActivity screen = TestSupport.start(PSysMsgActivity.class, TestSupport.fromHome("李明", R.id.ly_sys_msg, PSysMsgActivity.class));
        TestSupport.idleUntilText(screen, "李明的学习月报已生成");
        assertTrue(TestSupport.texts(screen).contains("李明的数学作业已批改"));
        Intent next = openMessage(screen, "李明的学习月报已生成");
        assertEquals(PYbDetailActivity.class.getName(), next.getComponent().getClassName());
        // The expected year and month are the instant 1701000000000 moved back one calendar month
        // in the default time zone. Calendar.MONTH is zero-based, hence the + 1.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(1701000000000L);
        cal.add(java.util.Calendar.MONTH, -1);
        assertEquals(String.valueOf(cal.get(java.util.Calendar.YEAR)), next.getStringExtra("year"));
        assertEquals(String.valueOf(cal.get(java.util.Calendar.MONTH) + 1), next.getStringExtra("month"));
        assertEquals("v1", next.getStringExtra("vipId"));
        next = openMessage(screen, "李明的数学作业已批改");
        assertEquals(PZbDetailActivity.class.getName(), next.getComponent().getClassName());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The homework report spans the week before the instant 1700000000000: it begins seven
        // days earlier and ends one day earlier, compared by date prefix only. The L suffix keeps
        // the millisecond arithmetic in long.
        assertTrue(next.getStringExtra("beginTime").startsWith(day.format(new java.util.Date(1700000000000L - 7 * 24 * 3600 * 1000L))));
        assertTrue(next.getStringExtra("endTime").startsWith(day.format(new java.util.Date(1700000000000L - 24 * 3600 * 1000L))));
    }

    static Intent openMessage(PSysMsgActivity screen, String words) {
        View row = TestSupport.withText(screen.getWindow().getDecorView(), words);
        // Climbs from the text to the view with id item_sysMsg, the row that takes the click. The
        // screen it starts is read back with nextStarted.
        while (row.getId() != R.id.item_sysMsg) {
            row = (View) row.getParent();
        }
        row.performClick();
        return TestSupport.nextStarted(screen);
    }

    /** A homework-feedback message opens that day's feedback; a problem-feedback message opens its problem. */
    @Test
    public void feedbackMessagesOpenTheirFeedback() {
        PSysMsgActivity screen = TestSupport.start(PSysMsgActivity.class, new Intent());
        TestSupport.idleUntilText(screen, "李明的难题已解答");
        Intent homework = openMessage(screen, "李明的作业反馈已生成");
        assertEquals(com.bralavio.user.Parent.Activity.PHwFeedbackActivity.class.getName(), homework.getComponent().getClassName());
        // The date extra is the day of the instant 1699000000000 in the default time zone,
        // formatted yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1699000000000L)), homework.getStringExtra("date"));
        assertEquals("v1", homework.getStringExtra("vipId"));
        Intent problem = openMessage(screen, "李明的难题已解答");
        assertEquals(com.bralavio.user.Parent.Activity.PNantiFeedBackActivity.class.getName(), problem.getComponent().getClassName());
        assertEquals("pr1", problem.getStringExtra("problemId"));
        android.app.Activity feedback = TestSupport.start(com.bralavio.user.Parent.Activity.PNantiFeedBackActivity.class, problem);
        TestSupport.idleUntilText(feedback, feedback.getString(R.string.already_solved));
    }

    /** A system message of a type with no report of its own opens the message itself, carried as its extra. */
    @Test
    public void plainSystemMessageOpensMessageInfo() {
        // seed returns the record so the finally block can hand it to standin with "remove". This
        // message of type 4 is therefore taken out even when an assertion fails.
        Object record = TestSupport.seed("sysMessages", "{\"id\":\"mU1\",\"userId\":\"u1\",\"vipId\":\"v1\",\"title\":\"通知\",\"message\":\"寒假作业安排已发布\","
                + "\"createTime\":1702000000000,\"type\":4,\"pictureId\":\"\",\"read\":1}");
        try {
            opensMessageInfo();
        } finally {
            TestSupport.standin("remove", "sysMessages", record);
        }
    }

    private static void opensMessageInfo() {
        PSysMsgActivity screen = TestSupport.start(PSysMsgActivity.class, new Intent());
        TestSupport.idleUntilText(screen, "寒假作业安排已发布");
        Intent next = openMessage(screen, "寒假作业安排已发布");
        assertEquals(PMSGInfoActivity.class.getName(), next.getComponent().getClassName());
        // The message travels as a serializable PSysMsgData extra, and its text must match the
        // seeded message.
        assertEquals("寒假作业安排已发布", ((PSysMsgData) next.getSerializableExtra("PSysMsgData")).getMessage());
        PMSGInfoActivity info = TestSupport.start(PMSGInfoActivity.class, next);
        assertTrue(TestSupport.texts(info).contains("寒假作业安排已发布"));
        assertTrue(TestSupport.texts(info).contains("通知"));
    }
}
