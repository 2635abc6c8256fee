/*
 * Drives the parent wallet screens under Robolectric against the API that RetrofitClient reaches,
 * and checks each screen both in its views and in server state. That state is read back through
 * TestSupport helpers or direct blocking API calls. Most tests sign a parent in, open the wallet
 * through wallet(), which waits for the server's balance to appear, and follow the Intent a tapped
 * entry starts into the next screen. Screens load asynchronously, so each check after a tap polls
 * with idleUntil and a 10-second limit instead of asserting at once. balance() and passwordCheck()
 * ask the server directly, so expected values come from it rather than from the screen.
 */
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
import com.bralavio.user.Parent.Activity.PAddBankActivity;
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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Reads the signed-in user's wallet money synchronously: blockingFirst waits for the first
     * emission, so callers have a number before any screen is built. It sends the token UserPrefs
     * holds, so it must run after signIn, and a response with no "money" field throws here rather
     * than failing an assertion.
     */
    private static double balance() {
        ApiResponse r = RetrofitClient.getInstance().getApiService().getWalletInfo(UserPrefs.getToken()).blockingFirst();
        return r.getData().get("money").getAsDouble();
    }

    /** The wallet, opened as home opens it, once it shows the server's balance. */
    private static PWalletActivity wallet(Intent fromHome) {
        // setup() runs create, start and resume, so the screen has already sent its own balance
        // request when this returns.
        PWalletActivity screen = Robolectric.buildActivity(PWalletActivity.class, fromHome).setup().get();
        // The expected text comes from a fresh API read in Java's double-to-string form, so money
        // 100.0 must show as exactly "¥100.0".
        String shown = "¥" + balance();
        // Waits for an exact match with the server's value, not just any text, so a placeholder
        // shown before the response cannot pass.
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString().equals(shown), 10000);
        return screen;
    }

    /** The Intent a tap on this wallet entry starts. */
    private static Intent fromWallet(int entry) {
        // Opens the wallet directly rather than through home, so the caller must already be signed
        // in.
        PWalletActivity screen = wallet(new Intent(RuntimeEnvironment.getApplication(), PWalletActivity.class));
        screen.findViewById(entry).performClick();
        // Returns null when the tap started nothing, as happens when the pay-password dialog holds
        // the tap back.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Home's wallet entry shows the server's balance and hands it to the withdraw screen. */
    @Test
    public void walletShowsBalanceAndOpensWithdrawWithIt() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        // Read before the screen opens, so the withdraw extra is compared with the server's figure
        // and not with the text on screen.
        double money = balance();
        PWalletActivity screen = wallet(TestSupport.fromHome("李明", R.id.ly_wallet, PWalletActivity.class));
        screen.findViewById(R.id.ll_withdraw).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PWithDrawActivity.class.getName(), next.getComponent().getClassName());
        // getDoubleExtra falls back to -1, so a missing "with_draw" extra fails unless the balance
        // is itself -1; the 0.001 delta absorbs double rounding.
        assertEquals(money, next.getDoubleExtra("with_draw", -1), 0.001);
    }

    /** Without a pay password no entry opens; the dialog leads to setting one by SMS code, which withdraw's check then accepts. */
    @Test
    public void walletWithoutPayPasswordLeadsToSettingOneBySmsCode() {
        // A number that the following steps treat as having no pay password yet, unlike
        // PARENT_PHONE, so a tap on a wallet entry raises the dialog instead of a screen.
        String phone = "13800000030";
        TestSupport.signIn(phone);
        PWalletActivity wallet = wallet(new Intent(RuntimeEnvironment.getApplication(), PWalletActivity.class));
        wallet.findViewById(R.id.ll_bill).performClick();
        // Null shows that the bill tap was held back, leaving the dialog's right button as the
        // only way forward.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(PForgetPassowrdActivity.class.getName(), next.getComponent().getClassName());
        // The mode travels in the Intent's MIME type field, so getType, not an extra, carries
        // "addpassword".
        assertEquals("addpassword", next.getType());

        PForgetPassowrdActivity screen = Robolectric.buildActivity(PForgetPassowrdActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        screen.findViewById(R.id.tvSendCode).performClick();
        // The code exists only after the send request reaches the server, so the test polls until
        // TestSupport.standin("codeFor", phone) returns one and then types that value.
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", phone) != null, 10000);
        ((EditText) screen.findViewById(R.id.etCode)).setText((String) TestSupport.standin("codeFor", phone));
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText("246810");
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("246811");
        // The confirmation differs from the new password by one digit, so this tap must stop at
        // the mismatch toast.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(screen.getString(R.string.param_ppassword_not_equal), TestSupport.lastToast());
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("246810");
        screen.findViewById(R.id.btnConfirm).performClick();
        // Waits for the server's "success" toast; the earlier mismatch toast cannot satisfy it.
        TestSupport.idleUntil(() -> "success".equals(TestSupport.lastToast()), 10000);
        // Confirms through the API that the stored pay password is now 246810, whatever the screen
        // showed.
        assertEquals("success", passwordCheck("246810"));
    }

    /** A typed amount paid by WeChat makes an unpaid top-up order of that amount. */
    @Test
    public void rechargeMakesAnUnpaidTopUpOrder() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        String me = TestSupport.me();
        // The recharge screen is built from the Intent the wallet's ll_charge tap started, so it
        // gets the extras a real tap would pass.
        PRechargeActivity screen = Robolectric.buildActivity(PRechargeActivity.class, fromWallet(R.id.ll_charge)).setup().get();
        // Counts this user's orders first, and the wait below asks for exactly one more, so orders
        // left by earlier runs don't matter.
        int before = TestSupport.records("payOrders", "userId", me).size();
        screen.findViewById(R.id.sure_button).performClick();
        // With the amount still empty, the tap only shows a toast and makes no order.
        assertEquals("请输入充值金额", TestSupport.lastToast());
        ((EditText) screen.findViewById(R.id.recharge_edit)).setText("50");
        screen.findViewById(R.id.sure_button).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "userId", me).size() == before + 1, 10000);
        // Relies on records listing the new order last: with 4 earlier orders, index 4 is the new
        // one.
        JsonObject order = TestSupport.records("payOrders", "userId", me).get(before);
        assertEquals("topUp", order.get("kind").getAsString());
        // The order money is compared as the string "50.00", with two decimals, not as the typed
        // "50".
        assertEquals("50.00", order.get("orderMoney").getAsString());
        assertEquals("unpaid", order.get("payStatus").getAsString());
    }

    /**
     * Waits until both the card number and the balance text are filled, because the amount checks
     * in the callers depend on the loaded card and balance.
     */
    private static PWithDrawActivity withdrawScreen() {
        PWithDrawActivity screen = Robolectric.buildActivity(PWithDrawActivity.class, fromWallet(R.id.ll_withdraw)).setup().get();
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.withdraw_card_number)).getText().length() > 0
                && ((TextView) screen.findViewById(R.id.withdraw_balance_text)).getText().length() > 0, 10000);
        return screen;
    }

    private static void typePassword(String password) {
        // Only the text is set and no button is pressed, so the dialog must act on the typed
        // password by itself; it must already be open from the preceding tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
    }

    /** The right pay password withdraws the amount plus the card's fee from the balance. */
    @Test
    public void withdrawWithThePayPasswordTakesAmountAndFee() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        double before = balance();
        PWithDrawActivity screen = withdrawScreen();
        assertEquals("中国工商银行", ((TextView) screen.findViewById(R.id.withdraw_bank_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText("10");
        // The fee shows as soon as the amount is typed: 10 gives "0.01", which is why the balance
        // is expected to drop by 10.01.
        assertEquals("0.01", ((TextView) screen.findViewById(R.id.withdraw_fee_text)).getText().toString());
        screen.findViewById(R.id.withdraw_submit).performClick();
        typePassword("123456");
        // Polls the server until the balance equals before minus 10.01 within 0.001; with before
        // at 100.0 it waits for 89.99.
        TestSupport.idleUntil(() -> Math.abs(balance() - (before - 10.01)) < 0.001, 10000);
        // The screen must show the new balance rounded to cents: Math.round((100.0 - 10.01) * 100)
        // / 100.0 gives 89.99, which drops any trailing double noise from the subtraction.
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.withdraw_balance_text)).getText().toString()
                .contains(String.valueOf(Math.round((before - 10.01) * 100) / 100.0)), 10000);
    }

    /** Rules: an amount over the balance is refused before the password; a wrong password moves nothing. */
    @Test
    public void withdrawRefusesOverBalanceAndWrongPassword() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        double before = balance();
        PWithDrawActivity screen = withdrawScreen();
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText(String.valueOf(before + 1));
        // Clears the recorded dialogs so the null check below proves that this submit opened none.
        ShadowDialog.reset();
        screen.findViewById(R.id.withdraw_submit).performClick();
        assertEquals(screen.getString(R.string.withdraw_exceed_balance), TestSupport.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText("1");
        screen.findViewById(R.id.withdraw_submit).performClick();
        // 000000 is a wrong password for this user; after the toast, the balance is read again to
        // show that nothing moved.
        typePassword("000000");
        TestSupport.idleUntil(() -> "支付密码错误".equals(TestSupport.lastToast()), 10000);
        assertEquals(before, balance(), 0.001);
    }

    /** An amount of only a decimal point shows no fee and is asked for again, before the password. */
    @Test
    public void withdrawAmountOfOnlyAPointIsAskedAgain() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        PWithDrawActivity screen = withdrawScreen();
        ((EditText) screen.findViewById(R.id.withdraw_amount_input)).setText(".");
        assertEquals("0", ((TextView) screen.findViewById(R.id.withdraw_fee_text)).getText().toString());
        // Reset for the same reason as in the over-balance test: the null check must concern only
        // this submit.
        ShadowDialog.reset();
        screen.findViewById(R.id.withdraw_submit).performClick();
        assertEquals(screen.getString(R.string.withdraw_amount_empty), TestSupport.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Without a card, the card picker asks the pay password, then opens adding a card. */
    @Test
    public void withdrawWithoutACardLeadsToAddingOne() {
        // A fresh number given pay password 111111 and no bank card, so the card picker has
        // nothing to offer.
        withPayPassword("13800000127");
        PWithDrawActivity screen = Robolectric.buildActivity(PWithDrawActivity.class, fromWallet(R.id.ll_withdraw)).setup().get();
        // Waits only for the balance, because without a card the card-number view can stay empty
        // and withdrawScreen() would wait for it in vain.
        TestSupport.idleUntil(() -> ((TextView) screen.findViewById(R.id.withdraw_balance_text)).getText().length() > 0, 10000);
        screen.findViewById(R.id.withdraw_bank_layout).performClick();
        // 111111 matches the password withPayPassword set; the card area asks for it before
        // opening the add-card screen.
        typePassword("111111");
        assertNotNull(TestSupport.awaitScreen(PAddPersonCardActivity.class, 10000));
    }

    /** The wallet's cards list adds a card with a bank picked from the list and the SMS code; back on the list both cards show. */
    @Test
    public void addBankCardWithSmsCode() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        String me = TestSupport.me();
        // The controller is kept, not just the activity, so the list can be paused and resumed
        // later to reload it.
        org.robolectric.android.controller.ActivityController<PAddBankActivity> cards = Robolectric.buildActivity(PAddBankActivity.class, fromWallet(R.id.ll_bankcard)).setup();
        // Waits for the card PARENT_PHONE already has before adding a second one.
        TestSupport.idleUntilText(cards.get(), "中国工商银行");
        cards.get().findViewById(R.id.tv_toolbar_right).performClick();
        PAddPersonCardActivity screen = Robolectric.buildActivity(PAddPersonCardActivity.class, shadowOf(cards.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("张丽");
        ((EditText) screen.findViewById(R.id.et_card)).setText("6217000000005678");
        ((EditText) screen.findViewById(R.id.et_phone)).setText(TestSupport.PARENT_PHONE);
        ((EditText) screen.findViewById(R.id.et_name1)).setText("中关村支行");
        screen.findViewById(R.id.bind_card).performClick();
        // Tapping bind before any code is entered only shows the code hint.
        assertEquals(screen.getString(R.string.auth_code_hint), TestSupport.lastToast());
        screen.findViewById(R.id.send_code).performClick();
        TestSupport.idleUntil(() -> TestSupport.standin("codeFor", TestSupport.PARENT_PHONE) != null, 10000);
        ((EditText) screen.findViewById(R.id.et_code)).setText((String) TestSupport.standin("codeFor", TestSupport.PARENT_PHONE));
        screen.findViewById(R.id.rl_bank).performClick();
        // The bank row starts the picker for a result; its request Intent is kept so the answer
        // can be delivered against it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PSelectBankActivity.class.getName(), pick.getComponent().getClassName());
        PSelectBankActivity banks = Robolectric.buildActivity(PSelectBankActivity.class, pick).setup().get();
        TestSupport.idleUntilText(banks, "中国建设银行");
        RecyclerView list = ((PullLoadMoreRecyclerView) banks.findViewById(R.id.revenue_rv)).getRecyclerView();
        // Row 1 is the second bank in the list and is expected to be 中国建设银行; picking it must
        // finish the picker.
        TestSupport.row(list, 1).performClick();
        assertTrue(banks.isFinishing());
        // The two activities were built separately, so the picker's result code and Intent are
        // handed to the card screen by hand.
        shadowOf(screen).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", ((TextView) screen.findViewById(R.id.tv_bank)).getText().toString());
        int before = TestSupport.records("bankCards", "userId", me).size();
        screen.findViewById(R.id.bind_card).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("bankCards", "userId", me).size() == before + 1, 10000);
        // As with orders, the new card is expected at index before, after the earlier ones.
        assertEquals("中国建设银行", TestSupport.records("bankCards", "userId", me).get(before).get("bankName").getAsString());
        TestSupport.idleUntil(() -> "操作成功".equals(TestSupport.lastToast()), 10000);
        // Pausing and resuming the kept list is what the test relies on to refetch it; the wait
        // then needs both banks' names.
        cards.pause().resume();
        TestSupport.idleUntil(() -> TestSupport.texts(cards.get()).contains("中国建设银行") && TestSupport.texts(cards.get()).contains("中国工商银行"), 10000);
    }

    /** The bank picker shows the banks a page at a time: a load-more adds the next page, repeating none. */
    @Test
    public void bankPickerLoadMoreRepeatsNoBank() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        // Ten extra banks, ids bp0 to bp9, make the list longer than the first load, which the
        // load-more wait needs.
        for (int i = 0; i < 10; i++) {
            TestSupport.seed("banks", "{\"id\":\"bp" + i + "\",\"bankName\":\"测试银行" + i + "\",\"bankIcon\":\"\",\"rate\":0.001,\"cardNumber\":\"\"}");
        }
        // Counts every bank; a repeated or missing row after load-more would make the final count
        // differ from this.
        int all = TestSupport.records("banks", "id", null).size();
        // Built without an Intent, so the picker starts with its defaults.
        PSelectBankActivity banks = Robolectric.buildActivity(PSelectBankActivity.class).setup().get();
        PullLoadMoreRecyclerView pull = banks.findViewById(R.id.revenue_rv);
        RecyclerView.Adapter rows = pull.getRecyclerView().getAdapter();
        TestSupport.idleUntil(() -> rows.getItemCount() > 0, 10000);
        int first = rows.getItemCount();
        pull.loadMore();
        TestSupport.idleUntil(() -> rows.getItemCount() > first, 10000);
        // Two loads must hold every bank: with 12 banks and 10 on the first page, load-more must
        // add exactly 2.
        assertEquals(all, rows.getItemCount());
    }

    /** The wallet's bills come grouped under their month. */
    @Test
    public void billsListedUnderTheirMonth() {
        TestSupport.signIn(TestSupport.PARENT_PHONE);
        PBillActivity screen = Robolectric.buildActivity(PBillActivity.class, fromWallet(R.id.ll_bill)).setup().get();
        // Waits for the seeded flow amounts in Java's double form, 100.0 and 20.5.
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("100.0") && TestSupport.texts(screen).contains("20.5"), 10000);
        String texts = TestSupport.texts(screen);
        // The first seven characters of flow f1's createTime are the yyyy-MM prefix of its
        // yyyy-MM-dd time, which the screen uses as the month heading.
        String month = TestSupport.records("walletFlows", "id", "f1").get(0).get("createTime").getAsString().substring(0, 7);
        // The month heading must come before the first 充值 entry; the screen's texts serve as the
        // failure message.
        assertTrue(texts, texts.indexOf(month) >= 0 && texts.indexOf(month) < texts.indexOf("充值"));
    }


    /**
     * Sends the MD5 of the password, as the app does, and returns the response status, which
     * callers compare with "success".
     */
    private static String passwordCheck(String password) {
        java.util.Map<String, Object> check = new java.util.HashMap<>();
        check.put("password", CryptoUtils.md5(password));
        return RetrofitClient.getInstance().getApiService()
                .passwordCheck(UserPrefs.getToken(), com.bralavio.user.Utils.AppUtil.toJsonBody(check)).blockingFirst().getStatus();
    }

    /** Signs in a new parent and gives it the pay password 111111 through the app's reset call. */
    private static void withPayPassword(String phone) {
        TestSupport.signIn(phone);
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        m.put("phone", phone);
        m.put("type", 3);
        // The code is requested and waited on first, because the reset body below must carry the
        // code the server issued for this phone.
        RetrofitClient.getInstance().getApiService().getVerificationCode(com.bralavio.user.Utils.AppUtil.toJsonBody(m)).blockingFirst();
        java.util.Map<String, Object> reset = new java.util.HashMap<>();
        reset.put("phoneNumber", phone);
        reset.put("code", TestSupport.standin("codeFor", phone));
        reset.put("newPassword", "111111");
        reset.put("newComfirmPassword", "111111");
        // Uses the reset call with the new session's token, so the user ends with pay password
        // 111111.
        RetrofitClient.getInstance().getApiService().resetPassword(UserPrefs.getToken(), com.bralavio.user.Utils.AppUtil.toJsonBody(reset)).blockingFirst();
    }

    /** The pay manager opens forgot-password; changing the pay password needs the old one; the new one then passes withdraw's check. */
    @Test
    public void changePayPasswordNeedsTheOldOne() {
        withPayPassword("13800000130");
        PPayManagerActivity manager = Robolectric.buildActivity(PPayManagerActivity.class, fromWallet(R.id.ll_modify_password)).setup().get();
        manager.findViewById(R.id.forget_password_btn).performClick();
        // Forgot-password is built only to check its title; the manager stays the screen for the
        // next tap.
        PForgetPassowrdActivity forgot = Robolectric.buildActivity(PForgetPassowrdActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.texts(forgot).contains("忘记密码"));
        manager.findViewById(R.id.change_password_btn).performClick();
        PChangPasswordActivity screen = Robolectric.buildActivity(PChangPasswordActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        // With every field empty, confirm stops at the empty-field toast.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals(screen.getString(R.string.no_null_allowed), TestSupport.lastToast());
        ((EditText) screen.findViewById(R.id.old_password_input)).setText("222222");
        ((EditText) screen.findViewById(R.id.new_password_input)).setText("333333");
        ((EditText) screen.findViewById(R.id.password_password_input)).setText("333333");
        screen.findViewById(R.id.confirm_btn).performClick();
        // The old password 222222 is refused by the server, and passwordCheck then shows that
        // 111111 still holds.
        TestSupport.idleUntil(() -> "原密码错误".equals(TestSupport.lastToast()), 10000);
        assertEquals("success", passwordCheck("111111"));
        ((EditText) screen.findViewById(R.id.old_password_input)).setText("111111");
        screen.findViewById(R.id.confirm_btn).performClick();
        TestSupport.idleUntil(() -> "success".equals(TestSupport.lastToast()), 10000);
        // The server now accepts 333333, the password withdraw will check.
        assertEquals("success", passwordCheck("333333"));
    }
}
