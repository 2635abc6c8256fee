/*
 * Drives the parent's lesson-order screens under Robolectric. Each test seeds orders through
 * TestSupport, opens PMyOrderActivity and clicks through its rows. It then checks both what the
 * screens show and the records read back with TestSupport.records. The refund test chains three
 * screens, building each from the Intent the previous one started, so its steps run in the order a
 * parent follows: list, refund form, list again, progress.
 */
package com.bralavio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.user.Parent.Activity.PMyOrderActivity;
import com.bralavio.user.Parent.Activity.PReimbScheActivity;
import com.bralavio.user.Parent.Activity.PReimburseActivity;
import com.bralavio.user.View.TagLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** A lesson order of the test's own for this parent. */
    private static void order(String userId, String vipId, String orderNo, String lessonId, String payStatus, String refundStatus, String money) {
        TestSupport.seed("orders", "{\"orderNo\":\"" + orderNo + "\",\"userId\":\"" + userId + "\",\"vipId\":\"" + vipId + "\",\"lessonServiceId\":\""
                + lessonId + "\",\"orderTime\":\"2026-01-05 09:00:00\",\"orderMoney\":\"" + money + "\",\"childName\":\"李明\","
                + "\"teacherName\":\"周老师\",\"teacherType\":\"1\",\"isGroup\":false,\"grade\":\"三年级\",\"courseName\":\"英语\","
                + "\"courseCount\":\"5\",\"startTime\":\"2026-01-06\",\"endTime\":\"2026-03-06\",\"payStatus\":\"" + payStatus
                + "\",\"refundStatus\":\"" + refundStatus + "\",\"totalCount\":\"5\",\"totalPrice\":\"300.00\",\"finishCount\":\"1\","
                + "\"costMoney\":\"60.00\",\"refundPrice\":\"240.00\",\"refundReason\":[\"时间不合适\",\"其他原因\"]}");
    }

    /** Home's orders entry lists both unpaid lesson orders; the pay button of one asks the server for a WeChat order of that lesson. */
    @Test
    public void payALessonOrder() {
        TestSupport.seed("users", "{\"userId\":\"g3u031\",\"phone\":\"13800000031\"}");
        String vipId = TestSupport.parentWithChild("13800000031", "李小明", "");
        String me = TestSupport.me();
        order(me, vipId, "TO31", "TL31", "unpaid", "", "300.00");
        // Two unpaid orders with different amounts and lesson ids let the test tell which order
        // the pay button belongs to, using the 450.00 row.
        order(me, vipId, "TO31B", "TL31B", "unpaid", "", "450.00");
        PMyOrderActivity screen = Robolectric.buildActivity(PMyOrderActivity.class, TestSupport.fromHome("李小明", R.id.ly_order, PMyOrderActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.myorder_list);
        // The list loads asynchronously, so this waits up to ten seconds for the adapter to hold
        // exactly the two seeded orders.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        assertNotNull(TestSupport.rowWithText(list, "300.00元"));
        assertTrue(TestSupport.texts(screen).contains("授课老师：周老师"));
        TestSupport.rowWithText(list, "450.00元").findViewById(R.id.bt_pay).performClick();
        TestSupport.idleUntil(() -> TestSupport.records("payOrders", "lessonServiceId", "TL31B").size() == 1, 10000);
        // Only the clicked lesson may produce a pay order; having none for TL31 shows the click
        // did not pay the other row.
        assertEquals(0, TestSupport.records("payOrders", "lessonServiceId", "TL31").size());
        JsonObject pay = TestSupport.records("payOrders", "lessonServiceId", "TL31B").get(0);
        assertEquals("lesson", pay.get("kind").getAsString());
        assertEquals("450.00", pay.get("orderMoney").getAsString());
        assertEquals("unpaid", pay.get("payStatus").getAsString());
    }

    /** A paid order's refund form checks its fields, then files the refund and closes; the refund row opens its progress. */
    @Test
    public void applyForARefund() {
        String vipId = TestSupport.parentWithChild("13800000032", "李小红", "");
        String me = TestSupport.me();
        order(me, vipId, "TO32", "TL32", "paid", "", "300.00");
        PMyOrderActivity orders = Robolectric.buildActivity(PMyOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.myorder_list);
        // The list first shows its empty layout on the tab it opens on. Waiting for that layout
        // makes sure the first load has finished before the paid tab is chosen.
        TestSupport.idleUntil(() -> orders.findViewById(R.id.myorder_emptylayout).getVisibility() == View.VISIBLE, 10000);
        orders.findViewById(R.id.myorder_tab_paid).performClick();
        TestSupport.idleUntil(() -> TestSupport.row(list, 0) != null && TestSupport.row(list, 0).findViewById(R.id.tv_refund) != null, 10000);
        TestSupport.row(list, 0).findViewById(R.id.tv_refund).performClick();
        // The refund link's Intent is taken from the shadow, and PReimburseActivity is built from
        // it by hand.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(PReimburseActivity.class.getName(), next.getComponent().getClassName());

        PReimburseActivity screen = Robolectric.buildActivity(PReimburseActivity.class, next).setup().get();
        TagLayout tags = screen.findViewById(R.id.refund_tags_layout);
        // The two tags come from the order's two refund reasons, and 240.00 is its refund price.
        TestSupport.idleUntil(() -> tags.getChildCount() == 2, 10000);
        assertTrue(TestSupport.texts(screen).contains("240.00"));
        // With no reason chosen, the submit is refused with the reason hint while every bank field
        // is still empty.
        screen.findViewById(R.id.bank_refund_submit).performClick();
        assertEquals(screen.getString(R.string.hint_refund_reason), TestSupport.lastToast());
        tags.getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.refund_card_name)).setText("张丽");
        ((EditText) screen.findViewById(R.id.refund_card_number)).setText("6222000000001234");
        ((EditText) screen.findViewById(R.id.refund_bank_name)).setText("中国工商银行");
        ((EditText) screen.findViewById(R.id.refund_sub_bank)).setText("南山支行");
        ((EditText) screen.findViewById(R.id.refund_bank_phone)).setText("1380000003");
        // The phone above has only ten digits. With every other field filled, the next submit is
        // therefore refused with the bank-phone hint.
        screen.findViewById(R.id.bank_region).performClick();
        // The region picker is a dialog; pressing its confirm button must leave a non-empty region
        // in the field.
        Dialog picker = ShadowDialog.getLatestDialog();
        TestSupport.withText(picker.getWindow().getDecorView(), "确定").performClick();
        assertTrue(((TextView) screen.findViewById(R.id.bank_region)).getText().length() > 0);
        screen.findViewById(R.id.bank_refund_submit).performClick();
        assertEquals(screen.getString(R.string.hint_bank_phone), TestSupport.lastToast());
        ((EditText) screen.findViewById(R.id.refund_bank_phone)).setText("13800000032");
        screen.findViewById(R.id.bank_refund_submit).performClick();
        // A valid submit finishes the form. The stored order then holds status "0", the first
        // reason (chosen by its tag) and the card number.
        TestSupport.idleUntil(screen::isFinishing, 10000);
        JsonObject stored = TestSupport.records("orders", "orderNo", "TO32").get(0);
        assertEquals("0", stored.get("refundStatus").getAsString());
        assertEquals("时间不合适", stored.get("refundMsg").getAsString());
        assertEquals("6222000000001234", stored.get("cardNum").getAsString());

        // Back on the first list screen, the order being refunded appears under the delivery tab
        // with the refund-in-progress state.
        orders.findViewById(R.id.myorder_tab_delivery).performClick();
        TestSupport.idleUntil(() -> TestSupport.row(list, 0) != null && TestSupport.row(list, 0).findViewById(R.id.tv_state) != null, 10000);
        assertEquals(orders.getString(R.string.refund_doing), ((TextView) TestSupport.row(list, 0).findViewById(R.id.tv_state)).getText().toString());
        TestSupport.row(list, 0).performClick();
        PReimbScheActivity progress = Robolectric.buildActivity(PReimbScheActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TestSupport.idleUntilText(progress, "240.00");
        String texts = TestSupport.texts(progress);
        // The progress screen shows the bank name with the last four digits of the card number, so
        // 6222000000001234 gives 1234.
        assertTrue(texts, texts.contains("中国工商银行(1234)"));
        assertTrue(texts, texts.contains(progress.getString(R.string.waiting_review)));
    }
}
