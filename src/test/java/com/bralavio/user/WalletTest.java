package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PAddPersonCardActivity;
import com.bralavio.user.Parent.Activity.PBillActivity;
import com.bralavio.user.Parent.Activity.PChangPasswordActivity;
import com.bralavio.user.Parent.Activity.PForgetPassowrdActivity;
import com.bralavio.user.Parent.Activity.PPayManagerActivity;
import com.bralavio.user.Parent.Activity.PRechargeActivity;
import com.bralavio.user.Parent.Activity.PSelectBankActivity;
import com.bralavio.user.Parent.Activity.PWalletActivity;
import com.bralavio.user.Parent.Activity.PWithDrawActivity;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static double balance() {
        ApiResponse r = RetrofitClient.getInstance().getApiService().getWalletInfo(UserPrefs.getToken()).blockingFirst();
        return r.getData().get("money").getAsDouble();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Job 25: the wallet shows the server's balance and hands it to the withdraw screen. */
    @Test
    public void walletShowsBalanceAndOpensWithdrawWithIt() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        double money = balance();
        PWalletActivity screen = Robolectric.buildActivity(PWalletActivity.class).setup().get();
        String shown = "¥" + money;
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString().equals(shown), 10000);
        screen.findViewById(R.id.ll_withdraw).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PWithDrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(money, next.getDoubleExtra("with_draw", -1), 0.001);
    }

    /** Job 25 gate: without a pay password no entry opens; the dialog leads to setting one. */
    @Test
    public void walletWithoutPayPasswordLeadsToSettingOne() {
        TestSupport.signIn("13800000025");
        PWalletActivity screen = Robolectric.buildActivity(PWalletActivity.class).setup().get();
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString().equals("¥0.0"), 10000);
        screen.findViewById(R.id.ll_bill).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PForgetPassowrdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("addpassword", next.getType());
    }

    /** Job 26: a typed amount paid by WeChat makes an unpaid top-up order of that amount. */
    @Test
    public void rechargeMakesAnUnpaidTopUpOrder() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        String me = G3Support.me();
        PRechargeActivity screen = Robolectric.buildActivity(PRechargeActivity.class).setup().get();
        int before = G3Support.where("payOrders", "userId", me).size();
        screen.findViewById(R.id.sure_button).performClick();
        assertEquals("请输入充值金额", G2Support.lastToast());
        ((EditText) screen.findViewById(R.id.recharge_edit)).setText("50");
        screen.findViewById(R.id.sure_button).performClick();
        TestSupport.idleUntil(() -> G3Support.where("payOrders", "userId", me).size() == before + 1, 10000);
        JsonArray orders = G3Support.where("payOrders", "userId", me);
        assertEquals("topUp", orders.get(before).getAsJsonObject().get("kind").getAsString());
        assertEquals("50.00", orders.get(before).getAsJsonObject().get("orderMoney").getAsString());
        assertEquals("unpaid", orders.get(before).getAsJsonObject().get("payStatus").getAsString());
    }

    private static PWithDrawActivity withdrawScreen() {
        PWithDrawActivity screen = Robolectric.buildActivity(PWithDrawActivity.class,
                intent(PWithDrawActivity.class).putExtra("with_draw", balance())).setup().get();
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.withdraw_card_number)).getText().length() > 0
                && ((TextView) screen.findViewById(R.id.withdraw_balance_text)).getText().length() > 0, 10000);
        return screen;
    }

    private static void typePassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
    }

    /** Job 27: the right pay password withdraws the amount plus the card's fee from the balance. */
    @Test
    public void withdrawWithThePayPasswordTakesAmountAndFee() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        double before = balance();
        PWithDrawActivity screen = withdrawScreen();
        assertEquals("中国工商银行", ((TextView) screen.findViewById(R.id.withdraw_bank_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText("10");
        assertEquals("0.01", ((TextView) screen.findViewById(R.id.withdraw_fee_text)).getText().toString());
        screen.findViewById(R.id.withdraw_submit).performClick();
        typePassword("123456");
        TestSupport.idleUntil(() -> Math.abs(balance() - (before - 10.01)) < 0.001, 10000);
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.withdraw_balance_text)).getText().toString()
                .contains(String.valueOf(Math.round((before - 10.01) * 100) / 100.0)), 10000);
    }

    /** Job 27 rules: an amount over the balance is refused before the password; a wrong password moves nothing. */
    @Test
    public void withdrawRefusesOverBalanceAndWrongPassword() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        double before = balance();
        PWithDrawActivity screen = withdrawScreen();
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText(String.valueOf(before + 1));
        ShadowDialog.reset();
        screen.findViewById(R.id.withdraw_submit).performClick();
        assertEquals(screen.getString(R.string.withdraw_exceed_balance), G2Support.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText("1");
        screen.findViewById(R.id.withdraw_submit).performClick();
        typePassword("000000");
        TestSupport.idleUntil(() -> "支付密码错误".equals(G2Support.lastToast()), 10000);
        assertEquals(before, balance(), 0.001);
    }

    /** Job 28: a card with a bank picked from the list and the SMS code is stored for the parent. */
    @Test
    public void addBankCardWithSmsCode() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        String me = G3Support.me();
        PAddPersonCardActivity screen = Robolectric.buildActivity(PAddPersonCardActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("张丽");
        ((EditText) screen.findViewById(R.id.et_card)).setText("6217000000005678");
        ((EditText) screen.findViewById(R.id.et_phone)).setText(TestSupport.PARENT_PHONE);
        ((EditText) screen.findViewById(R.id.et_name1)).setText("中关村支行");
        screen.findViewById(R.id.bind_card).performClick();
        assertEquals(screen.getString(R.string.auth_code_hint), G2Support.lastToast());
        screen.findViewById(R.id.send_code).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", TestSupport.PARENT_PHONE) != null, 10000);
        ((EditText) screen.findViewById(R.id.et_code)).setText((String) TestSupport.standin("codeFor", TestSupport.PARENT_PHONE));
        screen.findViewById(R.id.rl_bank).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PSelectBankActivity.class.getName(), pick.getComponent().getClassName());
        PSelectBankActivity banks = Robolectric.buildActivity(PSelectBankActivity.class, pick).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(banks).contains("中国建设银行"), 10000);
        RecyclerView list = ((PullLoadMoreRecyclerView) banks.findViewById(R.id.revenue_rv)).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(banks.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", ((TextView) screen.findViewById(R.id.tv_bank)).getText().toString());
        int before = G3Support.where("bankCards", "userId", me).size();
        screen.findViewById(R.id.bind_card).performClick();
        TestSupport.idleUntil(() -> G3Support.where("bankCards", "userId", me).size() == before + 1, 10000);
        assertEquals("中国建设银行", G3Support.where("bankCards", "userId", me).get(before).getAsJsonObject().get("bankName").getAsString());
        TestSupport.idleUntil(() -> "操作成功".equals(G2Support.lastToast()), 10000);
    }

    /** Job 29: the bills come grouped under their month. */
    @Test
    public void billsListedUnderTheirMonth() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        PBillActivity screen = Robolectric.buildActivity(PBillActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("充值"), 10000);
        String texts = TestSupport.texts(screen);
        String month = G3Support.where("walletFlows", "id", "f1").get(0).getAsJsonObject().get("createTime").getAsString().substring(0, 7);
        assertTrue(texts, texts.indexOf(month) >= 0 && texts.indexOf(month) < texts.indexOf("充值"));
    }

    /** Job 30: a new parent sets a pay password by SMS code; withdraw's check then accepts it. */
    @Test
    public void setPayPasswordBySmsCode() {
        String phone = "13800000030";
        TestSupport.signIn(phone);
        PForgetPassowrdActivity screen = Robolectric.buildActivity(PForgetPassowrdActivity.class,
                intent(PForgetPassowrdActivity.class).setType("addpassword")).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        screen.findViewById(R.id.tvSendCode).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", phone) != null, 10000);
        ((EditText) screen.findViewById(R.id.etCode)).setText((String) TestSupport.standin("codeFor", phone));
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText("246810");
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("246811");
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(screen.getString(R.string.param_ppassword_not_equal), G2Support.lastToast());
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("246810");
        screen.findViewById(R.id.btnConfirm).performClick();
        TestSupport.idleUntil(() -> "success".equals(G2Support.lastToast()), 10000);
        assertEquals("success", passwordCheck("246810"));
    }

    private static String passwordCheck(String password) {
        java.util.Map<String, Object> check = new java.util.HashMap<>();
        check.put("password", CryptoUtils.md5(password));
        return RetrofitClient.getInstance().getApiService()
                .passwordCheck(UserPrefs.getToken(), com.bralavio.user.Utils.AppUtil.toJsonBody(check)).blockingFirst().getStatus();
    }

    /** Job 30: changing the pay password needs the old one; the new one then passes withdraw's check. */
    @Test
    public void changePayPasswordNeedsTheOldOne() {
        TestSupport.signIn("13800000130");
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        m.put("phone", "13800000130");
        m.put("type", 3);
        RetrofitClient.getInstance().getApiService().getVerificationCode(com.bralavio.user.Utils.AppUtil.toJsonBody(m)).blockingFirst();
        java.util.Map<String, Object> reset = new java.util.HashMap<>();
        reset.put("phoneNumber", "13800000130");
        reset.put("code", TestSupport.standin("codeFor", "13800000130"));
        reset.put("newPassword", "111111");
        reset.put("newComfirmPassword", "111111");
        RetrofitClient.getInstance().getApiService().resetPassword(UserPrefs.getToken(), com.bralavio.user.Utils.AppUtil.toJsonBody(reset)).blockingFirst();

        PChangPasswordActivity screen = Robolectric.buildActivity(PChangPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.old_password_input)).setText("222222");
        ((EditText) screen.findViewById(R.id.new_password_input)).setText("333333");
        ((EditText) screen.findViewById(R.id.password_password_input)).setText("333333");
        screen.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idleUntil(() -> "原密码错误".equals(G2Support.lastToast()), 10000);
        assertEquals("success", passwordCheck("111111"));
        ((EditText) screen.findViewById(R.id.old_password_input)).setText("111111");
        screen.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idleUntil(() -> "success".equals(G2Support.lastToast()), 10000);
        assertEquals("success", passwordCheck("333333"));
    }

    /** Job 30: "forgot password" from the pay manager opens the reset screen in forgot mode. */
    @Test
    public void payManagerOpensForgotPassword() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        PPayManagerActivity manager = Robolectric.buildActivity(PPayManagerActivity.class).setup().get();
        manager.findViewById(R.id.forget_password_btn).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        PForgetPassowrdActivity screen = Robolectric.buildActivity(PForgetPassowrdActivity.class, next).setup().get();
        assertTrue(TestSupport.texts(screen).contains("忘记密码"));
    }
}
