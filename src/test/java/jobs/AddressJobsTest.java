/*
 * Tests the address book and area picker against the test server: picking a delivery address,
 * adding and editing entries, setting the default, deleting, and the checks of the address form.
 * The owner logs in first, and the host then starts the picker or book directly with an intent.
 * The test server starts with two addresses for the owner, ids "1" (the default) and "2". Results
 * of finished forms are handed back to the book with receiveResult before the reloaded list is
 * checked. Server records are read under the store's lock through the address helper.
 */
package jobs;

import static jobs.GuestWishAddressJobsTest.scrollTo;
import static jobs.GuestWishAddressJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import backend.Db;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.ChoiseAreaActivity;
import com.chinamobile.yunnan.activity.SelectAddressActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kankan.wheel.widget.WheelView;
import com.welretra.MainActivity;
import com.welretra.my.activity.AddAddressActivity;
import com.welretra.my.activity.ManageAddressActivity;
import com.welretra.my.dialog.SelectAddressDialog;
import com.welretra.widget.PublicTitleView;

import org.junit.Test;

import java.util.List;

/** The address book — pick an address, add, edit, set default, delete; the area picker. */
public class AddressJobsTest extends AppTest {

    /**
     * Phone of the logged-in owner whose addresses the server holds.
     */
    static final String OWNER = "13800000001";

    @Test
    public void ownerPicksADeliveryAddress() throws Exception {
        // Opens the picker for the address with id "1".
        SelectAddressActivity select = openPicker("1");
        ListView list = pickerList(select);
        assertEquals("选择收货地址", text(select, R.id.tv_top_title));
        View first = scrollTo(list, "陈小姐");
        assertTrue(shows(first, "云南省昆明市五华区翠湖南路3号"));
        // Only the default address shows the default badge.
        assertTrue(first.findViewById(R.id.tv_default_address).isShown());
        View second = scrollTo(list, "刘先生");
        assertFalse(second.findViewById(R.id.tv_default_address).isShown());
        click(second.findViewById(R.id.ll_address));
        // Picking a row finishes the picker with RESULT_OK and the chosen address as a JSON string
        // under "address".
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Uses org.json by its full name because the JSONObject imported here is fastjson's.
        org.json.JSONObject picked = new org.json.JSONObject(shadowOf(select).getResultIntent().getStringExtra("address"));
        assertEquals("2", picked.getString("consignee_id"));
        assertEquals("白塔路12号", picked.getString("deliveryAddress"));
    }

    @Test
    public void ownerAddsEditsSetsDefaultAndDeletesAddresses() {
        SelectAddressActivity select = openPicker("1");
        click(select, R.id.tv_right_title);
        ManageAddressActivity manage = follow(ManageAddressActivity.class);
        ListView book = (ListView) manage.findViewById(R.id.pull_address);
        waitUntil("address book", () -> rows(book) == 2);
        // The book's title is asserted exactly as the app spells it.
        assertEquals("管理收获地址", title(manage));

        // add
        assertEquals("添加", titleBar(manage).mBtnRight.getText().toString());
        click(titleBar(manage).mRightLayout);
        AddAddressActivity add = follow(AddAddressActivity.class);
        type(add, R.id.et_consignee_name, "王经理");
        type(add, R.id.et_consignee_phone, "13900000005");
        chooseRegion(add);
        assertEquals("云南省曲靖市麒麟区", text(add, R.id.tv_address));
        type(add, R.id.et_consignee_address, "南宁北路8号");
        click(add, R.id.cb_set_defult);
        click(add, R.id.btn_save);
        // The form finishes only after the server has accepted the save.
        waitUntil("saved", add::isFinishing);
        JSONObject added;
        synchronized (server.db) {
            // The new default address clears the flag on the old default, id "1".
            added = Db.first(server.db.addresses, a -> "王经理".equals(a.getString("receiveUserName")));
            assertEquals("13800000001", added.getString("phone"));
            assertEquals("曲靖市", added.getString("city"));
            assertEquals(1, added.getIntValue("isdefult"));
            assertEquals(0, Db.first(server.db.addresses, a -> "1".equals(a.getString("consignee_id"))).getIntValue("isdefult"));
        }
        // Hands the form's result back to the book, whose reload then brings the row count from 2
        // to 3.
        shadowOf(manage).receiveResult(new Intent(manage, AddAddressActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil("three addresses", () -> rows(book) == 3);
        assertTrue(scrollTo(book, "王经理").findViewById(R.id.tv_default_address).isShown());

        // edit: an unchanged address is not sent, a changed one is
        click(scrollTo(book, "刘先生").findViewById(R.id.iv_edit));
        AddAddressActivity edit = follow(AddAddressActivity.class);
        assertEquals("刘先生", text(edit, R.id.et_consignee_name));
        assertEquals("云南省昆明市盘龙区", text(edit, R.id.tv_address));
        // Saving without changes is refused locally, with a toast saying there is nothing to save.
        click(edit, R.id.btn_save);
        assertEquals("内容没有修改,无需保存", toast());
        type(edit, R.id.et_consignee_address, "白塔路20号");
        click(edit, R.id.btn_save);
        waitUntil("edited", edit::isFinishing);
        synchronized (server.db) {
            assertEquals("白塔路20号", address("2").getString("deliveryAddress"));
            // The edit changed address "2" in place: there are still three records.
            assertEquals(3, server.db.addresses.size());
        }
        shadowOf(manage).receiveResult(new Intent(manage, AddAddressActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitUntil("edited row", () -> shows(book, "云南省昆明市盘龙区白塔路20号"));

        // a row slid open: set default (other rows) and delete
        assertEquals(List.of("设为默认", "删除"), swipeOpen(book, scrollTo(book, "刘先生")));
        click(withText(scrollTo(book, "刘先生"), "设为默认"));
        waitUntil("default set", () -> "设置成功".equals(toast()));
        waitUntil("badge moved", () -> scrollTo(book, "刘先生").findViewById(R.id.tv_default_address).isShown());
        synchronized (server.db) {
            assertEquals(1, address("2").getIntValue("isdefult"));
        }
        // Once the row is the default, only the delete button appears.
        assertEquals(List.of("删除"), swipeOpen(book, scrollTo(book, "刘先生")));
        click(withText(scrollTo(book, "刘先生"), "删除"));
        waitUntil("deleted", () -> "删除成功".equals(toast()) && rows(book) == 2);
        synchronized (server.db) {
            // address returns null once no record has the id.
            assertNull(address("2"));
        }
    }

    @Test
    public void addressFormChecksEachFieldAndShowsTheServersRefusal() {
        launchLoggedIn(OWNER, MainActivity.class);
        ManageAddressActivity manage = start(new Intent(app, ManageAddressActivity.class), ManageAddressActivity.class);
        assertEquals("添加", titleBar(manage).mBtnRight.getText().toString());
        click(titleBar(manage).mRightLayout);
        AddAddressActivity add = follow(AddAddressActivity.class);
        assertEquals("添加收获地址", title(add));
        click(add, R.id.btn_save);
        // Empty fields are reported one at a time in form order: name, phone, region, then detail
        // address.
        assertEquals("请输入收货人姓名", toast());
        type(add, R.id.et_consignee_name, "王经理");
        click(add, R.id.btn_save);
        assertEquals("请输入收货人手机号码", toast());
        // The 7-digit phone passes the local check and is refused only by the server, after all
        // fields are filled.
        type(add, R.id.et_consignee_phone, "1390000");
        click(add, R.id.btn_save);
        assertEquals("请选择地区", toast());
        chooseRegion(add);
        click(add, R.id.btn_save);
        assertEquals("请输入详细地址", toast());
        type(add, R.id.et_consignee_address, "南宁北路8号");
        click(add, R.id.btn_save);
        waitUntil("refused", () -> "收货人手机号码格式不正确".equals(toast()));
        // After the refusal the form stays open and no address is added.
        assertFalse(add.isFinishing());
        synchronized (server.db) {
            assertEquals(2, server.db.addresses.size());
        }
    }

    @Test
    public void deletingThePassedInAddressTellsTheCallerOnBack() {
        SelectAddressActivity select = openPicker("2");
        synchronized (server.db) {
            // Removes the address that the picker was opened with, directly in the server's store.
            server.db.addresses.remove(address("2"));
        }
        pull((PullToRefreshListView) select.findViewById(R.id.pull_address), false);
        waitUntil("reloaded", () -> rows(pickerList(select)) == 1);
        select.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Going back after the passed-in address has gone returns RESULT_OK with no address, so
        // the caller can tell its address was deleted.
        assertNull(shadowOf(select).getResultIntent().getStringExtra("address"));

        synchronized (server.db) {
            server.db.addresses.clear();
        }
        SelectAddressActivity empty = start(new Intent(app, SelectAddressActivity.class), SelectAddressActivity.class);
        // An empty book shows a toast and leaves the list empty.
        waitUntil("empty book", () -> "暂无收货地址".equals(toast()));
        assertEquals(0, rows(pickerList(empty)));
    }

    @Test
    public void hostStartedAreaPickerReturnsProvinceCityAndCounty() {
        ChoiseAreaActivity area = start(new Intent(app, ChoiseAreaActivity.class), ChoiseAreaActivity.class);
        Spinner province = (Spinner) area.findViewById(R.id.sp_province);
        Spinner city = (Spinner) area.findViewById(R.id.sp_city);
        // The province spinner holds 13 entries, and the city spinner holds a single entry until a
        // province is chosen.
        assertEquals(13, province.getCount());
        assertEquals(1, city.getCount());
        // Choosing province index 12 fills the city spinner with 11 entries, and index 1 is the
        // first real city after the prompt.
        province.setSelection(12);
        frame();
        assertEquals(11, city.getCount());
        city.setSelection(1);
        frame();
        click(area, R.id.btn_ok);
        Intent result = shadowOf(area).getResultIntent();
        assertEquals("陕西省", result.getStringExtra("province"));
        assertEquals("西安市", result.getStringExtra("city"));
        // With no county chosen, the county extra carries the spinner's prompt text.
        assertEquals("请选择区县", result.getStringExtra("county"));

        province.setSelection(1);
        frame();
        // Province index 1 has no city list, so the city spinner falls back to its one entry.
        assertEquals(1, city.getCount());
    }

    /** Logs in from the launcher, then the host starts the address picker for the address it holds. */
    SelectAddressActivity openPicker(String addressId) {
        launchLoggedIn(OWNER, MainActivity.class);
        SelectAddressActivity select = start(new Intent(app, SelectAddressActivity.class).putExtra("AddressId", addressId),
                SelectAddressActivity.class);
        // Waits until the server's two addresses for OWNER have loaded.
        waitUntil("addresses", () -> rows(pickerList(select)) == 2);
        return select;
    }

    static PublicTitleView titleBar(Activity a) {
        // The shared title bar whose public fields mBtnRight, mRightLayout and mTvTitle the tests
        // read and click.
        return (PublicTitleView) a.findViewById(R.id.publicTitleView1);
    }

    static String title(Activity a) {
        return titleBar(a).mTvTitle.getText().toString();
    }

    static ListView pickerList(SelectAddressActivity a) {
        // The pull-to-refresh widget wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_address)).getRefreshableView();
    }

    JSONObject address(String id) {
        // Reads server.db.addresses unlocked; callers hold the store's lock.
        return Db.first(server.db.addresses, a -> id.equals(a.getString("consignee_id")));
    }

    /** The region dialog: 云南省, its second city, its first area. */
    void chooseRegion(Activity a) {
        // Selecting wheel index 1 picks the second city, which the add test reads back as
        // 云南省曲靖市麒麟区.
        click(a, R.id.tv_address);
        Dialog region = dialog();
        assertTrue(region instanceof SelectAddressDialog && region.isShowing());
        ((WheelView) region.findViewById(R.id.wv_select_address_city)).setCurrentItem(1);
        click(region.findViewById(R.id.tv_select_address_ok));
    }

    /** Slides a row open with a finger and returns the buttons it shows. */
    List<String> swipeOpen(ListView list, View row) {
        // Aims at the row's vertical middle, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves leftwards from x 300 to 20 (280 pixels), with moves 50 ms apart and
        // lift at 200 ms, far enough to slide the row open.
        float[] xs = {300, 150, 20};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xs[2], y, 0));
        idle();
        // A positive scrollX shows that the row slid left to reveal its buttons.
        assertTrue(row.getScrollX() > 0);
        List<String> texts = visibleTexts(row);
        // The buttons are the last visible texts: two when the set-default button is present,
        // otherwise only the delete button.
        return texts.subList(texts.size() - (texts.contains("设为默认") ? 2 : 1), texts.size());
    }
}
