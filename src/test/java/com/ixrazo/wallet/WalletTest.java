/*
 * Robolectric tests of the wallet screens against a freshly reset StubBackend: balance and frozen
 * money with their help texts, the transaction list, recharging, withdrawing with its records, and
 * the add-bank-card steps. The class also holds helpers that the coupon and points tests import:
 * the USER row template, view text and list row readers, the last row of a backend table and the
 * date-time formatter. Screens are started from recorded intents, driven by clicks, and checked
 * against both their views and the backend's JSON state.
 */
package com.ixrazo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.BankCardActivity;
import com.ixrazo.activity.ContentActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.RechargeActivity;
import com.ixrazo.activity.RechargeRecordActivity;
import com.ixrazo.activity.WalletActivity;
import com.ixrazo.activity.WalletDetailActivity;
import com.ixrazo.activity.WithdrawActivity;
import com.ixrazo.activity.WithdrawRecordActivity;
import com.ixrazo.fragment.AddBankCard1Fragment;
import com.ixrazo.fragment.AddBankCard2Fragment;
import com.ixrazo.fragment.AddBankCard3Fragment;
import com.ixrazo.fragment.ManageBankCardFragment;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.views.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** Wallet: balance and frozen money, transactions, recharge, withdraw and its records, bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * A users row with three %s slots filled in order with user_money, frozen_money and pay_points
     * as raw JSON numbers, for example format(USER, "480.5", "30.0", "1200").
     */
    static final String USER = "{\"user_id\":1,\"mobile\":\"13800000000\",\"password\":\"123456\",\"token\":\"c7a1e5f0b2d94e36a8f1\","
            + "\"nickname\":\"小乐\",\"oauth\":\"\",\"user_money\":%s,\"frozen_money\":%s,\"pay_points\":%s}";

    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * Reads the TextView found under root. An id that is missing throws NullPointerException, and
     * a view that is not a TextView throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row views of a list once it shows n rows. */
    static View row(RecyclerView rv, int i, int n) {
        // Waits until the adapter holds n items and n child views are attached, so every position
        // has a view holder and i can be read without scrolling.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static JsonObject last(String table) {
        // Parses the whole state on each call, so the result reflects the latest writes. An empty
        // table fails on index -1.
        JsonArray a = JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonArray(table);
        return a.get(a.size() - 1).getAsJsonObject();
    }

    static String time(long sec) {
        // Converts seconds to milliseconds, then applies the app's full date-time format.
        return DateFormatUtil.formatDateYMDhms(new Date(sec * 1000));
    }

    /** Opens the mine tab of the main screen and taps a view there, as a logged-in user; returns what it starts. */
    static Intent fromMineTab(int id, String shown) {
        // The main screen is switched to the mine tab, and the tap waits until the view shows the
        // expected text, which shows that the user's data has loaded.
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_mime);
        Ui.waitFor(() -> shown.equals(text(main, id)));
        Ui.click(main, id);
        // Returns the intent the tap started; the target activity is not created.
        return Ui.nextStarted(main);
    }

    @Test
    public void walletShowsBalanceFrozenMoneyDialogTextsAndFrozenCheck() {
        // Balance 480.5, frozen 30.0, points 1200.
        StubBackend.seed("{\"users\":[" + String.format(USER, "480.5", "30.0", "1200") + "]}");
        Ui.login("13800000000", "123456");
        // The mine tab shows the balance with two decimals, 480.50, while the wallet shows 480.5.
        WalletActivity w = Ui.start(WalletActivity.class, fromMineTab(R.id.tv_mineFragment_money, "480.50"));
        assertEquals("480.5", text(w, R.id.tv_walletActivity_money));
        assertEquals("30.0", text(w, R.id.freeze_tv));

        // The help icon opens a BaseDialog, and its left button dismisses it.
        Ui.click(w, R.id.help_iv);
        BaseDialog d = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(d.getWindow().getDecorView(), R.id.content_tv).startsWith("余额冻结的两种情况"));
        d.findViewById(R.id.left_tv).performClick();
        assertFalse(d.isShowing());

        Ui.click(w, R.id.security_lly);
        // Each info row opens ContentActivity with its own title and a non-empty text.
        ContentActivity c = Ui.start(ContentActivity.class, Ui.nextStarted(w));
        assertEquals("余额安全", text(c, R.id.tv_content_title));
        assertFalse(text(c, R.id.tv_content_text).isEmpty());
        Ui.click(w, R.id.specification_lly);
        c = Ui.start(ContentActivity.class, Ui.nextStarted(w));
        assertEquals("余额使用说明", text(c, R.id.tv_content_title));
        assertFalse(text(c, R.id.tv_content_text).isEmpty());

        Ui.click(w, R.id.tv_walletActivity_recharge);
        assertEquals("该功能暂未开启", Ui.toast());
        Ui.click(w, R.id.withdraw_tv);
        assertEquals(WithdrawActivity.class.getName(), Ui.nextStarted(w).getComponent().getClassName());
        // Opening withdraw with 30.0 frozen brings a toast that names the frozen amount with two
        // decimals.
        Ui.waitFor(() -> "冻结金额30.00元为审核中的提现，审核完成后解冻".equals(Ui.toast()));
    }

    @Test
    public void transactionsListTheMoneyLogNewestFirstWithSignedAmounts() {
        Ui.login("13800000000", "123456");
        WalletDetailActivity a = Ui.start(WalletDetailActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_walletDetail);
        // Three money log rows, newest first, each with signed amount, payment type and time.
        String[][] rows = {{"提现", "-50.0", "银行卡", time(1717100000)}, {"下单消费", "-50.0", "余额支付", time(1717000100)},
                {"账户充值", "+600.0", "支付宝", time(1710000000)}};
        for (int i = 0; i < rows.length; i++) {
            View r = row(rv, i, 3);
            assertEquals(rows[i][0], text(r, R.id.tv_item_walletDetail_status));
            assertEquals(rows[i][1], text(r, R.id.tv_item_walletDetail_money));
            assertEquals(rows[i][2], text(r, R.id.pay_type_tv));
            assertEquals(rows[i][3], text(r, R.id.tv_item_walletDetail_time));
        }
        assertEquals(View.GONE, a.findViewById(R.id.tv_walletDetail_noData).getVisibility());

        // With account_log emptied, a newly started screen shows the no-data view and hides the
        // list.
        StubBackend.seed("{\"account_log\":[]}");
        WalletDetailActivity empty = Ui.start(WalletDetailActivity.class, new Intent());
        Ui.waitFor(() -> empty.findViewById(R.id.tv_walletDetail_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rv_walletDetail).getVisibility());
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which must be an AlertDialog or the
        // cast throws.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rechargeSendsTheChosenOrTypedAmountAndStaysUnpaid() {
        Ui.login("13800000000", "123456");
        RechargeRecordActivity records = Ui.start(RechargeRecordActivity.class, new Intent());
        View r0 = row((RecyclerView) records.findViewById(R.id.rv_rechargeRecord), 0, 1);
        assertEquals("支付宝", text(r0, R.id.tv_item_rechargeRecord_status));
        assertEquals("600.0", text(r0, R.id.tv_item_rechargeRecord_price));

        Ui.click(records, R.id.tv_rechargeRecord_add);
        // Built through an ActivityController instead of Ui.start so the test can pause and resume
        // it later.
        ActivityController<RechargeActivity> c = Robolectric.buildActivity(RechargeActivity.class, Ui.nextStarted(records)).setup();
        RechargeActivity r = c.get();
        Ui.click(r, R.id.tv_recharge_200);
        // The 200 preset and confirm record a recharge of 200.0 and a wx payment of 20000, since
        // the amount is in hundredths: 200 × 100.
        Ui.click(r, R.id.tv_recharge_recharge);
        confirm();
        Ui.waitFor(() -> "支付已取消".equals(Ui.toast()));
        assertEquals(200.0, last("recharges").get("account").getAsDouble(), 0);
        assertEquals("wx", last("payments").get("channel").getAsString());
        assertEquals(20000, last("payments").get("amount").getAsInt());
        // Pausing and resuming brings the unpaid-order toast and leaves the screen open.
        c.pause().resume();
        Ui.waitFor(() -> "订单未支付".equals(Ui.toast()));
        assertFalse(r.isFinishing());

        Ui.click(r, R.id.check_recharge_alPay);
        // With the amount field tapped but still empty, the confirm is refused with the
        // enter-amount toast. Typing 35 then sends an alipay payment of 3500, which is 35 × 100.
        Ui.click(r, R.id.edit_recharge);
        Ui.click(r, R.id.tv_recharge_recharge);
        confirm();
        Ui.waitFor(() -> "请输入充值金额".equals(Ui.toast()));
        ((EditText) r.findViewById(R.id.edit_recharge)).setText("35");
        Ui.click(r, R.id.tv_recharge_recharge);
        confirm();
        Ui.waitFor(() -> last("payments").get("amount").getAsInt() == 3500);
        assertEquals("alipay", last("payments").get("channel").getAsString());
        assertEquals(35.0, last("recharges").get("account").getAsDouble(), 0);

        RechargeRecordActivity after = Ui.start(RechargeRecordActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) after.findViewById(R.id.rv_rechargeRecord);
        // The records now hold 3 rows: position 1 is the unpaid 200.0 recharge and position 2 the
        // 35.0 one.
        View r1 = row(rv, 1, 3);
        assertEquals("未支付", text(r1, R.id.tv_item_rechargeRecord_status));
        assertEquals("200.0", text(r1, R.id.tv_item_rechargeRecord_price));
        assertEquals("35.0", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.tv_item_rechargeRecord_price));
    }

    private static void fill(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void withdrawRefusesEachEmptyFieldThenRecordsTheRequestAsPending() {
        Ui.login("13800000000", "123456");
        WithdrawActivity w = Ui.start(WithdrawActivity.class, new Intent());
        Ui.click(w, R.id.tv_walletActivity_detail);
        Intent records = Ui.nextStarted(w);
        assertEquals(WithdrawRecordActivity.class.getName(), records.getComponent().getClassName());

        // Parallel arrays of a field, the toast shown while it is the first empty field, and the
        // value then typed. Each confirm is refused for the next empty field in this order, so the
        // order of the arrays must match the screen's checks.
        int[] fields = {R.id.withdraw_et, R.id.openbank_et, R.id.account_et, R.id.name_et};
        String[] refusals = {"请输入提现金额", "请输入开户行", "请输入收款账户", "请输入开户人名"};
        String[] values = {"120", "招商银行 深圳分行", "6225 8800 0000 1111", "张三"};
        for (int i = 0; i < fields.length; i++) {
            Ui.click(w, R.id.confirm_tv);
            assertEquals(refusals[i], Ui.toast());
            fill(w, fields[i], values[i]);
        }
        Ui.click(w, R.id.confirm_tv);
        // With all four fields filled, the request is sent, the screen finishes and the
        // withdrawals row holds the bank and account exactly as typed.
        Ui.waitFor(() -> "提现申请已提交，请等待审核".equals(Ui.toast()));
        assertTrue(w.isFinishing());
        assertEquals("招商银行 深圳分行", last("withdrawals").get("bank_name").getAsString());
        assertEquals("6225 8800 0000 1111", last("withdrawals").get("account_bank").getAsString());

        WithdrawRecordActivity log = Ui.start(WithdrawRecordActivity.class, records);
        RecyclerView rv = (RecyclerView) log.findViewById(R.id.recycleview);
        // The new request appears at position 1 of 2 as pending with 120.00, and position 0 is an
        // already approved request.
        View r1 = row(rv, 1, 2);
        assertEquals("申请中", text(r1, R.id.status_tv));
        assertEquals("120.00", text(r1, R.id.money_tv));
        assertEquals("申请成功", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.status_tv));

        // more than the balance left (500 - 120): refused, the screen stays
        WithdrawActivity again = Ui.start(WithdrawActivity.class, new Intent());
        // Subtracting the pending 120 from the 500 balance leaves 380, so 400 is refused and the
        // screen stays open.
        for (int i = 0; i < fields.length; i++) fill(again, fields[i], i == 0 ? "400" : values[i]);
        Ui.click(again, R.id.confirm_tv);
        Ui.waitFor(() -> "提现金额不能大于可用余额".equals(Ui.toast()));
        assertFalse(again.isFinishing());
    }

    private static Fragment shown(BankCardActivity b) {
        // Returns the last non-hidden fragment in the manager's list, or null if every fragment is
        // hidden.
        Fragment shown = null;
        for (Fragment f : b.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown = f;
        return shown;
    }

    @Test
    public void addCardStepsGoForwardAndBackAndEndOnTheCardList() {
        // No login is needed, and the card screen starts on the management fragment.
        BankCardActivity b = Ui.start(BankCardActivity.class, new Intent());
        assertTrue(shown(b) instanceof ManageBankCardFragment);
        Ui.click(b, R.id.line_manageBankCard);
        assertTrue(shown(b) instanceof AddBankCard1Fragment);
        Ui.click(b, R.id.tv_addBankCard1_next);
        assertTrue(shown(b) instanceof AddBankCard2Fragment);
        Ui.click(b, R.id.tv_addBankCard2_next);
        assertTrue(shown(b) instanceof AddBankCard3Fragment);
        // Back is sent through onKeyDown directly. settle lets the fragment change run before the
        // check that step 3 went back to step 2.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.settle();
        assertTrue(shown(b) instanceof AddBankCard2Fragment);
        Ui.click(b, R.id.tv_addBankCard2_next);
        // Finishing step 3 returns to the card list inside the same activity, which stays open.
        Ui.click(b, R.id.tv_addBankCard3_next);
        assertTrue(shown(b) instanceof ManageBankCardFragment);
        assertFalse(b.isFinishing());
    }
}
