/*
 * Drives the store tab and the screens around it for several accounts: sorting, filtering and
 * paging the shelf, recommending and taking goods off, adding goods from the library, editing the
 * shop, the shop card, bulk take-off, the Orange role's screens, and shelving another shop's
 * goods. Each test logs in, finds views by id or by visible text, waits for server answers with
 * waitUntil, and then checks the screens and the server.db records, reading and writing server.db
 * under its lock. The list helpers at the end scroll an AbsListView from top to bottom to collect
 * texts or find a cell. Two tests use activity controllers so they can pause, stop, restart or
 * resend intents to a screen by hand.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Db;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kankan.wheel.widget.WheelView;
import com.welretra.MainActivity;
import com.welretra.OrangeMainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.login.activity.FirstPageActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.my.activity.CustomerActivity;
import com.welretra.my.activity.MyNewsActivity;
import com.welretra.my.activity.NewAddBankCardActivity;
import com.welretra.my.activity.NewMySalesActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.RefundActivity;
import com.welretra.my.activity.SettingActivity;
import com.welretra.my.dialog.SelectAddressDialog;
import com.welretra.ppshare.index.activity.StoreBusinessActivity;
import com.welretra.ppshare.index.fragment.EveryMarketFragment;
import com.welretra.ppshare.index.fragment.GoodShopFragment;
import com.welretra.ppshare.store.activity.StoreInfoActivity;
import com.welretra.ppshare.store.fragment.StoreFragment;
import com.welretra.store.activity.AddNewGoodsActivity2;
import com.welretra.store.activity.EditShopActivity;
import com.welretra.store.activity.ShelfActivity;
import com.welretra.store.fragment.MyShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My shop, adding goods, editing the shop, the shop card, bulk take-off, the Orange role. */
public class MyShopJobsTest extends AppTest {

    /**
     * OWNER's store is store 1. ORANGE is an account that the main screen hands over to
     * OrangeMainActivity.
     */
    static final String OWNER = "13800000001", ORANGE = "13800000004";

    @Test
    public void myShopTabShowsTheStoreAndSortsItsGoods() {
        // shopTab opens the 店铺 tab and waits for its first list of goods.
        View shop = shopTab(launchLoggedIn(OWNER, MainActivity.class));
        waitUntil("header", () -> shows(shop, "昆明市五华区人民中路1号"));
        assertTrue(shows(shop, "阳光数码小店") && shows(shop, "0871-65550001"));
        // 推荐 first: the recommended goods only
        waitUntil("the recommended goods", () -> goods(shop).equals(Arrays.asList("小米 充电宝 10000mAh 购机券专享", "华为 Mate 10 全网通")));
        // Each sort button reloads the list. sort_new shows all six goods of store 1, newest
        // first.
        click(shop.findViewById(R.id.sort_new));
        waitUntil("newest", () -> goods(shop).size() == 6);
        assertEquals(Arrays.asList("小米 充电宝 10000mAh 购机券专享", "OPPO R11 合约机", "小米 6 积分购", "家庭宽带 100M 包年",
                "华为 Mate 10 全网通", "移动4G流量卡"), goods(shop));
        click(shop.findViewById(R.id.sort_price));
        waitUntil("by price", () -> goods(shop).get(0).startsWith("华为 Mate 10"));
        assertEquals("移动4G流量卡", last(goods(shop)));
        click(shop.findViewById(R.id.sort_sales));
        waitUntil("fewest sold first", () -> goods(shop).get(0).equals("家庭宽带 100M 包年"));
        // A second tap on sort_sales reverses the order, from fewest sold first to most sold
        // first.
        click(shop.findViewById(R.id.sort_sales));
        waitUntil("most sold first", () -> goods(shop).get(0).equals("移动4G流量卡"));
        click(shop.findViewById(R.id.sort_rebate));
        waitUntil("by rebate", () -> goods(shop).get(0).equals("OPPO R11 合约机"));
    }

    @Test
    public void categoryFilterAndPagingOfMyGoods() {
        synchronized (server.db) { // six more cases on the shelf: twelve goods, two pages
            for (int id = 11; id <= 16; id++) {
                // Each copy takes product 9's fields with a new id and name, and shelve puts it on
                // store 1's shelf, all under the lock.
                JSONObject p = (JSONObject) server.db.product(9).clone();
                p.put("id", id);
                p.put("name", "手机保护壳 " + id);
                server.db.products.add(p);
                shelve(1, id);
            }
        }
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        View shop = shopTab(main);
        click(shop.findViewById(R.id.sort_new));
        waitUntil("first page", () -> goods(shop).size() == 10);
        PullToRefreshListView list = (PullToRefreshListView) shop.findViewById(R.id.pull_fragshop_good_list);
        // pull with true drags up at the end of the list to load the next page. Twelve goods make
        // a page of 10 and a page of 2, so a third pull finds no more.
        pull(list, true);
        waitUntil("second page", () -> goods(shop).size() == 12);
        pull(list, true);
        waitUntil("no third page", () -> "没有更多数据了".equals(toast()));
        assertEquals(12, goods(shop).size());

        // Each category choice reloads the list from its first page.
        pickCategory(main, "配件");
        waitUntil("accessories", () -> goods(shop).size() == 7);
        assertTrue(goods(shop).contains("小米 充电宝 10000mAh 购机券专享"));
        pickCategory(main, "积分商品");
        waitUntil("integral goods", () -> goods(shop).equals(Arrays.asList("小米 6 积分购")));
        // Back on 全部, the list holds the first 10 again, and paging works as before.
        pickCategory(main, "全部");
        waitUntil("all again", () -> goods(shop).size() == 10);
        pull(list, true);
        waitUntil("second page again", () -> goods(shop).size() == 12);
        // pull with false drags down from the middle. This refresh drops the list back to its
        // first page.
        pull(list, false);
        waitUntil("page one only", () -> goods(shop).size() == 10);
    }

    @Test
    public void recommendAGoodsAndTakeItOffTheShelf() {
        View shop = shopTab(launchLoggedIn(OWNER, MainActivity.class));
        click(shop.findViewById(R.id.sort_new));
        waitUntil("all goods", () -> goods(shop).size() == 6);
        // left_zan toggles the recommended mark. The goods tapped is product 3, whose shelf record
        // gets is_red 1.
        click(goodsView(shop, "OPPO R11 合约机").findViewById(R.id.left_zan));
        waitUntil("recommended", () -> "已设为推荐".equals(toast()));
        synchronized (server.db) {
            assertEquals(1, server.db.shelf(1, 3).getIntValue("is_red"));
        }
        click(shop.findViewById(R.id.sort_tuijian));
        // The recommended list now has three goods: the two from before and this one.
        waitUntil("the recommended list", () -> goods(shop).size() == 3);
        assertTrue(goods(shop).contains("OPPO R11 合约机"));
        click(goodsView(shop, "OPPO R11 合约机").findViewById(R.id.left_zan));
        waitUntil("no longer recommended", () -> "已取消推荐".equals(toast()));

        // left_delete takes the goods off the shelf at once, and its shelf record, for product 1,
        // is removed.
        click(goodsView(shop, "华为 Mate 10 全网通").findViewById(R.id.left_delete));
        waitUntil("taken off", () -> "下架成功".equals(toast()));
        assertFalse(goods(shop).contains("华为 Mate 10 全网通"));
        synchronized (server.db) {
            assertNull(server.db.shelf(1, 1));
        }
    }

    @Test
    public void anEmptyListSaysWhatIsMissing() {
        View shop = shopTab(launchLoggedIn("13800000050", MainActivity.class)); // one goods, not recommended
        click(shop.findViewById(R.id.sort_new));
        waitUntil("its one goods", () -> goods(shop).equals(Arrays.asList("小米 6 积分购")));
        assertFalse(shows(shop, "暂无"));
        click(shop.findViewById(R.id.sort_tuijian));
        // An empty recommended list shows its own message, which differs from the message an empty
        // shelf shows below.
        waitUntil("none recommended", () -> shows(shop, "暂无推荐商品\n请在已上架的商品列表中添加"));
        click(shop.findViewById(R.id.sort_new));
        waitUntil("its one goods again", () -> goods(shop).size() == 1);
        click(goodsView(shop, "小米 6 积分购").findViewById(R.id.left_delete));
        // Taking off the only goods leaves the empty-shelf message.
        waitUntil("nothing left", () -> shows(shop, "暂无商品\n请去补货"));
        assertTrue(goods(shop).isEmpty());
    }

    @Test
    public void addGoodsFromTheLibraryAndSeeThemInMyShop() {
        // launch returns the controller, so main can be paused and stopped while the library
        // screen is on top and restarted afterwards, driving its lifecycle by hand.
        ActivityController<MainActivity> main = launch(OWNER, MainActivity.class);
        View shop = shopTab(main.get());
        click(shop.findViewById(R.id.sort_new));
        waitUntil("my goods", () -> goods(shop).size() == 6);
        click(shop.findViewById(R.id.shop_add));
        main.pause().stop();
        AddNewGoodsActivity2 add = follow(AddNewGoodsActivity2.class);
        // The library lists ten goods. The two ticked here are products 4 and 7, as the shelf
        // checks below show.
        waitUntil("the library", () -> library(add).size() == 10);
        click(libraryItem(add, "华为 畅享7 集团专享").findViewById(R.id.cb_goods));
        click(libraryItem(add, "蓝牙运动耳机").findViewById(R.id.cb_goods));
        // The footer counts the ticked goods: two ticks give 已选2件.
        assertEquals("已选2件", text(add, R.id.tv_pay_actual));
        click(add, R.id.btn_add);
        waitUntil("added", () -> "上架成功".equals(toast()));
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 4));
            assertNotNull(server.db.shelf(1, 7));
        }
        click(add, R.id.ll_back);
        assertTrue(add.isFinishing());
        // Restarting and resuming main makes the shop reload, and six goods plus the two added
        // give eight.
        main.restart().resume();
        waitUntil("the new goods in my shop", () -> goods(shop).size() == 8);
        assertTrue(goods(shop).containsAll(Arrays.asList("华为 畅享7 集团专享", "蓝牙运动耳机")));
    }

    @Test
    public void afterAddingGoodsALoginAgainOpensTheHomePageWithItsGoods() {
        MainActivity main = launchLoggedIn("13800000002", MainActivity.class);
        click(shopTab(main).findViewById(R.id.shop_add));
        AddNewGoodsActivity2 add = follow(AddNewGoodsActivity2.class);
        waitUntil("the library", () -> library(add).size() == 10);
        click(libraryItem(add, "手机保护壳").findViewById(R.id.cb_goods));
        click(add, R.id.btn_add);
        waitUntil("added", () -> "上架成功".equals(toast()));
        click(add, R.id.ll_back);
        click(tab(main, "我的"));
        waitUntil("my page", () -> main.findViewById(R.id.my_setting) != null);
        click(main, R.id.my_setting);
        // Logging out from settings and confirming ends the session, so logIn goes through the
        // login screen again.
        click(follow(SettingActivity.class), R.id.ll_logout);
        waitUntil("the question", () -> dialog().findViewById(R.id.btn_tip_dialog_positive) != null);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // After the new login, the home list is expected to show more than three rows.
        ListView home = HomeJobsTest.homeList(logIn("13800000002"));
        waitUntil("the home page's goods", () -> rows(home) > 3);
    }

    @Test
    public void theLibraryFiltersSortsSearchesAndSelects() {
        View shop = shopTab(launchLoggedIn(OWNER, MainActivity.class));
        click(shop.findViewById(R.id.shop_add));
        AddNewGoodsActivity2 add = follow(AddNewGoodsActivity2.class);
        waitUntil("the library, most in stock first", () -> library(add).size() == 10);
        // In the default order, 移动4G流量卡 comes first.
        assertEquals("移动4G流量卡", library(add).get(0));

        // menu opens a condition drop-down and taps one of its rows. The button then shows the
        // chosen text.
        menu(add, R.id.bt_category, "配件");
        waitUntil("accessories", () -> library(add).size() == 3);
        assertEquals("配件", text(add, R.id.bt_category));
        // The brand narrows the list within the chosen category. 全部 on either menu lifts only that
        // menu's condition.
        menu(add, R.id.bt_brand, "小米");
        waitUntil("Xiaomi accessories", () -> library(add).equals(Arrays.asList("小米 充电宝 10000mAh 购机券专享")));
        menu(add, R.id.bt_brand, "全部");
        waitUntil("all accessories", () -> library(add).size() == 3);
        menu(add, R.id.bt_category, "全部");
        waitUntil("all goods", () -> library(add).size() == 10);
        menu(add, R.id.bt_points, "积分商品");
        waitUntil("integral goods", () -> library(add).equals(Arrays.asList("小米 6 积分购")));
        menu(add, R.id.bt_points, "全部");
        waitUntil("all again", () -> library(add).size() == 10);

        // The first tap on sort_price puts the dearest first, and a second tap flips it to
        // cheapest first.
        click(add, R.id.ll_sort_price);
        waitUntil("dearest first", () -> library(add).get(0).equals("华为 Mate 10 全网通"));
        click(add, R.id.ll_sort_price);
        waitUntil("cheapest first", () -> library(add).get(0).equals("手机保护壳"));
        click(add, R.id.ll_sort_sales);
        waitUntil("best sold first", () -> library(add).get(0).equals("移动4G流量卡"));
        click(add, R.id.ll_sort_points);
        waitUntil("largest rebate first", () -> library(add).get(0).equals("OPPO R11 合约机"));

        click(add, R.id.img_search); // the first tap opens the search bar
        assertTrue(add.findViewById(R.id.top_search_bar).isShown());
        assertFalse(add.findViewById(R.id.tv_top_title).isShown());
        type(add, R.id.et_search_text, "华为");
        // The second tap, with text typed, runs the search, and the typed text matches three
        // goods.
        click(add, R.id.img_search);
        waitUntil("found", () -> library(add).size() == 3);
        // Clearing empties the field and brings back all ten goods.
        click(add, R.id.img_search_clear);
        waitUntil("cleared", () -> library(add).size() == 10);
        assertEquals("", text(add, R.id.et_search_text));

        // cb_all ticks all ten listed goods, and a second tap unticks them.
        click(add, R.id.cb_all);
        assertEquals("已选10件", text(add, R.id.tv_pay_actual));
        click(add, R.id.cb_all);
        assertEquals("已选0件", text(add, R.id.tv_pay_actual));
        click(add, R.id.btn_add); // nothing chosen: the server refuses
        waitUntil("refused", () -> "请选择商品".equals(toast()));
        click(libraryItem(add, "华为 Mate 10 全网通").findViewById(R.id.cb_goods));
        click(add, R.id.btn_add);
        // A goods already on the shelf is refused by the server, and store 1 keeps six shelf
        // records.
        waitUntil("already mine", () -> "商品已在您的店铺中".equals(toast()));
        synchronized (server.db) {
            assertEquals(6, Db.all(server.db.shelves, x -> x.getIntValue("storeId") == 1).size());
        }
    }

    @Test
    public void editTheShopWithANewLogoAndAddress() throws Exception {
        // The controller lets main be stopped while the editor is open and restarted after saving,
        // so its header reloads.
        ActivityController<MainActivity> main = launch(OWNER, MainActivity.class);
        View shop = shopTab(main.get());
        click(shop.findViewById(R.id.user_header));
        main.pause().stop();
        EditShopActivity edit = follow(EditShopActivity.class);
        assertEquals("阳光数码小店", text(edit, R.id.edit_shop_store_name));
        assertEquals("sunshop", text(edit, R.id.edit_shop_weixin));
        assertEquals("昆明市五华区人民中路1号", text(edit, R.id.edit_address));
        assertTrue(((CheckBox) edit.findViewById(R.id.edit_shop_show_phone_num)).isChecked());

        click(edit, R.id.edit_shop_store_ic); // 从相册选择, then the crop
        // The choice dialog is an AlertDialog whose list rows are the options, and row 0 is 从相册选择.
        ListView choices = ((AlertDialog) dialog()).getListView();
        assertEquals("从相册选择", ((TextView) choices.getChildAt(0)).getText().toString());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The album pick is an activity started for a result with ACTION_GET_CONTENT. Its intent
        // is read from the activity's shadow.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 300x300 PNG is written to the cache directory and returned as the picked file, so
        // the crop step has a readable image path.
        File photo = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the pick result makes the screen start the crop action on the same file path.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo.getPath(), crop.getData().getPath());
        // The crop result carries a 100x100 bitmap in the data extra, and the screen uploads it.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitUntil("uploaded", () -> "上传成功".equals(toast()));

        type(edit, R.id.edit_shop_store_name, "阳光数码旗舰店");
        type(edit, R.id.edit_shop_weixin, "sunshop2");
        type(edit, R.id.edit_shop_other_contacts, "QQ 20002");
        // Tapping the checkbox unticks showing the phone. The server stores this as isShowPhoneNo
        // 2.
        click(edit, R.id.edit_shop_show_phone_num);
        click(edit, R.id.edit_address);
        Dialog region = dialog();
        assertTrue(region instanceof SelectAddressDialog && region.isShowing());
        ((WheelView) region.findViewById(R.id.wv_select_address_city)).setCurrentItem(1);
        click(region.findViewById(R.id.tv_select_address_ok));
        assertEquals("云南省曲靖市麒麟区", text(edit, R.id.edit_address));
        click(edit, R.id.edit_shop_save);
        waitUntil("saved", () -> "店铺资料已保存".equals(toast()));
        assertTrue(edit.isFinishing());
        synchronized (server.db) {
            JSONObject st = server.db.store(1);
            assertEquals("阳光数码旗舰店", st.getString("name"));
            assertEquals("sunshop2", st.getString("weixinNum"));
            assertEquals("QQ 20002", st.getString("otherContacts"));
            assertEquals("云南省曲靖市麒麟区", st.getString("address"));
            assertEquals(2, st.getIntValue("isShowPhoneNo"));
            // The store's logo value must be a key of the server's uploads, which ties the saved
            // logo to the uploaded file.
            assertTrue(server.db.uploads.containsKey(st.getString("logo")));
        }
        main.restart().resume();
        waitUntil("the new header", () -> shows(shop, "阳光数码旗舰店") && shows(shop, "云南省曲靖市麒麟区"));
        // With the phone hidden, the header no longer shows the store's phone.
        assertFalse(shows(shop, "0871-65550001"));
    }

    @Test
    public void editingTheShopChecksEachField() {
        synchronized (server.db) {
            // Blanking the stored address makes the address check the first to fail.
            server.db.store(1).put("address", "");
        }
        View shop = shopTab(launchLoggedIn("13800000006", MainActivity.class)); // a clerk of store 1
        click(shop.findViewById(R.id.user_header));
        EditShopActivity edit = follow(EditShopActivity.class);
        click(edit, R.id.edit_shop_save);
        assertEquals("地址不可为空", toast());
        click(edit, R.id.edit_address);
        click(dialog().findViewById(R.id.tv_select_address_ok));
        // A name made only of spaces counts as empty.
        type(edit, R.id.edit_shop_store_name, "  ");
        click(edit, R.id.edit_shop_save);
        assertEquals("店铺名称不能为空", toast());
        type(edit, R.id.edit_shop_store_name, "阳光's店");
        // The quote characters in the name and in the weixin field are refused on the screen, with
        // one toast.
        type(edit, R.id.edit_shop_weixin, "“sun”");
        click(edit, R.id.edit_shop_save);
        assertEquals("不能包含特殊字符：' “ ” ", toast());
        type(edit, R.id.edit_shop_store_name, "阳光店");
        type(edit, R.id.edit_shop_weixin, "sun");
        click(edit, R.id.edit_shop_save);
        // The screen's own checks now pass, but the server refuses a clerk. The editor stays open
        // and the store name is unchanged.
        waitUntil("refused", () -> "只有店主可以修改店铺资料".equals(toast()));
        assertFalse(edit.isFinishing());
        synchronized (server.db) {
            assertEquals("阳光数码小店", server.db.store(1).getString("name"));
        }
    }

    /**
     * Native graphics mode gives bitmaps real pixels, so qrText can read the QR image back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShopCardShowsTheQrCodeOfTheStoreAndSavesAndSharesIt() throws Exception {
        View shop = shopTab(logIn(OWNER)); // the card reads what a login on the login screen keeps
        click(shop.findViewById(R.id.shop_qr_code));
        StoreBusinessActivity card = follow(StoreBusinessActivity.class);
        assertEquals("阳光数码小店", text(card, R.id.storename));
        assertEquals("QQ 10001", text(card, R.id.phone));
        // The QR code must encode the store's page at the server's /h5/store/ path.
        assertEquals(server.baseUrl() + "/h5/store/1", qrText((ImageView) card.findViewById(R.id.qriv)));

        // A long click on the card's container asks whether to save, and idle lets the dialog
        // appear.
        card.findViewById(R.id.container).performLongClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "是否保存二维码到本地相册"));
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("保存成功", toast());
        // Exactly one file whose name starts with qrcode_ must be in HOME_DIR, which shows the
        // save wrote once.
        File[] saved = new File(Contents.HOME_DIR).listFiles((d, n) -> n.startsWith("qrcode_"));
        assertEquals(1, saved.length);

        click(card, R.id.share);
        // The share sheet is a DialogFragment added under the tag key_flag. Tapping its
        // ll_share_wx_f entry reports the share to the server.
        DialogFragment sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("key_flag");
        click(sheet.getDialog().findViewById(R.id.ll_share_wx_f));
        // The share count is read under the lock inside the wait, since the report reaches the
        // server only after the tap.
        waitUntil("the share counted", () -> {
            synchronized (server.db) {
                return server.db.shares.size() == 1;
            }
        });
        synchronized (server.db) {
            assertEquals(1, server.db.shares.get(0).getIntValue("storeId"));
        }
    }

    @Test
    public void takeSeveralGoodsOffTheShelfAtOnce() {
        launchLoggedIn(OWNER, MainActivity.class);
        ShelfActivity shelf = start(new Intent(app, ShelfActivity.class), ShelfActivity.class); // no screen starts it: the host does
        AbsListView list = ((PullToRefreshListView) shelf.findViewById(R.id.pull_fragshop_good_list)).getRefreshableView();
        // texts scrolls through the whole list, so the count also covers rows off screen.
        waitUntil("my goods, newest first", () -> texts(list, R.id.tv_name).size() == 6);
        assertEquals("小米 充电宝 10000mAh 购机券专享", texts(list, R.id.tv_name).get(0));
        // With nothing ticked, the take-off button only shows a toast.
        click(shelf, R.id.btn_shoppingcart_buy);
        assertEquals("请选择需要下架的商品!", toast());

        click(shelf, R.id.sort_sales);
        waitUntil("best sold first", () -> texts(list, R.id.tv_name).get(0).equals("移动4G流量卡"));
        click(shelf, R.id.sort_sales);
        waitUntil("least sold first", () -> texts(list, R.id.tv_name).get(0).equals("家庭宽带 100M 包年"));
        click(shelf, R.id.sort_price);
        waitUntil("dearest first", () -> texts(list, R.id.tv_name).get(0).equals("华为 Mate 10 全网通"));
        click(shelf, R.id.sort_rebate);
        waitUntil("largest rebate first", () -> texts(list, R.id.tv_name).get(0).equals("OPPO R11 合约机"));

        click(shelf, R.id.sort_merchant);
        ListView merchants = (ListView) shelf.findViewById(R.id.list_show);
        // The merchant drop-down has three rows: 全部商家 and two merchants. Each row's text starts
        // with a space.
        waitUntil("the merchants", () -> merchants.isShown() && merchants.getChildCount() == 3);
        assertEquals(Arrays.asList(" 全部商家", " 云南终端公司", " 昆明数码批发"), texts(merchants, R.id.tv_parents_munu));
        // Choosing row 2 filters the list to that merchant's two goods and closes the drop-down.
        merchants.performItemClick(merchants.getChildAt(2), 2, 0);
        waitUntil("its goods", () -> texts(list, R.id.tv_name).size() == 2);
        assertFalse(merchants.isShown());

        // cell returns the row layout around the name, and the layout's cb_goods checkbox ticks
        // the row.
        click(cell(list, R.id.tv_name, "小米 充电宝 10000mAh 购机券专享").findViewById(R.id.cb_goods));
        assertEquals("已选择（1件商品）", text(shelf, R.id.tv_pay_actual));
        click(shelf, R.id.btn_shoppingcart_buy);
        AlertDialog sure = (AlertDialog) dialog();
        assertTrue(shows(sure.getWindow().getDecorView(), "确定要下架选中的商品吗？"));
        // The confirm is the dialog's neutral button. Afterwards one goods of that merchant
        // remains, and store 1's shelf drops from six records to five.
        click(sure.getButton(AlertDialog.BUTTON_NEUTRAL));
        waitUntil("taken off", () -> "下架成功".equals(toast()) && texts(list, R.id.tv_name).equals(Arrays.asList("小米 6 积分购")));
        synchronized (server.db) {
            assertNull(server.db.shelf(1, 6));
            assertEquals(5, Db.all(server.db.shelves, x -> x.getIntValue("storeId") == 1).size());
        }
    }

    @Test
    public void theOrangeRoleHasTwoWebTabsAndItsShop() {
        launchLoggedIn(ORANGE, MainActivity.class); // IsDirectSaler 3: the main screen hands over
        OrangeMainActivity orange = follow(OrangeMainActivity.class);
        // The token stored in preferences must be the one the server issued to ORANGE.
        String token = SharedPreferencesHelper.getInstance(app).getStringValue("token");
        synchronized (server.db) {
            assertEquals(ORANGE, server.db.tokens.get(token).getString("phone"));
        }
        // Both web tabs get the same query, with appid, storemasterid, the token and ctype; only
        // the page path differs.
        String query = "?appid=100000015&storemasterid=1004&token=" + token + "&ctype=1";
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/ActivityIndex.aspx" + query, loaded(orange, 0));
        click(tab(orange, "活动办理"));
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/OrangeManActiveList.aspx" + query, loaded(orange, 1));
        click(tab(orange, "手机卖场"));
        // Tab 2 hosts MyShopFragment, which shows the orange store, its one goods and the add
        // button.
        View shop = orange.getFragment(2).getView();
        assertTrue(orange.getFragment(2) instanceof MyShopFragment);
        waitUntil("the orange shop", () -> shows(shop, "橙子营业厅") && goods(shop).equals(Arrays.asList("OPPO R11 合约机")));
        assertTrue(shop.findViewById(R.id.shop_add).isShown());
        click(tab(orange, "我的设置"));
        assertTrue(shows(orange.getFragment(3).getView(), "我的订单"));
    }

    @Test
    public void theOrangeSideMenu() throws Exception {
        // launch lets main hand over. screen then takes the orange screen's start and builds its
        // controller, which newIntent needs later.
        launch(ORANGE, MainActivity.class);
        ActivityController<OrangeMainActivity> screen = screen(OrangeMainActivity.class);
        OrangeMainActivity orange = screen.get();
        View menu = orange.findViewById(R.id.tv_shop);
        assertFalse(menu.isShown());
        click(withText(orange.getFragment(0).getView(), "菜单"));
        // Idling the main looper for 300 ms lets the menu finish opening before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(menu.isShown());
        assertEquals("橙子营业厅", ((TextView) menu).getText().toString());
        click(orange.findViewById(R.id.img_titleshop));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(menu.isShown()); // each entry closes the menu
        assertEquals(EditShopActivity.class.getName(), nextStarted().getComponent().getClassName());
        fromMenu(orange, R.id.ll_changepw);
        Intent reg = nextStarted();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        // The change-password entry opens RegActivity with TAG 5 and isChangePwd true.
        assertTrue(reg.getIntExtra("TAG", 0) == 5 && reg.getBooleanExtra("isChangePwd", false));
        fromMenu(orange, R.id.ll_update);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The file is created directly in imagepath, and clearing from the menu must delete it.
        File cached = new File(Contents.imagepath, "old.jpg");
        assertTrue(cached.createNewFile());
        fromMenu(orange, R.id.ll_cleancache);
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());
        fromMenu(orange, R.id.ll_feedback); // not IsDirectSaler 50000: call the service line
        assertTrue(shows(dialog().getWindow().getDecorView(), "点击拨打客服电话"));
        // The dialog's first content child takes the tap that dials.
        click(((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getData().toString());
        fromMenu(orange, R.id.ll_exit);
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要退出应用吗？"));
        // Choosing the negative button on the exit question only closes the dialog.
        click(dialog().findViewById(R.id.btn_tip_dialog_negative));
        assertFalse(dialog().isShowing());

        fromMenu(orange, R.id.ll_logout);
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要退出当前账号吗？ 退出后将无法接收消息推送。"));
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // Confirming logout removes the token from preferences.
        assertNull(SharedPreferencesHelper.getInstance(app).getStringValue("token"));
        MainActivity main = follow(MainActivity.class); // asked to log out, it hands over to the orange screen again
        Intent again = nextStarted();
        assertEquals("logout", again.getStringExtra("command"));
        // The package manager reports the target's launch mode. Single task means the running
        // orange screen receives the intent, which screen.newIntent stands in for here.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        screen.newIntent(again); // a single task: the running orange screen gets it
        // The logout command finishes both screens and opens the login screen.
        assertTrue(main.isFinishing() && orange.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theOrangeMyPageEntries() {
        launchLoggedIn(ORANGE, MainActivity.class);
        OrangeMainActivity orange = follow(OrangeMainActivity.class);
        click(tab(orange, "我的设置"));
        View me = orange.getFragment(3).getView();
        // The unread dot shows the page has loaded its counts before any entry is tapped.
        waitUntil("unread news marked", () -> me.findViewById(R.id.my_news_remind_redpoint).isShown());
        // Each order-status button passes its own view id as selected, while the all-orders entry
        // passes 0.
        int[] orders = {R.id.ib_wait_paid, R.id.ib_wait_deliver, R.id.ib_wait_receive, R.id.ib_trade};
        for (int id : orders) {
            click(me.findViewById(id));
            Intent i = nextStarted();
            assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(id, i.getIntExtra("selected", -1));
        }
        click(me.findViewById(R.id.my_order_all));
        assertEquals(0, nextStarted().getIntExtra("selected", -1));
        // Pairs of view id and expected activity: each click must start the paired screen.
        Object[][] entries = {{R.id.ib_return, RefundActivity.class}, {R.id.my_income, NewMySalesActivity.class},
                {R.id.my_card, NewAddBankCardActivity.class}, {R.id.my_client, CustomerActivity.class},
                {R.id.my_news_layout, MyNewsActivity.class}, {R.id.my_setting, SettingActivity.class},
                {R.id.my_welfare, WebViewActivity.class}};
        for (Object[] e : entries) {
            click(me.findViewById((Integer) e[0]));
            Intent i = nextStarted();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
        }
        // After all the entries, nothing else has been started.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void putAGoodsOfAnotherShopOnMyShelfAndTakeItOffAgain() {
        MainActivity main = launchLoggedIn("13800000005", MainActivity.class); // 有好店 lists the other shops
        // GoodShopFragment is a child fragment of EveryMarketFragment, so it is looked up in that
        // fragment's child manager.
        GoodShopFragment shops = fragment(fragment(main, EveryMarketFragment.class).getChildFragmentManager(), GoodShopFragment.class);
        GridView grid = ((PullToRefreshGridView) shops.getView().findViewById(R.id.goods_shop_gridview)).getRefreshableView();
        // More than one shop must be listed before the 阳光数码小店 cell is searched for.
        waitUntil("the shops", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        View sunshine = cell(grid, R.id.name, "阳光数码小店");
        grid.performItemClick(sunshine, grid.getPositionForView(sunshine), 0);
        View other = follow(StoreInfoActivity.class).getWindow().getDecorView();
        // The other shop opens on its two recommended goods, and sort_new shows all six.
        waitUntil("its recommended goods", () -> goods(other).size() == 2);
        click(other.findViewById(R.id.sort_new));
        waitUntil("its goods", () -> goods(other).size() == 6);
        View oppo = goodsView(other, "OPPO R11 合约机"); // not on my shelf
        ImageView onOff = (ImageView) oppo.findViewById(R.id.left_delete);
        // The on/off icon shows the shelf state for the viewer's own store: orange_shop_on for a
        // goods not on it, orange_shop_off once it is shelved.
        assertEquals(R.drawable.orange_shop_on, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        click(oppo.findViewById(R.id.left_zan));
        // Recommending a goods that is not on the viewer's own shelf is refused with a toast.
        assertEquals("请先上架到自己店铺", toast());
        click(onOff);
        waitUntil("on my shelf", () -> "上架成功".equals(toast()));
        assertEquals(R.drawable.orange_shop_off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        synchronized (server.db) {
            // Shelving adds a record for store 5 and product 3. Taking it off removes only that
            // record, and store 1's record stays.
            assertNotNull(server.db.shelf(5, 3));
        }
        click(onOff);
        waitUntil("off my shelf again", () -> "下架成功".equals(toast()));
        assertEquals(R.drawable.orange_shop_on, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        assertTrue(goods(other).contains("OPPO R11 合约机")); // the other shop still sells it
        synchronized (server.db) {
            assertNull(server.db.shelf(5, 3));
            assertNotNull(server.db.shelf(1, 3));
        }
    }

    // ---- helpers ----

    /** From the launcher with a stored account, as launchLoggedIn, but the screen's controller, to take it to the back and again to the front. */
    <T extends Activity> ActivityController<T> launch(String phone, Class<T> type) {
        // storeAccount saves the phone and password, so the launcher logs in by itself, as with
        // launchLoggedIn. The caller gets the controller of the screen the launcher reaches.
        storeAccount(phone, PASSWORD);
        start(FirstPageActivity.class);
        return screen(type);
    }

    /** As follow, but the controller of the screen started. */
    <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // A one-element array lets the lambda hand its result out. Every started intent is
        // drained: the last one for this class wins, and the others are dropped.
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            for (Intent i; (i = nextStarted()) != null; )
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        // setup takes the activity through create, start and resume, so the returned controller
        // holds a resumed screen.
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    static View tab(Activity a, String name) {
        // withText finds the label, and its parent is the tab view that takes the click.
        return (View) withText(a.findViewById(R.id.fl_bottom_tab), name).getParent();
    }

    static String loaded(OrangeMainActivity orange, int tab) {
        // Each orange web tab's fragment has a public_webview, and the shadow keeps the last URL
        // it loaded.
        return shadowOf((WebView) orange.getFragment(tab).getView().findViewById(R.id.public_webview)).getLastLoadedUrl();
    }

    /** Opens the side menu by the 菜单 button of the first tab and taps an entry. */
    void fromMenu(OrangeMainActivity orange, int entry) {
        // The menu must be opened again for each entry, since tapping an entry closes it. The 300
        // ms idles let opening and closing finish.
        click(withText(orange.getFragment(0).getView(), "菜单"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(orange.findViewById(entry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** From the launcher with no stored account: the login screen, then the main screen. */
    MainActivity logIn(String phone) {
        storeAccount("", "");
        start(FirstPageActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.edit_login_username, phone);
        type(login, R.id.edit_login_pwd, PASSWORD);
        click(withText(login.getWindow().getDecorView(), "登录"));
        return follow(MainActivity.class);
    }

    /** Opens 商品分类 and taps a row of its drop-down menu. */
    void pickCategory(MainActivity main, String name) {
        StoreFragment f = fragment(main, StoreFragment.class);
        click(f.getView().findViewById(R.id.shop_selecter));
        // typeGoodMenu is the fragment's popup. It must be showing after the selector is tapped
        // and hidden after a row is tapped.
        PopupWindow menu = f.typeGoodMenu;
        assertTrue(menu.isShowing());
        ListView rows = (ListView) menu.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_type)).getText().toString())) {
                click(rows.getChildAt(i).findViewById(R.id.tv_type));
                assertFalse(menu.isShowing());
                return;
            }
        // Thrown when no attached row of the menu has the name.
        throw new AssertionError("no category " + name);
    }

    /**
     * Puts a goods on a store's shelf as not recommended (is_red 0). Callers hold the server.db
     * lock.
     */
    void shelve(int storeId, int productId) {
        JSONObject x = new JSONObject();
        x.put("storeId", storeId);
        x.put("productId", productId);
        x.put("is_red", 0);
        server.db.shelves.add(x);
    }

    /** Opens a condition menu of the library and taps one of its rows. */
    void menu(Activity add, int button, String row) {
        click(add, button);
        // All condition menus share one list, lv_condition_container, whose rows are TextViews. It
        // must show after the button is tapped and hide after a choice.
        ListView rows = (ListView) add.findViewById(R.id.lv_condition_container);
        assertTrue(rows.isShown());
        for (int i = 0; i < rows.getChildCount(); i++)
            if (row.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                // performItemClick is passed i as both the position and the id.
                rows.performItemClick(rows.getChildAt(i), i, i);
                idle();
                assertFalse(rows.isShown());
                return;
            }
        throw new AssertionError("no row " + row);
    }

    /** The view of the store tab, opened by its tab button. */
    View shopTab(FragmentActivity main) {
        click(tab(main, "店铺"));
        View v = fragment(main, StoreFragment.class).getView();
        // The wait ends at the first goods shown or at the empty-data toast, so a store with no
        // goods does not hold the test up.
        waitUntil("the first page of my goods", () -> goods(v).size() > 0 || "暂无数据".equals(toast()));
        return v;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return fragment(a.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T fragment(FragmentManager m, Class<T> type) {
        // Returns the first attached fragment of the type, or null when there is none.
        for (Fragment f : m.getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static View withText(View v, String text) {
        // The check is isShown on the TextView itself, which also looks at its ancestors. Hidden
        // groups are still walked, but no match inside them can be returned.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static String last(List<String> l) {
        // An empty list makes get(-1) throw.
        return l.get(l.size() - 1);
    }

    /** The names of the goods my shop lists. */
    static List<String> goods(View shop) {
        // Collects the names from the left_name views across the whole list, by way of texts.
        return texts(((PullToRefreshListView) shop.findViewById(R.id.pull_fragshop_good_list)).getRefreshableView(), R.id.left_name);
    }

    /** The cell of a goods in my shop, scrolled into view. */
    static View goodsView(View shop, String name) {
        return cell(((PullToRefreshListView) shop.findViewById(R.id.pull_fragshop_good_list)).getRefreshableView(), R.id.left_name, name);
    }

    /** The names in the grid of the product library. */
    static List<String> library(Activity add) {
        return texts(((PullToRefreshGridView) add.findViewById(R.id.pg_pullview)).getRefreshableView(), R.id.tv_name);
    }

    static View libraryItem(Activity add, String name) {
        return cell(((PullToRefreshGridView) add.findViewById(R.id.pg_pullview)).getRefreshableView(), R.id.tv_name, name);
    }

    /** The texts shown in the views with this id in a list, scrolling it from top to bottom (and back). */
    static List<String> texts(AbsListView list, int id) {
        // Starts and ends at the top, so callers find the list where they expect it. Scrolling by
        // half a height makes the views seen overlap, and texts already collected are skipped, so
        // two goods with the same name count once.
        List<String> out = new ArrayList<>();
        scroll(list, -1);
        while (true) {
            for (TextView v : shown(list, id))
                if (!out.contains(v.getText().toString())) out.add(v.getText().toString());
            // The loop stops once the list cannot scroll down any further.
            if (!list.canScrollList(1)) break;
            list.scrollListBy(list.getHeight() / 2);
        }
        scroll(list, -1);
        return out;
    }

    /** The layout holding the view with this id and text, scrolled into view. */
    static View cell(AbsListView list, int id, String text) {
        // Returns the parent of the first matching text view and leaves the list scrolled so it
        // shows. Throws once the bottom is reached without a match.
        scroll(list, -1);
        while (true) {
            for (TextView v : shown(list, id))
                if (text.equals(v.getText().toString())) return (View) v.getParent();
            if (!list.canScrollList(1)) throw new AssertionError("not listed: " + text);
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /**
     * Collects, depth first, every shown view with this id, each cast to TextView.
     */
    static List<TextView> shown(View v, int id) {
        List<TextView> out = new ArrayList<>();
        if (v.getId() == id && v.isShown()) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /** Scrolls a list to its top (-1) or bottom (1). */
    static void scroll(AbsListView list, int direction) {
        while (list.canScrollList(direction)) list.scrollListBy(direction * list.getHeight());
    }

    /** A finger drag on a pull-to-refresh view: down pulls from the top, up from the bottom. */
    void pull(PullToRefreshListView v, boolean up) {
        // For a pull up, the list is first scrolled to its end, where a load-more drag starts.
        if (up) scroll(v.getRefreshableView(), 1);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre and makes 10 moves of 40 px, 400 px in all, upward for
        // true and downward for false. The moves are 10 ms apart, and the finger lifts at 120 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int step = up ? -40 : 40;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        // 500 ms of main-looper time let the release and any refresh it starts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
