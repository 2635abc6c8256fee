package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.NoServiceActivity;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Activity.PCuoTiNewActivity;
import com.bralavio.user.Parent.Activity.PChoiceSchoolActivity;
import com.bralavio.user.Parent.Activity.PFirstBuyHomeWorkActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Activity.PRenewActivity;
import com.bralavio.user.Parent.Activity.PShellRenewActivity;
import com.bralavio.user.Parent.Activity.PUseHistoryActivity;
import com.bralavio.user.Parent.Activity.PZYBServiceActivity;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * The signed-in parent's home, once it shows this child (any child when null); a tap on the
     * entry, and the Intent of the screen it opens.
     */
    static Intent fromHome(String child, int entry, Class<? extends android.app.Activity> screen) {
        G1Support.grantAll();
        PBusinessActivity home = Robolectric.buildActivity(PBusinessActivity.class).setup().get();
        android.widget.TextView name = home.findViewById(R.id.child_name_top);
        TestSupport.idleUntil(() -> child == null ? name.getText().length() > 0 : TestSupport.texts(home).contains(child), 15000);
        TestSupport.idleFor(500);
        G1Support.clearStarted();
        home.findViewById(entry).performClick();
        return G1Support.awaitScreen(screen, 5000);
    }

    /**
     * Job 21: home's service entry says nothing is bought; renew shows the period, returns a picked league,
     * checks the activation code, prices three books and orders them unpaid (the list stays empty); only a
     * service seeded by the test shows up.
     */
    @Test
    public void buyStudyServiceMakesAnUnpaidOrderAndShowsOnlyBoughtServices() {
        G5Support.seed("users", "{\"userId\":\"g3u021\",\"phone\":\"13800000021\"}");
        String vipId = G3Support.parentWithChild("13800000021", "王小明", "");
        PZYBServiceActivity services = Robolectric.buildActivity(PZYBServiceActivity.class,
                fromHome("王小明", R.id.ly_service_private, PZYBServiceActivity.class)).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(services).contains("您还没有购买服务"), 10000);
        assertTrue(TestSupport.texts(services).contains("王小明"));
        services.findViewById(R.id.tv_renew).performClick();
        Intent renew = shadowOf(services).getNextStartedActivity();
        assertEquals(vipId, renew.getStringExtra("mCurrentChild"));

        PRenewActivity screen = Robolectric.buildActivity(PRenewActivity.class, renew).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("同步练习册"), 10000);
        assertEquals(day(0) + "-" + day(0), ((TextView) screen.findViewById(R.id.renew_date)).getText().toString());
        screen.findViewById(R.id.spinner).performClick();
        pickLeague(shadowOf(screen).getNextStartedActivityForResult().intent);
        screen.findViewById(R.id.using_code_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.active_code_ok).performClick();
        assertEquals(screen.getString(R.string.error_active_code), G2Support.lastToast());
        screen.findViewById(R.id.add_seating).performClick();
        screen.findViewById(R.id.add_seating).performClick();
        assertEquals(screen.getString(R.string.total_price, "75"), ((TextView) screen.findViewById(R.id.btnNext)).getText().toString());
        int before = G5Support.count("payOrders", "vipId", vipId);
        screen.findViewById(R.id.btnNext).performClick();
        TestSupport.idleUntil(() -> G5Support.count("payOrders", "vipId", vipId) == before + 1, 10000);
        JsonObject order = G3Support.where("payOrders", "vipId", vipId).get(before).getAsJsonObject();
        assertEquals("C023", order.get("priceType").getAsString());
        assertEquals(3, order.get("number").getAsInt());
        assertEquals("unpaid", order.get("payStatus").getAsString());

        PZYBServiceActivity again = Robolectric.buildActivity(PZYBServiceActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(again).contains("您还没有购买服务"), 10000);

        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", day(-1), day(30));
        PZYBServiceActivity bought = Robolectric.buildActivity(PZYBServiceActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(bought).contains("作业本服务"), 10000);
        assertTrue(TestSupport.texts(bought).contains(day(-1) + "-" + day(30)));
        assertFalse(TestSupport.texts(bought).contains("您还没有购买服务"));
    }

    /** Job 21 rule: Alipay answers unpaid here, so the order stays unpaid, the screen stays and no service opens. */
    @Test
    public void alipayThatDoesNotPayOpensNoService() {
        String vipId = G3Support.parentWithChild("13800000221", "王小东", "");
        PRenewActivity screen = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("同步练习册"), 10000);
        screen.findViewById(R.id.btn_alipay).performClick();
        int before = G5Support.count("payOrders", "vipId", vipId);
        screen.findViewById(R.id.btnNext).performClick();
        TestSupport.idleUntil(() -> screen.getString(R.string.pay_failed).equals(G2Support.lastToast()), 30000);
        JsonObject order = G3Support.where("payOrders", "vipId", vipId).get(before).getAsJsonObject();
        assertEquals("1", order.get("payType").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
        assertFalse(screen.isFinishing());
        assertEquals(0, G5Support.count("services", "vipId", vipId));
    }

    /** WeChat's pay answer: a cancel is told and closes the entry; a paid answer closes the renew screen. */
    @Test
    public void wechatPayAnswerClosesTheRightScreens() {
        String vipId = G3Support.parentWithChild("13800000321", "王小北", "");
        PRenewActivity renew = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        assertEquals(cancelled.getString(R.string.weixin_pay_cancel), G2Support.lastToast());
        assertTrue(cancelled.isFinishing());
        assertFalse(renew.isFinishing());
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        paid.onResp(ok);
        assertTrue(renew.isFinishing());
    }

    /** Job 22: the renew screen of a child with a device opens the device service; three months order 3 × the monthly price, unpaid. */
    @Test
    public void renewDeviceServiceNeedsAgreementThenOrdersTheMonths() {
        String vipId = G3Support.parentWithChild("13800000022", "王小刚", "PAD22001");
        PRenewActivity renew = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        TestSupport.idleUntil(() -> renew.findViewById(R.id.view_schedule_btn).isShown(), 10000);
        renew.findViewById(R.id.view_schedule_btn).performClick();
        PShellRenewActivity screen = Robolectric.buildActivity(PShellRenewActivity.class, shadowOf(renew).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("¥10.0/月"), 10000);
        screen.findViewById(R.id.renew_multiple_month).performClick();
        screen.findViewById(R.id.renew_multiple_month).performClick();
        assertTrue(TestSupport.texts(screen).contains(screen.getString(R.string.total_dhb, "30")));
        screen.findViewById(R.id.renew_pay).performClick();
        assertEquals(screen.getString(R.string.agree_progreement), G2Support.lastToast());
        screen.findViewById(R.id.pshell_select_auto).performClick();
        screen.findViewById(R.id.renew_pay).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int before = G5Support.count("payOrders", "vipId", vipId);
        popup.getContentView().findViewById(R.id.popup_pay_wechat).performClick();
        TestSupport.idleUntil(() -> G5Support.count("payOrders", "vipId", vipId) == before + 1, 10000);
        JsonObject order = G3Support.where("payOrders", "vipId", vipId).get(before).getAsJsonObject();
        assertEquals("C010", order.get("priceType").getAsString());
        assertEquals(3, order.get("number").getAsInt());
        assertEquals("30.00", order.get("orderMoney").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
    }

    /** The league picker this intent opens: a tapped league comes back with its id and name. */
    private static Intent pickLeague(Intent pick) {
        assertEquals(PChoiceSchoolActivity.class.getName(), pick.getComponent().getClassName());
        PChoiceSchoolActivity leagues = Robolectric.buildActivity(PChoiceSchoolActivity.class, pick).setup().get();
        TestSupport.idleUntil(() -> WrongBookTest.row(leagues.getWindow().getDecorView(), R.id.schoolinfo_listview, "海淀学习中心") != null, 10000);
        WrongBookTest.row(leagues.getWindow().getDecorView(), R.id.schoolinfo_listview, "海淀学习中心").findViewById(R.id.ll_schoolinfo_listitem).performClick();
        G1Support.runUntil(leagues::isFinishing, 10000);
        assertEquals(7000, shadowOf(leagues).getResultCode());
        assertEquals("l1", shadowOf(leagues).getResultIntent().getStringExtra("libaryid"));
        assertEquals("海淀学习中心", shadowOf(leagues).getResultIntent().getStringExtra("intent_chage__info"));
        return shadowOf(leagues).getResultIntent();
    }

    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Job 23: home's no-service screen leads a main child's parent to the first purchase, which
     * needs a league (picked from the league list) and the child's form, then orders the chosen year plan.
     */
    @Test
    public void firstPurchaseOfHomeworkServiceOrdersTheChosenPlan() {
        G5Support.seed("users", "{\"userId\":\"g3u123\",\"phone\":\"13800000123\"}");
        String vipId = G3Support.parentWithChild("13800000123", "王小强", "");
        NoServiceActivity gate = Robolectric.buildActivity(NoServiceActivity.class, fromHome("王小强", R.id.ly_cuotiben_main, NoServiceActivity.class)).setup().get();
        gate.findViewById(R.id.no_service_open).performClick();
        Intent first = shadowOf(gate).getNextStartedActivity();
        assertEquals(vipId, ((PChildInfo) first.getSerializableExtra("pChildInfo")).getVipId());
        PFirstBuyHomeWorkActivity screen = Robolectric.buildActivity(PFirstBuyHomeWorkActivity.class, first).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("作业本服务（月） ¥30.0"), 10000);
        screen.findViewById(R.id.tv_buy).performClick();
        assertEquals(screen.getString(R.string.str_select_shcool), G2Support.lastToast());

        screen.findViewById(R.id.ll_league).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, 7000, pickLeague(pick));
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("海淀学习中心"), 10000);
        TestSupport.idleFor(300);

        ((EditText) screen.findViewById(R.id.et_child_name)).setText("王小强");
        screen.findViewById(R.id.iv_grade_arrow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row((RecyclerView) popup.getContentView().findViewById(R.id.ry_child_list), 2).findViewById(R.id.tv_name).performClick();
        screen.findViewById(R.id.iv_school_arrow).performClick();
        Intent school = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(school, 7000, new Intent().setType("set_school").putExtra("intent_chage__info", "实验小学"));
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000123");
        screen.findViewById(R.id.iv_parent_arrow).performClick();
        row((RecyclerView) popup.getContentView().findViewById(R.id.ry_child_list), 0).findViewById(R.id.tv_name).performClick();
        screen.findViewById(R.id.tv_buy).performClick();
        assertEquals(screen.getString(R.string.str_hasnt_tips_agreement), G2Support.lastToast());

        screen.findViewById(R.id.iv_check).performClick();
        RecyclerView plans = screen.findViewById(R.id.rv_prices);
        G2Support.rowWithText(plans, R.id.tv_month_name, "作业本服务（年） ¥288.0").findViewById(R.id.tv_month_name).performClick();
        G2Support.row(plans, 0);
        String me = G3Support.me();
        int before = G5Support.count("payOrders", "userId", me);
        screen.findViewById(R.id.tv_buy).performClick();
        TestSupport.idleUntil(() -> G5Support.count("payOrders", "userId", me) == before + 1, 10000);
        JsonObject order = G3Support.where("payOrders", "userId", me).get(before).getAsJsonObject();
        assertEquals("C005", order.get("priceType").getAsString());
        assertEquals("288.00", order.get("orderMoney").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
    }

    /** Job 24: home's usage records list the current child's renewals, titled by their price type. */
    @Test
    public void useHistoryListsTheChildsRecords() {
        String vipId = G3Support.parentWithChild("13800000124", "王小雨", "");
        G5Support.seed("serviceRecords", "{\"vipId\":\"" + vipId + "\",\"appType\":\"12\",\"priceType\":\"C004\",\"nums\":2,\"amount\":\"300.00\",\"createTime\":\"" + day(-40) + " 10:00:00\"}");
        G5Support.seed("serviceRecords", "{\"vipId\":\"" + vipId + "\",\"appType\":\"12\",\"priceType\":\"C005\",\"nums\":1,\"amount\":\"288.00\",\"createTime\":\"" + day(-5) + " 10:00:00\"}");
        PUseHistoryActivity screen = Robolectric.buildActivity(PUseHistoryActivity.class,
                fromHome("王小雨", R.id.ly_usehistory, PUseHistoryActivity.class)).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("288.00") && TestSupport.texts(screen).contains("300.00"), 10000);
        assertTrue(TestSupport.texts(screen), TestSupport.texts(screen).contains("包月服务") && TestSupport.texts(screen).contains("半年服务 x2"));
    }

    /** Service gate on home: without a bought service the wrong-question book leads to the no-service screen. */
    @Test
    public void homeGatesTheWrongQuestionBookOnTheService() {
        G5Support.seed("users", "{\"userId\":\"g3u24\",\"phone\":\"13800000024\",\"userName\":\"赵敏\",\"roleName\":\"妈妈\"}");
        String vipId = G3Support.parentWithChild("13800000024", "赵小敏", "");
        assertNotNull(fromHome("赵小敏", R.id.ly_cuotiben_main, NoServiceActivity.class));
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", day(-1), day(30));
        assertNotNull(fromHome("赵小敏", R.id.ly_cuotiben_main, PCuoTiNewActivity.class));
    }

    /** Service gate: for a child whose main parent is someone else, the no-service screen leads to the child's service screen. */
    @Test
    public void noServiceScreenLeadsToTheChildsServices() {
        String vipId = G3Support.parentWithChild("13800000023", "王小丽", "");
        SSApplication.setCurrentChild(new PChildInfo());
        NoServiceActivity gate = Robolectric.buildActivity(NoServiceActivity.class).setup().get();
        gate.findViewById(R.id.no_service_open).performClick();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(PZYBServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(vipId, UserPrefs.getRenewVip());
        assertTrue(gate.isFinishing());
    }
}
