/*
 * Robolectric tests that walk the shop's buying flows end to end: goods detail, the spec and
 * quantity chooser dialog, the cart, the order confirmation screen with its buyer info, and
 * payment through to the pay result screen. Most tests reach a screen the way a user would,
 * logging in the owner through the launcher and tapping through tiles and tabs; `detail` and a few
 * tests instead start a screen directly with the extras its starters send. Each step then clicks,
 * waits for the network where needed, and checks toasts, visible texts and the rows in
 * `server.db`. Every read of `server.db` is made under `synchronized (server.db)`, and payment or
 * buyer-info screens that answer for a result are handed back with `returnResult`, because the
 * screens here are built separately and nothing delivers the result on its own.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VerificationCode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;
import com.welretra.MainActivity;
import com.welretra.comm.activity.PayResultActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.store.activity.AddBugInfoActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.NewConfirmOrderActivity;
import com.welretra.store.activity.ShoppingCartActivity;

import backend.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/** Goods detail, choosing SKU and quantity, the cart, confirming an order and paying (the payment stays unpaid). */
public class BuyJobsTest extends AppTest {

    /**
     * The account every flow logs in with via `launchLoggedIn`; `addToCart` logs in with it and
     * `AppTest.PASSWORD` to get a token, so the cart rows it writes are the owner's.
     */
    static final String OWNER = "13800000001";

    // ---- the jobs ----

    @Test
    public void goodsDetailFromAHomeTileAddsTheGoodsToMyShopAndSharesIt() {
        // the owner has taken these goods off the shelf, so the detail offers to add them
        synchronized (server.db) {
            // Removing store 1's shelf row for goods 10 before the detail opens makes the screen
            // offer `iv_add` instead of the share icon; the lock keeps this apart from the
            // server's own threads.
            server.db.shelves.remove(server.db.shelf(1, 10));
        }
        GoodsDetailActivity d = detailFromHome("家庭宽带 100M 包年");
        String shown = texts(d), stock, sales;
        // Stock and sales are read from the server at test time, so the expected labels follow
        // whatever the fixture holds rather than fixed numbers.
        synchronized (server.db) {
            stock = "库存：" + server.db.product(10).getIntValue("stock");
            sales = "销量：" + server.db.product(10).getIntValue("sales");
        }
        for (String t : new String[]{"¥600", "市场价：720", stock, sales, "查看图文详情", "加入购物车", "立即购买"})
            assertTrue(t + " in " + shown, shown.contains(t));
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount());
        // `click` asserts the view is shown, so clicking `iv_share` at the next step also proves
        // the icon appeared once the goods were added to the shelf.
        assertFalse(d.findViewById(R.id.iv_share).isShown());

        click(d, R.id.iv_add);
        // The add goes over the network, so the toast is polled; the shelf row must exist once it
        // shows.
        waitUntil("added", () -> "商品上架成功".equals(toast()));
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 10));
        }
        assertFalse(d.findViewById(R.id.iv_add).isShown());

        click(d, R.id.iv_share);
        // `dialog()` is the latest dialog, here the share sheet the icon just opened.
        click(dialog().findViewById(R.id.ll_share_wx_f));
        // The share is recorded on the server without a toast, so the test polls the shares rows
        // for pid "10", matched as a string.
        waitUntil("share recorded", () -> {
            synchronized (server.db) {
                return Db.first(server.db.shares, s -> "10".equals(s.getString("pid"))) != null;
            }
        });
    }

    @Test
    public void choosingSkuAndQuantityAddsToTheCartAndTheCartShowsIt() {
        GoodsDetailActivity d = detailFromHome("华为 Mate 10 全网通");
        assertTrue(texts(d).contains("赠品：手机保护壳"));
        click(d, R.id.btn_cart);
        Dialog c = dialog();
        // Picking `vc_1` then `vc_2` names one SKU; the price and stock labels are checked only
        // after both, as they reflect the full pick.
        pick(c, R.id.vc_1, "128G");
        pick(c, R.id.vc_2, "摩卡金");
        assertEquals("¥3399", ((TextView) c.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("（库存：20）", ((TextView) c.findViewById(R.id.tv_storecount)).getText().toString());
        // One tap on plus raises the quantity from 1 to 2, which the server row shows as qty 2.
        click(c.findViewById(R.id.ib_add));
        click(c.findViewById(R.id.btn_ok));
        waitUntil("added to the cart", () -> "已加入购物车".equals(toast()));
        synchronized (server.db) {
            // The chosen goods land as a type 1 row with SKU 1002; a second row of type 2 with
            // productId 9 is written alongside, which the cart lists as 手机保护壳.
            JSONObject row = Db.first(server.db.carts, r -> r.getIntValue("type") == 1);
            assertEquals(1002, row.getIntValue("skuId"));
            assertEquals(2, row.getIntValue("qty"));
            assertEquals(9, Db.first(server.db.carts, r -> r.getIntValue("type") == 2).getIntValue("productId"));
        }

        click(d, R.id.iv_tocart);
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        waitUntil("the cart", () -> texts(cart).contains("华为 Mate 10 全网通"));
        // 6798.00 is 3399 × 2, the unit price at quantity 2.
        for (String t : new String[]{"颜色 摩卡金", "¥3399.00", "x2", "手机保护壳", "6798.00"})
            assertTrue(t, texts(cart).contains(t));
    }

    @Test
    public void cartChangesQuantityNotBelowOneSwipesToDeleteAndSettlesTheSelected() throws Exception {
        // Goods are put in the cart straight through the server before the app starts, so the cart
        // screen loads three rows; goods 10 has no SKU and is passed 0.
        addToCart(1, 1001, 1);
        addToCart(7, 7002, 2);
        addToCart(10, 0, 1);
        ShoppingCartActivity cart = cartFromHome();
        ListView list = cart.findViewById(R.id.lv_goods);
        assertTrue(texts(cart).contains("合计：3997.00"));

        // Row 2 is the third row, the broadband goods, as the following asserts show.
        swipeOpen(list, list.getChildAt(2));
        click(withText(list.getChildAt(2), "删除"));
        // Deletion is a network round trip, so the test waits for the row count to drop before
        // checking the server.
        waitUntil("swiped row deleted", () -> list.getChildCount() == 2);
        assertFalse(texts(cart).contains("家庭宽带"));
        assertEquals("[1:1, 7:2]", cartOnServer());

        // `tv_right_title` toggles edit mode; its label reads 完成 while editing and toggles back at
        // the second click further down.
        click(cart, R.id.tv_right_title);
        assertEquals("完成", text(cart, R.id.tv_right_title));
        click(list.getChildAt(0).findViewById(R.id.ib_add));
        waitUntil("up to 2", () -> "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString()));
        click(list.getChildAt(1).findViewById(R.id.ib_minus));
        waitUntil("down to 1", () -> "1".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString()));
        // At quantity 1 minus leaves the count alone and toasts at once, so the toast is checked
        // without waiting.
        click(list.getChildAt(1).findViewById(R.id.ib_minus));
        assertEquals("商品数量不能再减少了", toast());
        assertEquals("[1:2, 7:1]", cartOnServer());

        click(cart, R.id.tv_right_title);
        // The rows start selected, so these two taps deselect both; the toast after the buy button
        // shows nothing is left to settle.
        click(list.getChildAt(0).findViewById(R.id.cb_goods));
        click(list.getChildAt(1).findViewById(R.id.cb_goods));
        click(cart, R.id.btn_shoppingcart_buy);
        assertEquals("请选择要结算的商品", toast());
        // With nothing selected no screen may start.
        assertNull(nextStarted());
        // Only row 1 (goods 7, now quantity 1) is selected again, so the order screen lists the
        // earphones and not the phone, for ¥398.00.
        click(list.getChildAt(1).findViewById(R.id.cb_goods));
        click(cart, R.id.btn_shoppingcart_buy);
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        assertTrue(texts(co).contains("蓝牙运动耳机"));
        assertFalse(texts(co).contains("华为"));
        assertEquals("¥398.00", text(co, R.id.tv_total_price));
    }

    @Test
    public void cartEditModeDeletesTheSelectedOrClearsAllAfterConfirming() throws Exception {
        addToCart(1, 1001, 1);
        addToCart(7, 7002, 1);
        addToCart(10, 0, 1);
        ShoppingCartActivity cart = cartFromHome();
        ListView list = cart.findViewById(R.id.lv_goods);
        click(cart, R.id.tv_right_title);
        // In edit mode these taps deselect rows 0 and 1, leaving only the broadband row selected;
        // the buy button then deletes the selected rows instead of settling them.
        click(list.getChildAt(0).findViewById(R.id.cb_goods));
        click(list.getChildAt(1).findViewById(R.id.cb_goods));
        click(cart, R.id.btn_shoppingcart_buy);
        waitUntil("the selected deleted", () -> list.getChildCount() == 2);
        assertEquals("[1:1, 7:1]", cartOnServer());

        // After that delete every remaining row is selected, and with all selected the same button
        // asks to clear the whole cart.
        assertTrue(((CheckBox) cart.findViewById(R.id.cb_all)).isChecked());
        click(cart, R.id.btn_shoppingcart_buy);
        Dialog confirm = dialog();
        assertTrue(visibleTexts(confirm.getWindow().getDecorView()).contains("确定要清空购物车内所有商品吗？"));
        click(withText(confirm.getWindow().getDecorView(), "取消"));
        // Cancelling the confirmation must leave the server cart untouched.
        assertEquals("[1:1, 7:1]", cartOnServer());
        click(cart, R.id.btn_shoppingcart_buy);
        click(withText(dialog().getWindow().getDecorView(), "确定"));
        waitUntil("cart emptied", () -> list.getChildCount() == 0);
        synchronized (server.db) {
            assertTrue(server.db.carts.isEmpty());
        }
        // With no rows the empty-cart view is shown.
        assertTrue(cart.findViewById(R.id.tv_null_info).isShown());
    }

    @Test
    public void buyNowConfirmsTheOrderOnTheServerAndThePaymentAnswersUnpaid() {
        GoodsDetailActivity d = detailFromHome("华为 Mate 10 全网通");
        click(d, R.id.btn_buy);
        Dialog c = dialog();
        // 64G with 亮黑色 is SKU 1001 at 2999, the SKU and amount the server order is checked for
        // below.
        pick(c, R.id.vc_1, "64G");
        pick(c, R.id.vc_2, "亮黑色");
        click(c.findViewById(R.id.btn_ok));
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        String shown = texts(co);
        assertTrue(shown, shown.contains("华为 Mate 10 全网通") && shown.contains("颜色 亮黑色") && shown.contains("手机保护壳"));
        assertEquals("¥2999.00", text(co, R.id.tv_total_price));

        // Submit checks in a fixed order: address first, then a pay method; each refusal is a
        // local toast, so no wait is needed.
        click(co, R.id.btn_submit);
        assertEquals("请选择收货地址", toast());
        buyerInfo(co, "张三", "13900000003", false);
        assertTrue(texts(co).contains("云南省昆明市五华区人民中路1号"));
        click(co, R.id.btn_submit);
        assertEquals("请选择支付方式", toast());
        click(co, R.id.pay_wechar);
        click(co, R.id.btn_submit);
        // The `pay_wechar` choice is refused because its app is not installed on the emulated
        // device; `pay_ali` then goes ahead.
        assertEquals("未安装微信，无法使用微信支付", toast());
        click(co, R.id.pay_ali);
        click(co, R.id.btn_submit);

        PayResultActivity result = follow(PayResultActivity.class);
        // The payment does not complete here, so the result screen reports failure while the order
        // already exists on the server.
        assertTrue(texts(result).contains("支付失败!"));
        assertTrue(texts(result).contains("收货人：张三"));
        JSONObject o;
        synchronized (server.db) {
            o = newestOrder();
            assertTrue(texts(result).contains("订单号：" + o.getString("orderNo")));
            // Status 1 with the full price as payAmount is the unpaid order the submit created.
            assertEquals(1, o.getIntValue("OrderStatus"));
            assertEquals("2999.00", o.getBigDecimal("payAmount").toPlainString());
            assertEquals(1001, o.getJSONArray("items").getJSONObject(0).getIntValue("skuId"));
        }
        // The app also reports the outcome to the server; the first callback's trade_status is
        // "0".
        assertEquals("0", payResultReported(o));
    }

    // ---- the rules and branches they rest on ----

    @Test
    public void chooseInfoDialogChecksSkuStockAndQuantity() {
        GoodsDetailActivity d = detailFromHome("华为 Mate 10 全网通");
        click(d, R.id.btn_cart);
        Dialog c = dialog();
        TextView num = c.findViewById(R.id.et_num);
        // OK before any spec is picked is refused first.
        click(c.findViewById(R.id.btn_ok));
        assertEquals("请先选择商品规格", toast());
        pick(c, R.id.vc_1, "64G");
        pick(c, R.id.vc_2, "摩卡金");
        // The 64G 摩卡金 SKU has no stock, so the price label reads 缺货 and OK is refused.
        assertEquals("缺货", ((TextView) c.findViewById(R.id.tv_price)).getText().toString());
        click(c.findViewById(R.id.btn_ok));
        assertEquals("该规格商品暂时缺货", toast());
        // Switching only `vc_1` to 128G keeps 摩卡金 and gives the SKU with stock 20 seen in the cart
        // test.
        pick(c, R.id.vc_1, "128G");
        // Minus at quantity 1 stays at 1.
        click(c.findViewById(R.id.ib_minus));
        assertEquals("1", num.getText().toString());
        // Typing 99 is clamped by the field to the stock, 20; plus at 20 is then refused with a
        // toast.
        num.setText("99");
        assertEquals("20", num.getText().toString());
        click(c.findViewById(R.id.ib_add));
        assertEquals("购买数量不能超过库存", toast());
        // An empty field and 0 are both refused as below 1.
        num.setText("");
        click(c.findViewById(R.id.btn_ok));
        assertEquals("购买数量不能小于1", toast());
        num.setText("0");
        click(c.findViewById(R.id.btn_ok));
        assertEquals("购买数量不能小于1", toast());
        // None of these refusals may write a cart row.
        synchronized (server.db) {
            assertTrue(server.db.carts.isEmpty());
        }
    }

    @Test
    public void groupOnlyGoodsNeedTheGroupCodeBeforeBuying() {
        // The owner is logged in first because `detail` starts the screen directly instead of
        // through the launcher.
        launchLoggedIn(OWNER, MainActivity.class);
        // Goods 4 opens with its goods panel hidden until the group check passes.
        GoodsDetailActivity d = detail(new Intent().putExtra("id", "4"));
        click(d, R.id.btn_buy);
        Dialog c = dialog();
        TextView phone = c.findViewById(R.id.et_phone_num), code = c.findViewById(R.id.et_verify_code);
        assertFalse(c.findViewById(R.id.rl_good_info).isShown());
        click(c.findViewById(R.id.btn_ok));
        assertEquals("请输入验证码", toast());
        // With no phone typed, the get-code tap is refused as a bad number; a valid one sends the
        // code and disables the button.
        click(c.findViewById(R.id.tv_get_code));
        assertEquals("请输入正确的手机号码", toast());
        phone.setText("13900000001");
        click(c.findViewById(R.id.tv_get_code));
        waitUntil("code sent", () -> "验证码已发送".equals(toast()));
        assertFalse(c.findViewById(R.id.tv_get_code).isEnabled());

        // 13900000003 is refused as not a member before the code is looked at; 13900000001 with
        // "000000" is refused for the code.
        phone.setText("13900000003");
        code.setText("000000");
        click(c.findViewById(R.id.btn_ok));
        waitUntil("not a member", () -> "该号码不是集团客户成员，不能购买此商品".equals(toast()));
        phone.setText("13900000001");
        click(c.findViewById(R.id.btn_ok));
        waitUntil("wrong code", () -> "验证码错误".equals(toast()));
        // Clearing the latest toast means the next wait can pass only on a new toast, proving the
        // code is checked again on each OK.
        ShadowToast.reset();
        click(c.findViewById(R.id.btn_ok));
        waitUntil("checked again", () -> "验证码错误".equals(toast()));
        assertFalse(c.findViewById(R.id.rl_good_info).isShown());
        assertNull(nextStarted());

        // The real code the server stored for this phone passes the check and reveals the goods
        // panel; a second OK then opens the order screen.
        code.setText(server.lastSmsCode("13900000001"));
        click(c.findViewById(R.id.btn_ok));
        waitUntil("goods panel", () -> c.findViewById(R.id.rl_good_info).isShown());
        click(c.findViewById(R.id.btn_ok));
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        // The verified phone travels to the order screen inside the JSON string extra "data" as
        // GroupsTel.
        assertTrue(co.getIntent().getStringExtra("data").contains("\"GroupsTel\":\"13900000001\""));
        // After this flow the share icon shows and the owner's shelf holds goods 4.
        assertTrue(d.findViewById(R.id.iv_share).isShown());
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 4));
        }
    }

    @Test
    public void contractPhoneNeedsTheAgreementAndAChinaMobileNumber() {
        GoodsDetailActivity d = detailFromHome("OPPO R11 合约机");
        assertEquals("立即办理", text(d, R.id.btn_buy));
        click(d, R.id.btn_buy);
        Dialog c = dialog();
        pick(c, R.id.vc_1, "64G");
        pick(c, R.id.vc_2, "玫瑰金");
        // Contract goods have a third spec block for the package.
        pick(c, R.id.vc_3, "128元套餐");
        click(c.findViewById(R.id.btn_ok));
        Dialog a = dialog();
        assertTrue(visibleTexts(a.getWindow().getDecorView()).contains("合约机办理须验证机主手机号码"));
        TextView phone = a.findViewById(R.id.et_aggrement_phone), code = a.findViewById(R.id.et_aggrement_code);
        // The agreement dialog checks in order: agreement box, phone format, then the code.
        click(a.findViewById(R.id.btn_confirm));
        assertEquals("请先阅读并同意协议", toast());
        click(a.findViewById(R.id.cb_detail));
        click(a.findViewById(R.id.btn_confirm));
        assertEquals("请输入正确的手机号码", toast());
        phone.setText("13000000000");
        click(a.findViewById(R.id.btn_confirm));
        assertEquals("请输入验证码", toast());

        click(a.findViewById(R.id.btn_agreement_getverifycode));
        // The server answers 13000000000 with a tip dialog instead of sending a code; the tip's
        // button closes it.
        waitUntil("not China Mobile", () -> visibleTexts(dialog().getWindow().getDecorView()).contains("该功能仅对移动用户开放"));
        Dialog no = dialog();
        click(no.findViewById(R.id.tv_not_yidong));
        assertFalse(no.isShowing());
        // No code may be stored for the rejected number, and the get-code button stays disabled.
        assertNull(server.lastSmsCode("13000000000"));
        assertFalse(a.findViewById(R.id.btn_agreement_getverifycode).isEnabled());

        // Closing and reopening from the chooser builds a new agreement dialog, so its fields are
        // looked up again.
        click(a.findViewById(R.id.ib_close));
        click(c.findViewById(R.id.btn_ok));
        Dialog again = dialog();
        phone = again.findViewById(R.id.et_aggrement_phone);
        code = again.findViewById(R.id.et_aggrement_code);
        click(again.findViewById(R.id.cb_detail));
        phone.setText("13900000001");
        click(again.findViewById(R.id.btn_agreement_getverifycode));
        waitUntil("code sent", () -> server.lastSmsCode("13900000001") != null);
        code.setText("000000");
        click(again.findViewById(R.id.btn_confirm));
        waitUntil("wrong code", () -> "验证码错误".equals(toast()));
        // A wrong code empties the code field.
        assertEquals("", code.getText().toString());
        code.setText(server.lastSmsCode("13900000001"));
        click(again.findViewById(R.id.btn_confirm));
        waitUntil("contract checked", () -> "验证成功，可以办理该合约".equals(toast()));
    }

    @Test
    public void fourGGoodsAskTheCodeForTheirGoodsNumber() {
        GoodsDetailActivity d = detailFromHome("移动4G流量卡");
        click(d, R.id.btn_buy);
        Dialog c = dialog();
        // These goods need no spec pick, so OK goes straight to the agreement dialog.
        click(c.findViewById(R.id.btn_ok));
        Dialog a = dialog();
        assertTrue(visibleTexts(a.getWindow().getDecorView()).contains("4G业务办理须验证本人移动手机号码"));
        ((TextView) a.findViewById(R.id.et_aggrement_phone)).setText("13000000000");
        click(a.findViewById(R.id.btn_agreement_getverifycode));
        // The rejected number gets a tip dialog with a 确认 button, and no code is sent.
        waitUntil("tip", () -> visibleTexts(dialog().getWindow().getDecorView()).contains("该号码不是中国移动号码"));
        click(withText(dialog().getWindow().getDecorView(), "确认"));
        assertNull(server.lastSmsCode("13000000000"));

        click(a.findViewById(R.id.ib_close));
        click(c.findViewById(R.id.btn_ok));
        Dialog again = dialog();
        ((TextView) again.findViewById(R.id.et_aggrement_phone)).setText("13900000001");
        click(again.findViewById(R.id.btn_agreement_getverifycode));
        ((TextView) again.findViewById(R.id.et_aggrement_code)).setText(sms("13900000001"));
        click(again.findViewById(R.id.cb_detail));
        // each confirm checks the code again, the first answer or not
        for (int confirm = 0; confirm < 2; confirm++) {
            // Each confirm shows a new dialog, so the latest one must differ from the one before
            // the click, and the test waits until that new dialog closes.
            Dialog before = dialog();
            click(again.findViewById(R.id.btn_confirm));
            assertNotSame(before, dialog());
            waitUntil("code checked", () -> !dialog().isShowing());
        }
    }

    @Test
    public void hotSaleGoodsPassTheActivityCheckAndThePictureCodeThenUnionPayAnswersUnpaid() {
        launchLoggedIn(OWNER, MainActivity.class);
        // Activity 3 is answered as ended when OK is pressed, and no screen starts.
        GoodsDetailActivity ended = detail(new Intent().putExtra("id", "9").putExtra("isHotSale", true).putExtra("activityId", 3));
        click(ended, R.id.btn_buy);
        click(dialog().findViewById(R.id.btn_ok));
        waitUntil("ended activity refused", () -> "活动已结束".equals(toast()));
        assertNull(nextStarted());

        GoodsDetailActivity d = detail(new Intent().putExtra("id", "7").putExtra("isHotSale", true).putExtra("activityId", 2));
        // Hot-sale goods hide the cart button, and the chooser disables the quantity field.
        assertFalse(d.findViewById(R.id.btn_cart).isShown());
        click(d, R.id.btn_buy);
        Dialog c = dialog();
        assertFalse(c.findViewById(R.id.et_num).isEnabled());
        pick(c, R.id.vc_2, "白色");
        click(c.findViewById(R.id.btn_ok));
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        // The detail tells the order screen to ask for a picture code before submitting.
        assertTrue(co.getIntent().getBooleanExtra("isNeedVerifyCode", false));
        buyerInfo(co, "王五", "13700000000", false);
        // With `pay_card` chosen, submit first opens the picture-code dialog.
        click(co, R.id.pay_card);
        click(co, R.id.btn_submit);
        Dialog picture = dialog();
        TextView input = picture.findViewById(R.id.et_verifycode);
        input.setText("wrong");
        click(picture.findViewById(R.id.btn_positive));
        assertEquals("验证码错误", toast());
        // A wrong code toasts and keeps the dialog open.
        assertTrue(picture.isShowing());
        // `VerificationCode` holds the code drawn on the picture; the lowercased text is accepted.
        input.setText(VerificationCode.getInstance().getCode().toLowerCase());
        click(picture.findViewById(R.id.btn_positive));
        // `PayActivity` is started for a result; the test passes its result back to the order
        // screen by hand, which then opens the pay result screen.
        returnResult(co, follow(PayActivity.class));
        assertTrue(texts(follow(PayResultActivity.class)).contains("支付失败!"));
        JSONObject o;
        synchronized (server.db) {
            o = newestOrder();
            // SKU 7002 is the 白色 pick made above.
            assertEquals(7002, o.getJSONArray("items").getJSONObject(0).getIntValue("skuId"));
            assertEquals(1, o.getIntValue("OrderStatus"));
        }
        assertEquals("0", payResultReported(o));
    }

    @Test
    public void buyerInfoChecksItsFieldsAndSendsTheSmsCode() {
        // Started directly with the goods and SKU extras the order screen sends, to run the field
        // checks alone.
        AddBugInfoActivity b = start(new Intent(app, AddBugInfoActivity.class).putExtra("id", "1").putExtra("skuid", 1001),
                AddBugInfoActivity.class);
        // Save checks in order: name, phone, address, detail address; the SMS button checks an
        // empty phone, then a short one.
        click(b, R.id.save);
        assertEquals("请输入姓名", toast());
        type(b, R.id.tv_name, "张三");
        click(b, R.id.save);
        assertEquals("请输入手机号码", toast());
        click(b, R.id.btn_sms_testing);
        assertEquals("请输入手机号码", toast());
        type(b, R.id.tv_phone, "1390000");
        click(b, R.id.btn_sms_testing);
        assertEquals("请输入正确的手机号码", toast());
        click(b, R.id.save);
        assertEquals("请选择地址", toast());
        click(b, R.id.select_address);
        // Confirming the address dialog with its first choices fills province, city and district.
        click(dialog().findViewById(R.id.tv_select_address_ok));
        assertEquals("云南省昆明市五华区", text(b, R.id.tv_address));
        click(b, R.id.save);
        assertEquals("详细地址不能为空", toast());
        // Refused saves leave the screen open.
        assertFalse(b.isFinishing());

        type(b, R.id.tv_phone, "13900000003");
        click(b, R.id.btn_audio_testing);
        // The button counts down from 120s while the server holds the code, and the SMS button
        // stays disabled meanwhile.
        waitUntil("countdown", () -> text(b, R.id.btn_audio_testing).equals("120s"));
        assertNotNull(server.lastSmsCode("13900000003"));
        assertFalse(b.findViewById(R.id.btn_sms_testing).isEnabled());
    }

    @Test
    public void integralNeedsTheTransactionCodeAndIsTakenFromTheBuyer() {
        GoodsDetailActivity d = detailFromHome("小米 6 积分购");
        click(d, R.id.btn_buy);
        click(dialog().findViewById(R.id.btn_ok));
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        // Passing true checks that the order screen marks the buyer info screen as an integral
        // purchase.
        buyerInfo(co, "李四", "13900000001", true);
        // The buyer holds 50000 points, all offered against ¥500.00.
        assertTrue(texts(co).contains("共50000积分，使用50000积分抵扣¥500.00"));
        // Toggling the integral and e-ticket boxes sets the total to ¥1479.00, the amount the
        // server order must carry.
        click(co.findViewById(R.id.cb_goods_detail_integral));
        click(co.findViewById(R.id.cb_goods_detail_eticket));
        assertEquals("¥1479.00", text(co, R.id.tv_total_price));
        click(co, R.id.pay_ali);
        click(co, R.id.btn_submit);
        // Submitting sends a transaction code by SMS first; OK with the field empty is refused,
        // and the stored code passes.
        waitUntil("transaction code sent", () -> "授权码发送成功,请注意查收".equals(toast()));
        Dialog v = dialog();
        click(v.findViewById(R.id.tv_verify_dialog_ok));
        assertEquals("请输入短信中的授权码", toast());
        ((TextView) v.findViewById(R.id.et_verify_dialog_code)).setText(server.lastSmsCode("13900000001"));
        click(v.findViewById(R.id.tv_verify_dialog_ok));

        PayResultActivity result = follow(PayResultActivity.class);
        assertTrue(texts(result).contains("支付失败!"));
        synchronized (server.db) {
            JSONObject o = newestOrder();
            assertEquals("1479.00", o.getBigDecimal("payAmount").toPlainString());
            // The order records all 50000 points, and the buyer's balance drops to 0.
            assertEquals(50000, o.getIntValue("integral"));
            assertEquals(0, Db.first(server.db.integral, x -> x.getString("phone").equals("13900000001")).getIntValue("points"));
        }
    }

    @Test
    public void anOrderCoveredWhollyByACouponCompletesWithoutPaying() {
        GoodsDetailActivity d = detailFromHome("小米 充电宝 10000mAh 购机券专享");
        click(d, R.id.btn_buy);
        click(dialog().findViewById(R.id.btn_ok));
        NewConfirmOrderActivity co = follow(NewConfirmOrderActivity.class);
        buyerInfo(co, "李四", "13900000003", false);
        assertTrue(texts(co).contains("100元购机券"));
        // Applying the coupon brings the total to ¥0.00, so submit goes straight to the result
        // screen with success and no payment step.
        click(co.findViewById(R.id.cb_goods_detail_ticket));
        assertEquals("¥0.00", text(co, R.id.tv_total_price));
        click(co, R.id.btn_submit);

        PayResultActivity result = follow(PayResultActivity.class);
        assertTrue(texts(result).contains("支付成功!"));
        synchronized (server.db) {
            JSONObject o = newestOrder();
            // Status 2, with the coupon recorded under "used", marks the order as completed
            // without payment.
            assertEquals(2, o.getIntValue("OrderStatus"));
            assertEquals("GJQ-0002", o.getJSONObject("used").getString("coupon"));
        }
    }

    @Test
    public void payingFromTheOrderDetailByUnionPayAnswersUnpaid() {
        OrderActivity orders = unpaidOrders();
        View item = withText(orders.getWindow().getDecorView(), "蓝牙运动耳机");
        // The click must land on the order row itself, so the test climbs from the matching text
        // up to the view with id `item`.
        while (item.getId() != R.id.item) {
            item = (View) item.getParent();
        }
        click(item);
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitUntil("the order", () -> texts(info).contains("去支付"));
        click(withText(info.getWindow().getDecorView(), "去支付"));
        // Choosing `ll_yinlian` and confirming starts `PayActivity` for a result from the order
        // detail.
        click(dialog().findViewById(R.id.ll_yinlian));
        click(dialog().findViewById(R.id.btn_common_dialog_positive));
        returnResult(info, follow(PayActivity.class));

        PayResultActivity result = follow(PayResultActivity.class);
        assertTrue(texts(result).contains("支付失败!"));
        JSONObject o;
        synchronized (server.db) {
            // Order 1 is the fixture's unpaid order; it must still have status 1 after the failed
            // payment.
            o = Db.first(server.db.orders, x -> x.getIntValue("id") == 1);
            assertEquals(1, o.getIntValue("OrderStatus"));
            assertEquals(97, o.getIntValue("payment"));
        }
        assertEquals("0", payResultReported(o));
    }

    // ---- helpers ----

    private String texts(Activity a) {
        // The list is joined with `toString`, so callers' `contains` checks are substring matches
        // over "[a, b, …]" and can also match across the separators.
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    /** From the launcher: taps the picture of the home screen's goods tile with this name. */
    private GoodsDetailActivity detailFromHome(String name) {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        // The scan goes position by position because only laid-out rows are children;
        // `setSelection` plus `idle` brings each one on screen.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
        // The tiles load over the network, so the scan waits for more than three entries in the
        // list first.
        waitUntil("goods tiles", () -> list.getCount() > 3);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (withText(list.getChildAt(c), name) != null) {
                    click(list.getChildAt(c).findViewById(R.id.iv_hot_pic));
                    GoodsDetailActivity d = follow(GoodsDetailActivity.class);
                    // The title changes once the goods have loaded from the server, so the detail
                    // is returned only then.
                    waitUntil("the goods", () -> text(d, R.id.tv_header_title).equals(name));
                    return d;
                }
            }
        }
        // Reached when no row, at any position, shows the name.
        throw new AssertionError("no tile " + name);
    }

    /** A detail no home tile opens, started with the extras its starters send (a search tile; a hot-sale cell, whose isHotSale no reachable screen sets). */
    private GoodsDetailActivity detail(Intent extras) {
        GoodsDetailActivity d = start(extras.setClass(app, GoodsDetailActivity.class), GoodsDetailActivity.class);
        // "商品名称" is the title before the goods load; the wait ends when anything else replaces it.
        waitUntil("the goods", () -> !text(d, R.id.tv_header_title).equals("商品名称"));
        return d;
    }

    private void pick(Dialog d, int block, String value) {
        // Each spec block includes its own `gv_goodinfo`, so the grid is found inside that block.
        GridView g = d.findViewById(block).findViewById(R.id.gv_goodinfo);
        for (int i = 0; i < g.getCount(); i++) {
            // The items are compared to the value with `equals`, so a match needs an equal string
            // item.
            if (g.getItemAtPosition(i).equals(value)) {
                // Child index `i` equals position `i` only while the grid shows every cell from
                // the first; the assertion fails the test otherwise.
                assertTrue(g.getChildAt(i).isShown());
                g.performItemClick(g.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + value);
    }

    /**
     * Depth-first search in child order for the first shown TextView whose trimmed text equals the
     * given text exactly; null when none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Fills the buyer info the order screen opens, and hands the saved info back to it. */
    private void buyerInfo(NewConfirmOrderActivity co, String name, String phone, boolean integral) {
        click(co, R.id.tv_add_address);
        AddBugInfoActivity b = follow(AddBugInfoActivity.class);
        assertEquals(integral, b.getIntent().getBooleanExtra("isIntegral", false));
        type(b, R.id.tv_name, name);
        type(b, R.id.tv_phone, phone);
        // The code is asked for, but the first save is made without it so the server's wrong-code
        // answer is seen before the real code is typed.
        click(b, R.id.btn_sms_testing);
        String code = sms(phone);
        click(b, R.id.select_address);
        click(dialog().findViewById(R.id.tv_select_address_ok));
        type(b, R.id.tv_address_info, "人民中路1号");
        click(b, R.id.save);
        waitUntil("the code is checked", () -> "验证码错误".equals(toast()));
        type(b, R.id.et_auth_code, code);
        click(b, R.id.save);
        // The saved buyer info goes back to the order screen, which opened this screen for a
        // result.
        returnResult(co, b);
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    private void returnResult(Activity host, Activity done) {
        // The screen finishes after the server answers, so the test polls `isFinishing`.
        waitUntil(done.getClass().getSimpleName() + " done", done::isFinishing);
        ShadowActivity s = shadowOf(done);
        // The host's pending request is taken so `receiveResult` gets the same intent, and so the
        // request code, the host started the screen with; it must be the host's latest for-result
        // start.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
        idle();
    }

    /** From the launcher: the me tab's unpaid orders. */
    private OrderActivity unpaidOrders() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click(withText(main.findViewById(R.id.fl_bottom_tab), "我的"));
        click(main, R.id.ib_wait_paid);
        OrderActivity orders = follow(OrderActivity.class);
        // The unpaid list loads over the network, so the wait ends when a 付款 text appears.
        waitUntil("the unpaid order", () -> withText(orders.getWindow().getDecorView(), "付款") != null);
        return orders;
    }

    /** From the launcher: the home screen's cart icon, once the cart has loaded. */
    private ShoppingCartActivity cartFromHome() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click(main, R.id.img_cart);
        ShoppingCartActivity cart = follow(ShoppingCartActivity.class);
        ListView list = cart.findViewById(R.id.lv_goods);
        // Callers put exactly three goods in the cart first, so three rows mean the cart has
        // loaded.
        waitUntil("three goods", () -> list.getChildCount() == 3);
        return cart;
    }

    private void swipeOpen(ListView list, View row) {
        // The swipe runs at the row's vertical centre, right to left through x 300, 150 and 20
        // over 200 ms.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 150, 20};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xs[2], y, 0));
        idle();
        // A positive horizontal scroll on the row shows the swipe opened it and revealed its
        // delete button.
        assertTrue(row.getScrollX() > 0);
    }

    /** Puts goods in the owner's cart through the server's own path (as an earlier visit would have). */
    private void addToCart(int goods, long sku, int qty) throws Exception {
        // Uses the same endpoint the app calls, so the rows have the server's own shape.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ProductServer/ShopCart/AddToShopCart").openConnection();
        c.setDoOutput(true);
        // type=1 makes goods rows, the rows `cartOnServer` lists; quantities go in as goodsnum.
        c.getOutputStream().write(("token=" + server.login(OWNER, PASSWORD) + "&goodsid=" + goods + "&skuid=" + sku
                + "&storeid=1&type=1&goodsnum=" + qty).getBytes(StandardCharsets.UTF_8));
        // A reply without ResultCode 1000 fails the setup at once instead of later in the flow.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ResultCode\":1000"));
    }

    /** The goods rows of the owner's cart on the server, as goods:quantity. */
    private String cartOnServer() {
        synchronized (server.db) {
            // Lists type 1 rows in stored order as productId:qty; goods 1 at quantity 1 and goods
            // 7 at 2 give "[1:1, 7:2]".
            return Db.all(server.db.carts, r -> r.getIntValue("type") == 1).stream()
                    .map(r -> r.getIntValue("productId") + ":" + r.getIntValue("qty")).collect(Collectors.toList()).toString();
        }
    }

    /** The pay result the app reported to the server for the order (trade_status), once it has arrived. */
    private String payResultReported(JSONObject order) {
        // Polls the very JSONObject taken from `server.db.orders`, so the callback must be added
        // to that object for the wait to end.
        waitUntil("pay result reported", () -> {
            synchronized (server.db) {
                return order.getJSONArray("payCallbacks") != null;
            }
        });
        synchronized (server.db) {
            return order.getJSONArray("payCallbacks").getJSONObject(0).getString("trade_status");
        }
    }

    /**
     * The last row in `server.db.orders`; callers hold the db lock, and an empty list throws.
     */
    private JSONObject newestOrder() {
        return server.db.orders.get(server.db.orders.size() - 1);
    }
}
