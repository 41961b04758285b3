package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import backend.Db;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretra.MainActivity;
import com.welretra.statistics.activity.RankingActivity;
import com.welretra.statistics.activity.SaleDetailActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The statistics tab, its ten-day details and the rankings. */
public class StatisticsJobsTest extends AppTest {

    /**
     * The visit chart's item being shown is the sign that the tab's data has arrived.
     */
    MainActivity statistics(String phone) {
        MainActivity main = launchLoggedIn(phone, MainActivity.class);
        MeJobsTest.tab(this, main, "统计");
        waitUntil("the charts", () -> main.findViewById(R.id.ll_my_sales_visit_container).findViewById(R.id.ll_my_sales_item).isShown());
        // Pops every activity start recorded so far, so a later follow() or nextStarted() sees
        // only starts caused after this point.
        while (nextStarted() != null) {
        }
        return main;
    }

    /** Opens the detail of one chart (its title bar), as the user taps it. */
    SaleDetailActivity detail(MainActivity main, int chart) {
        // The tap goes to the title container inside the given chart's layout. Waiting for exactly
        // 10 adapter rows makes sure every day is bound before any dayValue read.
        click(main.findViewById(chart).findViewById(R.id.rl_title_container));
        SaleDetailActivity d = follow(SaleDetailActivity.class);
        ListView list = (ListView) d.findViewById(R.id.listview);
        waitUntil("the days", () -> list.getCount() == 10);
        return d;
    }

    /** The value the detail lists for a day "yyyy-MM-dd" (scrolling to its row). */
    static double dayValue(SaleDetailActivity d, String day) {
        // Scrolls up a full height at a time until the list is at its top. Only attached children
        // are searched, and a ListView keeps views just for its visible rows. Moving down half a
        // height per pass overlaps the windows, so a row cut by the bottom edge is seen whole on
        // the next pass. Once the list cannot scroll down, the day is missing.
        ListView list = (ListView) d.findViewById(R.id.listview);
        while (list.canScrollList(-1)) list.scrollListBy(-list.getHeight());
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                // The date text is trimmed before comparing, and the value column is parsed as a
                // double, so "12.50" reads as 12.5.
                if (((TextView) r.findViewById(R.id.tv_time)).getText().toString().trim().equals(day))
                    return Double.parseDouble(((TextView) r.findViewById(R.id.tv_sales)).getText().toString().trim());
            }
            if (!list.canScrollList(1)) throw new AssertionError("no row for " + day);
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /** The paid, not refunded orders of store 1 on a day, as the server holds them (only a buyer's, when given). */
    List<JSONObject> sold(String day, String buyer) {
        // An order counts when it is store 1's, its OrderStatus is 2 or more, its ReturnStatus is
        // not 4, and its paymentTime starts with the given prefix. A "yyyy-MM" prefix, as built
        // from today().substring(0, 7), selects a whole month. A full day string selects one day.
        synchronized (server.db) {
            return Db.all(server.db.orders, o -> o.getIntValue("storeId") == 1 && o.getIntValue("OrderStatus") >= 2
                    && o.getIntValue("ReturnStatus") != 4 && o.getString("paymentTime").startsWith(day)
                    && (buyer == null || buyer.equals(o.getString("buyer"))));
        }
    }

    static String today() {
        // Db.day gives the same "yyyy-MM-dd" form that dayValue matches, so expected and shown
        // days compare as strings.
        return Db.day(System.currentTimeMillis());
    }

    /** One column of the ranking rows shown, top to bottom. */
    static List<String> column(RankingActivity r, int id) {
        // Reads only the attached child rows, so the result is what is on screen, not the whole
        // adapter. Rows without a view of that id are skipped.
        ListView list = ((PullToRefreshBase<ListView>) r.findViewById(R.id.pull_list)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Neighbouring values compare as doubles, so equal values pass either way. For example
     * ["3","3","1"] passes as descending and fails as ascending at the pair 3, 1. A non-numeric
     * entry throws NumberFormatException.
     */
    static void assertSorted(List<String> values, boolean ascending) {
        for (int i = 1; i < values.size(); i++) {
            int c = Double.compare(Double.parseDouble(values.get(i - 1)), Double.parseDouble(values.get(i)));
            assertTrue(values + (ascending ? " not ascending" : " not descending"), ascending ? c <= 0 : c >= 0);
        }
    }

    /** Taps a sort header and waits for the rows sorted that way. */
    void sortBy(RankingActivity r, int header, int column, boolean ascending) {
        click(r.findViewById(header));
        // The AssertionError is caught and turned into false, so waitUntil keeps polling while the
        // reload is under way. Fewer than two rows never counts as sorted.
        waitUntil("rows sorted", () -> {
            List<String> v = column(r, column);
            if (v.size() < 2) return false;
            try {
                assertSorted(v, ascending);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        // Index 2 of the compound drawables is the right-hand one, the sort arrow on the header
        // checkbox.
        assertNotNull("the arrow", ((CheckBox) r.findViewById(header)).getCompoundDrawables()[2]);
    }

    @Test
    public void ownerStatisticsFromTheServerThenTheDetails() {
        MainActivity main = statistics("13800000001");
        // Adds with BigDecimal so the month total carries no binary rounding before the final
        // division.
        BigDecimal month = BigDecimal.ZERO;
        for (JSONObject o : sold(today().substring(0, 7), null)) month = month.add(o.getBigDecimal("totalPrice"));
        double target;
        synchronized (server.db) {
            target = server.db.store(1).getDoubleValue("target");
        }
        String shown = text(main, R.id.tv_beat_count);
        // Expected value is month total × 100 ÷ target. For example 1500 sold against a 10000
        // target gives 15. The "%" is stripped before parsing.
        assertEquals(month.doubleValue() * 100 / target, Double.parseDouble(shown.replace("%", "")), 0.01);

        // each chart opens its own ten days
        int[] charts = {R.id.ll_my_sales_order_container, R.id.ll_my_sales_amount_container, R.id.ll_my_sales_visit_container,
                R.id.ll_my_sales_share_container, R.id.ll_my_sales_broadband_container};
        // Parallel arrays indexed by chart. They hold the title extra, the visits-record field for
        // charts 2 to 4 (null for the two order-based charts), and the "type" extra the detail is
        // started with.
        String[] titles = {"销售量", "销售额", "访问量", "分享数", "宽带办理"};
        String[] counters = {null, null, "visits", "shares", "broadband"};
        int[] types = {20, 22, 21, 21, 21};
        for (int i = 0; i < charts.length; i++) {
            SaleDetailActivity d = detail(main, charts[i]);
            assertEquals(titles[i], d.getIntent().getStringExtra("title"));
            assertEquals(types[i], d.getIntent().getIntExtra("type", 0));
            // Steps back one Db.DAY at a time over the ten days the detail lists.
            for (int back = 0; back < 10; back++) {
                String day = Db.day(System.currentTimeMillis() - back * Db.DAY);
                List<JSONObject> orders = sold(day, null);
                double want;
                // Chart 0 expects the count of sold orders and chart 1 their totalPrice sum. The
                // others expect the named counter of store 1's visits record for that day, or 0
                // when there is none.
                if (i == 0) {
                    want = orders.size();
                } else if (i == 1) {
                    want = 0;
                    for (JSONObject o : orders) want += o.getDoubleValue("totalPrice");
                } else {
                    synchronized (server.db) {
                        JSONObject v = Db.first(server.db.visits, x -> x.getIntValue("storeId") == 1 && x.getString("date").equals(day));
                        want = v == null ? 0 : v.getIntValue(counters[i]);
                    }
                }
                assertEquals(titles[i] + " " + day, want, dayValue(d, day), 0.001);
            }
        }
        // a day sent without its amount ends the list before that day
        SaleDetailActivity part = start(new Intent(app, SaleDetailActivity.class).putExtra("title", "销售额")
                .putExtra("data", "[{\"SaleDate\":\"2026-12-01\",\"SaleAmount\":\"5\"},{\"SaleDate\":\"2026-11-30\"}]"), SaleDetailActivity.class);
        // The data extra holds two days, the second without SaleAmount. Waiting for any row and
        // then asserting exactly 1 shows the list stopped before that day.
        ListView days = (ListView) part.findViewById(R.id.listview);
        waitUntil("the listed days", () -> days.getCount() > 0);
        assertEquals(1, days.getCount());
    }

    @Test
    public void pullDownRefreshesTheStatistics() {
        MainActivity main = statistics("13800000001");
        String before = text(main, R.id.tv_beat_count);
        int todayBefore = sold(today(), null).size();
        synchronized (server.db) {
            // Pays order "1" now, which adds one sold order today. The refreshed target text must
            // change, and today's order count must rise by exactly one.
            server.db.paid(server.db.order("1"), System.currentTimeMillis());
        }
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.my_pull_scrollview);
        MeJobsTest.pull(this, pull, true);
        waitUntil("the new target", () -> !text(main, R.id.tv_beat_count).equals(before));
        assertEquals(todayBefore + 1, dayValue(detail(main, R.id.ll_my_sales_order_container), today()), 0);

        // a failure shows the server's message
        synchronized (server.db) {
            // Without store 1 the next refresh fails, and the server's error text must appear as a
            // toast.
            server.db.stores.remove(server.db.store(1));
        }
        MeJobsTest.pull(this, pull, true);
        waitUntil("the message", () -> "店铺不存在".equals(toast()));
    }

    @Test
    public void clerkSeesOwnSalesAndTheStaffRanking() {
        synchronized (server.db) {
            // Makes the clerk the buyer of a newly paid order. The clerk's order chart then shows
            // exactly 1 for today, counting only the clerk's own sales.
            JSONObject o = server.db.order("1");
            o.put("buyer", "13800000006");
            server.db.paid(o, System.currentTimeMillis());
        }
        MainActivity main = statistics("13800000006");
        assertEquals(1, dayValue(detail(main, R.id.ll_my_sales_order_container), today()), 0);

        // the staff ranking, as the clerk's screen starts it
        Intent i = new Intent(app, RankingActivity.class);
        // False selects the staff ranking rather than the store ranking.
        i.putExtra("isShopRanking", false);
        RankingActivity r = start(i, RankingActivity.class);
        assertEquals("店员排行", text(r, R.id.tv_top_title));
        assertEquals("店员名", text(r, R.id.ranking_hint));
        assertEquals("0.00%", text(r, R.id.clerk_title));
        waitUntil("the staff", () -> column(r, R.id.tv_name).size() == 2);
        assertTrue(column(r, R.id.tv_name).containsAll(java.util.Arrays.asList("张店主", "李店员")));
        // Sorting ascending, then descending, on the same header checks that a second tap flips
        // the order.
        sortBy(r, R.id.sale_ranking, R.id.sale_orders, true);
        sortBy(r, R.id.sale_ranking, R.id.sale_orders, false);
    }

    @Test
    public void storeRankingSortToggles() {
        MainActivity main = statistics("13800000001");
        // The ranking's header must repeat the tab's target percentage as shown.
        String target = text(main, R.id.tv_beat_count);
        click(main, R.id.rl_total_container);
        RankingActivity r = follow(RankingActivity.class);
        assertEquals("店铺排行", text(r, R.id.tv_top_title));
        assertEquals("门店名", text(r, R.id.ranking_hint));
        assertEquals(target, text(r, R.id.clerk_title));
        waitUntil("five stores", () -> column(r, R.id.tv_name).size() == 5);
        // Before any tap the stores arrive ordered by share, highest first.
        assertSorted(column(r, R.id.sale_share), false);
        sortBy(r, R.id.share_ranking, R.id.sale_share, true);
        sortBy(r, R.id.share_ranking, R.id.sale_share, false);
        sortBy(r, R.id.browse_ranking, R.id.sale_browse, true);
        sortBy(r, R.id.sale_ranking, R.id.sale_orders, true);
        // Switching to the orders header clears the share header's arrow, so only one header
        // carries an arrow.
        assertNull(((CheckBox) r.findViewById(R.id.share_ranking)).getCompoundDrawables()[2]);
        sortBy(r, R.id.sale_ranking, R.id.sale_orders, false);
    }

    @Test
    public void rankingOfOneRowDoesNotSort() {
        launchLoggedIn("13800000002", MainActivity.class);
        Intent i = new Intent(app, RankingActivity.class);
        i.putExtra("isShopRanking", false);
        RankingActivity r = start(i, RankingActivity.class);
        waitUntil("the owner alone", () -> column(r, R.id.tv_name).size() == 1);
        synchronized (server.db) {
            // The copied clerk joins store 2 only after the list has loaded. A reload would be
            // expected to list the new clerk, so one row and no progress dialog show the tap sent
            // no request.
            JSONObject clerk = (JSONObject) server.db.account("13800000006").clone();
            clerk.put("phone", "13800000007");
            clerk.put("storeId", 2);
            server.db.accounts.add(clerk);
        }
        // the arrow moves, but no request goes out
        click(r, R.id.share_ranking);
        assertNotNull(((CheckBox) r.findViewById(R.id.share_ranking)).getCompoundDrawables()[2]);
        assertFalse(ProgressDialogOperate.isShowing());
        assertEquals(1, column(r, R.id.tv_name).size());
    }
}
