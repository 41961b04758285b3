/*
 * Drives the app under Robolectric as the role-5 account MARKET against a fake backend held in
 * server.db. It covers the four tabs of the market home, goods and store search, another store's
 * page and the income page. Each test launches logged in, waits with waitUntil for asynchronous
 * loads, then clicks views and checks started intents, toasts and shelf rows in the backend. Tests
 * and helpers that change or read server.db lock it first, so they do not race the backend's own
 * use of it. The helpers scroll lists, wait for layout, fake finger pulls and drain the queue of
 * started activities.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.SalesBestActivity;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.ppshare.index.activity.SearchGoodsActivity;
import com.welretra.ppshare.index.adapter.RecommendAdapter;
import com.welretra.ppshare.index.fragment.EveryMarketFragment;
import com.welretra.ppshare.index.widget.RecommendActiveItems;
import com.welretra.ppshare.index.widget.RecommendCommonItems;
import com.welretra.ppshare.store.activity.SearchStoreActivity;
import com.welretra.ppshare.store.activity.StoreInfoActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.ShoppingCartActivity;
import com.welretra.util.MapCoordinateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The market home of a role-5 account (IsDirectSaler 5), store search, visiting another store, and what role 5 changes elsewhere. */
public class MarketJobsTest extends AppTest {

    /**
     * Login number used by every test; it also reappears as userName in the expected income URL.
     */
    static final String MARKET = "13800000005";
    /**
     * Toast text the app shows once server.expireSessions() has made the backend refuse requests;
     * tests compare toast() with it.
     */
    static final String STALE = "非法请求：登录已失效，请重新登录";

    /**
     * Walks the recommend feed of tab 0: row 1 holds the banner pager, row 2 the news pager and
     * row 3 the activity card. Row numbers are adapter positions of the wrapped adapter, so they
     * count the pull-to-refresh header too.
     */
    @Test
    public void recommendTabOpensBannersNewsAndActivities() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        ListView lv = ((PullToRefreshListView) tab(main, 0).getView().findViewById(R.id.listview)).getRefreshableView();
        // A count of 11 marks the whole feed as loaded, headers and footers included; reading rows
        // before then would hit an empty or partial list.
        waitUntil("the feed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);

        ViewGroup banners = (ViewGroup) row(lv, 1).findViewById(R.id.looperviewpager);
        assertEquals(4, ((ViewPager) banners).getAdapter().getCount());
        Map<String, Intent> opened = new HashMap<>();
        // Each banner child is clicked and the next started intent is kept by class name, so a
        // later banner opening the same activity replaces an earlier one; nextStarted gives null
        // for a click that starts nothing.
        for (int i = 0; i < banners.getChildCount(); i++) {
            click(banners.getChildAt(i));
            Intent in = nextStarted();
            if (in != null) opened.put(in.getComponent().getClassName(), in);
        }
        // Banner URLs are built on server.baseUrl(), so the expected value follows the fake
        // backend's address.
        assertEquals(server.baseUrl() + "/h5/activity/1", opened.get(WebActivity.class.getName()).getStringExtra("url"));
        assertEquals("1", opened.get(SalesBestActivity.class.getName()).getStringExtra("hot_view"));

        ViewGroup news = (ViewGroup) row(lv, 2).findViewById(R.id.commonViewpager);
        click(news.getChildAt(0));
        // started skips intents of other classes, so stray starts from earlier clicks do not break
        // this lookup.
        Intent web = started(WebViewActivity.class);
        assertTrue(web.getStringExtra("url").contains("/h5/news/"));

        RecommendActiveItems active = (RecommendActiveItems) row(lv, 3);
        assertTrue(shows(active, "华为 Mate 10 全网通"));
        click(active.findViewById(R.id.img_bg));
        // Unlike the banner, the card's background image opens the same page with from=app&isapp=1
        // appended.
        assertEquals(server.baseUrl() + "/h5/activity/1?from=app&isapp=1", started(WebActivity.class).getStringExtra("url"));
        // Child 1 of the card's goods strip is the second goods item, id 2.
        click(((ViewGroup) active.findViewById(R.id.linearlayout)).getChildAt(1));
        assertEquals("2", started(GoodsDetailActivity.class).getStringExtra("id"));
        click(active.findViewById(R.id.img_share));
        View share = shareDialog(main);
        assertTrue(share.findViewById(R.id.share_contanir_layout).isShown());
        // The share dialog shows the card's share money as plain text, here 5.
        assertEquals("5", text(share, R.id.tv_share_money));
    }

    /**
     * Exercises the product cards at feed rows 7 and 8: putting goods on the shelf, store and
     * detail links, share, then paging both ways.
     */
    @Test
    public void recommendProductCardsAddShareAndPage() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) tab(main, 0).getView().findViewById(R.id.listview);
        ListView lv = ptr.getRefreshableView();
        waitUntil("the feed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);

        RecommendCommonItems oppo = (RecommendCommonItems) row(lv, 7);
        assertTrue(shows(oppo, "OPPO R11 合约机"));
        // The shelf row for store 5 and product 3 is checked in the backend before and after, so
        // the test proves the add reached the server and not just the screen.
        assertFalse(onShelf(5, 3));
        click(oppo.findViewById(R.id.add));
        // The card swaps its add button for share once the server accepts, so a visible share
        // button is the sign of success.
        waitUntil("added", () -> oppo.findViewById(R.id.share).isShown());
        assertEquals("上架成功", toast());
        assertTrue(onShelf(5, 3));

        click(oppo.findViewById(R.id.logo));
        assertEquals("1", started(StoreInfoActivity.class).getStringExtra(StoreInfoActivity.ID));
        click(oppo.findViewById(R.id.imgbg));
        assertEquals("3", started(GoodsDetailActivity.class).getStringExtra("id"));

        click(oppo.findViewById(R.id.share));
        assertNotNull(shareDialog(main));

        RecommendCommonItems changxiang = (RecommendCommonItems) row(lv, 8);
        // Product 4 is put on store 5's shelf straight in the backend, so the app's add is refused
        // by the server and the add button stays.
        synchronized (server.db) { // put on my shelf meanwhile (from another phone)
            server.db.shelves.add(new JSONObject().fluentPut("storeId", 5).fluentPut("productId", 4));
        }
        click(changxiang.findViewById(R.id.add));
        waitUntil("refused", () -> "商品已在您的店铺中".equals(toast()));
        assertTrue(changxiang.findViewById(R.id.add).isShown());

        // Scrolling to row 9 puts the list end on screen, so the pull-up gesture below asks for
        // the next page; with none left the count stays 11.
        row(lv, 9);
        pull(ptr, false);
        waitUntil("no more", () -> "没有更多数据了".equals(toast()));
        assertEquals(11, lv.getAdapter().getCount());
        RecommendAdapter feed = (RecommendAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first data item is kept by reference; after a pull down the adapter must hold a new
        // object there, which shows the feed was rebuilt rather than left in place.
        Object banners = feed.getDatas().get(0);
        // Back at the top so the pull-down gesture starts refreshing instead of scrolling.
        row(lv, 1);
        pull(ptr, true);
        // Waiting for !isRefreshing too keeps the count check from running during the refresh
        // animation.
        waitUntil("the feed built again", () -> feed.getDatas().get(0) != banners && !ptr.isRefreshing());
        assertEquals(11, lv.getAdapter().getCount());
    }

    /**
     * Tab 1 lists only the phones; the test checks each sort radio, opening goods, and paging once
     * the list grows past a page.
     */
    @Test
    public void haveGoodsPhoneSortsPagesAndOpensGoods() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        View page = show(main, 1).getView();
        PullToRefreshGridView ptr = (PullToRefreshGridView) page.findViewById(R.id.pg_have_goods_pullview);
        GridView grid = ptr.getRefreshableView();
        // first waits for exactly 4 cells and joins the shown texts of cell 0 with "|": name,
        // price, then a third field that changes with the sort.
        assertEquals("华为 畅享7 集团专享|999.00|已售0件", first(grid, 4));
        assertEquals(Arrays.asList("华为 畅享7 集团专享|999.00|已售0件", "华为 nova 2 裸机|2199.00|已售1件",
                "OPPO R11 合约机|2499.00|已售2件", "华为 Mate 10 全网通|2999.00|已售1件"), cells(grid)); // the phones only

        // radio_price toggles: the first click sorts dearest first, the second cheapest first.
        click(page.findViewById(R.id.radio_price));
        waitUntil("dearest first", () -> first(grid, 4).startsWith("华为 Mate 10 全网通|2999.00"));
        click(page.findViewById(R.id.radio_price));
        waitUntil("cheapest first", () -> first(grid, 4).startsWith("华为 畅享7 集团专享"));
        click(page.findViewById(R.id.radio_rebate));
        // With the rebate and review sorts the third field becomes the rebate and the good-review
        // rate instead of the sold count.
        waitUntil("biggest rebate first", () -> first(grid, 4).equals("OPPO R11 合约机|2499.00|返￥80"));
        click(page.findViewById(R.id.radio_dianping));
        waitUntil("best reviewed first", () -> first(grid, 4).equals("华为 Mate 10 全网通|2999.00|好评：100%"));
        click(page.findViewById(R.id.radio_sale));
        waitUntil("best selling first", () -> first(grid, 4).startsWith("华为 Mate 10 全网通|2999.00|已售"));

        click(grid.getChildAt(0));
        Intent detail = started(GoodsDetailActivity.class);
        assertEquals("1", detail.getStringExtra("id"));
        // Goods opened from this tab carry isFromMyShop true.
        assertTrue(detail.getBooleanExtra("isFromMyShop", false));

        // Seven clones of product 4 get ids 100 to 106, giving 11 phones; counts of 10 then 11
        // below show a first page of 10 and a second page of the one left.
        synchronized (server.db) {
            for (int i = 0; i < 7; i++) // more phones like 华为 畅享7, so the list runs past a page
                server.db.products.add(((JSONObject) server.db.product(4).clone()).fluentPut("id", 100 + i));
        }
        pull(ptr, true);
        waitUntil("page 1", () -> grid.getAdapter().getCount() == 10);
        // Selecting the last cell and idling lets the grid lay out at its end, so the pull up asks
        // for page 2.
        grid.setSelection(9);
        idle();
        pull(ptr, false);
        waitUntil("page 2", () -> grid.getAdapter().getCount() == 11);
    }

    /**
     * The filter panel is a fragment in R.id.root_layout of the main activity, hidden until
     * radio_more opens it.
     */
    @Test
    public void haveGoodsPhoneFilterPanelReloadsTheGrid() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        View page = show(main, 1).getView();
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.pg_have_goods_pullview)).getRefreshableView();
        // Waits for the four phones so the grid is loaded before the panel is used.
        first(grid, 4);
        View panel = main.getSupportFragmentManager().findFragmentById(R.id.root_layout).getView();
        assertFalse(panel.isShown());

        click(page.findViewById(R.id.radio_more));
        assertTrue(panel.isShown());
        waitUntil("the cities", () -> find(panel, "曲靖") != null);
        // Picking an entry closes the panel and reloads the grid; here the grid drops to 2 phones.
        click(find(panel, "曲靖"));
        assertFalse(panel.isShown());
        waitUntil("phones of 曲靖", () -> first(grid, 2).startsWith("华为 nova 2 裸机"));

        click(page.findViewById(R.id.radio_more));
        // Each later pick reloads again: the brand gives 3 cells and the 配件 type gives none, since
        // no phone has that type.
        click(find(panel, "华为"));
        waitUntil("phones of 华为", () -> first(grid, 3).startsWith("华为 畅享7 集团专享|999.00"));
        click(page.findViewById(R.id.radio_more));
        click(find(panel, "配件"));
        waitUntil("no phones among 配件", () -> grid.getAdapter().getCount() == 0);

        click(page.findViewById(R.id.radio_more));
        // Selection states are read only after layout, so the panel shows the state of the last
        // pick.
        waitUntil("laid out", () -> !panel.isLayoutRequested());
        assertTrue(find(panel, "配件").isSelected());
        assertFalse(find(panel, "华为").isSelected());
        // The click goes to the parent of the 类型 title, which folds the section; find only returns
        // shown TextViews, so 配件 then is not found.
        click((View) find(panel, "类型").getParent());
        waitUntil("类型 folded", () -> find(panel, "配件") == null);
        // Tapping the left area closes the panel without a pick.
        click(panel.findViewById(R.id.left_layout));
        assertFalse(panel.isShown());

        // Choosing a sort after filtering reloads without the filter, so all 4 phones return, best
        // selling first.
        click(page.findViewById(R.id.radio_sale));
        waitUntil("filter dropped", () -> first(grid, 4).startsWith("华为 Mate 10 全网通"));
    }

    /**
     * Tab 2 lists stores in batches behind R.id.check; cell 0, 门店, is an entry that opens store
     * search, so stores start at position 1.
     */
    @Test
    public void goodShopBatchesOpenSearchAndStores() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        View page = show(main, 2).getView();
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.goods_shop_gridview)).getRefreshableView();
        first(grid, 6);
        assertEquals(Arrays.asList("门店", "阳光数码小店", "春城通讯", "滇池直销店", "橙子营业厅", "有好店手机卖场"), cells(grid));
        click(page.findViewById(R.id.check));
        waitUntil("batch 2", () -> cells(grid).equals(Arrays.asList("门店", "代理云店")));
        click(page.findViewById(R.id.check));
        // A third press finds no batch and leaves batch 2 on screen, which is why the count is
        // still 2.
        waitUntil("no batch 3", () -> "没有更多数据了".equals(toast()));
        assertEquals(2, grid.getAdapter().getCount());
        // In batch 2 position 1 is store 6.
        tap(grid, 1);
        assertEquals("6", started(StoreInfoActivity.class).getStringExtra(StoreInfoActivity.ID));
        tap(grid, 0);
        assertNotNull(started(SearchStoreActivity.class));
    }

    /**
     * Tab 3 is a bare WebView; the URL carries the account's store id 5 and type 5.
     */
    @Test
    public void businessQueryShowsItsPage() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        WebView web = (WebView) show(main, 3).getView();
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/QueryIntergral.aspx?Appid=100000015&storeid=5&type=5",
                shadowOf(web).getLastLoadedUrl());
    }

    /**
     * All three list tabs are loaded first, then sessions expire, so each tab's next request is
     * the one the server refuses.
     */
    @Test
    public void marketTabsWhenTheServerRefuses() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) tab(main, 0).getView().findViewById(R.id.listview);
        ListView lv = ptr.getRefreshableView();
        waitUntil("the feed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
        View goods = show(main, 1).getView();
        GridView grid = ((PullToRefreshGridView) goods.findViewById(R.id.pg_have_goods_pullview)).getRefreshableView();
        first(grid, 4);
        View shops = show(main, 2).getView();
        GridView stores = ((PullToRefreshGridView) shops.findViewById(R.id.goods_shop_gridview)).getRefreshableView();
        first(stores, 6);
        server.expireSessions();

        show(main, 0);
        row(lv, 1);
        pull(ptr, true);
        // After a refused refresh the feed keeps only the banner row and the 为你推荐 marker row, plus
        // header and footer: 4 rows.
        waitUntil("banners and the marker only", () -> !ptr.isRefreshing() && lv.getAdapter().getCount() == 4);
        assertTrue(shows(row(lv, 2), "为你推荐"));

        show(main, 1);
        click(goods.findViewById(R.id.radio_sale));
        // A refused sort clears the grid and shows the empty text, unlike the store tab below.
        waitUntil("grid emptied", () -> grid.getAdapter().getCount() == 0 && STALE.equals(toast()));
        assertTrue(find(goods, "暂无商品") != null);

        show(main, 2);
        // The refused goods sort already left STALE as last toast; resetting keeps it from
        // satisfying the wait for the store tab.
        ShadowToast.reset();
        click(shops.findViewById(R.id.check));
        waitUntil("no new batch", () -> STALE.equals(toast()));
        // A refused batch keeps the six cells already shown.
        assertEquals(6, stores.getAdapter().getCount());
    }

    /**
     * Five extra stores push the result past one page; located stores a position first, so every
     * row shows a distance, here >500km from 0,0.
     */
    @Test
    public void searchGoodsGroupedByStore() {
        moreStores(5);
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        located();
        // The cart icon on the market fragment opens the cart before search is tried.
        click(main.getFragment(0).getView().findViewById(R.id.img_cart));
        assertNotNull(started(ShoppingCartActivity.class));
        click(main.getFragment(0).getView().findViewById(R.id.go_search));
        SearchGoodsActivity search = follow(SearchGoodsActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.listView1);
        ListView list = ptr.getRefreshableView();
        waitUntil("a page of stores", () -> list.getAdapter().getCount() == 37);
        // Rows 5 to 8 make one store group: store line, two goods, and a toggle row telling how
        // many goods are hidden.
        assertEquals(Arrays.asList("阳光数码小店|0871-65550001|好评率:100.0%|销量:8件|距离:>500km", "移动4G流量卡|￥50.00",
                "小米 6 积分购|￥1999.00", "查看其它1个商品"), rows(list, 5, 9));
        // The toggle expands the group: row 8 becomes the hidden goods and row 9 the collapse
        // toggle, whose click folds it back.
        click(row(list, 8).findViewById(R.id.cb_show_all));
        waitUntil("other goods shown", () -> rows(list, 8, 10).equals(Arrays.asList("小米 充电宝 10000mAh 购机券专享|￥99.00", "收起")));
        click(row(list, 9).findViewById(R.id.cb_show_all));
        waitUntil("other goods hidden", () -> rows(list, 8, 9).get(0).equals("查看其它1个商品"));

        // Row 35 brings the list end on screen so the pull up fetches page 2, growing 37 rows to
        // 40.
        row(list, 35);
        pull(ptr, false);
        waitUntil("page 2", () -> list.getAdapter().getCount() == 40);

        EditText key = (EditText) search.findViewById(R.id.et_keyword);
        key.setText("华为");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("stores with 华为", () -> list.getAdapter().getCount() == 17);
        assertEquals(Arrays.asList("春城通讯|0871-65550002|好评率:100.0%|销量:0件|距离:>500km", "华为 Mate 10 全网通|￥2999.00",
                "华为 畅享7 集团专享|￥999.00", "查看其它1个商品"), rows(list, 8, 12));
        // Row 10 is the second goods item of the 春城通讯 group, product 4; row 8, the group's store
        // line, opens store 2.
        click(row(list, 10));
        Intent detail = started(GoodsDetailActivity.class);
        assertEquals("4", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("isFromMyShop", false));
        click(row(list, 8));
        assertEquals("2", started(StoreInfoActivity.class).getStringExtra(StoreInfoActivity.ID));
    }

    /**
     * Store search opens from cell 0 of the store grid; names reads rows 2 up to the one before
     * last, so these lists hold two leading rows and one trailing row that are not stores.
     */
    @Test
    public void searchStoresSortsAndPages() {
        moreStores(5);
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        GridView grid = ((PullToRefreshGridView) show(main, 2).getView().findViewById(R.id.goods_shop_gridview)).getRefreshableView();
        first(grid, 6);
        located();
        tap(grid, 0);
        SearchStoreActivity search = follow(SearchStoreActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.listView1);
        ListView list = ptr.getRefreshableView();
        // The default order puts the nearest store first.
        waitUntil("a page of stores", () -> list.getAdapter().getCount() == 13);
        assertEquals("滇池直销店", names(list).get(0));

        click(search.findViewById(R.id.radio_sale));
        waitUntil("best selling first", () -> names(list).subList(0, 4).equals(Arrays.asList("阳光数码小店", "有好店手机卖场", "橙子营业厅", "春城通讯")));
        row(list, 11);
        pull(ptr, false);
        // Page 2 adds one store, 13 rows to 14; the extra stores appear in the best-selling order,
        // 新开小店4 at name index 10.
        waitUntil("page 2", () -> list.getAdapter().getCount() == 14);
        assertEquals("新开小店4", names(list).get(10));

        click(search.findViewById(R.id.radio_more));
        // radio_more toggles distance: first farthest first, with the list back to its first page
        // of 13 rows, where 滇池直销店 is absent; a second click gives nearest first.
        waitUntil("farthest first", () -> names(list).get(0).equals("代理云店") && list.getAdapter().getCount() == 13);
        assertFalse(names(list).contains("滇池直销店"));
        click(search.findViewById(R.id.radio_more));
        waitUntil("nearest first", () -> names(list).get(0).equals("滇池直销店"));
        click(search.findViewById(R.id.radio_dianping));
        // Every store has the same rating, so this order is the one the server lists them in.
        waitUntil("best rated first (all alike)", () -> names(list).subList(0, 3).equals(Arrays.asList("阳光数码小店", "春城通讯", "滇池直销店")));

        EditText key = (EditText) search.findViewById(R.id.et_keyword);
        key.setText("春城");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search keeps the two leading rows and the trailing row around the single
        // matching store: 4 rows.
        waitUntil("one store", () -> list.getAdapter().getCount() == 4);
        assertEquals("春城通讯|0871-65550002|好评率:100.0%|销量:0件|距离:>500km", rows(list, 2, 3).get(0));
        click(row(list, 2));
        assertEquals("2", started(StoreInfoActivity.class).getStringExtra(StoreInfoActivity.ID));

        server.expireSessions();
        key.setText("滇池");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A refused search leaves only the three non-store rows and the empty text 暂无店铺.
        waitUntil("refused", () -> list.getAdapter().getCount() == 3 && STALE.equals(toast()));
        assertNotNull(find(search.getWindow().getDecorView(), "暂无店铺"));
    }

    /**
     * Opens store 1, cell 1 of the first batch, and copies its goods onto store 5 with the one-key
     * add button.
     */
    @Test
    public void visitAnotherStoreAndCopyAllItsGoods() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        GridView grid = ((PullToRefreshGridView) show(main, 2).getView().findViewById(R.id.goods_shop_gridview)).getRefreshableView();
        first(grid, 6);
        tap(grid, 1);
        StoreInfoActivity store = follow(StoreInfoActivity.class);
        // The one-key add button has no id lookup here; it is child 1 of the root view inside
        // android.R.id.content.
        View oneKeyAdd = ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitUntil("store 1 and its recommended goods", () -> shows(store.getWindow().getDecorView(), "华为 Mate 10 全网通")
                && "阳光数码小店".equals(text(store, R.id.tv_store_name)));
        View decor = store.getWindow().getDecorView();
        assertTrue(shows(decor, "昆明市五华区人民中路1号"));
        assertTrue(shows(decor, "小米 充电宝 10000mAh 购机券专享"));
        // Another's store hides the top button group by giving it height 0 and hides shop_add.
        assertEquals(0, store.findViewById(R.id.top_button_groups).getLayoutParams().height);
        assertFalse(store.findViewById(R.id.shop_add).isShown());

        // The button shows only after the store's data loads, so the test waits before clicking.
        waitUntil("one-key add", oneKeyAdd::isShown);
        click(oneKeyAdd);
        // Three goods, 3, 5 and 10, are copied; a second press finds them all on the shelf and
        // only toasts.
        waitUntil("copied", () -> "成功添加3件商品到您的店铺".equals(toast()));
        assertTrue(onShelf(5, 3) && onShelf(5, 5) && onShelf(5, 10));
        click(oneKeyAdd);
        waitUntil("nothing left to copy", () -> "该店铺的商品已全部在您的店铺中".equals(toast()));
    }

    /**
     * Opens the account's own store from the logo on feed row 6; there the one-key add stays
     * hidden and the top buttons keep a height.
     */
    @Test
    public void ownStoreOffersNoOneKeyAdd() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        ListView lv = ((PullToRefreshListView) tab(main, 0).getView().findViewById(R.id.listview)).getRefreshableView();
        waitUntil("the feed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
        click(row(lv, 6).findViewById(R.id.logo));
        StoreInfoActivity store = follow(StoreInfoActivity.class);
        waitUntil("my goods", () -> shows(store.getWindow().getDecorView(), "华为 Mate 10 全网通"));
        View oneKeyAdd = ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertFalse(oneKeyAdd.isShown());
        assertTrue(store.findViewById(R.id.top_button_groups).getLayoutParams().height != 0);
    }

    @Test
    public void incomeOpensTheRevenuePage() {
        MainActivity main = launchLoggedIn(MARKET, MainActivity.class);
        click(main.getFragment(3).getView().findViewById(R.id.my_income));
        WebViewActivity web = follow(WebViewActivity.class);
        // The month is Calendar.MONTH plus one because Calendar counts months from 0: January
        // gives month=1.
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/Revenue.aspx?storeid=5&storemasterid=1005&month="
                + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "&userName=13800000005&appkey=YOUR_APP_KEY&token=" + Contents.TOKEN,
                web.getIntent().getStringExtra("url"));
        // The revenue page hides the share image.
        assertFalse(web.shareImg.isShown());
    }

    // ---- helpers ----

    /** The page fragment of a tab of the market home. */
    Fragment tab(MainActivity main, int i) {
        // Pages of a FragmentPagerAdapter are tagged "android:switcher:" plus pager id and
        // position; null comes back for a page not yet created.
        EveryMarketFragment market = (EveryMarketFragment) main.getFragment(0);
        return market.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    /** Scrolls a list to a row and returns its view. */
    View row(ListView lv, int pos) {
        // pos is an adapter position; the returned view is the child at pos minus the first
        // visible position, once pos is on screen.
        lv.setSelection(pos);
        waitUntil("row " + pos, () -> lv.getFirstVisiblePosition() <= pos && lv.getLastVisiblePosition() >= pos);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    /** A pull as a finger makes it: down near the edge, 20 moves of 30 px, up (down = pull down, else pull up). */
    void pull(View v, boolean down) {
        // All events share the down time t and come 10 ms apart; y starts 20 px from the top edge
        // or the bottom edge and travels 600 px, so a pull down ends at y 620.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = down ? 20 : v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 20; i++) {
            y += down ? 30 : -30;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the list run its refresh listener before the caller waits on results.
        idle();
    }

    /** The next started activity of this class (others skipped). */
    Intent started(Class<?> type) {
        // Intents of other classes are consumed and lost; null comes back when the queue runs
        // empty.
        Intent i;
        while ((i = nextStarted()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Whether the backend has this goods on this store's shelf. */
    boolean onShelf(int storeId, int productId) {
        // Locks server.db like the tests do, so the shelf is not read while the backend changes
        // it.
        synchronized (server.db) {
            return server.db.shelf(storeId, productId) != null;
        }
    }

    /** Gives the backend n more stores like 代理云店 (id 100 on), each selling its 小米 6, so store lists run past a page. */
    void moreStores(int n) {
        synchronized (server.db) {
            for (int i = 0; i < n; i++) {
                // Each new store copies store 6's fields, then takes id 100 plus i and the name
                // 新开小店 plus i; its shelf row puts product 2 on it.
                JSONObject st = (JSONObject) server.db.store(6).clone();
                st.put("id", 100 + i);
                st.put("name", "新开小店" + i);
                server.db.stores.add(st);
                server.db.shelves.add(new JSONObject().fluentPut("storeId", 100 + i).fluentPut("productId", 2));
            }
        }
    }

    /** The view of the share dialog shown over this activity, or null. */
    View shareDialog(FragmentActivity a) {
        // Idling first lets a pending dialog commit finish; the dialog is found by the tag
        // key_flag.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("key_flag");
        return d == null ? null : d.getView();
    }

    /** Shows a tab of the market home, as a tap on its title does. */
    Fragment show(MainActivity main, int i) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(i, false);
        // Idling lets the pager create the page before tab looks it up.
        idle();
        return tab(main, i);
    }

    /** The texts of the first cell of a grid or list once it holds this many rows. */
    String first(AbsListView g, int count) {
        // The count must match exactly, then layout must end with at least one child, so cell 0
        // exists when read.
        waitUntil(count + " rows", () -> g.getAdapter() != null && g.getAdapter().getCount() == count);
        waitUntil("laid out", () -> !g.isLayoutRequested() && g.getChildCount() > 0);
        return String.join("|", visibleTexts(g.getChildAt(0)));
    }

    /** The shown TextView with this text under a view. */
    static View find(View root, String text) {
        // Depth-first in child order, the first shown TextView whose whole text equals text wins;
        // hidden views never match.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The shown texts of each laid-out cell of a grid or list. */
    List<String> cells(AbsListView g) {
        // Only laid-out children are read, so cells scrolled off screen are left out.
        waitUntil("laid out", () -> !g.isLayoutRequested());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(String.join("|", visibleTexts(g.getChildAt(i))));
        return out;
    }

    /** The texts of rows from..to-1 of a list, by adapter position. */
    List<String> rows(ListView lv, int from, int to) {
        List<String> out = new ArrayList<>();
        // Each row is scrolled into view before reading, so rows off screen can be read too.
        for (int i = from; i < to; i++) out.add(String.join("|", visibleTexts(row(lv, i))));
        return out;
    }

    /** A tap on a row or cell of a list or grid. */
    void tap(AbsListView g, int pos) {
        // pos must already be on screen; performItemClick calls the item listener as a tap would,
        // without touch events.
        View v = g.getChildAt(pos - g.getFirstVisiblePosition());
        g.performItemClick(v, pos, g.getItemIdAtPosition(pos));
        idle();
    }

    /** The store names a list of stores shows, top down. */
    List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Skips the first two rows and the last one; each row between is scrolled into view and
        // its tv_shop_name read.
        for (int i = 2; i < list.getAdapter().getCount() - 1; i++) out.add(((TextView) row(list, i).findViewById(R.id.tv_shop_name)).getText().toString());
        return out;
    }

    /**
     * Stores the position as the app does when the location service answers here (no fix: 0,0 in Baidu coordinates).
     * The answer comes a few seconds after the first start only, so the tests store it themselves.
     */
    void located() {
        // bd_encrypt gives longitude at index 0 and latitude at index 1, as the stores below use
        // it; both are saved as strings.
        double[] p = MapCoordinateUtil.bd_encrypt(0, 0);
        SharedPreferencesHelper.getInstance(app).putStringValue("lat", p[1] + "");
        SharedPreferencesHelper.getInstance(app).putStringValue("lng", p[0] + "");
    }

    /**
     * The view with this id under v must be a TextView, or the cast fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
