/*
 * Drives the me tab of a logged-in store account through its entries, earnings, bank-card binding,
 * customers, messages and settings, and checks each screen against the records held in server.db.
 * Each test logs in, either with meTab or by walking the login screen, then clicks views found by
 * id or by visible text and follows the activities the app starts. Every read or write of
 * server.db is done inside synchronized (server.db), so the test's checks and seeds never
 * interleave with other code that takes the same lock. The helpers tab, byText, row, item and pull
 * are static and take the test as a parameter, so they do not depend on an instance of this class.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Db;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kankan.wheel.widget.WheelView;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.login.activity.FirstPageActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.my.activity.CustomerActivity;
import com.welretra.my.activity.CustomerInfoActivity;
import com.welretra.my.activity.FinanceRecordsActivity;
import com.welretra.my.activity.MonthProfitDetailActivity;
import com.welretra.my.activity.MyNewsActivity;
import com.welretra.my.activity.NewAddBankCardActivity;
import com.welretra.my.activity.NewMySalesActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.my.activity.RefundActivity;
import com.welretra.my.activity.SettingActivity;
import com.welretra.ppshare.index.activity.FeedBackActivity;
import com.welretra.widget.PublicTitleView;

import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** The me tab, earnings, the bank card, customers, messages and settings. */
public class MeJobsTest extends AppTest {

    /**
     * Phone of the account most tests log in as. Tests that need a store with other data, such as
     * no customers or no bank card, log in with their own numbers.
     */
    static final String OWNER = "13800000001";

    // ---- helpers ----

    /** Clicks the bottom tab with this label. */
    static void tab(AppTest t, Activity main, String label) {
        // The bottom bar is the first child of the fl_bottom_tab container. Each of its children
        // is one tab, and the tab's third child (index 2) is the TextView that holds its label.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_bottom_tab)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            // Labels are compared by exact text, so the label passed in must match the shown text
            // character for character.
            if (label.equals(((TextView) item.getChildAt(2)).getText().toString())) {
                t.click(item);
                return;
            }
        }
        // Reached only when no tab carries the label. fail throws, so a caller never goes on with
        // a missing tab.
        fail("no tab " + label);
    }

    MainActivity meTab(String phone) {
        MainActivity main = launchLoggedIn(phone, MainActivity.class);
        // Tapping the tab may start activities. Draining nextStarted until it returns null empties
        // that queue, so a test's later nextStarted sees only what its own clicks start.
        tab(this, main, "我的");
        while (nextStarted() != null) {
        }
        return main;
    }

    /** The first visible view under root that shows this text. */
    static View byText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there and never
        // returns a view the user cannot see.
        if (root.getVisibility() != View.VISIBLE) return null;
        // A matching TextView is returned before any of its children are searched. The walk is
        // depth first, so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The list row (a direct child of the list) that shows this text. */
    static View row(ListView list, String text) {
        // Only rows attached as children are searched, so a row scrolled off screen is not found.
        // Callers scroll the list first where they need to.
        for (int i = 0; i < list.getChildCount(); i++)
            if (byText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        // The message lists the visible texts, to show what the list held instead. The return
        // after fail only satisfies the compiler, since fail always throws.
        fail("no row shows " + text + " in " + visibleTexts(list));
        return null;
    }

    /** The view of the list's i-th row (headers not counted), when shown. */
    static View item(ListView list, int i) {
        // Turns an adapter position into a child index: header count plus i, minus the first
        // visible position. With one header and the list scrolled to position 2, row 3 is child 1
        // + 3 - 2 = 2. An index outside the attached children makes getChildAt give null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** A finger pull: down from the top, or up at the end of the list. */
    static void pull(AppTest t, PullToRefreshBase<?> v, boolean down) {
        // For a pull up, the list is scrolled to its end first, so the drag starts where the list
        // can scroll no further.
        if (!down) {
            ListView list = (ListView) v.getRefreshableView();
            while (list.canScrollList(1)) list.scrollListBy(list.getHeight());
        }
        long now = SystemClock.uptimeMillis();
        // A pull down starts 20 px below the top and moves down. A pull up starts 20 px above the
        // bottom and moves up.
        float x = v.getWidth() / 2f, y = down ? 20 : v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 30 px make a 600 px drag, for example from y = 20 to y = 620 for a pull
        // down, with event times 10 ms apart.
        for (int i = 0; i < 20; i++) {
            y += down ? 30 : -30;
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 200 ms after the press, at the last position. idle then lets the
        // refresh or load started by the drag run.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        t.idle();
    }

    /** A tap on the wheel's row that shows this text. */
    void pick(WheelView wheel, String text) {
        // The wheel's rows are searched as views, so the wanted text must be among the rows the
        // wheel draws at that moment.
        View r = byText(wheel, text);
        assertNotNull(text + " not on the wheel", r);
        long t = SystemClock.uptimeMillis();
        // The press and release land at the row's vertical centre, 50 ms apart with no move
        // between them, so the wheel sees a tap rather than a scroll.
        float y = r.getTop() + r.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    String loadedUrl(WebViewActivity web) {
        // Robolectric's WebView shadow records the URL passed to loadUrl, so the page address can
        // be checked without loading anything.
        return shadowOf((WebView) web.findViewById(R.id.public_webview)).getLastLoadedUrl();
    }

    JSONObject card(String phone) {
        // The bank-card record bound to this phone. The tests check with assertNull that it is
        // absent before binding, and they call this inside the server.db lock.
        return Db.first(server.db.bankCards, b -> phone.equals(b.getString("phone")));
    }

    static String month() {
        // The current month as a four-digit year, a dash and a two-digit month. earned compares
        // this string by equals with the month field of the profit records.
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /** The store's earnings of one month (all months when null), as the server holds them. */
    BigDecimal earned(int storeId, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        // Summing under the server.db lock keeps the profit list from changing during the loop,
        // and a null month counts every record of the store. Two records of 12.50 and 7.50 sum to
        // 20.00, which callers turn through doubleValue into the string "20.0" to compare with the
        // screen.
        synchronized (server.db) {
            for (JSONObject p : server.db.profits)
                if (p.getIntValue("storeId") == storeId && (month == null || month.equals(p.getString("month"))))
                    sum = sum.add(p.getBigDecimal("profit"));
        }
        return sum;
    }

    // ---- the me tab ----

    @Test
    public void meTabEntriesOpenTheirScreens() {
        MainActivity main = meTab(OWNER);
        // ids and screens are parallel arrays: the entry clicked at index i must start the class
        // at the same index, so the two arrays must change together.
        int[] ids = {R.id.my_order_all, R.id.ib_wait_paid, R.id.ib_return, R.id.my_income, R.id.my_card, R.id.my_client,
                R.id.my_news_layout, R.id.my_setting, R.id.my_welfare};
        Class<?>[] screens = {OrderActivity.class, OrderActivity.class, RefundActivity.class, NewMySalesActivity.class,
                NewAddBankCardActivity.class, CustomerActivity.class, MyNewsActivity.class, SettingActivity.class,
                WebViewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the wait-for-payment entry is checked to pass its own view id as the selected
            // extra of the order screen.
            if (ids[i] == R.id.ib_wait_paid) assertEquals(R.id.ib_wait_paid, next.getIntExtra("selected", -1));
            if (ids[i] == R.id.my_welfare) {
                // the welfare page opens with the session's token
                WebViewActivity web = start(next, WebViewActivity.class);
                // Only the part up to the & after the token is checked, so any further query
                // parameters may follow.
                assertTrue(loadedUrl(web), loadedUrl(web).startsWith("http://portal.example/Home/Index?token=" + Contents.TOKEN + "&"));
            }
        }
    }

    // ---- earnings ----

    @Test
    public void earningsFromTotalToMonthToOrder() {
        JSONObject sale;
        synchronized (server.db) {
            // This paid order is the one whose row is looked for later among this month's records.
            sale = server.db.order("1");
            server.db.paid(sale, System.currentTimeMillis());
        }
        // the earnings come from the login answer that LoginActivity keeps
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        // Both flags are stored before the launcher starts. With them set, the flow below expects
        // the launcher to hand over to LoginActivity.
        prefs.putBooleanValue("netRemind", true);
        prefs.putBooleanValue("oneint", true);
        start(FirstPageActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.edit_login_username, OWNER);
        type(login, R.id.edit_login_pwd, PASSWORD);
        click(byText(login.getWindow().getDecorView(), "登录"));
        MainActivity main = follow(MainActivity.class);
        tab(this, main, "我的");
        click(main, R.id.my_income);
        NewMySalesActivity sales = follow(NewMySalesActivity.class);
        // The screen's text must equal the server's sum written as a double, for example "20.0"
        // rather than "20.00".
        assertEquals("" + earned(1, null).doubleValue(), text(sales, R.id.total_rebate_value));
        assertEquals("" + earned(1, month()).doubleValue(), text(sales, R.id.month_rebate_value));

        // total → one row per month → an older month's records
        click(sales, R.id.total_rebate);
        FinanceRecordsActivity records = follow(FinanceRecordsActivity.class);
        ListView months = (ListView) records.findViewById(android.R.id.list);
        // A TreeSet drops duplicate months and keeps them in string order. Its size is therefore
        // the expected row count, and its first element, the smallest string, is taken as the
        // oldest month.
        TreeSet<String> held = new TreeSet<>();
        synchronized (server.db) {
            for (JSONObject p : server.db.profits) if (p.getIntValue("storeId") == 1) held.add(p.getString("month"));
        }
        waitUntil("the months", () -> rows(months) == held.size());
        String oldest = held.first();
        // The oldest month is expected in the last row, so the list runs from newest to oldest.
        View last = item(months, held.size() - 1);
        assertTrue(shows(last, "￥" + earned(1, oldest).doubleValue()));
        click(last.findViewById(R.id.tv_detail));
        MonthProfitDetailActivity old = follow(MonthProfitDetailActivity.class);
        assertEquals(oldest + " 返利", old.getTitle().toString());
        ListView oldRows = (ListView) old.findViewById(android.R.id.list);
        // The wait ends as soon as any row shows. The loop then requires that every stored
        // description of that month is on screen.
        waitUntil("its records", () -> rows(oldRows) > 0);
        synchronized (server.db) {
            for (JSONObject p : server.db.profits)
                if (p.getIntValue("storeId") == 1 && oldest.equals(p.getString("month")))
                    assertTrue(shows(oldRows, p.getString("description")));
        }

        // this month's records → the order of one of them
        click(sales, R.id.month_rebate);
        // The sales screen is still alive under the records screens, and its month entry opens the
        // same detail screen, titled for this month.
        MonthProfitDetailActivity now = follow(MonthProfitDetailActivity.class);
        assertEquals("本月返利", now.getTitle().toString());
        ListView list = (ListView) now.findViewById(android.R.id.list);
        waitUntil("this month's records", () -> rows(list) > 0);
        View r = row(list, "订单号：" + sale.getString("orderNo"));
        assertTrue(shows(r, "未返利"));
        // performItemClick with the row's adapter position fires the list's item listener as a tap
        // would. The order intent must carry the order number and the id and type extras asserted
        // below.
        list.performItemClick(r, list.getPositionForView(r), 0);
        Intent order = nextStarted();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(sale.getString("orderNo"), order.getStringExtra("orderNo"));
        assertEquals(1, order.getIntExtra("orderid", 0));
        assertEquals(4, order.getIntExtra("order_type", 0));

        // the phone-bill earnings are a web page of the store
        click(sales, R.id.phone_cost);
        WebViewActivity web = follow(WebViewActivity.class);
        // The month in this URL is Calendar.MONTH plus one, since Calendar counts months from
        // zero: March gives 2 + 1 = 3. It is written without a leading zero, unlike month().
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith(Contents.H5_URL + "/Pages/YDSaleclub/Revenue.aspx?storeid=1&storemasterid=1001&month="
                + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "&"));
    }

    @Test
    public void earningsWithoutKeptLoginAnswerShowAToast() {
        // a returning user logged in by the launcher: nothing kept from an earlier LoginActivity login
        MainActivity main = meTab(OWNER);
        click(main, R.id.my_income);
        NewMySalesActivity sales = follow(NewMySalesActivity.class);
        assertEquals("获取数据失败", toast());
        // The empty total shows that no value from a login answer reached the screen.
        assertEquals("", text(sales, R.id.total_rebate_value));
    }

    // ---- bank card ----

    @Test
    public void bindBankCardPrefilledThenChanged() {
        MainActivity main = meTab(OWNER);
        click(main, R.id.my_card);
        NewAddBankCardActivity a = follow(NewAddBankCardActivity.class);
        // A non-empty card number is how the test knows the profile request has filled the form.
        waitUntil("the profile", () -> text(a, R.id.bankcard).length() > 0);
        assertEquals("张店主", text(a, R.id.name));
        assertEquals("6222020200001234567", text(a, R.id.bankcard));
        assertEquals("中国工商银行", text(a, R.id.bankbranch));
        assertEquals("昆明人民中路支行", text(a, R.id.bankinfo));
        assertEquals("云南省昆明市五华区", text(a, R.id.bankaddress));

        click(a, R.id.bank_branch);
        // The bank chooser is a dialog with a wheel: pick taps one of its drawn rows, and ok
        // applies the row to the form.
        pick((WheelView) dialog().findViewById(R.id.banks_view), "中国银行");
        click(dialog().findViewById(R.id.ok));
        assertEquals("中国银行", text(a, R.id.bankbranch));
        click(a, R.id.bank_address);
        // Only the area wheel is changed, so the province and city keep their prefilled values and
        // only the area in the address changes.
        pick((WheelView) dialog().findViewById(R.id.wv_select_address_area), "盘龙区");
        click(dialog().findViewById(R.id.tv_select_address_ok));
        assertEquals("云南省昆明市盘龙区", text(a, R.id.bankaddress));
        // The card number and the repeat field must match, or the screen refuses the form before
        // sending it.
        type(a, R.id.bankcard, "6217000011112222");
        type(a, R.id.bankcardnumber, "6217000011112222");
        type(a, R.id.bankinfo, "昆明北京路支行");
        click(a, R.id.commit);
        waitUntil("the answer", () -> "银行卡绑定成功".equals(toast()));
        synchronized (server.db) {
            // The test expects the changed values on the first stored card.
            JSONObject card = server.db.bankCards.get(0);
            assertEquals("6217000011112222", card.getString("bankCardcode"));
            assertEquals("中国银行", card.getString("bankName"));
            assertEquals("昆明北京路支行", card.getString("bankSubbranch"));
            assertEquals("盘龙区", card.getString("area"));
        }
    }

    @Test
    public void bindBankCardChecksEachField() {
        // This account has no bank card, so the form starts empty and each check can be reached in
        // turn.
        MainActivity main = meTab("13800000002");
        click(main, R.id.my_card);
        NewAddBankCardActivity a = follow(NewAddBankCardActivity.class);
        // Waiting for the activity's profile field keeps the checks from running before the
        // profile request has answered.
        waitUntil("the profile", () -> a.myProfileDataEntity != null);
        assertEquals("请选择", text(a, R.id.bankbranch));
        // Each row holds the name, the card number, the repeated number and the expected toast.
        // The rows run in order, and each fills one more field so the next check is reached; the
        // bank stays unchosen, as the last row shows.
        String[][] steps = {
                {"", "", "", "户名不能为空"},
                {"王老板", "", "", "请填写银行卡卡号"},
                {"王老板", "6217000011112222", "6217000011113333", "请确保两次的银行卡号一致"},
                {"王老板", "6217000011112222", "6217000011112222", "请选择开户行"}};
        for (String[] s : steps) {
            type(a, R.id.name, s[0]);
            type(a, R.id.bankcard, s[1]);
            type(a, R.id.bankcardnumber, s[2]);
            click(a, R.id.commit);
            assertEquals(s[3], toast());
        }
        click(a, R.id.bank_branch);
        // Confirming the bank dialog without moving the wheel accepts its current row, so only the
        // address check is left to fail.
        click(dialog().findViewById(R.id.ok));
        click(a, R.id.commit);
        assertEquals("开户地不能为空", toast());
        click(a, R.id.bank_address);
        // The address dialog is also confirmed unchanged. The assertions at the end show what
        // these untouched wheels stored: 中国工商银行, 云南省, 昆明市 and 五华区.
        click(dialog().findViewById(R.id.tv_select_address_ok));
        click(a, R.id.commit);
        assertEquals("支行信息不能为空", toast());
        // the server refuses a number that is no card number
        type(a, R.id.bankinfo, "昆明北京路支行");
        // A five-digit number, the same in both fields, passes the screen's own checks. Only the
        // server's answer refuses it, and no card is stored.
        type(a, R.id.bankcard, "12345");
        type(a, R.id.bankcardnumber, "12345");
        click(a, R.id.commit);
        waitUntil("the refusal", () -> "银行卡号格式不正确".equals(toast()));
        synchronized (server.db) {
            assertNull(card("13800000002"));
        }
        type(a, R.id.bankcard, "6217000011112222");
        type(a, R.id.bankcardnumber, "6217000011112222");
        click(a, R.id.commit);
        waitUntil("the answer", () -> "银行卡绑定成功".equals(toast()));
        synchronized (server.db) {
            // The bank, province, city and area saved are the values the untouched dialogs gave.
            JSONObject card = card("13800000002");
            assertEquals("中国工商银行", card.getString("bankName"));
            assertEquals("云南省", card.getString("province"));
            assertEquals("昆明市", card.getString("city"));
            assertEquals("五华区", card.getString("area"));
        }
    }

    // ---- customers ----

    @Test
    public void customersPageThenDialAndText() {
        synchronized (server.db) {
            // Nine copies of customer 1, with ids 100 to 108 and new names, join the two customers
            // already held, making 11. The first page therefore shows 10 rows, the next pull up
            // adds 1, and a third pull finds nothing.
            for (int i = 0; i < 9; i++) {
                // On each copy the id and consignee are overwritten, and the other fields keep
                // customer 1's values.
                JSONObject c = (JSONObject) server.db.customers.get(1).clone();
                c.put("id", 100 + i);
                c.put("consignee", "新客户" + i);
                server.db.customers.add(c);
            }
        }
        MainActivity main = meTab(OWNER);
        click(main, R.id.my_client);
        CustomerActivity a = follow(CustomerActivity.class);
        PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) a.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        waitUntil("page 1", () -> rows(list) == 10);
        pull(this, pull, false);
        waitUntil("page 2", () -> rows(list) == 11);
        pull(this, pull, false);
        waitUntil("no page 3", () -> "没有更多数据了".equals(toast()));

        while (list.canScrollList(-1)) list.scrollListBy(-list.getHeight());
        // The list is scrolled back to the top first, because row only searches attached rows and
        // this customer is customers.get(0).
        click(row(list, "陈小姐"));
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitUntil("the customer", () -> text(info, R.id.customer_name).equals("陈小姐"));
        assertEquals("13900000001", text(info, R.id.costomer_contact));
        assertEquals("云南省昆明市五华区翠湖南路3号", text(info, R.id.costomer_address));
        assertEquals("工作日送货", text(info, R.id.costomer_remark));
        synchronized (server.db) {
            JSONObject c = server.db.customers.get(0);
            // The purchase count is parsed from the first space-separated token, and the amount
            // after removing 元. Both must equal the stored values exactly (delta 0).
            assertEquals(c.getDoubleValue("totalBuyAmount"), Double.parseDouble(text(info, R.id.costomer_buy_record).split(" ")[0]), 0);
            assertEquals(c.getDoubleValue("totalBuyMoney"), Double.parseDouble(text(info, R.id.costomer_buy_money).replace("元", "").trim()), 0);
        }
        // The dial and SMS intents must use the customer's number as tel: and smsto: URIs. These
        // actions only open the dialer or the composer; they do not place a call.
        click(info, R.id.constomer_call);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        click(info, R.id.costomer_sms);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000001", sms.getDataString());
    }

    @Test
    public void customerGoneMeanwhileShowsTheServersMessage() {
        MainActivity main = meTab(OWNER);
        click(main, R.id.my_client);
        CustomerActivity a = follow(CustomerActivity.class);
        ListView list = ((PullToRefreshBase<ListView>) a.findViewById(R.id.listview)).getRefreshableView();
        waitUntil("the list", () -> rows(list) == 2);
        synchronized (server.db) {
            // Removing customer 0 after the list has loaded leaves its row on screen, so tapping
            // the row asks the server for a customer it no longer holds.
            server.db.customers.remove(0);
        }
        click(row(list, "陈小姐"));
        CustomerInfoActivity info = follow(CustomerInfoActivity.class);
        waitUntil("the refusal", () -> "客户不存在".equals(toast()));
        click(info, R.id.constomer_call);
        // With the detail request refused, the call button starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void noCustomersShowTheEmptyView() {
        MainActivity main = meTab("13800000002");
        click(main, R.id.my_client);
        CustomerActivity a = follow(CustomerActivity.class);
        // This account has no customers. The server's empty-list message arrives as a toast, and
        // the ll_null view is shown.
        waitUntil("the server's message", () -> "暂无数据".equals(toast()));
        assertTrue(a.findViewById(R.id.ll_null).isShown());
    }

    // ---- messages ----

    @Test
    public void unreadMessagesLightTheRedDotUntilRead() {
        MainActivity main = meTab(OWNER);
        View dot = main.findViewById(R.id.my_news_remind_redpoint);
        // The dot appears only once the unread state arrives, so the test waits for it instead of
        // checking at once.
        waitUntil("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        click(main, R.id.my_news_layout);
        MyNewsActivity news = follow(MyNewsActivity.class);
        PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) news.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        List<JSONObject> held;
        synchronized (server.db) {
            // The news list is copied under the lock, so its size and entries stay fixed while the
            // screens are driven.
            held = new ArrayList<>(server.db.news);
        }
        waitUntil("the messages", () -> rows(list) == held.size());
        // main is paused while messages are read and resumed afterwards, as when the user leaves
        // the me tab and comes back. On resume the tab is expected to check the unread state
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        for (JSONObject n : held) {
            View r = row(list, n.getString("Title"));
            // An unread row's marker has one background colour. After the row is opened, the same
            // row, found again by its title, must show the grey colour.
            assertEquals(0xFFFF3F3F, ((ColorDrawable) r.findViewById(R.id.textView1).getBackground()).getColor());
            click(r);
            WebViewActivity web = follow(WebViewActivity.class);
            // Each message opens as a web page at the server's /h5/news/ path followed by its
            // Newsid.
            assertEquals(server.baseUrl() + "/h5/news/" + n.getIntValue("Newsid"), loadedUrl(web));
            assertEquals(0xFFB2B2B2, ((ColorDrawable) row(list, n.getString("Title")).findViewById(R.id.textView1).getBackground()).getColor());
        }
        // back on the me tab: all read, no dot
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil("no red dot", () -> dot.getVisibility() != View.VISIBLE);

        // a new message: the pull-down shows it first, and the dot again
        synchronized (server.db) {
            // fastjson's JSONObject(true) keeps keys in insertion order. The message's time is
            // now, so it is the newest.
            JSONObject n = new JSONObject(true);
            n.put("Newsid", 4);
            n.put("Title", "新品到店");
            n.put("Short", "");
            n.put("time", System.currentTimeMillis());
            server.db.news.add(n);
        }
        pull(this, pull, true);
        waitUntil("the new message", () -> rows(list) == held.size() + 1);
        // The pull down reloads from the first page, and the new message must be the first row.
        assertTrue(shows(item(list, 0), "新品到店"));
        pull(this, pull, false);
        waitUntil("no page 2", () -> "没有更多数据了".equals(toast()));
        // A second pause and resume makes the me tab check again, and the new unread message
        // brings the dot back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil("the red dot again", () -> dot.getVisibility() == View.VISIBLE);
    }

    // ---- settings ----

    @Test
    public void settingsClearCacheAboutAndHotline() throws Exception {
        MainActivity main = meTab(OWNER);
        click(main, R.id.my_setting);
        SettingActivity set = follow(SettingActivity.class);
        // The file is created after the settings screen has opened, and it must be gone once
        // clearing reports that it is done.
        File cached = new File(Contents.imagepath, "a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(set, R.id.ll_cleancache);
        waitUntil("the toast", () -> "缓存已清除".equals(toast()));
        assertFalse(cached.exists());

        click(set, R.id.ll_update);
        AboutUsActivity about = follow(AboutUsActivity.class);
        assertTrue(shows(about.getWindow().getDecorView(), "版本"));
        click(about, R.id.check_view);
        waitUntil("the answer", () -> "当前已是最新版本".equals(toast()));
        synchronized (server.db) {
            // The server now reports version 999 with a description, so the next check is expected
            // to show the update dialog with that text.
            server.db.app.put("version", "999");
            server.db.app.put("description", "修复若干问题");
        }
        click(about, R.id.check_view);
        waitUntil("the update dialog", () -> dialog() != null && dialog().isShowing() && shows(dialog().getWindow().getDecorView(), "修复若干问题"));

        // not role 50000: feedback is a call to the hotline
        click(set, R.id.ll_feedback);
        // The hotline text is found first, and its parent layout is what takes the tap.
        View hotline = byText(dialog().getWindow().getDecorView(), "点击拨打客服电话");
        assertTrue(shows(dialog().getWindow().getDecorView(), "10086"));
        click((View) hotline.getParent());
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Starting the dial also closes the dialog.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void feedbackOfRole50000ChecksThenSends() {
        // This account's role is 50000, so feedback opens FeedBackActivity instead of the hotline
        // dialog.
        MainActivity main = meTab("13800000050");
        click(main, R.id.my_setting);
        SettingActivity set = follow(SettingActivity.class);
        click(set, R.id.ll_feedback);
        FeedBackActivity fb = follow(FeedBackActivity.class);
        // The send button is the title bar's right button, reached through its mBtnRight field.
        View send = ((PublicTitleView) fb.findViewById(R.id.publicTitleView1)).mBtnRight;
        click(send);
        // Content is checked before contact, so each missing field gives its own toast in turn.
        assertEquals("意见内容不可以为空", toast());
        type(fb, R.id.content, "希望增加夜间配送");
        click(send);
        assertEquals("联系方式不可以为空", toast());
        type(fb, R.id.contact, "13800000050");
        click(send);
        // Cleared fields are the sign that the feedback was accepted. The newest stored entry is
        // then checked, with storeid 6 for this account's store.
        waitUntil("the fields cleared", () -> text(fb, R.id.content).isEmpty() && text(fb, R.id.contact).isEmpty());
        synchronized (server.db) {
            JSONObject f = server.db.feedback.get(server.db.feedback.size() - 1);
            assertEquals("希望增加夜间配送", f.getString("question"));
            assertEquals("6", f.getString("storeid"));
            assertEquals("13800000050", f.getString("user_name"));
        }
    }
}
