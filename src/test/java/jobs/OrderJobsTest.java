/*
 * Robolectric tests that drive the order screens as a user would and check both the views and the
 * fake server's stored orders. Each test logs in, or deliberately does not, opens a screen through
 * the me tab, a push broadcast or a direct intent, then taps views found by their visible text.
 * Every read or change of server.db holds that object's monitor, because the tests poll it in
 * waitUntil loops while the app's requests update it. The helpers at the end find views, list rows
 * and fragment pages, drag lists and hand results between activities.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.OrderShareActivity;
import com.chinamobile.yunnan.util.PayTypeDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;
import com.welretra.MainActivity;
import com.welretra.comm.activity.PayResultActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.my.activity.RefundActivity;
import com.welretra.my.bean.MyOrderBean;
import com.welretra.ppshare.index.activity.CommentActivity;
import com.welretra.ppshare.store.activity.CommentListActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.widget.PublicTitleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My orders and what can be done on an order, the order detail, refunds, reviews, shared orders and push messages. */
public class OrderJobsTest extends AppTest {

    /**
     * Login used by most tests; its order lists are checked against stored orders whose storeId is
     * 1.
     */
    static final String OWNER = "13800000001";

    /** Job: my orders — from the me tab, the five tabs list the store's orders by status, 20 a page, more on a pull up. */
    @Test
    public void myOrdersByStatusWithPaging() throws Exception {
        // Clones of order 1 keep its unpaid status, so the store gets 25 more status-1 orders.
        // With the one unpaid order already seeded, that makes 26, which the second-page wait
        // below depends on.
        synchronized (server.db) {
            for (int i = 0; i < 25; i++) {
                JSONObject o = server.db.order("1").clone();
                o.put("id", 100 + i);
                o.put("orderNo", "20200101" + (100 + i));
                o.put("orderNo_sub", "20200101" + (100 + i) + "01");
                o.put("addtime", "2020-01-01 00:00:00");
                server.db.orders.add(o);
            }
        }
        // The all tab holds 35 orders here (10 seeded plus 25 clones), so only the first page of
        // 20 loads.
        OrderActivity orders = openOrders(R.id.my_order_all);
        waitUntil("all orders", () -> rows(orders, "all").size() == 20);
        assertTrue(shows(page(orders, "all"), "共1件商品  合计:￥199.0"));
        // Right after opening, the tab_not_paid label is drawn in the main color.
        assertEquals(orders.getResources().getColor(R.color.default_color_main),
                ((TextView) orders.findViewById(R.id.tab_not_paid)).getCurrentTextColor());

        // Tab ids and page tags are offset by one: tab_paid shows the notpaid page, tab_ship shows
        // paid, tab_close shows ship and tab_return shows close. Index t therefore stands for
        // order status t + 1.
        int[] tabs = {R.id.tab_paid, R.id.tab_ship, R.id.tab_close, R.id.tab_return};
        String[] tags = {"notpaid", "paid", "ship", "close"};
        for (int t = 0; t < 4; t++) {
            int status = t + 1;
            click(orders, tabs[t]);
            String tag = tags[t];
            // Only the first page has loaded, so a status with more than 20 stored orders still
            // shows 20 rows. For status 1 that is min(20, 26) = 20.
            waitUntil("tab " + status, () -> rows(orders, tag).size() == Math.min(20, stored(status)));
            for (org.json.JSONObject r : rows(orders, tag)) assertEquals(status, r.getInt("OrderStatus"));
        }
        // an owner other than role 5 gets logistics on a finished order, no review
        assertTrue(shows(page(orders, "close"), "查看物流"));
        // byText returns null when no visible view reads that text, so this proves the button is
        // absent.
        assertEquals(null, byText(page(orders, "close"), "写评价"));
        click(orders, R.id.tab_paid);
        waitUntil("first page", () -> rows(orders, "notpaid").size() == 20);
        // Of the 26 unpaid orders, 20 came with the first page; the pull fetches the remaining 6,
        // giving 26.
        pullUp((PullToRefreshListView) page(orders, "notpaid").findViewById(R.id.pull_refresh_list));
        waitUntil("second page", () -> rows(orders, "notpaid").size() == 26);
        // turning the phone rebuilds the screen with its five pages, once each
        assertEquals(5, ((ViewGroup) recreate(orders).findViewById(R.id.vPages)).getChildCount());
    }

    /** Job: cancel an unpaid order, after confirming (backing out of the question keeps it). */
    @Test
    public void cancelUnpaidOrderAfterConfirming() {
        // The owner's store has one unpaid order, order 1.
        OrderActivity orders = openOrders(R.id.ib_wait_paid);
        waitUntil("unpaid orders", () -> rows(orders, "notpaid").size() == 1);
        click(byText(page(orders, "notpaid"), "取消订单"));
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要删除该订单吗？"));
        // The negative button only closes the question, so the row is still there to be tapped
        // again.
        click(dialog().findViewById(R.id.btn_tip_dialog_negative));
        click(byText(page(orders, "notpaid"), "取消订单"));
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // Once the only unpaid row is removed, the page's empty view ll_null shows.
        waitUntil("empty list", () -> page(orders, "notpaid").findViewById(R.id.ll_null).isShown());
        assertEquals("订单已取消", toast());
        synchronized (server.db) {
            assertEquals(null, server.db.order("1"));
            // The store had 10 orders (the all tab shows 10 elsewhere); deleting order 1 leaves 9.
            assertEquals(9, server.db.orders.stream().filter(o -> o.getIntValue("storeId") == 1).count());
        }
    }

    /** Job: pay an unpaid order — PayTypeDialog, then Alipay, which answers unpaid: the result screen says so. */
    @Test
    public void payUnpaidOrderWithAlipayStaysUnpaid() {
        OrderActivity orders = openOrders(R.id.ib_wait_paid);
        waitUntil("unpaid orders", () -> rows(orders, "notpaid").size() == 1);
        click(byText(page(orders, "notpaid"), "付款"));
        PayTypeDialog pay = (PayTypeDialog) dialog();
        // Confirming with no method selected toasts and leaves the dialog open.
        click(pay.findViewById(R.id.btn_common_dialog_positive));
        assertEquals("请选择支付方式", toast());
        assertTrue(pay.isShowing());
        // Choosing ll_weixin on a device without that app toasts and closes the dialog. This is
        // why a fresh dialog is opened for the next attempt.
        click(pay.findViewById(R.id.ll_weixin));
        click(pay.findViewById(R.id.btn_common_dialog_positive));
        assertEquals("未安装微信，无法使用微信支付", toast());
        assertTrue(!pay.isShowing());

        click(byText(page(orders, "notpaid"), "付款"));
        PayTypeDialog pay2 = (PayTypeDialog) dialog();
        click(pay2.findViewById(R.id.ll_zhifubao));
        click(pay2.findViewById(R.id.btn_common_dialog_positive));
        PayResultActivity result = follow(PayResultActivity.class);
        assertTrue(shows(result.getWindow().getDecorView(), "支付失败!"));
        assertTrue(shows(result.getWindow().getDecorView(), "订单金额：￥199.0"));
        // The app reports the pay result to the server asynchronously, so the test polls until
        // payCallbacks appears before checking it.
        waitUntil("pay result reported", () -> {
            synchronized (server.db) {
                return server.db.order("1").getJSONArray("payCallbacks") != null;
            }
        });
        synchronized (server.db) {
            JSONObject o = server.db.order("1");
            assertEquals(1, o.getIntValue("OrderStatus"));
            assertEquals(14, o.getIntValue("payment"));
            assertEquals("2", o.getJSONArray("payCallbacks").getJSONObject(0).getString("trade_status"));
            // The order is marked paid on the server only; the list row still offers 付款. The next
            // attempt is therefore refused by the server's pay info rather than by the list.
            server.db.paid(o, 0);
        }
        // paid meanwhile: the pay info says so and no payment starts
        click(byText(page(orders, "notpaid"), "付款"));
        PayTypeDialog pay3 = (PayTypeDialog) dialog();
        click(pay3.findViewById(R.id.ll_zhifubao));
        click(pay3.findViewById(R.id.btn_common_dialog_positive));
        waitUntil("refused", () -> "该订单已支付，无需重复支付".equals(toast()));
        // No intent started shows that no pay screen was launched after the refusal.
        assertEquals(null, nextStarted());
    }

    /** Paying from the order detail: the choice is checked, Alipay answers unpaid, the detail gives way to the result. */
    @Test
    public void payFromOrderDetail() {
        launchLoggedIn(OWNER, MainActivity.class);
        OrderInfoActivity info = detail("1");
        // For an unpaid order the detail's main button reads 去支付.
        assertEquals("去支付", text(info, R.id.btn));
        click(info, R.id.btn);
        PayTypeDialog pay = (PayTypeDialog) dialog();
        click(pay.findViewById(R.id.btn_common_dialog_positive));
        assertEquals("请选择支付方式", toast());
        click(pay.findViewById(R.id.ll_zhifubao));
        click(pay.findViewById(R.id.btn_common_dialog_positive));
        PayResultActivity result = follow(PayResultActivity.class);
        // The detail finishes when the result screen opens, so backing out does not return to a
        // stale unpaid detail.
        assertTrue(info.isFinishing());
        assertTrue(shows(result.getWindow().getDecorView(), "支付失败!"));
        waitUntil("pay result reported", () -> {
            synchronized (server.db) {
                return server.db.order("1").getJSONArray("payCallbacks") != null;
            }
        });
        synchronized (server.db) {
            assertEquals(1, server.db.order("1").getIntValue("OrderStatus"));
            // The callback sent from the detail records trade_status 0, unlike the 2 recorded from
            // the list.
            assertEquals("0", server.db.order("1").getJSONArray("payCallbacks").getJSONObject(0).getString("trade_status"));
        }
    }

    /** UnionPay from the list: its pay screen answers "cancel"; the order stays unpaid and the result says so. */
    @Test
    public void payWithUnionPayIsCancelled() {
        OrderActivity orders = openOrders(R.id.my_order_all);
        waitUntil("all orders", () -> rows(orders, "all").size() == 10);
        // The PayActivity's own finish result is passed back to the order list, standing in for
        // Android's delivery of a result.
        returnResult(orders, unionPay(orders));
        PayResultActivity result = follow(PayResultActivity.class);
        assertTrue(shows(result.getWindow().getDecorView(), "支付失败!"));
        waitUntil("pay result reported", () -> {
            synchronized (server.db) {
                return server.db.order("1").getJSONArray("payCallbacks") != null;
            }
        });
        synchronized (server.db) {
            JSONObject o = server.db.order("1");
            assertEquals(1, o.getIntValue("OrderStatus"));
            assertEquals("支付已取消", o.getJSONArray("payCallbacks").getJSONObject(0).getString("appBackremark"));
        }
        // backing out of the pay screen before it answers is a failed payment
        shadowOf(orders).receiveResult(unionPay(orders).getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(shows(follow(PayResultActivity.class).getWindow().getDecorView(), "支付失败!"));
    }

    /** Jobs: remind delivery (once; a second reminder is refused), confirm receipt, view logistics. */
    @Test
    public void remindConfirmReceiptAndLogistics() {
        // The owner's store has one order awaiting delivery, order 2.
        OrderActivity orders = openOrders(R.id.ib_wait_deliver);
        waitUntil("orders to deliver", () -> rows(orders, "paid").size() == 1);
        click(byText(page(orders, "paid"), "催发货"));
        waitUntil("reminded", () -> "已提醒卖家尽快发货".equals(toast()));
        click(byText(page(orders, "paid"), "催发货"));
        // The second reminder reaches the server, which refuses it because the order is already
        // flagged expedited.
        waitUntil("refused", () -> "已提醒过卖家，请耐心等待".equals(toast()));
        synchronized (server.db) {
            assertTrue(server.db.order("2").getBooleanValue("expedited"));
        }

        // tab_close opens the ship page (status 3), which holds orders 3 and 4.
        click(orders, R.id.tab_close);
        waitUntil("orders to receive", () -> rows(orders, "ship").size() == 2);
        View shipped = page(orders, "ship");
        click(byText(shipped, "查看物流"));
        WebViewActivity web = follow(WebViewActivity.class);
        // The first 查看物流 found belongs to order 3. Its web page address is the server base plus
        // /h5/logistics/ plus that order's orderNo.
        assertEquals(server.baseUrl() + "/h5/logistics/" + no("3"), shadowOf((WebView) web.findViewById(R.id.public_webview)).getLastLoadedUrl());
        // the OrderType 6 order (4) has no confirm button: one for two rows
        assertEquals(1, count(shipped, "确认收货"));
        // The only confirm button belongs to order 3, which then moves from status 3 to 4.
        click(byText(shipped, "确认收货"));
        waitUntil("confirmed", () -> "确认收货成功".equals(toast()));
        synchronized (server.db) {
            assertEquals(4, server.db.order("3").getIntValue("OrderStatus"));
        }
    }

    /** Job: order detail — its fields from the server, remind, refund (after confirming), copy the code, call or text the consignee. */
    @Test
    public void orderDetailRemindRefundCopyAndContact() {
        OrderActivity orders = openOrders(R.id.ib_wait_deliver);
        waitUntil("orders to deliver", () -> rows(orders, "paid").size() == 1);
        // R.id.item is the first row's clickable body, which opens that order's detail.
        click(page(orders, "paid").findViewById(R.id.item));
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitUntil("detail", () -> text(info, R.id.tv_type_title).equals("待发货"));
        JSONObject o;
        synchronized (server.db) {
            // o is read again after the refund at the end. Those checks expect it to show the
            // server's later changes.
            o = server.db.order("2");
        }
        assertEquals("刘先生", text(info, R.id.tv_consignee));
        assertEquals("13900000003", text(info, R.id.tv_phoneNumber));
        assertEquals("云南省昆明市盘龙区白塔路12号", text(info, R.id.tv_deliveryAddress));
        assertTrue(shows(info.findViewById(R.id.ll_poduct_goods), "华为 Mate 10 全网通"));
        assertEquals("¥2999.0", text(info, R.id.tv_totalPrice));
        // The offers field keeps its leading space and the gap after ¥ exactly as shown.
        assertEquals(" ¥ 0", text(info, R.id.tv_ordersOffers));
        assertEquals(o.getString("orderNo"), text(info, R.id.tv_orderCode));
        assertEquals(o.getString("addtime"), text(info, R.id.tv_orderedTime));
        assertEquals(o.getString("paymentTime"), text(info, R.id.tv_paymentTime));

        click(info, R.id.btn2);
        waitUntil("reminded", () -> "已提醒卖家尽快发货".equals(toast()));

        // A long press on the order code copies it. The clipboard check below compares it with the
        // stored orderNo.
        info.findViewById(R.id.tv_orderCode).performLongClick();
        assertEquals("已复制到剪贴板", toast());
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(o.getString("orderNo"), cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(info, R.id.tv_phoneNumber);
        AlertDialog ask = (AlertDialog) dialog();
        // In the contact dialog, the positive button starts a CALL intent to the consignee's
        // number and the negative one an smsto intent to it.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent call = nextStarted();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
        click(info, R.id.tv_phoneNumber);
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("smsto:13900000003", nextStarted().getDataString());

        assertEquals("退款", text(info, R.id.btn));
        click(info, R.id.btn);
        AlertDialog sure = (AlertDialog) dialog();
        assertTrue(shows(sure.getWindow().getDecorView(), "确认要退款吗"));
        // In this refund question the negative button is the one that applies the refund. After
        // it, the order moves to status 5 with ReturnStatus 1.
        click(sure.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitUntil("refund applied", () -> "退款申请已提交，请等待审核".equals(toast()));
        synchronized (server.db) {
            assertEquals(5, o.getIntValue("OrderStatus"));
            assertEquals(1, o.getIntValue("ReturnStatus"));
        }
    }

    /** Job: confirm receipt in the detail; no buttons for type 6 when shipped nor for a finished order past refund; a refund's state. */
    @Test
    public void orderDetailConfirmReceipt() {
        // ib_wait_receive opens the list on the ship page, with orders 3 and 4.
        OrderActivity orders = openOrders(R.id.ib_wait_receive);
        waitUntil("orders to receive", () -> rows(orders, "ship").size() == 2);
        click(page(orders, "ship").findViewById(R.id.item));
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitUntil("detail", () -> text(info, R.id.tv_type_title).equals("已发货"));
        // A shipped order's detail offers 退款 in btn2 and 确认收货 in btn.
        assertEquals("退款", text(info, R.id.btn2));
        assertEquals("确认收货", text(info, R.id.btn));
        click(info, R.id.btn);
        waitUntil("confirmed", () -> "确认收货成功".equals(toast()));
        synchronized (server.db) {
            assertEquals(4, server.db.order("3").getIntValue("OrderStatus"));
        }
        // Order 4 (OrderType 6) and order 6 (finished, past the refund stage) both hide the whole
        // btn_container.
        OrderInfoActivity six = detail("4");
        assertTrue(!six.findViewById(R.id.btn_container).isShown());
        OrderInfoActivity late = detail("6");
        assertTrue(!late.findViewById(R.id.btn_container).isShown());
        // Order 7 is already in refund, so its main button reads 退款中.
        assertEquals("退款中", text(detail("7"), R.id.btn));
    }

    /** Job: refunds — the me tab's 退款/售后 lists the orders in refund with their state. */
    @Test
    public void refunds() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click((View) byText(main.getWindow().getDecorView(), "我的").getParent());
        click(main, R.id.ib_return);
        RefundActivity refunds = follow(RefundActivity.class);
        View root = refunds.getWindow().getDecorView();
        // count matches whole texts only, so this counts three labels reading exactly 订单, one per
        // refund row.
        waitUntil("refunds", () -> count(root, "订单") == 3);
        assertEquals(1, count(root, "退款中"));
        assertEquals(1, count(root, "退款成功"));
        assertEquals(1, count(root, "不予退款"));
        // One refund row sums two goods to 58.0.
        assertTrue(shows(root, "共2件商品  合计:￥58.0"));
    }

    /** Jobs: review a finished order (role 5), then read its reviews from the same row. */
    @Test
    public void reviewFinishedOrderAndReadIt() {
        // This login has role 5, which gets 写评价 on finished orders instead of logistics.
        MainActivity main = launchLoggedIn("13800000005", MainActivity.class);
        click((View) byText(main.getWindow().getDecorView(), "我的").getParent());
        click(main, R.id.ib_trade);
        OrderActivity orders = follow(OrderActivity.class);
        waitUntil("finished orders", () -> rows(orders, "close").size() == 1);
        click(byText(page(orders, "close"), "写评价"));
        CommentActivity review = follow(CommentActivity.class);
        assertEquals("华为 nova 2 裸机", text(review, R.id.tv_productName));
        click(review, R.id.pass);
        // The title bar's right button submits the review.
        click(((PublicTitleView) review.findViewById(R.id.publicTitleView1)).mBtnRight);
        waitUntil("reviewed", () -> "评价成功".equals(toast()));
        waitUntil("closed", review::isFinishing);
        // The sub-order number is the orderNo followed by 01, the same form the seeded clones use
        // for orderNo_sub.
        String sub = no("10") + "01";
        synchronized (server.db) {
            assertTrue(server.db.order("10").getBooleanValue("IsReviewed"));
            JSONObject c = server.db.comments.get(server.db.comments.size() - 1);
            assertEquals(sub, c.getString("SubOrderNo"));
            // The stored review is expected to carry Score 0.
            assertEquals(0, c.getIntValue("Score"));
        }
        // After the review closes, the list reloads and the row swaps 写评价 for 查看评价.
        waitUntil("row reloaded", () -> byText(page(orders, "close"), "查看评价") != null);
        click(byText(page(orders, "close"), "查看评价"));
        CommentListActivity list = follow(CommentListActivity.class);
        assertEquals(sub, list.getIntent().getStringExtra("suborderno"));
        View root = list.getWindow().getDecorView();
        waitUntil("the review", () -> shows(root, "华为 nova 2 裸机"));
        assertTrue(shows(root, "13900000005"));
    }

    /** Reviews of a goods (the host opens the list by goods id): ten a page, more on a pull up. */
    @Test
    public void readReviewsOfGoods() {
        synchronized (server.db) {
            // Adds 11 reviews to order 5's goods, stamped 0, 1000, … 10000 ms. With one review
            // already stored, the goods has 12.
            for (int i = 0; i < 11; i++) server.db.addComment(server.db.order("5"), 1, "好评" + i, 1000L * i);
        }
        launchLoggedIn(OWNER, MainActivity.class);
        // The list is opened by goods id through the id extra, not by sub-order number.
        CommentListActivity list = start(new Intent(app, CommentListActivity.class).putExtra("id", "10"), CommentListActivity.class);
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.listView1);
        waitUntil("first page", () -> items(lv) == 10);
        pullUp(lv);
        // items counts the wrapped adapter only, ignoring header and footer views. The first page
        // holds 10 reviews and the second adds the last 2.
        waitUntil("second page", () -> items(lv) == 12);
        // The drag scrolls the list down to its end, where the earliest-stamped review, 好评0, is
        // expected to show.
        drag(lv);
        assertTrue(shows(lv, "好评0"));
    }

    /** CommentActivity's checks: no order given closes it; the server refusing a review keeps it open. */
    @Test
    public void reviewChecks() {
        // Started with no extras, CommentActivity toasts and finishes.
        CommentActivity none = start(CommentActivity.class);
        assertEquals("商品id不能为空", toast());
        assertTrue(none.isFinishing());

        launchLoggedIn("13800000005", MainActivity.class);
        MyOrderBean.OrderDataBean unfinished;
        synchronized (server.db) {
            unfinished = JSON.parseObject(server.db.order("11").toJSONString(), MyOrderBean.OrderDataBean.class);
        }
        // Order 11 is not finished, so the server refuses the review.
        CommentActivity review = start(new Intent(app, CommentActivity.class).putExtra("obj", unfinished), CommentActivity.class);
        click(((PublicTitleView) review.findViewById(R.id.publicTitleView1)).mBtnRight);
        waitUntil("refused", () -> "订单完成后才能评价".equals(toast()));
        // Letting the main looper run out shows the refusal does not close the screen later
        // either.
        idle();
        assertTrue(!review.isFinishing());
    }

    /** Job: a shared order from a push (type 2, status 2) — its summary, then its detail from the same data. */
    @Test
    public void sharedOrderFromPush() {
        launchLoggedIn(OWNER, MainActivity.class);
        // A push with msgtype 2 and status 2 opens the shared-order summary for order 2's orderNo.
        push("{msgtype:'2',status:'2',objectid:'" + no("2") + "',url:'',activitytype:'0',msg:'订单分享'}");
        OrderShareActivity share = follow(OrderShareActivity.class);
        waitUntil("summary", () -> text(share, R.id.tv_order_info).contains(no("2")));
        assertEquals("¥2999.0", text(share, R.id.tv_order_price));
        JSONObject o;
        synchronized (server.db) {
            o = server.db.order("2");
        }
        // The rebate shows ¥ followed by the profit value as Java formats a double.
        assertEquals("¥" + o.getDoubleValue("profit"), text(share, R.id.tv_order_rebate));
        // Tapping the product picture opens the full detail for the same order.
        click(share, R.id.img_product);
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        assertEquals("待发货", text(info, R.id.tv_type_title));
        assertEquals("刘先生", text(info, R.id.tv_consignee));
        assertEquals("催发货", text(info, R.id.btn2));
    }

    /** OrderShareActivity without an order says so, also when its picture is tapped. */
    @Test
    public void sharedOrderWithoutOrder() {
        OrderShareActivity share = start(OrderShareActivity.class);
        assertEquals("暂无订单信息", toast());
        // Clearing the recorded toasts makes the next check prove that the tap raised a new toast.
        ShadowToast.reset();
        click(share, R.id.img_product);
        assertEquals("暂无订单信息", toast());
        // Without an order, the picture tap starts nothing.
        assertEquals(null, nextStarted());
    }

    /** Job: push messages when logged in — type 1 the goods, type 2 (not shared) the order's detail, type 3 a web page, others nothing. */
    @Test
    public void pushMessagesOpenTheirScreens() {
        launchLoggedIn(OWNER, MainActivity.class);
        while (nextStarted() != null) ;
        push("{msgtype:'1',objectid:'7',url:'',activitytype:'0',msg:'新品'}");
        GoodsDetailActivity goods = follow(GoodsDetailActivity.class);
        assertEquals("7", goods.getIntent().getStringExtra("id"));
        waitUntil("goods", () -> shows(goods.getWindow().getDecorView(), "蓝牙运动耳机"));

        // A type-2 push whose status is not 2 opens the order detail instead of the shared
        // summary.
        push("{msgtype:'2',status:'3',objectid:'" + no("3") + "',url:'',activitytype:'0',msg:'已发货'}");
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitUntil("detail", () -> text(info, R.id.tv_type_title).equals("已发货"));
        assertEquals(no("3"), text(info, R.id.tv_orderCode));

        String page = server.baseUrl() + "/h5/news/1";
        push("{msgtype:'3',objectid:'1',url:'" + page + "',activitytype:'0',msg:'资讯'}");
        WebActivity web = follow(WebActivity.class);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.public_webview)).getLastLoadedUrl());

        // msgtype 5 is not handled, so nothing starts.
        push("{msgtype:'5',objectid:'1',url:'',activitytype:'3',msg:'活动'}");
        assertEquals(null, nextStarted());
    }

    /** Push messages before logging in: the goods one is dropped; an order's detail opens, and the server refuses it. */
    @Test
    public void pushMessagesWhenNotLoggedIn() {
        push("{msgtype:'1',objectid:'7',url:'',activitytype:'0',msg:'新品'}");
        // Before login, the goods push starts no screen.
        assertEquals(null, nextStarted());
        push("{msgtype:'2',status:'3',objectid:'" + no("3") + "',url:'',activitytype:'0',msg:'已发货'}");
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitUntil("refused", () -> "非法请求：登录已失效，请重新登录".equals(toast()));
        // The refused request leaves the detail title at its default 订单状态.
        assertEquals("订单状态", text(info, R.id.tv_type_title));
    }

    // ---- helpers ----

    int stored(int status) {
        // Counts store-1 orders with the given status, the same set the tabs list. For status 1
        // after the seeding above, this is 26.
        synchronized (server.db) {
            int n = 0;
            for (JSONObject o : server.db.orders)
                if (o.getIntValue("storeId") == 1 && o.getIntValue("OrderStatus") == status) n++;
            return n;
        }
    }

    /** The owner's me tab, then one of its order entries. */
    OrderActivity openOrders(int entry) {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        click((View) byText(main.getWindow().getDecorView(), "我的").getParent());
        click(main, entry);
        return follow(OrderActivity.class);
    }

    /** The UnionPay screen that the first order's 付款 on the all page opens. */
    PayActivity unionPay(OrderActivity orders) {
        // byText returns the first match depth-first, so this is the first row's 付款. The UnionPay
        // tests expect that row to be order 1.
        click(byText(page(orders, "all"), "付款"));
        PayTypeDialog pay = (PayTypeDialog) dialog();
        click(pay.findViewById(R.id.ll_yinlian));
        click(pay.findViewById(R.id.btn_common_dialog_positive));
        return follow(PayActivity.class);
    }

    static View page(OrderActivity a, String tag) {
        // Each OrderActivity page is a fragment registered under a tag: all, notpaid, paid, ship
        // or close.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Collects the rows as org.json objects, the form this list adapter holds, while server.db
     * uses fastjson objects.
     */
    static List<org.json.JSONObject> rows(OrderActivity a, String tag) {
        List<org.json.JSONObject> out = new ArrayList<>();
        ListAdapter ad = ((PullToRefreshListView) page(a, tag).findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter();
        // A missing adapter gives an empty list. Items that are not org.json objects, such as
        // header or footer entries, are skipped.
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof org.json.JSONObject) out.add((org.json.JSONObject) ad.getItem(i));
        return out;
    }

    /** Drags the list up (as a finger does) until its end shows, then once more: the pull for more. */
    void pullUp(PullToRefreshListView p) {
        ListView list = p.getRefreshableView();
        // Stops when the last row shows or after 30 drags, so a list that never reaches its end
        // cannot loop forever. The final drag is the one that pulls for more.
        for (int n = 0; n < 30 && list.getLastVisiblePosition() < list.getCount() - 1; n++) drag(p);
        drag(p);
    }

    void drag(View v) {
        // The gesture starts 20 px above the bottom and moves up 40 px every 10 ms for ten steps,
        // then releases 400 px higher at 500 ms. For a height of 800 it runs from y 780 to 380.
        float x = v.getWidth() / 2f, y = v.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
        // Runs pending main-thread work so list updates from the gesture are applied before the
        // caller checks them.
        idle();
    }

    /** The detail of an order as its list row opens it. */
    OrderInfoActivity detail(String id) {
        JSONObject o;
        synchronized (server.db) {
            o = server.db.order(id);
        }
        Intent i = new Intent(app, OrderInfoActivity.class);
        // These extras match what a list row sends: the order id, its status as order_type, and
        // orderNo_sub as orderNo.
        i.putExtra("orderid", o.getString("id"));
        i.putExtra("order_type", o.getIntValue("OrderStatus"));
        i.putExtra("orderNo", o.getString("orderNo_sub"));
        OrderInfoActivity info = start(i, OrderInfoActivity.class);
        // The title leaves its default 订单状态 only once the detail has loaded from the server.
        waitUntil("detail of " + id, () -> !text(info, R.id.tv_type_title).equals("订单状态"));
        return info;
    }

    /** A JPush custom message, as the push service hands it to the app. */
    void push(String json) {
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        i.addCategory("com.chinamobile.yunnan");
        // fastjson parses the single-quoted test text and writes it back as standard double-quoted
        // JSON under the push extra.
        i.putExtra("push", JSON.parseObject(json).toJSONString());
        app.sendBroadcast(i);
        idle();
    }

    static int items(PullToRefreshListView lv) {
        // Casts to HeaderViewListAdapter because the refreshable list wraps its adapter. The
        // wrapped count leaves out the header and footer views.
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    String no(String id) {
        synchronized (server.db) {
            return server.db.order(id).getString("orderNo");
        }
    }

    /** Hands a finished activity's result back to the one that started it for a result, as Android does. */
    static void returnResult(Activity caller, Activity done) {
        // The result is only meaningful once the activity has finished and set it.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static int count(View v, String text) {
        // A view counts when it is visible and its text equals the given text exactly. A hidden
        // group's children are not searched.
        int n = v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? 1 : 0;
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), text);
        return n;
    }

    static TextView byText(View v, String text) {
        // Skipping views that are not visible keeps hidden buttons from being found. The search is
        // depth-first and returns the first match in child order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = byText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
