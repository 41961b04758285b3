/*
 * End-to-end Robolectric tests drive the app's main screen, home list, theme square, search and
 * share dialogs against a test server whose in-memory database is read and changed inside
 * synchronized blocks on server.db. Each test launches MainActivity logged in, taps views found by
 * resource id, waits for asynchronous results with waitUntil, then checks visible rows, toasts,
 * started intents and the server's records. The helpers at the end find tabs, pages, the home
 * list, the banner pager and topic tiles, compare grid rows with product names looked up by id,
 * scroll lists to a text and drive the price-cut and share dialogs. Tests that page through lists
 * first seed extra recommended products with addRecommended so that more than one page exists.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Db;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.SalesBestActivity;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebActivity;
import com.welretra.index.activity.SearchActivity2;
import com.welretra.index.activity.SortSaleActivity2;
import com.welretra.store.activity.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen, home, theme square, search, add to my shop, share. */
public class HomeJobsTest extends AppTest {

    /**
     * Account that most tests log in with; its store is store 1 on the server, as the shelf(1, …)
     * and share checks below expect.
     */
    static final String OWNER = "13800000001";

    /**
     * Tabs 1 to 3 must each select the pager item with the same index and show a text expected on
     * that page; expect[p - 1] maps tab 1 to the first entry.
     */
    @Test
    public void mainScreenTabsSwitchBetweenHomeShopStatisticsAndMe() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpage);
        // The home list has three fixed rows before the goods rows, so a count above 3 means the
        // goods have arrived.
        waitUntil("home list", () -> rows(homeList(main)) > 3);
        assertTrue(shows(page(main, 0), "搜索商品"));
        String[] expect = {"阳光数码小店", "我的数据", "我的订单"};
        for (int i = 1; i <= 3; i++) {
            click(tab(main, i));
            assertEquals(i, pager.getCurrentItem());
            // A copy of the loop index, because the lambda can only capture an effectively final
            // local.
            int p = i;
            waitUntil("page " + i, () -> shows(page(main, p), expect[p - 1]));
        }
        click(tab(main, 0));
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Each reopen runs onPause and then onResume again, and onResume's initialization must report
     * why it failed: first an expired session, then an unreachable server.
     */
    @Test
    public void initAppOnResumeShowsItsFailure() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        server.expireSessions();
        reopen(main);
        waitUntil("stale-session message", () -> "非法请求：登录已失效，请重新登录".equals(toast()));
        // The server is stopped only after the first message has been seen, so the second resume
        // fails on the network and not on the session.
        server.stop();
        reopen(main);
        waitUntil("network message", () -> "网络异常！".equals(toast()));
    }

    /**
     * The server advertises version 203 with a description; the dialog must show that description,
     * and accepting it must download a file and offer it for install.
     */
    @Test
    public void dailyUpdateCheckOffersTheNewVersionOnceADay() throws Exception {
        synchronized (server.db) {
            server.db.app.put("version", "203");
            server.db.app.put("description", "修复若干问题");
        }
        launchLoggedIn(OWNER, MainActivity.class);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复若干问题", shadowOf(update).getMessage().toString());
        click(update.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("开始下载新版本", toast());
        // One-slot array, because the lambda cannot assign a local variable but can fill an array
        // element.
        Intent[] install = new Intent[1];
        waitUntil("install", () -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // A length of 4096 bytes checks that the downloaded file holds what the server sent.
        assertEquals(4096, new File(install[0].getData().getPath()).length());

        // a second start the same day asks no more
        ShadowAlertDialog.reset();
        // The latest dialog was cleared just before, so a null after the list has loaded means
        // this launch showed no update dialog.
        MainActivity again = launchLoggedIn(OWNER, MainActivity.class);
        waitUntil("home list", () -> rows(homeList(again)) > 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The home list loads 20 goods rows per page under its 3 fixed rows. With 20 added products
     * and 6 recommended goods that are already seeded, that gives 23 rows, then 29, and then the
     * end-of-list toast.
     */
    @Test
    public void homeShowsBusinessAndTopicTilesAndAPagedHotList() {
        addRecommended(20);
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ListView list = homeList(main);
        waitUntil("first page", () -> rows(list) == 3 + 20);
        waitUntil("banners", () -> banner(list).getAdapter() != null);
        // The banner frame's second child must hold four children, one for each of the four
        // banners that bannersOpenByTheirType taps by index.
        assertEquals(4, ((ViewGroup) ((ViewGroup) banner(list).getParent()).getChildAt(1)).getChildCount());

        // Selecting row 1 brings the business row on screen, and frame() lays it out so
        // findViewById can reach the broadband button.
        list.setSelection(1);
        frame();
        click(list.findViewById(R.id.ll_buss_broadband));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("宽带预约", web.getStringExtra("title"));
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/broadbrandmake.aspx?Appid=YOUR_APP_ID&storeid=1",
                web.getStringExtra("url"));
        // Starting the web screen for real checks that its WebView loaded exactly the url passed
        // in the extra.
        WebActivity page = start(web, WebActivity.class);
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.public_webview)).getLastLoadedUrl());

        int[] topics = {R.id.index_topic_img1, R.id.index_topic_img2, R.id.index_topic_img3, R.id.index_topic_img4};
        String[] names = {"手机", "配件", "移动业务", "活动"};
        // Tile i must open the topic screen with id i + 1 and the matching title, so tile 0 gives
        // id 1.
        for (int i = 0; i < 4; i++) {
            click(topic(list, topics[i]));
            Intent topic = nextStarted();
            assertEquals(SortSaleActivity2.class.getName(), topic.getComponent().getClassName());
            assertEquals(i + 1, topic.getIntExtra("id", -1));
            assertEquals(names[i], topic.getStringExtra("title"));
        }

        // pull(…, false) asks for the next page and pull(…, true) refreshes from the first page.
        pull(homePull(main), false);
        waitUntil("second page", () -> rows(list) == 3 + 26);
        // The added goods get older as their number grows, so 推荐商品20 is the oldest. It sits on the
        // second page: page one holds the 6 seeded rows and 推荐商品1 to 14, page two holds 15 to 20.
        assertNotNull(scrollTo(list, "推荐商品20"));
        pull(homePull(main), false);
        waitUntil("end of list", () -> "没有更多数据了".equals(toast()));
        assertEquals(3 + 26, rows(list));

        // Product 9 becomes recommended with the newest time, so a refresh must put it on the
        // first page, which stays capped at 20 goods rows.
        synchronized (server.db) {
            JSONObject p = server.db.product(9);
            p.put("recommend", 1);
            p.put("addedTime", Db.time(System.currentTimeMillis()));
        }
        pull(homePull(main), true);
        waitUntil("first page again", () -> rows(list) == 3 + 20);
        assertNotNull(scrollTo(list, "手机保护壳"));
    }

    /**
     * Banner index decides the action: 0 opens a web page with its info, 1 opens the activity
     * goods screen, 2 starts nothing, and 3 opens the detail of product 1.
     */
    @Test
    public void bannersOpenByTheirType() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ListView list = homeList(main);
        waitUntil("home list", () -> rows(list) > 3 && banner(list).getAdapter() != null);

        tapBanner(list, 0);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/activity/1", web.getStringExtra("url"));
        assertEquals("新春购机节", web.getStringExtra("info"));

        tapBanner(list, 1);
        SalesBestActivity hot = follow(SalesBestActivity.class);
        GridView grid = ((PullToRefreshGridView) hot.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
        // Activity 1 holds three goods on the server; tapping one must carry both the product id
        // and the activity id.
        waitUntil("activity goods", () -> grid.getAdapter().getCount() == 3);
        assertEquals(hot.getString(R.string.FragmentRecommend_hot2), text(hot, R.id.tv_top_title));
        click(scrollTo(grid, "华为 nova 2 裸机").findViewById(R.id.ll_goods_main));
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product id travels as a String extra while activityId is an int extra.
        assertEquals("8", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("activityId", 0));

        tapBanner(list, 2);
        // Banner 2 has a type that opens nothing, so no intent may have been started.
        assertNull(nextStarted());
        tapBanner(list, 3);
        detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
    }

    /**
     * The theme square opened from tile 1 starts on category 1 sorted by stock, high first.
     * Clicking the active sort again reverses it, and changing a filter puts the sort back to
     * stock.
     */
    @Test
    public void themeSquareFiltersSortsPagesAndAddsToMyShop() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ListView home = homeList(main);
        click(topic(home, R.id.index_topic_img1));
        SortSaleActivity2 square = follow(SortSaleActivity2.class);
        PullToRefreshGridView pull = (PullToRefreshGridView) square.findViewById(R.id.pg_pullview);
        GridView grid = pull.getRefreshableView();
        assertEquals("主题广场", text(square, R.id.tv_top_title));
        assertEquals("手机", text(square, R.id.bt_category));
        waitUntil("stock, high first", () -> names(grid).equals(names(4, 1, 3, 8)));
        // Stock is already the active sort, so this click only flips it to low first.
        click(square, R.id.ll_sort_stock);
        waitUntil("stock, low first", () -> names(grid).equals(names(8, 3, 1, 4)));
        // The first click on price sorts high first and the second click reverses to low first.
        click(square, R.id.ll_sort_price);
        waitUntil("price, high first", () -> names(grid).equals(names(1, 3, 8, 4)));
        click(square, R.id.ll_sort_price);
        waitUntil("price, low first", () -> names(grid).equals(names(4, 8, 3, 1)));
        click(square, R.id.ll_sort_sales);
        waitUntil("sales", () -> names(grid).equals(names(1, 3, 4, 8)));
        click(square, R.id.ll_sort_points);
        waitUntil("points", () -> names(grid).equals(names(3, 1, 8, 4)));

        // One drop-down list serves all three filter buttons; choose() reads whichever menu is
        // open.
        ListView menu = (ListView) square.findViewById(R.id.lv_condition_container);
        click(square, R.id.bt_category);
        choose(menu, "配件");
        assertEquals("配件", text(square, R.id.bt_category));
        waitUntil("accessories, sort back to stock", () -> names(grid).equals(names(9, 6, 7)));
        click(square, R.id.bt_points);
        choose(menu, square.getString(R.string.goods_type_ticket));
        waitUntil("coupon goods", () -> names(grid).equals(names(6)));
        click(square, R.id.bt_brand);
        choose(menu, "中国移动");
        assertEquals("中国移动", text(square, R.id.bt_brand));
        // An empty result leaves the grid empty and is also reported with a toast.
        waitUntil("none of 中国移动 for coupons", () -> grid.getAdapter().getCount() == 0);
        assertEquals("暂无数据", toast());
        click(square, R.id.bt_points);
        choose(menu, "全部");
        waitUntil("all of 中国移动", () -> names(grid).equals(names(9, 7)));

        View row = scrollTo(grid, "蓝牙运动耳机");
        click(row.findViewById(R.id.iv_goods_add));
        waitUntil("added", () -> "商品上架成功".equals(toast()));
        // After a successful add, the row hides its add icon and shows its share icon.
        assertFalse(row.findViewById(R.id.iv_goods_add).isShown());
        assertTrue(row.findViewById(R.id.iv_goods_share).isShown());
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged(); // drawn again, as after a scroll
        frame();
        // Looking the row up again after the redraw checks that the shared state is kept for the
        // item and not only in the view that was changed on tap.
        assertTrue(scrollTo(grid, "蓝牙运动耳机").findViewById(R.id.iv_goods_share).isShown());
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 7));
        }

        // This screen pages by 10, so 12 matching goods give 10 rows, then 12, then the
        // end-of-list toast.
        addRecommended(10);
        pull(pull, true);
        waitUntil("first page", () -> grid.getAdapter().getCount() == 10);
        pull(pull, false);
        waitUntil("second page", () -> grid.getAdapter().getCount() == 12);
        pull(pull, false);
        waitUntil("end of list", () -> "没有更多数据了".equals(toast()));
        assertEquals(12, grid.getAdapter().getCount());
    }

    /**
     * With no keyword the search refuses with a toast; with "华为" it finds products 4, 1 and 8 and
     * supports the same sorts as the theme square.
     */
    @Test
    public void searchAllGoodsFromHomeSortsPagesAndAddsToMyShop() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click(page(main, 0).findViewById(R.id.go_search));
        SearchActivity2 search = follow(SearchActivity2.class);
        PullToRefreshGridView pull = (PullToRefreshGridView) search.findViewById(R.id.pg_pullview);
        GridView grid = pull.getRefreshableView();
        assertEquals("搜索", text(search, R.id.tv_top_title));
        click(search, R.id.tv_search_btn);
        assertEquals("请输入关键词", toast());

        type(search, R.id.et_search_keyword, "华为");
        click(search, R.id.tv_search_btn);
        waitUntil("stock, high first", () -> names(grid).equals(names(4, 1, 8)));
        click(search, R.id.ll_sort_stock);
        waitUntil("stock, low first", () -> names(grid).equals(names(8, 1, 4)));
        click(search, R.id.ll_sort_price);
        waitUntil("price", () -> names(grid).equals(names(1, 8, 4)));
        click(search, R.id.ll_sort_sales);
        waitUntil("sales", () -> names(grid).equals(names(1, 4, 8)));
        click(search, R.id.ll_sort_points);
        waitUntil("points", () -> names(grid).equals(names(1, 8, 4)));

        // Product 8 is put on store 1's shelf on the server only, so the grid still offers the add
        // icon and the server must refuse the add.
        synchronized (server.db) {
            JSONObject shelf = new JSONObject();
            shelf.put("storeId", 1);
            shelf.put("productId", 8);
            server.db.shelves.add(shelf);
        }
        click(scrollTo(grid, "华为 nova 2 裸机").findViewById(R.id.iv_goods_add));
        waitUntil("refused", () -> "商品已在您的店铺中".equals(toast()));
        // A refused add must leave the add icon visible.
        assertTrue(scrollTo(grid, "华为 nova 2 裸机").findViewById(R.id.iv_goods_add).isShown());
        View row = scrollTo(grid, "华为 畅享7 集团专享");
        click(row.findViewById(R.id.iv_goods_add));
        waitUntil("added", () -> "商品上架成功".equals(toast()));
        assertTrue(row.findViewById(R.id.iv_goods_share).isShown());
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 4));
        }
        // Tapping the picture opens the detail with the product id as a String.
        click(row.findViewById(R.id.iv_search_goods_pic));
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));

        type(search, R.id.et_search_keyword, "没有这种商品");
        click(search, R.id.tv_search_btn);
        waitUntil("nothing found", () -> grid.getAdapter().getCount() == 0);
        assertEquals("暂无数据", toast());

        // Twelve added goods all match the keyword, giving one full page of 10 and a second page
        // of 2.
        addRecommended(12);
        type(search, R.id.et_search_keyword, "推荐商品");
        click(search, R.id.tv_search_btn);
        waitUntil("first page", () -> grid.getAdapter().getCount() == 10);
        pull(pull, false);
        waitUntil("second page", () -> grid.getAdapter().getCount() == 12);
        pull(pull, false);
        waitUntil("end of list", () -> "没有更多数据了".equals(toast()));
        pull(pull, true);
        waitUntil("first page again", () -> grid.getAdapter().getCount() == 10);
    }

    /**
     * A search opened from the shop tab looks only in the owner's store: the earphones (product 7)
     * exist on the server but are not shelved there, so the last search finds nothing.
     */
    @Test
    public void searchMyStoreFromTheShopTab() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click(tab(main, 1));
        click(page(main, 1).findViewById(R.id.go_search));
        SearchActivity2 search = follow(SearchActivity2.class);
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.pg_pullview)).getRefreshableView();
        type(search, R.id.et_search_keyword, "10");
        click(search, R.id.tv_search_btn);
        waitUntil("stock, high first", () -> names(grid).equals(names(10, 6, 1)));
        click(search, R.id.ll_sort_stock);
        waitUntil("stock, low first", () -> names(grid).equals(names(1, 6, 10)));
        click(search, R.id.ll_sort_sales);
        waitUntil("sales", () -> names(grid).equals(names(6, 1, 10)));
        click(search, R.id.ll_sort_price);
        waitUntil("price", () -> names(grid).equals(names(1, 10, 6)));
        type(search, R.id.et_search_keyword, "耳机");
        click(search, R.id.tv_search_btn);
        waitUntil("not in my shop", () -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void addFromTheHomeListThenShareWithAPriceCut() {
        synchronized (server.db) {
            server.db.product(7).put("recommend", 1); // a recommended goods that isn't in my shop yet
        }
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ListView list = homeList(main);
        waitUntil("hot list", () -> rows(list) > 3);
        View row = scrollTo(list, "蓝牙运动耳机");
        // Before the product is added, opening its picture passes addgoods true; after the add,
        // the detail opened at 353 gets false.
        click(row.findViewById(R.id.iv_hot_pic));
        assertTrue(nextStarted().getBooleanExtra("addgoods", false));
        click(row.findViewById(R.id.tv_hot_add));
        waitUntil("added", () -> "商品上架成功".equals(toast()));
        assertFalse(row.findViewById(R.id.tv_hot_add).isShown());
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 7));
        }
        click(row.findViewById(R.id.tv_hot_zan));
        Intent detail = nextStarted();
        assertEquals("7", detail.getStringExtra("id"));
        assertFalse(detail.getBooleanExtra("addgoods", true));

        // The price-cut dialog shows a price of 199 and a commission of 20, and the cut may range
        // from 0 to 20.
        Dialog price = openPriceCut(row.findViewById(R.id.tv_hot_share));
        assertEquals("蓝牙运动耳机", ((TextView) price.findViewById(R.id.tv_goodsname)).getText().toString());
        assertEquals("¥199", ((TextView) price.findViewById(R.id.tv_goodsprice)).getText().toString());
        assertEquals("20元", ((TextView) price.findViewById(R.id.tv_rebate)).getText().toString());
        EditText cut = (EditText) price.findViewById(R.id.et_changeprice);
        TextView real = (TextView) price.findViewById(R.id.tv_realprice);
        assertEquals("0-20", cut.getHint().toString());
        // 30 exceeds the commission of 20, so the field is clamped to 20 with a toast, and the
        // real price becomes 199 − 20 = 179.0.
        cut.setText("30");
        assertEquals("优惠金额不能超过佣金", toast());
        assertEquals("20", cut.getText().toString());
        assertEquals("179.0元", real.getText().toString());
        // A cut of 5 gives 199 − 5 = 194.0, and an empty field counts as no cut, giving 199.0.
        cut.setText("5");
        assertEquals("194.0元", real.getText().toString());
        cut.setText("");
        assertEquals("199.0元", real.getText().toString());
        click(price.findViewById(R.id.btn_giveup));
        assertFalse(price.isShowing());

        View share = shareDialog(main, openPriceCut(row.findViewById(R.id.tv_hot_share)));
        // For this owner the share dialog hides the block that shows a share rebate; the market
        // seller test expects it shown.
        assertFalse(share.findViewById(R.id.share_contanir_layout).isShown());
        // The ll_share_douban button starts an SMS whose body is the store name, the goods name
        // and the product's H5 link with the owner's storeMasterId.
        click(share.findViewById(R.id.ll_share_douban));
        Intent sms = nextStarted();
        assertEquals("阳光数码小店推荐：蓝牙运动耳机" + server.baseUrl() + "/h5/product/7?storeMasterId=1001",
                sms.getStringExtra("sms_body"));

        share = shareDialog(main, openPriceCut(row.findViewById(R.id.tv_hot_share)));
        // Cancel must close the share dialog so that a new one can be opened through the price cut
        // again.
        click(share.findViewById(R.id.share_cancel));
        share = shareDialog(main, openPriceCut(row.findViewById(R.id.tv_hot_share)));
        click(share.findViewById(R.id.ll_share_wx_f));
        // The share is recorded by the server asynchronously, so its list is polled under the same
        // lock used for every other access.
        waitUntil("share recorded", () -> {
            synchronized (server.db) {
                return server.db.shares.size() == 1;
            }
        });
        synchronized (server.db) {
            assertEquals(OWNER, server.db.shares.get(0).getString("phone"));
            assertEquals(1, server.db.shares.get(0).getIntValue("storeId"));
        }
    }

    @Test
    public void shareDialogShowsTheShareRebateToAMarketSeller() {
        // A different account whose store shelves the earphones and whose share dialog shows a
        // share rebate of 5.
        MainActivity main = launchLoggedIn("13800000005", MainActivity.class);
        click(tab(main, 1));
        click(page(main, 1).findViewById(R.id.go_search));
        SearchActivity2 search = follow(SearchActivity2.class);
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.pg_pullview)).getRefreshableView();
        type(search, R.id.et_search_keyword, "耳机");
        click(search, R.id.tv_search_btn);
        waitUntil("my goods", () -> names(grid).equals(names(7)));
        View share = shareDialog(search, openPriceCut(scrollTo(grid, "蓝牙运动耳机").findViewById(R.id.iv_goods_share)));
        assertTrue(share.findViewById(R.id.share_contanir_layout).isShown());
        assertEquals("5", ((TextView) share.findViewById(R.id.tv_share_money)).getText().toString());
    }

    // ---- helpers ----

    static View tab(MainActivity main, int i) {
        // The tab bar is the first child of fl_bottom_tab; child i is tab i, matching pager item
        // i.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_bottom_tab)).getChildAt(0);
        return bar.getChildAt(i);
    }

    static View page(MainActivity main, int i) {
        // Each tab's page is the view of fragment i of the main activity.
        return main.getFragment(i).getView();
    }

    static PullToRefreshBase<?> homePull(MainActivity main) {
        return (PullToRefreshBase<?>) page(main, 0).findViewById(R.id.pull_ref_recommend_list);
    }

    static ListView homeList(MainActivity main) {
        // The pull-to-refresh wrapper holds the real ListView that the rows live in.
        return (ListView) homePull(main).getRefreshableView();
    }

    /** The goods names a grid of search_goods_item rows shows, in order. */
    static List<String> names(AbsListView grid) {
        // Each row is built fresh by getView with no view to reuse, so rows off screen are read as
        // well and no scrolling is needed.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) row.findViewById(R.id.iv_search_goods_name)).getText().toString());
        }
        return out;
    }

    /**
     * Expected names are looked up by product id under the database lock, so comparing the lists
     * checks both which goods are shown and their order.
     */
    List<String> names(int... ids) {
        List<String> out = new ArrayList<>();
        synchronized (server.db) {
            for (int id : ids) {
                out.add(server.db.product(id).getString("name"));
            }
        }
        return out;
    }

    /** Taps the entry of an open drop-down menu. */
    static void choose(ListView menu, String entry) {
        // Only children that are laid out can be matched, so frame() runs first; the item position
        // is the first visible position plus the child index.
        frame();
        for (int c = 0; c < menu.getChildCount(); c++) {
            if (((TextView) menu.getChildAt(c)).getText().toString().equals(entry)) {
                menu.performItemClick(menu.getChildAt(c), menu.getFirstVisiblePosition() + c, 0);
                frame();
                return;
            }
        }
        // fail throws, so reaching it means no visible entry had that exact text.
        fail("no menu entry " + entry);
    }

    /** Taps a share button: the price-cut dialog opens. */
    Dialog openPriceCut(View shareButton) {
        // The share button first opens the price-cut dialog, which must be a ChangePriceDialog and
        // must be showing.
        click(shareButton);
        Dialog d = dialog();
        assertTrue(d instanceof ChangePriceDialog && d.isShowing());
        return d;
    }

    /** Shares out of the price-cut dialog: it closes and the platform choice opens. */
    View shareDialog(FragmentActivity a, Dialog priceCut) {
        click(priceCut.findViewById(R.id.btn_shareout));
        assertFalse(priceCut.isShowing());
        // The platform choice is a DialogFragment added under the tag "key_flag", and its showing
        // dialog holds the share buttons.
        DialogFragment share = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("key_flag");
        assertTrue(share.getDialog().isShowing());
        return share.getView();
    }

    /** A topic tile of the home list, once its category has come. */
    View topic(ListView list, int id) {
        // Row 2 is selected again on each try so the topic row stays laid out; a tile only counts
        // once it has a click listener, which it gets after its category has loaded.
        waitUntil("topics", () -> {
            list.setSelection(2);
            View v = list.findViewById(id);
            return v != null && v.hasOnClickListeners();
        });
        // The view is looked up again instead of kept from the lambda, because the list may have
        // rebuilt its rows in between.
        return list.findViewById(id);
    }

    /** The banner's pager (the first row of the home list). */
    static ViewPager banner(AbsListView list) {
        // Row 0 is selected and laid out so the banner frame exists before it is searched.
        list.setSelection(0);
        frame();
        ViewGroup frame = (ViewGroup) list.findViewById(R.id.fl_banner);
        // While the frame is still empty, a new ViewPager with no adapter is returned, so callers
        // that wait for an adapter keep waiting instead of failing on null.
        return frame.getChildCount() == 0 ? new ViewPager(list.getContext())
                : (ViewPager) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    /** Waits for the banner to turn to the picture, then taps it. */
    void tapBanner(AbsListView list, int index) {
        // The banner turns on its own, so the main looper is run forward one second at a time, for
        // at most 8 seconds, until the current item maps to the wanted banner. Items are taken
        // modulo 4, so item 6 means banner 2.
        for (int i = 0; i < 8 && banner(list).getCurrentItem() % 4 != index; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ViewPager pager = banner(list);
        assertEquals(index, pager.getCurrentItem() % 4);
        // A down and an up at the same point 50 ms apart form a tap on the current page; idle()
        // then runs what the tap starts.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
    }

    /** More recommended goods on the server, older than the seeded ones: 推荐商品1 … n. */
    void addRecommended(int n) {
        // Each new product is a copy of product 9 with its own id (101 to 100 + n), name and
        // recommend flag, so the fields not set here come from product 9.
        synchronized (server.db) {
            for (int i = 1; i <= n; i++) {
                JSONObject p = (JSONObject) server.db.product(9).clone();
                p.put("id", 100 + i);
                p.put("name", "推荐商品" + i);
                p.put("recommend", 1);
                // The added time is 100 + i days ago, so 推荐商品1 is the newest of the added goods
                // and 推荐商品n the oldest.
                p.put("addedTime", Db.time(System.currentTimeMillis() - (100 + i) * Db.DAY));
                server.db.products.add(p);
            }
        }
    }

    /** Leaves the screen and comes back to it, as the user does (onPause, onResume). */
    static void reopen(Activity a) {
        // Pause then resume, in that order, as when the user leaves the screen and returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Scrolls the list until a row showing the text is on screen, and returns that row. */
    View scrollTo(AbsListView list, String text) {
        // The step is the number of visible rows minus one, so each new window overlaps the last
        // by one row; with 5 rows on screen p goes 0, 4, 8. Math.max keeps the step at 1 when no
        // row is laid out.
        for (int p = 0; p < list.getCount(); p += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(p);
            frame();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (shows(list.getChildAt(c), text)) {
                    return list.getChildAt(c);
                }
            }
        }
        fail("no row shows " + text);
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

}
