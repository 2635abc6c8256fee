/*
 * Robolectric tests of buying and renewing a child's study services: the service list, the renew
 * screen with its plans, league picker and activation code, the device service renewal, the first
 * purchase from the no-service screen, pay answers, usage records and the home gate. Orders are
 * checked by counting payOrders records before the pay tap, waiting for one more, and reading the
 * new one at the old count. Every order made here is checked as unpaid; the service screen lists a
 * service once standin("seedServiceBought", ...) marks one. pickLeague runs the league picker and
 * returns its result intent for tests that need a league.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.NoServiceActivity;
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

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Home's service entry says nothing is bought; renew shows the period, returns a picked league,
     * checks the activation code, prices three books and orders them unpaid (the list stays empty); only a
     * service seeded by the test shows up.
     */
    @Test
    public void buyStudyServiceMakesAnUnpaidOrderAndShowsOnlyBoughtServices() {
        // A fresh parent with no service bought.
        TestSupport.seed("users", "{\"userId\":\"g3u021\",\"phone\":\"13800000021\"}");
        // The third argument is empty here; the device test passes a device code there.
        String vipId = TestSupport.parentWithChild("13800000021", "王小明", "");
        PZYBServiceActivity services = Robolectric.buildActivity(PZYBServiceActivity.class,
                TestSupport.fromHome("王小明", R.id.ly_service_private, PZYBServiceActivity.class)).setup().get();
        // The empty-state text shows together with the child's name.
        TestSupport.idleUntilText(services, "您还没有购买服务");
        assertTrue(TestSupport.texts(services).contains("王小明"));
        services.findViewById(R.id.tv_renew).performClick();
        Intent renew = shadowOf(services).getNextStartedActivity();
        // The renew intent carries the child's vip id under the extra mCurrentChild.
        assertEquals(vipId, renew.getStringExtra("mCurrentChild"));

        PRenewActivity screen = Robolectric.buildActivity(PRenewActivity.class, renew).setup().get();
        // 同步练习册 shows once the renew options have loaded.
        TestSupport.idleUntilText(screen, "同步练习册");
        // Before any plan is chosen the period runs from day(0) to day(0).
        assertEquals(TestSupport.day(0) + "-" + TestSupport.day(0), ((TextView) screen.findViewById(R.id.renew_date)).getText().toString());
        screen.findViewById(R.id.spinner).performClick();
        // The spinner starts the league picker for a result; pickLeague runs that picker and
        // checks what it returns.
        pickLeague(shadowOf(screen).getNextStartedActivityForResult().intent);
        // The activation code popup is confirmed with nothing typed, which gives
        // error_active_code.
        screen.findViewById(R.id.using_code_layout).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.active_code_ok).performClick();
        assertEquals(screen.getString(R.string.error_active_code), TestSupport.lastToast());
        // Each tap adds one book; after two taps the order below holds 3.
        screen.findViewById(R.id.add_seating).performClick();
        screen.findViewById(R.id.add_seating).performClick();
        // The next button shows the total through total_price: 75 for the three books.
        assertEquals(screen.getString(R.string.total_price, "75"), ((TextView) screen.findViewById(R.id.btnNext)).getText().toString());
        // Counting first lets the new order be found at index before.
        int before = TestSupport.records("payOrders", "vipId", vipId).size();
        screen.findViewById(R.id.btnNext).performClick();
        // The order is written asynchronously; the wait is for exactly one more record.
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "vipId", vipId).size() == before + 1, 10000);
        JsonObject order = TestSupport.records("payOrders", "vipId", vipId).get(before);
        // The stored order holds the priceType, the count of 3 and the unpaid status the renew
        // screen sent.
        assertEquals("C023", order.get("priceType").getAsString());
        assertEquals(3, order.get("number").getAsInt());
        assertEquals("unpaid", order.get("payStatus").getAsString());

        // Opened again without extras, the service screen still reports nothing bought, so an
        // unpaid order does not count.
        PZYBServiceActivity again = Robolectric.buildActivity(PZYBServiceActivity.class).setup().get();
        TestSupport.idleUntilText(again, "您还没有购买服务");

        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        PZYBServiceActivity bought = Robolectric.buildActivity(PZYBServiceActivity.class).setup().get();
        TestSupport.idleUntilText(bought, "作业本服务");
        // The bought service shows its period as day(1) and day(-30) joined by a dash, and the
        // empty-state text is gone.
        assertTrue(TestSupport.texts(bought).contains(TestSupport.day(1) + "-" + TestSupport.day(-30)));
        assertFalse(TestSupport.texts(bought).contains("您还没有购买服务"));
    }

    /** Rule: Alipay answers unpaid here, so the order stays unpaid, the screen stays and no service opens. */
    @Test
    public void alipayThatDoesNotPayOpensNoService() {
        String vipId = TestSupport.parentWithChild("13800000221", "王小东", "");
        // The renew screen is opened directly with the child's vip id in mCurrentChild.
        PRenewActivity screen = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        TestSupport.idleUntilText(screen, "同步练习册");
        // btn_alipay selects the payment method before ordering.
        screen.findViewById(R.id.btn_alipay).performClick();
        int before = TestSupport.records("payOrders", "vipId", vipId).size();
        screen.findViewById(R.id.btnNext).performClick();
        // The pay result comes after the order, so the wait runs longer, up to 30000.
        TestSupport.idleUntil(() -> screen.getString(R.string.pay_failed).equals(TestSupport.lastToast()), 30000);
        JsonObject order = TestSupport.records("payOrders", "vipId", vipId).get(before);
        // The chosen method is stored as payType "1", and the order stays unpaid.
        assertEquals("1", order.get("payType").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
        // The renew screen stays open after the failed payment.
        assertFalse(screen.isFinishing());
        // No service record is created for the child.
        assertEquals(0, TestSupport.records("services", "vipId", vipId).size());
    }

    /** The renew screen lists the service plans; a chosen plan shows its period and total, and one month more doubles both. */
    @Test
    public void renewScreenListsThePlansToChooseAndCount() {
        String vipId = TestSupport.parentWithChild("13800000421", "王小南", "");
        PRenewActivity screen = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        // Plans are rows of renew_recycler, loaded asynchronously.
        RecyclerView plans = screen.findViewById(R.id.renew_recycler);
        TestSupport.idleUntil(() -> TestSupport.rowWithText(plans, "作业本服务（半年）") != null, 10000);
        // renew_item_content selects the half-year plan.
        TestSupport.rowWithText(plans, "作业本服务（半年）").findViewById(R.id.renew_item_content).performClick();
        TextView period = screen.findViewById(R.id.renew_date);
        // Waits until the period ends six months after the start, as LocalDate.now().plusMonths(6)
        // gives it.
        TestSupport.idleUntil(() -> TestSupport.rowWithText(plans, "作业本服务（半年）") != null
                && period.getText().toString().equals(TestSupport.day(0) + "-" + java.time.LocalDate.now().plusMonths(6)), 10000);
        // One half-year totals 150.
        assertEquals(screen.getString(R.string.total_price, "150"), ((TextView) screen.findViewById(R.id.btnNext)).getText().toString());
        // renew_add adds a second half-year of the same plan.
        TestSupport.rowWithText(plans, "作业本服务（半年）").findViewById(R.id.renew_add).performClick();
        TestSupport.idleUntil(() -> period.getText().toString().equals(TestSupport.day(0) + "-" + java.time.LocalDate.now().plusMonths(12)), 10000);
        // Both values double: the period ends at plusMonths(12) and the total becomes 300.
        assertEquals(screen.getString(R.string.total_price, "300"), ((TextView) screen.findViewById(R.id.btnNext)).getText().toString());
    }

    /** WeChat's pay answer: a cancel is told and closes the entry; a paid answer closes the renew screen. */
    @Test
    public void wechatPayAnswerClosesTheRightScreens() {
        String vipId = TestSupport.parentWithChild("13800000321", "王小北", "");
        // A renew screen is opened first so the pay answer has a screen to close.
        PRenewActivity renew = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        // WXPayEntryActivity is built without an intent and given PayResp objects directly through
        // onResp.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        // ERR_USER_CANCEL is the WeChat SDK's code for a payment the user cancelled.
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        assertEquals(cancelled.getString(R.string.weixin_pay_cancel), TestSupport.lastToast());
        // After the cancel, the entry finishes while the renew screen is left open.
        assertTrue(cancelled.isFinishing());
        assertFalse(renew.isFinishing());
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK marks a successful payment, handled by a second entry activity.
        paid.onResp(ok);
        // The success closes the renew screen built at the start of the test.
        assertTrue(renew.isFinishing());
    }

    /** The renew screen of a child with a device opens the device service; three months order 3 × the monthly price, unpaid. */
    @Test
    public void renewDeviceServiceNeedsAgreementThenOrdersTheMonths() {
        // PAD22001 as the third argument gives this child the schedule button on the renew screen.
        String vipId = TestSupport.parentWithChild("13800000022", "王小刚", "PAD22001");
        PRenewActivity renew = Robolectric.buildActivity(PRenewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PRenewActivity.class).putExtra("mCurrentChild", vipId)).setup().get();
        // isShown needs the button and all its parents visible, so the wait lasts until the renew
        // screen has shown it.
        TestSupport.idleUntil(() -> renew.findViewById(R.id.view_schedule_btn).isShown(), 10000);
        renew.findViewById(R.id.view_schedule_btn).performClick();
        PShellRenewActivity screen = Robolectric.buildActivity(PShellRenewActivity.class, shadowOf(renew).getNextStartedActivity()).setup().get();
        // The monthly price shows as ¥10.0.
        TestSupport.idleUntilText(screen, "¥10.0/月");
        // Two taps raise the count from one month to three, and total_dhb shows 30 = 3 × 10.
        screen.findViewById(R.id.renew_multiple_month).performClick();
        screen.findViewById(R.id.renew_multiple_month).performClick();
        assertTrue(TestSupport.texts(screen).contains(screen.getString(R.string.total_dhb, "30")));
        screen.findViewById(R.id.renew_pay).performClick();
        // Paying before the agreement is checked is refused with agree_progreement.
        assertEquals(screen.getString(R.string.agree_progreement), TestSupport.lastToast());
        // pshell_select_auto checks the agreement.
        screen.findViewById(R.id.pshell_select_auto).performClick();
        screen.findViewById(R.id.renew_pay).performClick();
        // The second pay tap opens a popup of pay methods.
        android.widget.PopupWindow popup = TestSupport.latestPopup();
        // Counted before choosing the method, since the WeChat choice is what creates the order.
        int before = TestSupport.records("payOrders", "vipId", vipId).size();
        popup.getContentView().findViewById(R.id.popup_pay_wechat).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "vipId", vipId).size() == before + 1, 10000);
        JsonObject order = TestSupport.records("payOrders", "vipId", vipId).get(before);
        assertEquals("C010", order.get("priceType").getAsString());
        assertEquals(3, order.get("number").getAsInt());
        // orderMoney is written with two decimals: 3 × 10.0 gives 30.00.
        assertEquals("30.00", order.get("orderMoney").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
    }

    /** The league picker this intent opens: a tapped league comes back with its id and name. */
    private static Intent pickLeague(Intent pick) {
        assertEquals(PChoiceSchoolActivity.class.getName(), pick.getComponent().getClassName());
        PChoiceSchoolActivity leagues = Robolectric.buildActivity(PChoiceSchoolActivity.class, pick).setup().get();
        // The league list loads asynchronously.
        TestSupport.idleUntil(() -> TestSupport.rowWithText(leagues.findViewById(R.id.schoolinfo_listview), "海淀学习中心") != null, 10000);
        TestSupport.rowWithText(leagues.findViewById(R.id.schoolinfo_listview), "海淀学习中心").findViewById(R.id.ll_schoolinfo_listitem).performClick();
        // Picking a league finishes the picker with its result.
        TestSupport.idleUntil(leagues::isFinishing, 10000);
        // 7000 is the result code the first-purchase test feeds back with receiveResult.
        assertEquals(7000, shadowOf(leagues).getResultCode());
        // The league id l1 comes under libaryid and its name under intent_chage__info.
        assertEquals("l1", shadowOf(leagues).getResultIntent().getStringExtra("libaryid"));
        assertEquals("海淀学习中心", shadowOf(leagues).getResultIntent().getStringExtra("intent_chage__info"));
        // Returned so a caller can deliver the same result to the screen that asked for it.
        return shadowOf(leagues).getResultIntent();
    }

    /**
     * Home's no-service screen leads a main child's parent to the first purchase, which
     * needs a league (picked from the league list) and the child's form, then orders the chosen year plan.
     */
    @Test
    public void firstPurchaseOfHomeworkServiceOrdersTheChosenPlan() {
        TestSupport.seed("users", "{\"userId\":\"g3u123\",\"phone\":\"13800000123\"}");
        String vipId = TestSupport.parentWithChild("13800000123", "王小强", "");
        // Without a bought service the home entry ly_cuotiben_main opens NoServiceActivity, built
        // here from that intent.
        NoServiceActivity gate = Robolectric.buildActivity(NoServiceActivity.class, TestSupport.fromHome("王小强", R.id.ly_cuotiben_main, NoServiceActivity.class)).setup().get();
        gate.findViewById(R.id.no_service_open).performClick();
        Intent first = shadowOf(gate).getNextStartedActivity();
        // The first-purchase intent carries the child as a serializable PChildInfo with the seeded
        // vip id.
        assertEquals(vipId, ((PChildInfo) first.getSerializableExtra("pChildInfo")).getVipId());
        PFirstBuyHomeWorkActivity screen = Robolectric.buildActivity(PFirstBuyHomeWorkActivity.class, first).setup().get();
        // The plans have loaded once the monthly plan at ¥30.0 shows.
        TestSupport.idleUntilText(screen, "作业本服务（月） ¥30.0");
        screen.findViewById(R.id.tv_buy).performClick();
        // Buying without a league is refused with str_select_shcool.
        assertEquals(screen.getString(R.string.str_select_shcool), TestSupport.lastToast());

        screen.findViewById(R.id.ll_league).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // receiveResult delivers the picker's result with code 7000 to the first-purchase screen,
        // as if the picker had returned.
        shadowOf(screen).receiveResult(pick, 7000, pickLeague(pick));
        // The picked league's name shows on the screen.
        TestSupport.idleUntilText(screen, "海淀学习中心");
        TestSupport.idleFor(300);

        ((EditText) screen.findViewById(R.id.et_child_name)).setText("王小强");
        // The grade arrow opens a popup, and row 2 of its list becomes the grade.
        screen.findViewById(R.id.iv_grade_arrow).performClick();
        PopupWindow popup = TestSupport.latestPopup();
        TestSupport.row((RecyclerView) popup.getContentView().findViewById(R.id.ry_child_list), 2).findViewById(R.id.tv_name).performClick();
        screen.findViewById(R.id.iv_school_arrow).performClick();
        Intent school = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Instead of running the school picker, a result of type set_school naming a school is
        // delivered straight to the screen.
        shadowOf(screen).receiveResult(school, 7000, new Intent().setType("set_school").putExtra("intent_chage__info", "实验小学"));
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000123");
        screen.findViewById(R.id.iv_parent_arrow).performClick();
        // The parent choice is row 0 of ry_child_list, read from the popup held in the popup
        // variable.
        TestSupport.row((RecyclerView) popup.getContentView().findViewById(R.id.ry_child_list), 0).findViewById(R.id.tv_name).performClick();
        screen.findViewById(R.id.tv_buy).performClick();
        // Every field is filled but the agreement is not checked, so buying is refused with
        // str_hasnt_tips_agreement.
        assertEquals(screen.getString(R.string.str_hasnt_tips_agreement), TestSupport.lastToast());

        // iv_check accepts the agreement.
        screen.findViewById(R.id.iv_check).performClick();
        RecyclerView plans = screen.findViewById(R.id.rv_prices);
        // The year plan at ¥288.0 is chosen through its tv_month_name.
        TestSupport.rowWithText(plans, "作业本服务（年） ¥288.0").findViewById(R.id.tv_month_name).performClick();
        TestSupport.row(plans, 0);
        // me gives the signed-in user's id; here orders are counted by userId, not vipId.
        String me = TestSupport.me();
        int before = TestSupport.records("payOrders", "userId", me).size();
        screen.findViewById(R.id.tv_buy).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "userId", me).size() == before + 1, 10000);
        JsonObject order = TestSupport.records("payOrders", "userId", me).get(before);
        assertEquals("C005", order.get("priceType").getAsString());
        // The year plan's order costs 288.00 and stays unpaid.
        assertEquals("288.00", order.get("orderMoney").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
    }

    /** Home's usage records list the current child's renewals, titled by their price type. */
    @Test
    public void useHistoryListsTheChildsRecords() {
        String vipId = TestSupport.parentWithChild("13800000124", "王小雨", "");
        // Two records for the child: nums 2 for 300.00 created at day(40), and nums 1 for 288.00
        // at day(5).
        TestSupport.seed("serviceRecords", "{\"vipId\":\"" + vipId + "\",\"appType\":\"12\",\"priceType\":\"C004\",\"nums\":2,\"amount\":\"300.00\",\"createTime\":\"" + TestSupport.day(40) + " 10:00:00\"}");
        TestSupport.seed("serviceRecords", "{\"vipId\":\"" + vipId + "\",\"appType\":\"12\",\"priceType\":\"C005\",\"nums\":1,\"amount\":\"288.00\",\"createTime\":\"" + TestSupport.day(5) + " 10:00:00\"}");
        PUseHistoryActivity screen = Robolectric.buildActivity(PUseHistoryActivity.class,
                TestSupport.fromHome("王小雨", R.id.ly_usehistory, PUseHistoryActivity.class)).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("288.00") && TestSupport.texts(screen).contains("300.00"), 10000);
        // Each record is titled from its priceType, and the record with nums 2 carries the suffix
        // " x2".
        assertTrue(TestSupport.texts(screen), TestSupport.texts(screen).contains("包月服务") && TestSupport.texts(screen).contains("半年服务 x2"));
    }

    /** Service gate on home: without a bought service the wrong-question book leads to the no-service screen. */
    @Test
    public void homeGatesTheWrongQuestionBookOnTheService() {
        TestSupport.seed("users", "{\"userId\":\"g3u24\",\"phone\":\"13800000024\",\"userName\":\"赵敏\",\"roleName\":\"妈妈\"}");
        String vipId = TestSupport.parentWithChild("13800000024", "赵小敏", "");
        // fromHome is given NoServiceActivity as the screen the entry should open and must return
        // an intent.
        assertNotNull(TestSupport.fromHome("赵小敏", R.id.ly_cuotiben_main, NoServiceActivity.class));
        TestSupport.standin("seedServiceBought", vipId, 1, "作业本服务", TestSupport.day(1), TestSupport.day(-30));
        // After the service is marked bought, the same entry must lead to PCuoTiNewActivity.
        assertNotNull(TestSupport.fromHome("赵小敏", R.id.ly_cuotiben_main, PCuoTiNewActivity.class));
    }

    /** Service gate: for a child whose main parent is someone else, the no-service screen leads to the child's service screen. */
    @Test
    public void noServiceScreenLeadsToTheChildsServices() {
        String vipId = TestSupport.parentWithChild("13800000023", "王小丽", "");
        // A PChildInfo with no fields set becomes the current child.
        SSApplication.setCurrentChild(new PChildInfo());
        NoServiceActivity gate = Robolectric.buildActivity(NoServiceActivity.class).setup().get();
        gate.findViewById(R.id.no_service_open).performClick();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(PZYBServiceActivity.class.getName(), next.getComponent().getClassName());
        // The gate stores the seeded child's vip id as the renew vip in UserPrefs.
        assertEquals(vipId, UserPrefs.getRenewVip());
        // The gate finishes after handing off to the service screen.
        assertTrue(gate.isFinishing());
    }
}
