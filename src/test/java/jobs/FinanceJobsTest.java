/*
 * Drives the wallet, withdrawal, profit, bank-card, real-name and sales-record screens under
 * Robolectric against an in-process server whose db the tests seed and inspect. Each test logs in
 * through the launcher, starts or follows activities, types and clicks, and waits with waitUntil
 * for the server's answers before asserting on views, toasts, alerts and db rows. Expected numbers
 * come straight from the db rows (earned, monthSummary), so assertions track whatever the seed
 * holds. Every db read or write here holds the server.db lock. Several tests drain the queue of
 * started intents first, so started() sees only the intents fired by the clicks under test.
 */
package jobs;

import static jobs.MeJobsTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Db;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.AddBankNumActivity;
import com.chinamobile.yunnan.activity.FinanceRecordDetailActivity;
import com.chinamobile.yunnan.activity.FinanceWithdrawCashActivity;
import com.chinamobile.yunnan.activity.ProfitActivity;
import com.chinamobile.yunnan.activity.ProfitDetailActivity;
import com.chinamobile.yunnan.activity.SaleActivity;
import com.chinamobile.yunnan.activity.SalesOrderActivity;
import com.chinamobile.yunnan.activity.WithDrawCashDoneActivity;
import com.chinamobile.yunnan.activity.sales.BankInfoActivity;
import com.chinamobile.yunnan.activity.sales.BindcardDoneActivity;
import com.chinamobile.yunnan.activity.sales.NameAuthDoneActivity;
import com.chinamobile.yunnan.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ActMainActivity;
import com.welretra.MainActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.my.activity.BindcardActivity;
import com.welretra.my.activity.BindcardListActivity;
import com.welretra.my.activity.FinanceRecordsActivity;
import com.welretra.my.activity.MySalesActivity;
import com.welretra.my.activity.NameAuthActivity;
import com.welretra.my.activity.NewAddBankCardActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.statistics.activity.SaleDetailActivity;
import com.welretra.widget.TitleEditView;
import com.zenrario.image.selector.BaseSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/** Withdrawal, profits, card binding, real-name check and sales records (screens the host starts). */
public class FinanceJobsTest extends AppTest {

    /**
     * OWNER is the account tied to store 1, with a verified card and an approved real-name record,
     * as the wallet test's "bound" and "verified" labels show. NO_CARD starts with neither.
     */
    static final String OWNER = "13800000001", NO_CARD = "13800000002";

    /** Logged in through the launcher, then MySalesActivity as the host starts it, with its balance loaded. */
    MySalesActivity mySales(String phone) {
        // Logging in through MainActivity fires its own starts. The empty loop pops them all, so
        // the next started() reads only what a later click fires.
        launchLoggedIn(phone, MainActivity.class);
        while (nextStarted() != null) {
        }
        MySalesActivity s = start(MySalesActivity.class);
        // The label gets its prefix only once the balance request has answered. Asserting earlier
        // would read the layout's placeholder text.
        waitUntil("the balance", () -> text(s, R.id.tv_can_withdraw_num).startsWith("可提现金额"));
        return s;
    }

    /**
     * Pops the next started intent and checks its component. A null intent compares as a null
     * class name, so a screen that never started fails the assertEquals with a message instead of
     * throwing.
     */
    Intent started(Class<?> type) {
        Intent i = nextStarted();
        assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** A store's earnings of a status ("1" available, "2" pending; null all) on the server. */
    BigDecimal earned(int storeId, String status) {
        // Sums the profit rows under the db lock, so the total cannot mix rows from before and
        // after a server write.
        BigDecimal sum = BigDecimal.ZERO;
        synchronized (server.db) {
            for (JSONObject p : server.db.profits)
                if (p.getIntValue("storeId") == storeId && (status == null || status.equals(p.getString("status"))))
                    sum = sum.add(p.getBigDecimal("profit"));
        }
        // Rounds through Db.money, so results compare equal to two-decimal values. The profits
        // test relies on this when it checks the balance against ZERO.setScale(2).
        return Db.money(sum.doubleValue());
    }

    /** A private field of a screen: the drop-down and the upload in flight are not reachable otherwise. */
    static Object hidden(Object o, String name) {
        // Looks only at fields declared on the runtime class itself, not on its superclasses. A
        // missing name turns into an AssertionError, so callers need no throws clause.
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gives the latest AlertDialog's message only while it still shows. A dismissed dialog reads
     * as null, so a later check cannot pick up its stale text.
     */
    String alert() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return a != null && a.isShowing() ? shadowOf(a).getMessage().toString() : null;
    }

    void addCard(String phone, String bank, String no, boolean verified) {
        synchronized (server.db) {
            // Clones the first seeded card so the new row carries every field the server reads,
            // then overrides only the id, owner, bank, number and verified flag.
            JSONObject c = (JSONObject) server.db.bankCards.get(0).clone();
            // Db.nextId gives an id not yet in bankCards, so the new row never collides with the
            // seeded ones.
            c.put("id", Db.nextId(server.db.bankCards, "id"));
            c.put("phone", phone);
            c.put("bankName", bank);
            c.put("bankCardcode", no);
            c.put("isIdentity", verified);
            server.db.bankCards.add(c);
        }
    }

    void addEarning(int storeId, double amount) {
        synchronized (server.db) {
            // The earning has status "1", so earned(storeId, "1") counts it. It carries no order
            // and is stamped now, so it lands in the current month of monthSummary.
            server.db.profits.add(server.db.profit(storeId, null, Db.money(amount), "1", "活动奖励", System.currentTimeMillis()));
        }
    }

    // ---- my wallet ----

    @Test
    public void mySalesShowsTheBalanceAndOpensItsEntries() {
        MySalesActivity s = mySales(OWNER);
        // The total counts every status. The available and frozen labels below use status "1" and
        // "2", with two spaces after their prefixes.
        assertEquals(earned(1, null).toPlainString(), text(s, R.id.tv_rebates_total));
        assertEquals("可提现金额  " + earned(1, "1"), text(s, R.id.tv_can_withdraw_num));
        assertEquals("冻结金额  " + earned(1, "2"), text(s, R.id.tv_freeze_num));
        assertTrue(shows(s.findViewById(R.id.ll_bank_card), "已绑定"));
        assertTrue(shows(s.findViewById(R.id.ll_auth_person), "已认证"));

        click(s, R.id.ll_account_remind);
        started(FinanceRecordsActivity.class);
        click(s, R.id.ll_auth_person);
        // An approved record reaches NameAuthActivity as isidentity 2. The -1 default makes a
        // missing extra fail the check.
        assertEquals(2, started(NameAuthActivity.class).getIntExtra("isidentity", -1));
        click(s, R.id.ll_bank_card);
        started(NewAddBankCardActivity.class);
        click(s, R.id.ll_account_withdraw);
        // The withdraw screen gets the verified state and the available sum as a double. The delta
        // of 0 demands the exact value.
        Intent w = started(FinanceWithdrawCashActivity.class);
        assertTrue(w.getBooleanExtra("isAuth", false));
        assertEquals(earned(1, "1").doubleValue(), w.getDoubleExtra("available_money", 0), 0);
    }

    @Test
    public void withdrawWithoutAVerifiedCardShowsTheTip() {
        // The card is stored unverified, so the wallet shows it as under review and the withdraw
        // tap is refused.
        addCard(NO_CARD, "招商银行", "6225880000009876", false);
        MySalesActivity s = mySales(NO_CARD);
        assertTrue(shows(s.findViewById(R.id.ll_bank_card), "认证中"));
        assertTrue(shows(s.findViewById(R.id.ll_auth_person), "未认证"));
        click(s, R.id.ll_account_withdraw);
        assertEquals("请先绑定银行卡并完成实名认证", alert());
        // The refusal is only an alert, so nothing starts.
        assertNull(nextStarted());
    }

    // ---- withdraw cash ----

    @Test
    public void withdrawCashToTheChosenCard() {
        // One verified and one unverified card are added beside the seeded verified one. The
        // dialog below should list only the two verified cards.
        addCard(OWNER, "招商银行", "6225880000009876", true);
        addCard(OWNER, "中国银行", "6216610000001111", false);
        BigDecimal before = earned(1, "1");
        MySalesActivity s = mySales(OWNER);
        click(s, R.id.ll_account_withdraw);
        FinanceWithdrawCashActivity w = follow(FinanceWithdrawCashActivity.class);
        // The seeded card is the first verified one, so its bank title and tail 4567 show until
        // another is chosen.
        waitUntil("the first verified card", () -> text(w, R.id.bank_card_title).equals("中国工商银行"));
        assertEquals("尾号 4567  储蓄卡", text(w, R.id.bank_card_info));
        assertEquals(before.toPlainString(), text(w, R.id.tv_can_withdraw));

        // the card dialog lists the verified cards only; the second is chosen
        click(w, R.id.ll_bank_card);
        // The dialog's content view holds the card list as its first child.
        ListView cards = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, cards.getCount());
        // Row 0, the card now in use, starts checked.
        assertTrue(((RadioButton) cards.getChildAt(0).findViewById(R.id.bank_card_select)).isChecked());
        assertTrue(shows(cards.getChildAt(1), "尾号 9876  储蓄卡"));
        // Clicking row 1 chooses the added verified card. idle() runs the posted work that
        // dismisses the dialog and updates the title.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("招商银行", text(w, R.id.bank_card_title));

        type(w, R.id.et_withdraw_money, "100");
        click(w, R.id.bt_confirm_withdraw_cash);
        WithDrawCashDoneActivity done = follow(WithDrawCashDoneActivity.class);
        assertEquals("￥100", text(done, R.id.tv_withdraw_num));
        assertEquals("招商银行", text(done, R.id.tv_withdraw_bank_name));
        assertEquals("尾号9876储蓄卡", text(done, R.id.tv_withdraw_bank_endnum));
        // The available balance drops by exactly the typed amount. For example, 1200.00 before
        // becomes 1100.00 after.
        assertEquals(before.subtract(new BigDecimal(100)), earned(1, "1"));
        synchronized (server.db) {
            // The last withdrawal row records the chosen card's full number and the amount at two
            // decimals, "100.00".
            JSONObject last = server.db.withdrawals.get(server.db.withdrawals.size() - 1);
            assertEquals("6225880000009876", last.getString("bankCardcode"));
            assertEquals(new BigDecimal("100.00"), last.getBigDecimal("amount"));
        }
        click(done, R.id.bt_confirm_withdraw_cash);
        // Confirming on the done screen returns to the main screen with only
        // FLAG_ACTIVITY_CLEAR_TOP set and finishes the done screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(ActMainActivity.class).getFlags());
        assertTrue(done.isFinishing());
        // a pull on the wallet shows the new balance
        MeJobsTest.pull(this, (PullToRefreshBase<?>) s.findViewById(R.id.pull_ref_mysale_list), true);
        waitUntil("the new balance", () -> text(s, R.id.tv_can_withdraw_num).equals("可提现金额  " + earned(1, "1")));
    }

    @Test
    public void withdrawChecksTheAmount() {
        // Adding 900 lifts the available sum above 800, so the per-withdrawal limit can be
        // reached.
        addEarning(1, 900);
        synchronized (server.db) {
            // Status 1 marks the owner's real-name record as pending, which brings back the
            // under-800 limit for unverified accounts.
            server.db.realNames.get(0).put("status", 1);
        }
        BigDecimal before = earned(1, "1");
        // The count is taken before any tap, so the end of the test can show that no withdrawal
        // row was added.
        int withdrawals = server.db.withdrawals.size();
        MySalesActivity s = mySales(OWNER);
        click(s, R.id.ll_account_withdraw);
        FinanceWithdrawCashActivity w = follow(FinanceWithdrawCashActivity.class);
        waitUntil("the card", () -> text(w, R.id.bank_card_title).equals("中国工商银行"));
        View confirm = w.findViewById(R.id.bt_confirm_withdraw_cash);

        // An empty amount gets the same toast as an amount above the balance.
        click(confirm);
        assertEquals("请输入不超过可提现金额的提现金额", toast());
        // The confirm button stays disabled below 5 and enables at 5.
        type(w, R.id.et_withdraw_money, "4.99");
        assertFalse(confirm.isEnabled());
        type(w, R.id.et_withdraw_money, "5");
        assertTrue(confirm.isEnabled());
        // One more than the balance, for example 1301.00 against 1300.00, is refused on the
        // screen.
        type(w, R.id.et_withdraw_money, before.add(BigDecimal.ONE).toPlainString());
        click(confirm);
        assertEquals("请输入不超过可提现金额的提现金额", toast());
        // without the real-name check less than 800 at a time
        type(w, R.id.et_withdraw_money, "800");
        click(confirm);
        assertEquals("未完成实名认证，单次提现金额须少于800元", alert());
        // Dismissing the alert lets the next alert() read only the server's refusal.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // the server takes whole cents only
        type(w, R.id.et_withdraw_money, "799.999");
        click(confirm);
        waitUntil("the refusal", () -> "请输入正确的提现金额".equals(alert()));
        assertEquals(before, earned(1, "1"));
        assertEquals(withdrawals, server.db.withdrawals.size());
        assertNull(nextStarted());
    }

    // ---- profits ----

    /** The store's earnings per month, oldest first, as MyProfit's monthSummary carries them. */
    JSONArray monthSummary(int storeId) {
        // A TreeMap keyed by "yyyy-MM" strings sorts the months oldest first. merge adds each
        // profit row into its month.
        TreeMap<String, BigDecimal> months = new TreeMap<>();
        synchronized (server.db) {
            for (JSONObject p : server.db.profits)
                if (p.getIntValue("storeId") == storeId) months.merge(p.getString("month"), p.getBigDecimal("profit"), BigDecimal::add);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, BigDecimal> m : months.entrySet())
            out.add(new JSONObject().fluentPut("month", m.getKey()).fluentPut("monthProfit", Db.money(m.getValue().doubleValue())));
        return out;
    }

    @Test
    public void profitsByMonthThenItsRecordsAndTheWithdrawal() {
        JSONObject paid;
        synchronized (server.db) {
            // Paying order "1" creates the order earning that the detail list shows as not yet
            // rebated.
            paid = server.db.order("1");
            server.db.paid(paid, System.currentTimeMillis());
        }
        // A 2500 reward this month makes the current month's coin count at least 2.
        addEarning(1, 2500);
        launchLoggedIn(OWNER, MainActivity.class);
        JSONArray months = monthSummary(1);
        // The screen reads monthSummary from the sales_json extra, the way the host passes it.
        ProfitActivity p = start(new Intent(app, ProfitActivity.class)
                .putExtra("sales_json", new JSONObject().fluentPut("monthSummary", months).toString()), ProfitActivity.class);
        // The date at the top shows the first, oldest month.
        assertEquals(months.getJSONObject(0).getString("month"), text(p, R.id.tv_shop_date));
        for (int i = 0; i < months.size(); i++) {
            View row = monthRow(p, months.getJSONObject(i).getString("month"));
            // Each row's profit text has "¥ " stripped before it is parsed and compared with the
            // summary's value.
            assertEquals(months.getJSONObject(i).getDoubleValue("monthProfit"),
                    Double.parseDouble(((TextView) row.findViewById(R.id.tv_profit)).getText().toString().replace("¥ ", "")), 0);
        }
        // one coin a thousand, at least one
        String now = new SimpleDateFormat("yyyy-MM").format(new Date());
        View current = monthRow(p, now);
        // One coin per thousand. getIntValue drops the cents before the integer division, so
        // 2650.40 gives 2650 / 1000 = 2 coins.
        assertEquals(months.getJSONObject(months.size() - 1).getIntValue("monthProfit") / 1000, coins(current));
        // The oldest month is expected to show exactly one coin, which the at-least-one rule gives
        // a month under 2000.
        assertEquals(1, coins(monthRow(p, months.getJSONObject(0).getString("month"))));

        click(current);
        ProfitDetailActivity d = follow(ProfitDetailActivity.class);
        ListView list = ((PullToRefreshListView) d.findViewById(R.id.ll_pullview)).getRefreshableView();
        int held;
        synchronized (server.db) {
            // held counts every profit row of store 1 dated this month. The detail list must show
            // that many rows, and the toast reports the same number.
            held = Db.all(server.db.profits, x -> x.getIntValue("storeId") == 1 && now.equals(x.getString("month"))).size();
        }
        waitUntil("the records", () -> list.getAdapter() != null && MeJobsTest.rows(list) == held);
        assertEquals("已加载" + held + "条记录", toast());
        View reward = MeJobsTest.row(list, "说明：活动奖励");
        assertTrue(shows(reward, "已返利"));
        // The paid order's row is found by its order number and still shows as not rebated.
        View sold = MeJobsTest.row(list, "订单号：" + paid.getString("orderNo"));
        assertTrue(shows(sold, "未返利"));
        click(sold);
        Intent order = started(OrderInfoActivity.class);
        assertEquals(paid.getString("orderNo"), order.getStringExtra("orderNo"));
        // Tapping an order earning opens the order with its number, id 1 and order_type 2.
        assertEquals(1, order.getIntExtra("orderid", 0));
        assertEquals(2, order.getIntExtra("order_type", 0));

        // the withdrawal takes every available earning
        BigDecimal available = earned(1, "1");
        click(d, R.id.ll_bg_profit);
        // The toast carries the whole available sum, so the sum taken matches earned(1, "1") read
        // before the tap.
        waitUntil("the answer", () -> ("提现申请已提交，金额" + available + "元").equals(toast()));
        // Only the available reward row moves to "withdrawal requested". The pending order row
        // keeps its state.
        assertTrue(shows(MeJobsTest.row(list, "说明：活动奖励"), "已申请提现"));
        assertTrue(shows(MeJobsTest.row(list, "订单号：" + paid.getString("orderNo")), "未返利"));
        assertEquals(BigDecimal.ZERO.setScale(2), earned(1, "1"));
        synchronized (server.db) {
            assertEquals(available, server.db.withdrawals.get(server.db.withdrawals.size() - 1).getBigDecimal("amount"));
        }
        // A second tap finds nothing available and is refused.
        click(d, R.id.ll_bg_profit);
        waitUntil("the refusal", () -> "没有可提现的收益".equals(toast()));
    }

    @Test
    public void recordDetailShowsAWithdrawalsProgress() throws Exception {
        synchronized (server.db) {
            // A clone of the seeded withdrawal gets id 2, a status of under review and the current
            // time. Its trans_orderno TX2 is looked up below.
            JSONObject w = (JSONObject) server.db.withdrawals.get(0).clone();
            w.put("id", 2);
            w.put("status", "审核中");
            w.put("time", Db.time(System.currentTimeMillis()));
            server.db.withdrawals.add(w);
        }
        launchLoggedIn(OWNER, MainActivity.class);
        // the host hands over a record as the server lists it
        JSONArray records = com.alibaba.fastjson.JSON.parseObject(
                HttpUtil.getHttp("/FinanceServer/Finance/GainFinanceRecords", new HashMap<>())).getJSONArray("Data");
        // Each case gives a trans_orderno, the amount label, and the progress text expected in the
        // middle step. null means the record has no progress bar. The empty order number marks an
        // income record.
        String[][] cases = {{"TX2", "提现金额", "待受理"}, {"TX1", "提现金额", "已受理"}, {"", "收入金额", null}};
        for (String[] c : cases) {
            JSONObject r = null;
            for (int i = 0; i < records.size(); i++)
                if (records.getJSONObject(i).getString("trans_orderno").equals(c[0])) r = records.getJSONObject(i);
            FinanceRecordDetailActivity a = start(new Intent(app, FinanceRecordDetailActivity.class).putExtra("data", r.toJSONString()),
                    FinanceRecordDetailActivity.class);
            assertTrue(shows(a.findViewById(R.id.aiv_item_amount), c[1]));
            // The amount is shown with a ¥ sign and two decimals, for example ¥100.00.
            assertTrue(shows(a.findViewById(R.id.aiv_item_amount), "¥" + r.getBigDecimal("item_amount").setScale(2)));
            // Only withdrawals show the progress bar. The reviewed TX1 reads as accepted and the
            // new TX2 as waiting.
            assertEquals(c[2] != null, a.findViewById(R.id.rl_progress).isShown());
            if (c[2] != null) assertEquals(c[2], text(a, R.id.tv_middle));
        }
        // A record with only a description is refused with a toast instead of a filled screen.
        start(new Intent(app, FinanceRecordDetailActivity.class).putExtra("data", "{\"item_desc\":\"x\"}"), FinanceRecordDetailActivity.class);
        assertEquals("订单信息有误", toast());
    }

    // ---- the older bank account form ----

    /** Picks a bank from the form's drop-down list, as a finger does. */
    void pickBank(AddBankNumActivity a, String bank) throws Exception {
        click(a, R.id.account_bank_view);
        // Idling the looper for half a second lets the popup show before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The popup is reachable only through the private field "pop".
        ListView banks = (ListView) ((PopupWindow) hidden(a, "pop")).getContentView().findViewById(R.id.listview);
        // A ListView builds rows for visible items only, so byText finds nothing until the bank
        // scrolls into view. The loop scrolls half a page at a time and stops when the list cannot
        // scroll further.
        while (byText(banks, bank) == null && banks.canScrollList(1)) {
            banks.scrollListBy(banks.getHeight() / 2);
            idle();
        }
        View row = byText(banks, bank);
        // The click uses the row's real adapter position, so the form reads the right bank.
        banks.performItemClick(row, banks.getPositionForView(row), 0);
        idle();
    }

    void choose(Spinner spinner, String text) {
        // Items are matched by their toString text. The first match is selected, and idle() lets
        // the selection listener run.
        for (int i = 0; i < spinner.getCount(); i++)
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        // A text with no match fails the test and names the missing text.
        throw new AssertionError("no " + text);
    }

    @Test
    public void olderBankFormChangesTheCard() throws Exception {
        launchLoggedIn(OWNER, MainActivity.class);
        AddBankNumActivity a = start(AddBankNumActivity.class);
        waitUntil("the account", () -> text(a, R.id.et_bank_num).length() > 0);
        // An account that already has a card gets the change-card title and a filled form.
        assertEquals("修改银行卡", text(a, R.id.tv_top_title));
        // The holder name and card number are shown masked. The save below still stores the full
        // name.
        assertEquals("*店主", text(a, R.id.et_person_name));
        assertEquals("622*********4567", text(a, R.id.et_bank_num));
        assertEquals("中国工商银行", text(a, R.id.account_bank_view));
        assertEquals("昆明人民中路支行", text(a, R.id.et_bank_branch));
        assertEquals("云南省 昆明市 五华区", text(a, R.id.tv_address));

        pickBank(a, "招商银行");
        assertEquals("招商银行", text(a, R.id.account_bank_view));
        click(a, R.id.tv_address);
        Dialog area = dialog();
        choose((Spinner) area.findViewById(R.id.sp_county), "盘龙区");
        click(area.findViewById(R.id.btn_ok));
        assertEquals("云南省 昆明市 盘龙区", text(a, R.id.tv_address));
        // Focusing the number field clears the masked number, so a new full number can be typed.
        a.findViewById(R.id.et_bank_num).requestFocus();
        assertEquals("", text(a, R.id.et_bank_num));
        type(a, R.id.et_bank_num, "6225880000009876");
        type(a, R.id.et_bank_num_retype, "6225880000009876");
        type(a, R.id.et_bank_branch, "昆明北京路支行");
        // Saving goes through a confirmation dialog. Only its positive button sends the form.
        click(a, R.id.tv_save_info);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitUntil("the answer", () -> "保存成功".equals(toast()));
        assertTrue(a.isFinishing());
        synchronized (server.db) {
            // The seeded first card row is updated in place with the new number, bank, branch and
            // county.
            JSONObject c = server.db.bankCards.get(0);
            assertEquals("张店主", c.getString("accountholder"));
            assertEquals("6225880000009876", c.getString("bankCardcode"));
            assertEquals("招商银行", c.getString("bankName"));
            assertEquals("昆明北京路支行", c.getString("bankSubbranch"));
            assertEquals("盘龙区", c.getString("area"));
        }
    }

    @Test
    public void olderBankFormChecksEachField() throws Exception {
        launchLoggedIn(NO_CARD, MainActivity.class);
        AddBankNumActivity a = start(AddBankNumActivity.class);
        waitUntil("the profile", () -> text(a, R.id.et_person_name).length() > 0);
        // An account without a card gets the add-card title.
        assertEquals("添加银行卡", text(a, R.id.tv_top_title));
        // Each row gives the name to type (null leaves it), the bank to pick (null or empty picks
        // none), the branch, and in its last cell the expected toast. The fourth cell is not read.
        // The rows show that the form checks the bank first, then the name, then the branch and
        // area together.
        String[][] steps = {
                {null, "", "", "", "请选择开户银行"},
                {"", "招商银行", "", "", "请输入持卡人姓名"},
                {"王老板", null, "", "", "请填写开户支行和开户地区"},
                {null, null, "昆明北京路支行", "", "请填写开户支行和开户地区"}};
        for (String[] s : steps) {
            if (s[0] != null) {
                // The name field gets focus before typing, the way a finger reaches it.
                a.findViewById(R.id.et_person_name).requestFocus();
                type(a, R.id.et_person_name, s[0]);
            }
            if (s[1] != null && !s[1].isEmpty()) pickBank(a, s[1]);
            type(a, R.id.et_bank_branch, s[2]);
            save(a);
            assertEquals(s[4], toast());
        }
        // the area dialog takes a whole area only
        click(a, R.id.tv_address);
        Dialog area = dialog();
        // Choosing only a province and confirming is refused. The dialog stays open, so the city
        // and county are chosen on the same dialog.
        choose((Spinner) area.findViewById(R.id.sp_province), "云南省");
        click(area.findViewById(R.id.btn_ok));
        assertEquals("请选择完整的省市区", toast());
        choose((Spinner) area.findViewById(R.id.sp_city), "昆明市");
        choose((Spinner) area.findViewById(R.id.sp_county), "官渡区");
        click(area.findViewById(R.id.btn_ok));
        // Each triple gives the number, the retyped number and the expected toast: an empty
        // number, a mismatch, then a seven-digit number too short for the form.
        String[][] numbers = {{"", "", "请输入银行卡号"}, {"62258800", "62258801", "两次输入的卡号不一致"},
                {"6225880", "6225880", "请输入正确的银行卡号"}};
        // Focus is given once so the number field's clear-on-focus runs before the loop types.
        a.findViewById(R.id.et_bank_num).requestFocus();
        for (String[] n : numbers) {
            type(a, R.id.et_bank_num, n[0]);
            type(a, R.id.et_bank_num_retype, n[1]);
            save(a);
            assertEquals(n[2], toast());
        }
        // the server takes card numbers of 12 to 19 digits
        type(a, R.id.et_bank_num, "62258800");
        type(a, R.id.et_bank_num_retype, "62258800");
        save(a);
        waitUntil("the refusal", () -> "银行卡号格式不正确".equals(toast()));
        synchronized (server.db) {
            assertNull(Db.first(server.db.bankCards, c -> NO_CARD.equals(c.getString("phone"))));
        }
        assertFalse(a.isFinishing());
        // a refused save does not hold up the next one
        type(a, R.id.et_bank_num, "6225880000009876");
        type(a, R.id.et_bank_num_retype, "6225880000009876");
        save(a);
        waitUntil("saved", () -> "保存成功".equals(toast()));
    }

    void save(AddBankNumActivity a) {
        // Every save taps the save button and then the confirmation dialog's positive button.
        click(a, R.id.tv_save_info);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
    }

    @Test
    public void olderBankFormFirstTimeCanOnlyBeSavedOrSkipped() {
        launchLoggedIn(NO_CARD, MainActivity.class);
        while (nextStarted() != null) {
        }
        // The addbank extra marks the first-time flow. The back button is hidden and a back press
        // leaves the screen open.
        AddBankNumActivity a = start(new Intent(app, AddBankNumActivity.class).putExtra("addbank", true), AddBankNumActivity.class);
        assertFalse(a.findViewById(R.id.ll_back).isShown());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Skipping goes to the main screen and finishes the form.
        click(a, R.id.tv_skip);
        started(ActMainActivity.class);
        assertTrue(a.isFinishing());
    }

    // ---- bind a card and verify it ----

    ActivityController<BindcardListActivity> cardList(String phone) {
        // mySales logs in and drains the launcher's starts. The list is built through a
        // controller, so tests can pause and resume it to make it reload.
        mySales(phone);
        return Robolectric.buildActivity(BindcardListActivity.class).setup();
    }

    static EditText field(Activity a, int id) {
        // The form fields are TitleEditView wrappers. Their inner EditText holds the text.
        return ((TitleEditView) a.findViewById(id)).getEditText();
    }

    /** Fills the new-card form; the address through the area dialog, as a touch on its field opens it. */
    void fillCard(BindcardActivity b, String holder, String no, String bank, String branch, String county) {
        // A null county leaves the area as it was. The validation steps use this to send the form
        // without an area.
        field(b, R.id.tev_bankcard_account).setText(holder);
        field(b, R.id.tev_bankcard_number).setText(no);
        choose(((TitleEditView) b.findViewById(R.id.tev_bankcard_start)).getSpinner(), bank);
        field(b, R.id.tev_bankcard_branch).setText(branch);
        if (county != null) pickArea(b, county);
    }

    void pickArea(BindcardActivity b, String county) {
        // The area field opens its dialog on a touch, not a click, so an ACTION_DOWN at (5,5)
        // stamped with the current uptime is sent. idle() lets the dialog show.
        long t = SystemClock.uptimeMillis();
        field(b, R.id.tev_bankcard_address).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        Dialog area = dialog();
        // Province, city and county are chosen in that order, as a user would, before confirming.
        choose((Spinner) area.findViewById(R.id.sp_province), "云南省");
        choose((Spinner) area.findViewById(R.id.sp_city), "昆明市");
        choose((Spinner) area.findViewById(R.id.sp_county), county);
        click(area.findViewById(R.id.btn_ok));
    }

    JSONObject cardOf(String phone) {
        synchronized (server.db) {
            // Returns a clone of the account's first card, so later reads see the row as it was at
            // this call.
            return (JSONObject) Db.first(server.db.bankCards, c -> phone.equals(c.getString("phone"))).clone();
        }
    }

    View firstCard(BindcardListActivity l, String state) {
        // Child 0 of the inner list is not a card row. Five cards count as six rows further down,
        // so the first card is child 1.
        ListView list = ((PullToRefreshListView) l.findViewById(R.id.lv_pull)).getRefreshableView();
        // The wait ends only when the first card shows the given state text, because the list
        // reloads from the server.
        waitUntil("the card " + state, () -> list.getChildCount() > 1 && shows(list.getChildAt(1), state));
        return list.getChildAt(1);
    }

    @Test
    public void bindACardThenVerifyItsAmount() {
        ActivityController<BindcardListActivity> c = cardList(NO_CARD);
        BindcardListActivity list = c.get();
        assertEquals("添加", text(list, R.id.tv_right_title));
        click(list, R.id.iv_top_right);
        BindcardActivity b = follow(BindcardActivity.class);
        // A new form hides the amount-check section.
        assertFalse(b.findViewById(R.id.ll_callback).isShown());
        fillCard(b, "王老板", "6225880000009876", "招商银行", "昆明北京路支行", "盘龙区");
        assertEquals("云南省 昆明市 盘龙区", field(b, R.id.tev_bankcard_address).getText().toString());
        click(b, R.id.btn_commit);
        BindcardDoneActivity done = follow(BindcardDoneActivity.class);
        JSONObject card = cardOf(NO_CARD);
        assertEquals("6225880000009876", card.getString("bankCardcode"));
        assertEquals("招商银行", card.getString("bankName"));
        assertEquals("盘龙区", card.getString("area"));
        // A submitted card waits in audit status 2, still unverified.
        assertEquals(2, card.getIntValue("auditStatus"));
        assertFalse(card.getBooleanValue("isIdentity"));
        click(byText(done.getWindow().getDecorView(), "完成"));
        assertTrue(done.isFinishing());

        // back on the list: the new card waits for its amount
        c.pause().resume();
        View row = firstCard(list, "认证中");
        // The row shows the last four digits and a debit-card label.
        assertTrue(shows(row, "尾号 9876  借记卡"));
        click(row);
        BindcardActivity check = follow(BindcardActivity.class);
        // Opening a card under review shows the amount-check section, with its number locked.
        waitUntil("the card", () -> check.findViewById(R.id.ll_callback).isShown());
        assertEquals("尾号9876", text(check, R.id.tv_end_num));
        assertEquals("招商银行", text(check, R.id.tv_callback_cardname));
        assertFalse(field(check, R.id.tev_bankcard_number).isEnabled());
        click(check, R.id.ll_bank_info);
        BankInfoActivity info = follow(BankInfoActivity.class);
        waitUntil("the card", () -> field(info, R.id.tev_bankcard_number).getText().length() > 0);
        assertEquals("6225880000009876", field(info, R.id.tev_bankcard_number).getText().toString());
        assertEquals("云南省 昆明市 盘龙区", field(info, R.id.tev_bankcard_address).getText().toString());
        // The bank-info screen shows the full number and address but no status section.
        assertFalse(info.findViewById(R.id.ll_bank_status).isShown());

        // An empty amount is refused on the screen. A wrong one is refused by the server.
        click(check, R.id.btn_commit);
        assertEquals("请输入打款金额", toast());
        field(check, R.id.tev_callback_num).setText("1.00");
        click(check, R.id.btn_commit);
        waitUntil("the refusal", () -> "验证金额不正确".equals(toast()));
        // server.bankCheckAmount gives the amount the server expects for this card id.
        field(check, R.id.tev_callback_num).setText(server.bankCheckAmount(card.getIntValue("id")));
        click(check, R.id.btn_commit);
        waitUntil("the answer", () -> "银行卡验证成功".equals(toast()));
        assertTrue(check.isFinishing());
        // A correct amount marks the card verified and finishes the screen.
        assertTrue(cardOf(NO_CARD).getBooleanValue("isIdentity"));

        c.pause().resume();
        click(firstCard(list, "已绑定"));
        BindcardActivity bound = follow(BindcardActivity.class);
        // A bound card opens with the success title, a masked number and no commit button.
        waitUntil("the card", () -> text(bound, R.id.tv_state_total).equals("银行卡绑定成功"));
        assertEquals("**************9876", field(bound, R.id.tev_bankcard_number).getText().toString());
        assertFalse(bound.findViewById(R.id.btn_commit).isShown());
    }

    @Test
    public void bindCardChecksTheFormAndResubmitsAfterAFailedAudit() {
        ActivityController<BindcardListActivity> c = cardList(NO_CARD);
        BindcardListActivity list = c.get();
        click(list, R.id.iv_top_right);
        BindcardActivity b = follow(BindcardActivity.class);
        // Each row gives the holder, the number, the branch, the county (null picks none) and the
        // expected toast. The rows show the check order: holder, number, length (nine digits
        // refused, ten pass), branch, then area.
        String[][] steps = {{"", "", "", null, "请输入开户名"}, {"王老板", "", "", null, "请输入银行卡号"},
                {"王老板", "622588000", "", null, "银行卡号长度不正确"}, {"王老板", "6225880000", "", null, "请输入开户支行"},
                {"王老板", "6225880000", "昆明北京路支行", null, "请选择开户地区"}};
        for (String[] s : steps) {
            fillCard(b, s[0], s[1], "招商银行", s[2], s[3]);
            click(b, R.id.btn_commit);
            assertEquals(s[4], toast());
        }
        // the server takes 12 to 19 digits
        pickArea(b, "盘龙区");
        click(b, R.id.btn_commit);
        waitUntil("the refusal", () -> "银行卡号格式不正确".equals(toast()));
        synchronized (server.db) {
            assertNull(Db.first(server.db.bankCards, x -> NO_CARD.equals(x.getString("phone"))));
        }
        // The full 16-digit number passes, and the done screen's finish button closes it.
        field(b, R.id.tev_bankcard_number).setText("6225880000009876");
        click(b, R.id.btn_commit);
        click(byText(follow(BindcardDoneActivity.class).getWindow().getDecorView(), "完成"));

        // three wrong amounts fail the audit
        c.pause().resume();
        click(firstCard(list, "认证中"));
        BindcardActivity check = follow(BindcardActivity.class);
        waitUntil("the card", () -> check.findViewById(R.id.ll_callback).isShown());
        // Three wrong amounts move the card to audit status 1, failed. Resetting the toasts after
        // each answer makes the next wait see the new toast rather than the identical old one.
        for (int i = 0; i < 3; i++) {
            field(check, R.id.tev_callback_num).setText("1.00");
            click(check, R.id.btn_commit);
            waitUntil("the refusal", () -> "验证金额不正确".equals(toast()));
            ShadowToast.reset();
        }
        assertEquals(1, cardOf(NO_CARD).getIntValue("auditStatus"));
        // a card not verified yet keeps another from being added
        click(list, R.id.iv_top_right);
        assertEquals("您有未通过认证的银行卡，暂时不能添加新卡", alert());

        // the list knows it after a pull
        MeJobsTest.pull(this, (PullToRefreshListView) list.findViewById(R.id.lv_pull), true);
        click(firstCard(list, "认证失败"));
        BindcardActivity again = follow(BindcardActivity.class);
        waitUntil("the card", () -> again.findViewById(R.id.ll_fail_reason).isShown());
        // A failed card opens with the reason, the failure title and its number editable.
        assertEquals("失败原因：验证金额多次输入错误，请重新提交", text(again, R.id.tv_fail_reason));
        assertEquals("银行卡认证失败", text(again, R.id.tv_state_total));
        assertEquals("6225880000009876", field(again, R.id.tev_bankcard_number).getText().toString());
        assertTrue(field(again, R.id.tev_bankcard_number).isEnabled());
        // The area is not kept, so the resubmission must pick it again.
        click(again, R.id.btn_commit);
        assertEquals("请选择开户地区", toast());
        pickArea(again, "官渡区");
        click(again, R.id.btn_commit);
        follow(BindcardDoneActivity.class);
        // Resubmitting updates the same row back to status 2 with the new county. NO_CARD still
        // has exactly one card.
        JSONObject card = cardOf(NO_CARD);
        assertEquals(2, card.getIntValue("auditStatus"));
        assertEquals("官渡区", card.getString("area"));
        synchronized (server.db) {
            assertEquals(1, Db.all(server.db.bankCards, x -> NO_CARD.equals(x.getString("phone"))).size());
        }

        // five cards at most
        for (int i = 0; i < 4; i++) addCard(NO_CARD, "中国银行", "621661000000111" + i, true);
        c.pause().resume();
        waitUntil("five cards", () -> MeJobsTest.rows(((PullToRefreshListView) list.findViewById(R.id.lv_pull)).getRefreshableView()) == 6);
        click(list, R.id.iv_top_right);
        assertEquals("绑定的银行卡数量已达上限", alert());
    }

    // ---- real-name authentication ----

    /** Taps a photo button and answers the picker with a picture file, as the user picks one; waits for its upload. */
    void photo(NameAuthActivity a, int button) throws Exception {
        // The upload count is read before the tap, so the wait below can look for exactly one new
        // upload.
        int uploads = uploads();
        click(a, button);
        // The photo button starts the image picker for a result. The test answers that request
        // instead of showing a picker.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BaseSelectActivity.class.getName(), pick.getComponent().getClassName());
        File f = File.createTempFile("idcard", ".png");
        f.deleteOnExit();
        // A blank 32x20 PNG written to a temp file gives the upload real image bytes.
        BufferedImage img = new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", f);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getPath());
        // The picker's answer lists the chosen paths under select_result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The wait ends when the server holds one more upload and the screen's private upload task
        // is cleared, so the next photo or commit does not start mid-upload.
        waitUntil("the upload", () -> uploads() == uploads + 1 && hidden(a, "mUploadImageTask") == null);
    }

    int uploads() {
        synchronized (server.db) {
            // Counts the server's stored uploads under the db lock.
            return server.db.uploads.size();
        }
    }

    JSONObject realName(String phone) {
        synchronized (server.db) {
            // Returns the account's first real-name row, or null when it has none.
            return Db.first(server.db.realNames, n -> phone.equals(n.getString("phone")));
        }
    }

    @Test
    public void realNameWithTwoPhotosStaysPendingUntilAudited() throws Exception {
        MySalesActivity s = mySales(NO_CARD);
        click(s, R.id.ll_auth_person);
        NameAuthActivity a = follow(NameAuthActivity.class);
        assertEquals("未认证", text(a, R.id.tev_status));
        type(a, R.id.et_name, "王老板");
        type(a, R.id.et_idnum, "53010219800101123X");
        photo(a, R.id.ib_front);
        photo(a, R.id.ib_back);
        click(a, R.id.btn_commit);
        NameAuthDoneActivity done = follow(NameAuthDoneActivity.class);
        // The submitted record is pending (status 1), and both picture keys name stored uploads.
        JSONObject n = realName(NO_CARD);
        assertEquals("王老板", n.getString("realName"));
        assertEquals("53010219800101123X", n.getString("idNum"));
        assertEquals(1, n.getIntValue("status"));
        assertTrue(server.db.uploads.containsKey(n.getString("idCorrectsidePicture")));
        assertTrue(server.db.uploads.containsKey(n.getString("idOppositePicture")));
        click(byText(done.getWindow().getDecorView(), "完成"));
        assertTrue(done.isFinishing());

        // pending: the wallet says so and the form is locked
        MySalesActivity again = start(MySalesActivity.class);
        waitUntil("the state", () -> shows(again.findViewById(R.id.ll_auth_person), "认证中"));
        click(again, R.id.ll_auth_person);
        NameAuthActivity pending = follow(NameAuthActivity.class);
        waitUntil("the data", () -> text(pending, R.id.et_name).equals("王老板"));
        assertEquals("审核中", text(pending, R.id.tev_status));
        assertEquals("53010219800101123X", text(pending, R.id.et_idnum));
        assertFalse(pending.findViewById(R.id.et_name).isEnabled());
        assertFalse(pending.findViewById(R.id.btn_commit).isShown());
    }

    @Test
    public void realNameChecksEachInput() throws Exception {
        MySalesActivity s = mySales(NO_CARD);
        click(s, R.id.ll_auth_person);
        NameAuthActivity a = follow(NameAuthActivity.class);
        // The checks run in order: name, ID number, front photo, back photo.
        click(a, R.id.btn_commit);
        assertEquals("请输入真实姓名", toast());
        type(a, R.id.et_name, "王老板");
        click(a, R.id.btn_commit);
        assertEquals("请输入身份证号码", toast());
        type(a, R.id.et_idnum, "5301021980");
        click(a, R.id.btn_commit);
        assertEquals("请上传身份证正面照片", toast());
        photo(a, R.id.ib_front);
        click(a, R.id.btn_commit);
        assertEquals("请上传身份证反面照片", toast());
        photo(a, R.id.ib_back);
        // the server takes an ID number of 18 characters
        click(a, R.id.btn_commit);
        waitUntil("the refusal", () -> "身份证号码格式不正确".equals(toast()));
        assertNull(realName(NO_CARD));
        assertFalse(a.isFinishing());
    }

    @Test
    public void realNameShowsTheAuditResult() {
        // approved: the ID number is shown masked
        MySalesActivity s = mySales(OWNER);
        click(s, R.id.ll_auth_person);
        NameAuthActivity ok = follow(NameAuthActivity.class);
        waitUntil("the data", () -> text(ok, R.id.et_idnum).length() > 0);
        assertEquals("已认证", text(ok, R.id.tev_status));
        // An approved record shows the ID's first ten characters and masks the last eight.
        assertEquals("5301021980********", text(ok, R.id.et_idnum));
        assertFalse(ok.findViewById(R.id.btn_commit).isShown());

        // refused: the reason, and the form open again with the photos kept
        synchronized (server.db) {
            // Status 3 with an audit opinion marks the owner's record as refused.
            server.db.realNames.get(0).put("status", 3);
            server.db.realNames.get(0).put("auditOpinion", "照片不清晰");
        }
        MySalesActivity again = start(MySalesActivity.class);
        waitUntil("the state", () -> shows(again.findViewById(R.id.ll_auth_person), "认证失败"));
        click(again, R.id.ll_auth_person);
        NameAuthActivity refused = follow(NameAuthActivity.class);
        waitUntil("the data", () -> text(refused, R.id.et_name).length() > 0);
        assertEquals("认证失败", text(refused, R.id.tev_status));
        assertEquals("失败原因：照片不清晰", text(refused, R.id.tv_fail_reason));
        assertTrue(refused.findViewById(R.id.tv_fail_reason).isShown());
        type(refused, R.id.et_name, "张大店主");
        click(refused, R.id.btn_commit);
        follow(NameAuthDoneActivity.class);
        // Resubmitting updates record 1 back to pending with the new name. The seeded front
        // picture path is kept.
        JSONObject n = realName(OWNER);
        assertEquals(1, n.getIntValue("id"));
        assertEquals("张大店主", n.getString("realName"));
        assertEquals(1, n.getIntValue("status"));
        assertEquals("/upload/idcard/1_front_320x200.png", n.getString("idCorrectsidePicture"));
    }

    // ---- sales records ----

    /** GetSalesOrder's answer, as the host keeps it for SaleActivity (the list and the total left out). */
    JSONObject salesJson() throws Exception {
        HashMap<String, Object> day = new HashMap<>();
        // Asks for yesterday's sales, passing a timestamp one Db.DAY before now.
        day.put("day", Db.time(System.currentTimeMillis() - Db.DAY));
        JSONObject d = com.alibaba.fastjson.JSON.parseObject(HttpUtil.getHttp("/StatisticServer/Statistic/GetSalesOrder", day))
                .getJSONObject("Data");
        // The list and the total are removed, so the screen gets the answer as the host keeps it.
        d.remove("countOrderList");
        d.remove("totalSales");
        return d;
    }

    @Test
    public void salesRecordsShowTheWeekAndTheStoreRanking() throws Exception {
        JSONObject sale;
        synchronized (server.db) {
            sale = server.db.order("1");
            server.db.paid(sale, System.currentTimeMillis());
            // Today's visit count is set to 7, so the visit chart's last column can be checked.
            server.db.visitDay(1, Db.day(System.currentTimeMillis())).put("visits", 7);
        }
        launchLoggedIn(OWNER, MainActivity.class);
        while (nextStarted() != null) {
        }
        JSONObject json = salesJson();
        SaleActivity a = start(new Intent(app, SaleActivity.class).putExtra("sales_json", json.toJSONString()), SaleActivity.class);
        // The headline carries the server's myorderrate text after its prefix.
        assertEquals("您已超过" + json.getString("myorderrate"), text(a, R.id.tvProfit));
        View orders = a.findViewById(R.id.ll_my_sales_order), amounts = a.findViewById(R.id.ll_my_sales_amount),
                visits = a.findViewById(R.id.ll_my_sales_visit);
        // The three charts load on their own. The wait ends only when all three show their items.
        waitUntil("the charts", () -> visits.findViewById(R.id.ll_my_sales_item).isShown()
                && orders.findViewById(R.id.ll_my_sales_item).isShown() && amounts.findViewById(R.id.ll_my_sales_item).isShown());
        // text7 is each chart's last column, today: one paid order, its total price and seven
        // visits.
        assertEquals("1", ((TextView) orders.findViewById(R.id.ll_my_sales_text7)).getText().toString());
        assertEquals(sale.getDoubleValue("totalPrice"),
                Double.parseDouble(((TextView) amounts.findViewById(R.id.ll_my_sales_text7)).getText().toString()), 0);
        assertEquals("7", ((TextView) visits.findViewById(R.id.ll_my_sales_text7)).getText().toString());

        click(orders.findViewById(R.id.ll_my_sales_detail));
        // The order chart's detail opens SaleDetailActivity with type 20.
        Intent detail = started(SaleDetailActivity.class);
        assertEquals(20, detail.getIntExtra("type", 0));

        click(a, R.id.ll_click_top100);
        SalesOrderActivity ranking = follow(SalesOrderActivity.class);
        ListView list = (ListView) ranking.findViewById(R.id.listview);
        waitUntil("the stores", () -> list.getAdapter() != null);
        synchronized (server.db) {
            // The ranking lists every store in the db.
            assertEquals(server.db.stores.size(), list.getCount());
        }
        // The first rank reads " 1", with a leading space.
        assertEquals(" 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order)).getText().toString());
        click(MeJobsTest.row(list, " 阳光数码小店"));
        // A store row opens a web page at the server's base URL plus /h5/store/1.
        assertEquals(server.baseUrl() + "/h5/store/1", started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void salesRecordsOfAStoreGoneShowTheServersMessage() throws Exception {
        launchLoggedIn(OWNER, MainActivity.class);
        while (nextStarted() != null) {
        }
        // The JSON is fetched while the store still exists. Store id 0 is set afterwards, so only
        // the screen's own chart requests see no store.
        JSONObject json = salesJson();
        synchronized (server.db) {
            server.db.account(OWNER).put("storeId", 0);
        }
        // Toasts are reset so the wait counts only the three chart loads' answers. The latest one
        // says the account has no store.
        ShadowToast.reset();
        SaleActivity a = start(new Intent(app, SaleActivity.class).putExtra("sales_json", json.toJSONString()), SaleActivity.class);
        waitUntil("the three answers", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("您还没有店铺", toast());
        for (int chart : new int[]{R.id.ll_my_sales_order, R.id.ll_my_sales_amount, R.id.ll_my_sales_visit}) {
            // Each chart's detail answers with a no-records toast and starts nothing.
            click(a.findViewById(chart).findViewById(R.id.ll_my_sales_detail));
            assertEquals("暂无记录", toast());
            assertNull(nextStarted());
        }
    }

    static View monthRow(Activity p, String month) {
        // Searches the four fixed month slots for a visible row whose date matches. A month absent
        // from all four fails the test.
        for (int id : new int[]{R.id.ll_detail_1, R.id.ll_detail_2, R.id.ll_detail_3, R.id.ll_detail_4}) {
            View row = p.findViewById(id).findViewById(R.id.ll_detail);
            if (row.isShown() && month.equals(((TextView) row.findViewById(R.id.tv_date)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + month);
    }

    static int coins(View v) {
        // Counts visible ImageViews through the whole subtree. isShown also needs every ancestor
        // visible, so hidden slots add nothing.
        int n = v instanceof ImageView && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += coins(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
