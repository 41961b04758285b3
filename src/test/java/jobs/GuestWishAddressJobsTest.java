/*
 * Robolectric tests drive the real screens against the test server from AppTest, covering the
 * guest catalogue, the licence screen, the pay and licence dialogs, the Wi-Fi receiver that
 * governs an update download, and the TypedRecord packet round trip. Seed data on server.db is
 * changed only while holding its lock, since the server reads it from its own threads. Guest tests
 * enter through openGuestCatalogue, which goes from the launcher to the login screen and taps the
 * guest entry. The helpers at the bottom find views by their shown text, scroll lists and pick
 * rows from filter popups, calling frame so that views reflect the latest adapter data before they
 * are read.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import cn.jpush.cache.page.TypedRecord;
import cn.jpush.protocol.packet.Packet;
import cn.jpush.protocol.packet.Type3Message;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.ContactActivity;
import com.chinamobile.yunnan.activity.RoamActivity;
import com.chinamobile.yunnan.activity.RoamGoodsDetailActivity;
import com.chinamobile.yunnan.activity.RoamSalesBestActivity;
import com.chinamobile.yunnan.activity.RoamSortSaleActivity;
import com.chinamobile.yunnan.download.DownloadExcutor;
import com.chinamobile.yunnan.download.DownloadSharedPreferences;
import com.chinamobile.yunnan.util.LicenseTipDialog;
import com.chinamobile.yunnan.util.PayDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.google.protobuf.jpush.InvalidProtocolBufferException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebActivity;
import com.welretra.login.activity.FirstPageActivity;
import com.welretra.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The guest catalogue, the licence, the pay and licence dialogs, the network receiver, TypedRecord. */
public class GuestWishAddressJobsTest extends AppTest {

    @Test
    public void guestBrowsesCategoriesAndGoodsFromTheLoginScreen() {
        synchronized (server.db) {
            // Marking product 7 as recommended puts it in the guest list, which is why its name
            // and price can be scrolled to below.
            server.db.product(7).put("recommend", 1);
        }
        RoamActivity roam = openGuestCatalogue();
        ListView list = roamList(roam);
        assertEquals("随便逛逛", text(roam, R.id.tv_top_title));
        View categories = scrollTo(list, "配件");
        assertTrue(shows(categories, "手机"));
        // The guest list leaves out the 移动业务 category even though the filter menu in the next test
        // offers it.
        assertFalse(shows(list, "移动业务"));
        assertTrue(shows(scrollTo(list, "蓝牙运动耳机"), "¥199"));

        // The right half of the category row opens the second category; its id, title and guest
        // flag travel as intent extras.
        click(scrollTo(list, "配件").findViewById(R.id.ll_right));
        Intent sort = nextStarted();
        assertEquals(2, sort.getIntExtra("id", 0));
        assertEquals("配件", sort.getStringExtra("title"));
        assertTrue(sort.getBooleanExtra("isRoamShop", false));
        RoamSortSaleActivity category = start(sort, RoamSortSaleActivity.class);
        GridView grid = grid(category);
        waitUntil("accessories", () -> names(grid).equals(List.of("小米 充电宝 10000mAh 购机券专享", "蓝牙运动耳机", "手机保护壳")));

        // The cell at index 1 is the earphone, the second name in the order just awaited.
        click(grid.getChildAt(1).findViewById(R.id.ll_goods_main_sale));
        RoamGoodsDetailActivity detail = follow(RoamGoodsDetailActivity.class);
        waitUntil("goods detail", () -> text(detail, R.id.tv_header_title).equals("蓝牙运动耳机"));
        assertEquals("¥199", text(detail, R.id.tv_header_price));
        // Buying as a guest only asks to log in, and the positive button leads to LoginActivity.
        click(detail, R.id.btn_buy);
        Dialog tip = dialog();
        assertTrue(shows(tip.getWindow().getDecorView(), "登录后才能购买，是否现在登录？"));
        click(tip.findViewById(R.id.btn_tip_dialog_positive));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guestCategoryMenusFilterSortAndPage() {
        // Ten more accessories make three seeded plus ten, so paging below shows 10 on the first
        // page and 13 after the second.
        addAccessories(10);
        RoamActivity roam = openGuestCatalogue();
        // The left half of the phone category row opens that category directly, unlike the right
        // half used in the first test.
        click(scrollTo(roamList(roam), "手机").findViewById(R.id.ll_left));
        RoamSortSaleActivity category = follow(RoamSortSaleActivity.class);
        GridView grid = grid(category);
        waitUntil("phones", () -> names(grid).equals(List.of("华为 Mate 10 全网通", "OPPO R11 合约机", "华为 畅享7 集团专享", "华为 nova 2 裸机")));

        assertEquals(List.of("品牌", "华为", "小米", "OPPO"), pick(category, R.id.menu_brands_sale, "华为"));
        waitUntil("Huawei phones", () -> names(grid).equals(List.of("华为 Mate 10 全网通", "华为 畅享7 集团专享", "华为 nova 2 裸机")));
        assertEquals("华为", text(category, R.id.menu_brands_name_sale));
        assertEquals(List.of("默认排序", "价格", "销量", "佣金", "库存", "上架时间"), pick(category, R.id.menu_sort_sale, "价格"));
        waitUntil("by price", () -> names(grid).equals(List.of("华为 Mate 10 全网通", "华为 nova 2 裸机", "华为 畅享7 集团专享")));
        // Changing the brand resets the sort menu to its default label, and an empty result shows
        // the goodNull placeholder instead of the grid.
        pick(category, R.id.menu_brands_sale, "小米");
        waitUntil("no Xiaomi phones", () -> category.findViewById(R.id.goodNull).isShown());
        assertTrue(shows(category.findViewById(R.id.goodNull), "此分类下暂无商品"));
        assertEquals("默认排序", text(category, R.id.menu_sort_name_sale));

        // Changing the category resets the brand label to 品牌, so the earlier Xiaomi filter no
        // longer applies.
        assertEquals(List.of("全部", "手机", "配件", "移动业务", "活动"), pick(category, R.id.menu_categories_sale, "配件"));
        waitUntil("first page of accessories", () -> grid.isShown() && grid.getAdapter().getCount() == 10);
        assertEquals("品牌", text(category, R.id.menu_brands_name_sale));
        // Pulling from the bottom (false) loads the next page: 10 then 13; a third pull ends
        // refreshing without adding rows.
        pull((PullToRefreshGridView) category.findViewById(R.id.pull_ref_recommend_list_sale), false);
        waitUntil("second page", () -> grid.getAdapter().getCount() == 13);
        pull((PullToRefreshGridView) category.findViewById(R.id.pull_ref_recommend_list_sale), false);
        waitUntil("past the last page", () -> !((PullToRefreshGridView) category.findViewById(R.id.pull_ref_recommend_list_sale)).isRefreshing());
        assertEquals(13, grid.getAdapter().getCount());
    }

    @Test
    public void guestBannersOpenAPageAHotSaleAndGoods() {
        RoamActivity roam = openGuestCatalogue();
        ListView list = roamList(roam);
        waitUntil("banners", () -> banner(list).getAdapter() != null);

        // Banner 0 opens a web page, banner 1 the hot-sale list, and banner 3 a goods detail;
        // index 2 is not tapped.
        tapBanner(list, 0);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/activity/1", web.getStringExtra("url"));

        tapBanner(list, 1);
        RoamSalesBestActivity hot = follow(RoamSalesBestActivity.class);
        GridView cells = ((PullToRefreshGridView) hot.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
        waitUntil("hot goods", () -> cells.getAdapter().getCount() == 3);
        assertEquals("热销排行", text(hot, R.id.tv_top_title));
        // frame lays the cells out, so getChildAt(2) is the third hot item rather than a stale
        // view.
        frame();
        assertTrue(shows(cells.getChildAt(2), "华为 nova 2 裸机"));
        click(cells.getChildAt(2).findViewById(R.id.ll_goods_main));
        Intent goods = nextStarted();
        // The hot-sale cell passes the goods id as a string and the banner's activity id as an
        // int.
        assertEquals("8", goods.getStringExtra("id"));
        assertEquals(1, goods.getIntExtra("activityId", 0));
        RoamGoodsDetailActivity detail = start(goods, RoamGoodsDetailActivity.class);
        waitUntil("goods detail", () -> text(detail, R.id.tv_header_title).equals("华为 nova 2 裸机"));
        click(detail, R.id.ll_goodpraise);
        assertTrue(shows(dialog().getWindow().getDecorView(), "登录后才能点赞，是否现在登录？"));
        // Cancelling the praise prompt closes the dialog and starts nothing, which nextStarted
        // returning null confirms.
        click(dialog().findViewById(R.id.btn_tip_dialog_negative));
        assertFalse(dialog().isShowing());
        assertNull(nextStarted());
        click(detail, R.id.tv_getmore);
        assertEquals(server.baseUrl() + "/h5/product/8", nextStarted().getStringExtra("url"));

        tapBanner(list, 3);
        assertEquals("1", nextStarted().getStringExtra("id"));
    }

    @Test
    public void guestCatalogueWithoutNetworkSaysSo() {
        LoginActivity login = loginScreen();
        // Stopping the server before the guest tap makes the catalogue's first request fail and
        // show the timeout toast.
        server.stop();
        click(withText(login.getWindow().getDecorView(), "游客浏览"));
        follow(RoamActivity.class);
        waitUntil("timeout message", () -> "网络连接超时，请稍后重试".equals(toast()));
    }

    @Test
    public void hostStartedLicenceIsAcceptedOrRefused() {
        ContactActivity licence = start(new Intent(app, ContactActivity.class), ContactActivity.class);
        assertEquals("http://license.example/html/rua_yph.html",
                shadowOf((WebView) licence.findViewById(R.id.license_webview)).getLastLoadedUrl());
        // Agreeing stores agree as true, starts the login screen and finishes the licence;
        // refusing stores false and starts nothing.
        click(withText(licence.getWindow().getDecorView(), "同意"));
        assertTrue(SharedPreferencesHelper.getInstance(app).getBooleanValue("agree"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(licence.isFinishing());

        ContactActivity again = start(new Intent(app, ContactActivity.class), ContactActivity.class);
        click(withText(again.getWindow().getDecorView(), "不同意"));
        assertFalse(SharedPreferencesHelper.getInstance(app).getBooleanValue("agree"));
        assertTrue(again.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void payAndLicenceDialogsShowWhatTheirCallerSetsAndAnswerItsButtons() {
        Activity screen = start(new Intent(app, ContactActivity.class), ContactActivity.class);
        PayDialog pay = new PayDialog(screen);
        pay.setTvNameContent("华为 Mate 10");
        pay.setTvMoneyContent("¥2999.00");
        pay.setTvOrderNoContent("201712170001");
        // With BUTTON_TWO both buttons are shown; the caller's listeners replace any default
        // handling, so the positive one only rewrites the tel text.
        pay.setButtonNum(PayDialog.BUTTON_TWO);
        pay.setPositiveBtnListener(v -> pay.setTvTelContent("paid"));
        pay.setNegativeBtnListener(v -> pay.dismiss());
        pay.show();
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).containsAll(List.of("华为 Mate 10", "¥2999.00", "201712170001")));
        click(pay.findViewById(R.id.btn_tip_dialog_positive));
        assertTrue(shows(pay.getWindow().getDecorView(), "paid"));
        click(pay.findViewById(R.id.btn_tip_dialog_negative));
        assertFalse(pay.isShowing());
        // Switching to BUTTON_ONE before showing again hides the negative button.
        pay.setButtonNum(PayDialog.BUTTON_ONE);
        pay.show();
        assertFalse(pay.findViewById(R.id.btn_tip_dialog_negative).isShown());

        LicenseTipDialog tip = new LicenseTipDialog(screen);
        tip.setOneContentViewText("请先阅读并同意服务协议");
        tip.setPositiveBtnStr("我知道了");
        tip.setPositiveBtnListener(v -> tip.dismiss());
        tip.show();
        assertTrue(shows(tip.getWindow().getDecorView(), "请先阅读并同意服务协议"));
        click(withText(tip.getWindow().getDecorView(), "我知道了"));
        assertFalse(tip.isShowing());
    }

    @Test
    public void losingWifiStopsTheRunningDownload() {
        synchronized (server.db) {
            // A newer version on the server makes the logged-in launch show the update dialog.
            server.db.app.put("version", "203");
        }
        File apk = new File(Contents.apkdir, "yundian-202.apk");
        apk.delete(); // none downloaded before (the folder outlives a test)
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        launchLoggedIn("13800000001", MainActivity.class);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // the server holds its answer while the test holds its state, so the download is still running
        synchronized (server.db) {
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            // Wi-Fi is dropped while the server still holds its reply, so the connectivity
            // receiver sees a download in progress and stops it.
            wifi(net, false);
        }
        waitUntil("download stopped", () -> !DownloadExcutor.getInstance().hasThread());
        idle();
        assertFalse(installStarted());
        // Only a partial file remains; the complete download is 4096 bytes, as the second half
        // asserts.
        assertTrue(apk.length() < 4096);

        // another day, on Wi-Fi: a connectivity change leaves the download running
        DownloadSharedPreferences.getInstance(app).putStringValue("checkdate", "");
        // Clearing checkdate lets the update check run again, and resetting the shadow keeps
        // getLatestAlertDialog from returning the first run's dialog, which would end the wait at
        // once.
        ShadowAlertDialog.reset();
        launchLoggedIn("13800000001", MainActivity.class);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        synchronized (server.db) {
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            // A change that reports Wi-Fi connected leaves the download running through to the
            // installer.
            wifi(net, true);
        }
        waitUntil("installer", this::installStarted);
        assertEquals(4096, apk.length());
    }

    /** Wi-Fi comes or goes, and the system says so. */
    void wifi(ConnectivityManager net, boolean on) {
        // The network info is set before the broadcast so that a receiver querying
        // ConnectivityManager reads the new state; subtype 0, and availability follows on.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // CONNECTIVITY_ACTION is the broadcast the app's receiver reacts to; idle then runs its
        // handling on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Drains started intents until one is ACTION_VIEW, the installer launch, or none are left;
     * intents read along the way are consumed and cannot be read by a later nextStarted.
     */
    boolean installStarted() {
        Intent i;
        while ((i = nextStarted()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedRecordTurnsIntoItsPacketAndBack() throws Exception {
        // Round trip: the record becomes a Packet, its bytes are parsed back, and the parsed
        // record rebuilds an equal head and a body carrying the Type3Message.
        Packet packet = new TypedRecord(3, 7, 1513500000000L, "registration", new Type3Message()).toProto();
        TypedRecord read = new TypedRecord(packet.toByteArray());
        assertEquals(3, read.getType());
        Packet again = read.toProto();
        // The head version reads 1 after the round trip, while 7 was passed as the second
        // constructor argument.
        assertEquals(1, again.getHead().getVersion());
        assertEquals(1513500000000L, again.getHead().getTimestamp());
        assertEquals("registration", again.getHead().getName().toStringUtf8());
        assertTrue(again.getBody().getType3Message() != null);

        // a blank name is left out; a type without a message kind carries no message
        assertNull(new TypedRecord(3, 1, 5L, "  ", new Type3Message()).toProto().getHead().getName());
        // Type 17 has no message kind, so even after parsing its body holds no Type3Message, yet
        // the type survives.
        TypedRecord unknown = new TypedRecord(new TypedRecord(17, 1, 5L, "x", null).toProto().toByteArray());
        assertEquals(17, unknown.getType());
        assertTrue(unknown.toProto().getBody().getType3Message() == null);
        try {
            // Two zero bytes are not a whole packet, and parsing must throw
            // InvalidProtocolBufferException.
            new TypedRecord(new byte[]{0, 0});
            fail("a truncated packet is read");
        } catch (InvalidProtocolBufferException expected) {
        }
    }

    /** More accessories on the server, after the seeded ones: 配件1 … n. */
    void addAccessories(int n) {
        synchronized (server.db) {
            for (int i = 1; i <= n; i++) {
                // Each copy starts from product 9 and takes ids 101 to 100+n, so e.g. n = 10 adds
                // 配件1 to 配件10 with ids 101 to 110.
                JSONObject p = (JSONObject) server.db.product(9).clone();
                p.put("id", 100 + i);
                p.put("name", "配件" + i);
                server.db.products.add(p);
            }
        }
    }

    /** Opens a filter menu, picks the row with this text, and returns the texts the menu showed. */
    List<String> pick(Activity a, int menu, String row) {
        click(a, menu);
        // The menu opens as a popup; the latest popup the shadow recorded is this menu.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.listview);
        // frame lays out the popup's rows; before it the ListView has no children to read.
        frame();
        List<String> shown = new ArrayList<>();
        View picked = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_type);
            shown.add(t.getText().toString());
            if (row.equals(t.getText().toString())) {
                picked = t;
            }
        }
        // The popup must close on a pick, which the caller relies on before reading the grid.
        click(picked);
        assertFalse(popup.isShowing());
        return shown;
    }

    /** The banner pager (the first row of the guest list). */
    static ViewPager banner(ListView list) {
        // Selecting position 0 brings the first row back on screen, so child 0 is the banner row
        // even after earlier scrolling.
        list.setSelection(0);
        frame();
        return (ViewPager) list.getChildAt(0).findViewById(R.id.guidePages);
    }

    /** Turns the banner to a picture, as a swipe would, and taps it. */
    void tapBanner(ListView list, int index) {
        ViewPager pager = banner(list);
        // Jumping without animation leaves the pager already on the page when the touch arrives.
        pager.setCurrentItem(index, false);
        frame();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart carry no movement, so the pager treats them as
        // a tap rather than a drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
    }

    LoginActivity loginScreen() {
        // Both flags are stored before the launcher starts, so they are in place when it runs and
        // it goes on to the login screen.
        SharedPreferencesHelper.getInstance(app).putBooleanValue("netRemind", true);
        SharedPreferencesHelper.getInstance(app).putBooleanValue("oneint", true);
        start(FirstPageActivity.class);
        return follow(LoginActivity.class);
    }

    /** From the launcher without a stored account to the login screen, then "游客浏览". */
    RoamActivity openGuestCatalogue() {
        click(withText(loginScreen().getWindow().getDecorView(), "游客浏览"));
        RoamActivity roam = follow(RoamActivity.class);
        ListView list = roamList(roam);
        // The list fills in steps, so each poll scrolls back to the top; 配件 shows the category row
        // is in, and a count above two shows rows beyond the first two have arrived.
        waitUntil("guest categories and goods", () -> {
            list.setSelection(0);
            frame();
            return shows(list, "配件") && list.getAdapter().getCount() > 2;
        });
        return roam;
    }

    static ListView roamList(RoamActivity roam) {
        return ((PullToRefreshListView) roam.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
    }

    static GridView grid(RoamSortSaleActivity a) {
        return ((PullToRefreshGridView) a.findViewById(R.id.pull_ref_recommend_list_sale)).getRefreshableView();
    }

    /**
     * Reads only the cells currently laid out, in grid order, so it names what is on screen rather
     * than the whole adapter.
     */
    static List<String> names(GridView grid) {
        frame();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_sort_good)).getText().toString());
        }
        return out;
    }

    // ---- small helpers ----
    /** The shown view whose text is exactly this. */
    static View withText(View root, String text) {
        // The view must also be shown, so a hidden view with the same text is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        // Depth first in child order: the first shown match wins, and null comes back when none
        // matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Scrolls the list until a row showing the text is on screen, and returns that row. */
    static View scrollTo(AbsListView list, String text) {
        // Each step moves one screen less one row so consecutive screens overlap, e.g. 5 visible
        // rows advance by 4; max keeps the step at 1 or more when at most one child is laid out.
        for (int p = 0; p < list.getCount(); p += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(p);
            frame();
            for (int c = 0; c < list.getChildCount(); c++) {
                // Texts are joined so one text spread over several views of a row can still be
                // found.
                if (String.join("\n", visibleTexts(list.getChildAt(c))).contains(text)) {
                    return list.getChildAt(c);
                }
            }
        }
        // fail throws, so the return after it is never reached; it only satisfies the compiler.
        fail("no row shows " + text);
        return null;
    }

}
