/*
 * Drives the older main screen and the screens it opens through Robolectric, against the test
 * server whose records sit in server.db. Each test logs in through the launcher, then starts a
 * screen directly, as the host does after a login, and acts only through views: clicks, drawn
 * frames, finger drags, item clicks and tab switches. The main looper is idled by explicit amounts
 * of virtual time, so banner turns, countdowns and the side menu's movement advance only through
 * later and frames. Replies come back through AsyncTask and Volley. Edits to server.db are made
 * inside synchronized blocks, and some blocks hold the lock across user actions to hold back a
 * reply. Results are checked through started intents, toasts, dialogs, shared preferences and the
 * server's records.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.DataFragment;
import com.chinamobile.yunnan.activity.DiscountActivity;
import com.chinamobile.yunnan.activity.FeedbackActivity;
import com.chinamobile.yunnan.activity.MyDataFragment;
import com.chinamobile.yunnan.activity.RecommendFragment;
import com.chinamobile.yunnan.activity.SalesBestActivity;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.db.chart.view.ChartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ActMainActivity;
import com.welretra.GSApplication;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.HelpActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.index.activity.CategoryActivity;
import com.welretra.index.activity.SaleFlashActivity;
import com.welretra.index.activity.SearchActivity;
import com.welretra.index.activity.SortSaleActivity2;
import com.welretra.my.activity.MyErweimaActivity;
import com.welretra.my.activity.MyProfileActivity;
import com.welretra.my.fragment.MyInfoFragment;
import com.welretra.my.fragment.NewMyInfoFragment;
import com.welretra.ppshare.index.fragment.GoodPhoneFragment;
import com.welretra.statistics.activity.RankingActivity;
import com.welretra.statistics.activity.SaleDetailActivity;
import com.welretra.store.activity.AddNewGoodsActivity;
import com.welretra.store.activity.EditShopActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.NewAddNewGoodsActivity;
import com.welretra.store.fragment.MyShopFragment;

import backend.Db;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * The older main screen (ActMainActivity: its tabs in both versions and its side menu), the older home,
 * statistics and the screens its menu opens. No current screen starts ActMainActivity: the host starts it after the
 * launcher has logged in.
 */
public class OlderScreensJobsTest extends AppTest {

    /**
     * The owner and clerk numbers get different tab sets from actMain. OWNER2 is the account whose
     * shelf rows are checked under store 2.
     */
    static final String OWNER = "13800000001", CLERK = "13800000006", OWNER2 = "13800000002";

    /** Logs in through the launcher, then the host starts the older main screen. */
    ActMainActivity actMain(String phone) {
        // The launcher login has to finish first, because ActMainActivity reads the session that
        // it leaves behind.
        launchLoggedIn(phone, MainActivity.class);
        return start(new Intent(app, ActMainActivity.class), ActMainActivity.class);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every message that falls due in that
     * span. Timers and animations move only when this is called.
     */
    void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the screen frame by frame: the side menu (a SlidingPaneLayout) moves only while drawn. */
    void frames(Activity a) {
        // The decor view must already be laid out, because Bitmap.createBitmap rejects a zero
        // width or height.
        View root = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // A hundred draws with 16 ms between them give the side menu 1.6 s of virtual time to
        // settle open or shut.
        for (int i = 0; i < 100; i++) {
            root.draw(c);
            later(16);
        }
    }

    /**
     * Both a click and drawn frames are needed, since the click alone only starts the slide.
     */
    void openMenu(ActMainActivity a) {
        click(a, R.id.ll_menu);
        frames(a);
        assertTrue(ActMainActivity.mResideLayout.isOpen());
    }

    /** Taps a side menu item; the menu closes and the item acts after its short delay. */
    void menuItem(ActMainActivity a, int id) {
        // The menu is opened first because its items are clickable only while the pane is open.
        openMenu(a);
        click(a, id);
        frames(a);
        later(300);
        assertFalse(ActMainActivity.mResideLayout.isOpen());
    }

    View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown view whose text is exactly this. */
    static TextView find(View v, String text) {
        // A TextView matches when its trimmed text equals the target and it is shown. For example,
        // " 取消 " matches "取消", but a hidden view with that text does not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
            return (TextView) v;
        }
        // The search goes depth first in child order, so when two shown views have the same text,
        // the first one laid out in the tree wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Returns null when nothing matches, and callers either assert on that or walk up from the
        // result.
        return null;
    }

    void clickText(View root, String text) {
        TextView t = find(root, text);
        // On failure, the message lists the texts that were visible, to show what the screen held
        // instead.
        assertNotNull("no " + text + " in " + visibleTexts(root), t);
        click(t);
    }

    /** A finger drag on a pull-to-refresh view: down from the top, or up from the end (scrolled to first). */
    void fingerPull(View v, boolean fromEnd) {
        // The drag goes to the pull-to-refresh wrapper, while scrolling goes to its inner list or
        // grid. A GridView is also an AbsListView, so grids take the scroll branch as well.
        View content = ((PullToRefreshBase<?>) v).getRefreshableView();
        if (fromEnd && content instanceof AbsListView) {
            ((AbsListView) content).setSelection(((AbsListView) content).getCount() - 1);
            later(50);
            // setSelection alone may leave the last row partly below the edge. The list is nudged
            // 50 px at a time until it cannot scroll down any further, so the pull starts exactly
            // at the end.
            while (content.canScrollVertically(1)) {
                ((AbsListView) content).scrollListBy(50);
                later(20);
            }
        }
        // For a view 1000 px tall, a pull from the top goes from y=100 down to y=900, and a pull
        // from the end goes from y=900 up to y=100. Either way the drag covers 80% of the height,
        // sent in 10 steps of 80 px.
        float x = v.getWidth() / 2f, y = v.getHeight() * (fromEnd ? 0.9f : 0.1f), dy = (fromEnd ? -0.8f : 0.8f) * v.getHeight();
        long t = SystemClock.uptimeMillis();
        // All events share the same down time, and their event times rise by 10 ms each, so the
        // wrapper sees one gesture that lasts 110 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The 600 ms gives the release animation time to run and the refresh or load-more request
        // time to start.
        later(600);
    }

    void waitToast(String text) {
        // The wait compares the latest toast's text, so an older toast with the same text also
        // satisfies it. The 50 ms afterwards lets the UI work posted along with the toast run.
        waitUntil(text, () -> text.equals(toast()));
        later(50);
    }

    void waitFor(Activity a, String text) {
        waitUntil(text, () -> shows(root(a), text));
    }

    /** The tab labels (Robolectric's TabHost shadow keeps the indicators as the host's own children). */
    List<String> tabs(ActMainActivity a) {
        // Under the shadow, each tab indicator is a direct child of the TabHost, so only the top
        // level is scanned. Children without R.id.tv_tab are skipped.
        TabHost host = a.findViewById(android.R.id.tabhost);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < host.getChildCount(); i++) {
            TextView t = host.getChildAt(i).findViewById(R.id.tv_tab);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A tap on a tab: under the shadow it comes down to the host's setCurrentTab. */
    void tab(ActMainActivity a, int i) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        // The 50 ms lets the newly shown fragment attach and send its first request.
        later(50);
    }


    /** Every shown view with this id. */
    static List<View> all(View v, int id, List<View> out) {
        // The view is checked before its children, so the result keeps layout order. The same list
        // is appended to and returned, so callers can pass a fresh ArrayList inline.
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** Scrolls the list row by row, until its rows have come, to a shown view with this id that passes the test. */
    View scrollTo(ListView list, int id, Predicate<View> which) {
        // The single-slot array carries the result out of the lambda, because a lambda cannot
        // assign to a local variable.
        View[] found = new View[1];
        // When no row matches, the whole pass is repeated, which covers rows whose data arrives
        // later. Each pass reaches every adapter position, header rows included.
        waitUntil("in the list: " + list.getResources().getResourceEntryName(id), () -> {
            for (int p = 0; p < list.getCount(); p++) {
                // Only rows near the selection are attached as children. Each position is selected
                // and given 50 ms to lay out before the shown views are searched.
                list.setSelection(p);
                later(50);
                for (View v : all(list, id, new ArrayList<>())) {
                    if (which.test(v)) {
                        found[0] = v;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static Predicate<View> tagged(String key, String value) {
        // Each shown view with the id must carry an org.json JSONObject tag. A tag of another type
        // throws ClassCastException, and a null tag throws NullPointerException.
        return v -> value.equals(((org.json.JSONObject) v.getTag()).optString(key));
    }

    ListView homeList(ActMainActivity a) {
        waitFor(a, "移动业务");
        // The label is awaited first, so the returned list already has its rows when callers begin
        // scrolling.
        return a.findViewById(R.id.pull_ref_recommend_list).findViewById(android.R.id.list);
    }

    /** The part (by id) of the goods card that shows this name, scrolled into view once the rows have come. */
    View card(AbsListView list, String name, int part) {
        // The search repeats until the named goods has come in and its card holds the part.
        View[] found = new View[1];
        waitUntil("goods " + name, () -> {
            for (int p = 0; p < list.getCount(); p++) {
                list.setSelection(p);
                later(50);
                TextView t = find(list, name);
                // The search walks up from the name's TextView and asks each ancestor for the
                // part. The first ancestor that contains the part is the closest one, which is
                // that goods' own card. For example, in a row with two goods side by side, the
                // left name reaches its left card before the row that also holds the right one. If
                // find returns null, the loop is skipped and the pass moves on.
                for (View v = t; v != null; v = (View) v.getParent()) {
                    if ((found[0] = v.findViewById(part)) != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static String start(Intent i) {
        // This overload takes only the intent and returns the target's class name. It needs an
        // explicit intent, because getComponent is null otherwise.
        return i.getComponent().getClassName();
    }

    /** Waits until every AsyncTask started so far has finished and handed on its result (they run in turn). */
    void finishTasks() {
        // The one-slot array lets onPostExecute flip a flag that the enclosing method can read.
        boolean[] done = {false};
        // AsyncTask.execute queues work on one serial executor, so this empty task's background
        // step runs only after every earlier one has finished. Each earlier result is posted to
        // the main thread ahead of this task's onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        // The extra 50 ms runs any UI work that those delivered results posted.
        waitUntil("the earlier tasks", () -> done[0]);
        later(50);
    }

    // ---- ActMainActivity: tabs and side menu ----

    @Test
    public void guideVersionShowsHomeShopStatisticsAndMe() {
        ActMainActivity a = actMain(OWNER);
        assertEquals(Arrays.asList("首页", "店铺", "统计", "我的"), tabs(a));
        waitFor(a, "移动业务");
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("首页") instanceof RecommendFragment);
        tab(a, 1);
        waitFor(a, "0871-65550001");
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("店铺") instanceof MyShopFragment);
        // Holding the lock during both switches means the statistics request that tab 2 sends
        // cannot be answered while tab 2 is showing.
        synchronized (server.db) { // the statistics answer only after the user has moved on
            tab(a, 2);
            assertTrue(a.getSupportFragmentManager().findFragmentByTag("统计") instanceof MyDataFragment);
            tab(a, 3);
        }
        // This lets the held-back statistics reply reach MyDataFragment while the Me tab is the
        // current one.
        finishTasks();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("我的") instanceof MyInfoFragment);
        // The late reply must not have drawn anything over the Me tab, so the only visible texts
        // are the four tab labels.
        assertEquals(Arrays.asList("首页", "店铺", "统计", "我的"), visibleTexts(root(a)));
        tab(a, 2);
        // A second visit to tab 2 loads again, and the completion value ends in % once the data is
        // shown.
        waitUntil("the statistics", () -> text(a, R.id.tv_SalesTarget).endsWith("%"));
    }

    @Test
    public void clerkVersionRanksTheStoresByShareBrowseAndSales() {
        ActMainActivity a = actMain(CLERK);
        // The clerk has no home tab, so index 1 is statistics here, while the owner's statistics
        // tab is index 2.
        assertEquals(Arrays.asList("店铺", "统计", "我的"), tabs(a));
        tab(a, 1);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("统计") instanceof DataFragment);
        waitFor(a, "我的销售排名");
        ListView list = a.findViewById(R.id.pull_fragshop_good_list).findViewById(android.R.id.list);
        waitUntil("six stores", () -> rows(list) == 6);
        assertTrue(shows(root(a), "阳光数码小店"));
        // The first ranking lists stores with the sale share column falling from top to bottom.
        assertTrue(ordered(a, R.id.sale_share, false));
        click(a, R.id.share_ranking);
        waitUntil("rows again", () -> rows(list) == 6);
        // The share button turns the order around, so the column now rises.
        assertTrue(ordered(a, R.id.sale_share, true));
        click(a, R.id.browse_ranking);
        waitUntil("rows again", () -> rows(list) == 6);
        assertTrue(ordered(a, R.id.sale_browse, true));
        // a ranking that would answer after the user has moved on to another tab
        RequestQueue queue = GSApplication.getInstance().getRequestQueue();
        // The flag is set once Volley reports the sallers-board request finished, whether it
        // succeeded or failed. Requests are matched by their tag, which is the request path.
        AtomicBoolean over = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> ranking = r -> {
            if ("/StatisticServer/Statistic/SallerBoardList".equals(r.getTag())) {
                over.set(true);
            }
        };
        queue.addRequestFinishedListener(ranking);
        // The ranking request is sent, and the tab is changed before the lock is released, so its
        // reply arrives after the clerk has left the statistics tab.
        synchronized (server.db) {
            click(a, R.id.sale_ranking);
            tab(a, 2);
        }
        // The test passes as long as the late reply can be handled off screen without failing.
        waitUntil("the late ranking", over::get);
        // The listener is removed, so it does not outlive this test on the application's queue.
        queue.removeRequestFinishedListener(ranking);
    }

    /** The numbers in the shown rows' column, in order (ascending or descending). */
    boolean ordered(Activity a, int column, boolean ascending) {
        // Only the rows currently attached as children are read, so this checks the visible part
        // of the ranking.
        ListView list = a.findViewById(R.id.pull_fragshop_good_list).findViewById(android.R.id.list);
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(column);
            if (t != null) {
                // Every character except digits and dots is stripped before parsing. For example,
                // "12.5%" becomes 12.5 and "¥1,200" becomes 1200.
                values.add(Double.parseDouble(t.getText().toString().replaceAll("[^0-9.]", "")));
            }
        }
        // With fewer than three numbers, the order would show too little, so that case fails
        // outright.
        assertTrue(values.size() > 2);
        for (int i = 1; i < values.size(); i++) {
            // The check stops at the first pair out of order. Equal neighbours pass in either
            // direction, so [3, 3, 5] counts as ascending.
            if (ascending ? values.get(i) < values.get(i - 1) : values.get(i) > values.get(i - 1)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void sideMenuOpensEachAccountScreen() {
        ActMainActivity a = actMain(OWNER);
        waitFor(a, "移动业务");
        assertEquals("阳光数码小店", text(a, R.id.tv_shop));
        // Each pair gives a menu item id and the screen its tap must start. The items are tried in
        // turn on the same main screen, and each one reopens the menu.
        Object[][] items = {
                {R.id.ll_feedback, FeedbackActivity.class}, {R.id.ll_changepw, RegActivity.class},
                {R.id.ll_update, AboutUsActivity.class}, {R.id.img_titleshop, EditShopActivity.class},
                {R.id.ll_help, HelpActivity.class}, {R.id.ll_myinfo, MyProfileActivity.class},
                {R.id.ll_erweima, MyErweimaActivity.class}};
        for (Object[] item : items) {
            menuItem(a, (Integer) item[0]);
            Intent i = nextStarted();
            assertEquals(((Class<?>) item[1]).getName(), i.getComponent().getClassName());
            // The change-password item reuses the registration screen, told apart by TAG 5 and the
            // isChangePwd flag.
            if (item[1] == RegActivity.class) {
                assertEquals(5, i.getIntExtra("TAG", 0));
                assertTrue(i.getBooleanExtra("isChangePwd", false));
            }
        }
    }

    @Test
    public void sideMenuClearsTheImageCacheButKeepsItsFolders() throws Exception {
        File dir = new File(Contents.imagepath, "goods");
        // mkdirs returns false when the folder already exists, so this needs a cache folder that
        // the test run left empty.
        assertTrue(dir.mkdirs());
        File pic = new File(dir, "1.png");
        assertTrue(pic.createNewFile());
        ActMainActivity a = actMain(OWNER);
        waitFor(a, "移动业务");
        menuItem(a, R.id.ll_cleancache);
        assertEquals("缓存已清除", toast());
        assertFalse(pic.exists());
        // The cached file is deleted, but the goods folder itself stays in place.
        assertTrue(dir.isDirectory());
    }

    @Test
    public void sideMenuLogsOutAfterConfirming() {
        ActMainActivity a = actMain(OWNER);
        waitFor(a, "移动业务");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        menuItem(a, R.id.ll_logout);
        // The first tap only asks for confirmation, and nothing is cleared yet.
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要退出当前账号吗？ 退出后将无法接收消息推送。"));
        clickText(dialog().getWindow().getDecorView(), "取消");
        assertFalse(dialog().isShowing());
        // Cancel leaves the token in place.
        assertNotNull(prefs.getStringValue("token"));
        menuItem(a, R.id.ll_logout);
        clickText(dialog().getWindow().getDecorView(), "确定");
        // Confirming removes the token and password but keeps the username, so the launcher it
        // returns to can fill the phone number in again.
        assertNull(prefs.getStringValue("token"));
        assertNull(prefs.getStringValue(" password"));
        assertEquals(OWNER, prefs.getStringValue(" username"));
        assertEquals("", Contents.TOKEN);
        Intent i = nextStarted();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The launcher is started with the logout command, instead of the activity just finishing.
        assertEquals("logout", i.getStringExtra("command"));
    }

    @Test
    public void sideMenuAndBackKeyExitTheApp() {
        ActMainActivity a = actMain(OWNER);
        waitFor(a, "移动业务");
        openMenu(a);
        // When the menu is open, back only closes it and does not ask about exiting.
        a.onBackPressed();
        frames(a);
        assertFalse(ActMainActivity.mResideLayout.isOpen());
        // With the menu shut, back brings up the exit dialog.
        a.onBackPressed();
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要退出应用吗？"));
        clickText(dialog().getWindow().getDecorView(), "取消");
        // ShadowProcess records kills instead of carrying them out, so the test can check that
        // cancel kept the process alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        menuItem(a, R.id.ll_exit);
        clickText(dialog().getWindow().getDecorView(), "确定");
        // The menu's exit item uses the same confirmation, and confirming kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- the older home: RecommendFragment ----

    @Test
    public void homeBannersTurnEveryFourSecondsAndOpenTheirTarget() {
        ActMainActivity a = actMain(OWNER);
        homeList(a);
        ViewGroup dots = a.findViewById(R.id.viewGroup);
        // One dot is added per banner, so four dots show that all four banners have loaded.
        waitUntil("four banners", () -> dots.getChildCount() == 4);
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.guidePages);
        String[] targets = {WebActivity.class.getName(), SalesBestActivity.class.getName(), null,
                GoodsDetailActivity.class.getName()};
        for (int k = 0; k < 4; k++) {
            int page = pager.getCurrentItem();
            View banner = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each banner view is tagged with its image address. A tag containing "banner/2_"
                // belongs to page index 1, since pages count from 0 and the file numbers from 1.
                if (pager.getChildAt(i).getTag().toString().contains("banner/" + (page + 1) + "_")) {
                    banner = pager.getChildAt(i);
                }
            }
            click(banner);
            Intent next = nextStarted();
            // Banner index 2 starts nothing, so nextStarted gives null and the expected target is
            // null too.
            assertEquals(targets[page], next == null ? null : start(next));
            if (page == 0) {
                assertEquals(server.baseUrl() + "/h5/activity/1", next.getStringExtra("url"));
            } else if (page == 1) {
                assertEquals("1", next.getStringExtra("hot_view"));
            } else if (page == 3) {
                assertEquals("1", next.getStringExtra("id"));
            }
            // The auto turn fires every 4000 ms. From page 3 it wraps to 0, and four rounds visit
            // every page once, whichever page is current at the start.
            later(4000);
            assertEquals((page + 1) % 4, pager.getCurrentItem());
        }
    }

    @Test
    public void homeListsFlashSalesAndTodaysGoodsWhichOpenTheirDetail() {
        ActMainActivity a = actMain(OWNER);
        ListView list = homeList(a);
        // Both flash-sale tiles must be somewhere in the list. Their tags carry the activity name
        // that tagged checks.
        scrollTo(list, R.id.img_sales, tagged("activityName", "爆款手机限时抢"));
        scrollTo(list, R.id.img_sales, tagged("activityName", "配件特惠周"));
        View shared = card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_shop_good_share_left);
        // OWNER already has this goods on the shelf, so its card shows share and hides add.
        assertTrue(shared.isShown());
        assertFalse(card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_recommend_good_add_left).isShown());
        assertTrue(shows(list, "¥99.0"));
        // A tap on the card body opens the detail screen with addgoods false. The add button is
        // not what is tapped here.
        click(card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_goods_main_sale_left));
        Intent i = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), start(i));
        assertEquals("6", i.getStringExtra("id"));
        assertFalse(i.getBooleanExtra("addgoods", true));
    }

    @Test
    public void homeAddsTodaysGoodsToMyShop() {
        ActMainActivity a = actMain(OWNER2);
        ListView list = homeList(a);
        // The card is found before the shelf row is added, so it still offers add when tapped.
        View add = card(list, "OPPO R11 合约机", R.id.ll_recommend_good_add_right);
        // The shelf row is put straight into the server's records, so OWNER2's store 2 already
        // holds product 3 when the add request arrives.
        synchronized (server.db) {
            JSONObject x = new JSONObject();
            x.put("storeId", 2);
            x.put("productId", 3);
            x.put("is_red", 0);
            server.db.shelves.add(x);
        }
        click(add);
        // The server refuses the duplicate, and the card keeps its add button.
        waitToast("商品已在您的店铺中");
        assertTrue(card(list, "OPPO R11 合约机", R.id.ll_recommend_good_add_right).isShown());
        // The charger is not on store 2's shelf, so this add succeeds.
        click(card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_recommend_good_add_left));
        waitToast("上架成功");
        synchronized (server.db) {
            assertNotNull(server.db.shelf(2, 6));
        }
        assertTrue(card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_shop_good_share_left).isShown());
        assertFalse(card(list, "小米 充电宝 10000mAh 购机券专享", R.id.ll_recommend_good_add_left).isShown());
        String cache = SharedPreferencesHelper.getInstance(app).getStringValue("today_recomend_good");
        // The cached list in preferences must now mark goods 6 with flage "1". The pattern looks
        // for an object that opens with id 6 and reaches that field without passing another brace.
        assertTrue(cache, cache.matches(".*\\{\"id\":6,[^{}]*\"flage\":\"1\"}.*"));
    }

    @Test
    public void homeCategoriesOpenTheirGoodsAndAllCategories() {
        // Three top-level categories are added before login, so the home grid and the category
        // screen both see them.
        synchronized (server.db) {
            for (Object[] c : new Object[][] {{5, "宽带"}, {6, "智能家居"}, {99, "全部分类"}}) {
                JSONObject x = new JSONObject();
                x.put("Id", c[0]);
                x.put("Pid", 0);
                x.put("Name", c[1]);
                x.put("Desc", "");
                server.db.categories.add(x);
            }
        }
        ActMainActivity a = actMain(OWNER);
        homeList(a);
        click(a, R.id.ll_category1);
        Intent i = nextStarted();
        assertEquals(SortSaleActivity2.class.getName(), start(i));
        assertEquals(2, i.getIntExtra("id", 0));
        assertEquals("配件", i.getStringExtra("title"));
        // The third home slot shows the category named 全部分类, and its tap opens the full category
        // screen instead of one category's goods.
        assertEquals("全部分类", text(a, R.id.tv_catrgory3));
        click(a, R.id.ll_category3);
        CategoryActivity c = follow(CategoryActivity.class);
        assertEquals("商品分类", text(c, R.id.tv_top_title));
        later(50);
        List<String> names = new ArrayList<>();
        for (View v : all(root(c), R.id.tv_catrgory, new ArrayList<>())) {
            names.add(((TextView) v).getText().toString());
        }
        // Six names are listed. The category with id 99, named like the all-categories slot, is
        // not among them.
        assertEquals(Arrays.asList("手机", "配件", "移动业务", "活动", "宽带", "智能家居"), names);
        // The click goes to the text's parent, because the whole item is what reacts to taps.
        click((View) find(root(c), "智能家居").getParent());
        i = nextStarted();
        assertEquals(SortSaleActivity2.class.getName(), start(i));
        assertEquals(6, i.getIntExtra("id", 0));
        assertEquals("智能家居", i.getStringExtra("title"));
    }

    @Test
    public void flashSaleCountsDownAndShowsTheEndWhenTheTimeIsUp() {
        ActMainActivity a = actMain(OWNER);
        ListView list = homeList(a);
        View tile = scrollTo(list, R.id.img_sales, tagged("activityName", "爆款手机限时抢"));
        // The end time is moved 20 s ahead before the tile is tapped, so the sale screen loads a
        // short running countdown.
        synchronized (server.db) {
            server.db.activities.get(0).put("end", System.currentTimeMillis() + 20000);
        }
        click(tile);
        SaleFlashActivity s = follow(SaleFlashActivity.class);
        assertEquals("爆款手机限时抢", text(s, R.id.tv_top_title));
        waitFor(s, "华为 Mate 10 全网通");
        assertTrue(shows(root(s), "¥2899.00"));
        assertTrue(shows(root(s), "距结束"));
        TextView clock = (TextView) all(root(s), R.id.tv_time, new ArrayList<>()).get(0);
        // The countdown reads between 3 and 20 seconds. A few seconds may already have passed
        // while the screen loaded.
        int left = seconds(clock);
        assertTrue(clock.getText().toString(), left > 2 && left <= 20);
        later(2000);
        // After 2 s of virtual time, the clock must have dropped by 1 to 3 seconds, which allows
        // for ticks that land on either side.
        assertTrue(clock.getText().toString(), seconds(clock) < left && seconds(clock) >= left - 3);
        click(all(root(s), R.id.tv_sale, new ArrayList<>()).get(0));
        Intent buy = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), start(buy));
        assertEquals("1", buy.getStringExtra("id"));
        assertEquals(1, buy.getIntExtra("activityId", 0));
        assertTrue(buy.getBooleanExtra("isStartBuy", false));
        synchronized (server.db) {
            // The end is moved into the past, and the 21 s that follow also pass the first end
            // time, so the next load shows the sale as over.
            server.db.activities.get(0).put("end", System.currentTimeMillis() - 1000);
        }
        later(21000);
        waitFor(s, "抢购已结束");
        assertTrue(shows(root(s), "已结束"));
        click(all(root(s), R.id.tv_sale, new ArrayList<>()).get(0));
        // After the end, the buy button still opens the detail screen, but not as a start-buy.
        assertFalse(nextStarted().getBooleanExtra("isStartBuy", true));
    }

    /** The countdown "d天hh:mm:ss" in seconds. */
    static int seconds(TextView clock) {
        // The text is split at the day mark and the colons. For example, "0天00:00:17" becomes [0,
        // 00, 00, 17] and gives 17.
        String[] t = clock.getText().toString().split("[天:]");
        // The parts are folded as days, hours, minutes, seconds. For example, "1天02:03:04" gives
        // ((1*24+2)*60+3)*60+4 = 93784.
        return ((Integer.parseInt(t[0]) * 24 + Integer.parseInt(t[1])) * 60 + Integer.parseInt(t[2])) * 60
                + Integer.parseInt(t[3]);
    }

    @Test
    public void discountTilesListTheirGoodsToAdd() {
        ActMainActivity a = actMain(OWNER2);
        ListView list = homeList(a);
        // Discount tiles are tagged with their Name, which is what picks the 积分兑换 tile.
        click(scrollTo(list, R.id.iv_image1, tagged("Name", "积分兑换")));
        DiscountActivity d = follow(DiscountActivity.class);
        assertEquals("积分兑换", text(d, R.id.tv_top_title));
        waitFor(d, "小米 6 积分购");
        assertTrue(shows(root(d), "¥1999.0"));
        // OWNER2 does not have this goods yet, so share is hidden and add is offered.
        assertFalse(d.findViewById(R.id.ll_shop_good_share).isShown());
        click(d, R.id.ll_recommend_good_add);
        waitToast("上架成功");
        synchronized (server.db) {
            assertNotNull(server.db.shelf(2, 2));
        }
        assertTrue(d.findViewById(R.id.ll_shop_good_share).isShown());
        assertFalse(d.findViewById(R.id.ll_recommend_good_add).isShown());
        click(d, R.id.ll_back);
        assertTrue(d.isFinishing());
        // The home list is still under DiscountActivity, so the next tile is reached on the same
        // main screen.
        click(scrollTo(list, R.id.iv_image0, tagged("Name", "限时特惠")));
        DiscountActivity empty = follow(DiscountActivity.class);
        waitToast("暂无数据");
        assertEquals("限时特惠", text(empty, R.id.tv_top_title));
        // An empty answer shows a toast and leaves the list with no rows.
        assertEquals(0, rows((ListView) empty.findViewById(R.id.pull_ref_goods_list).findViewById(android.R.id.list)));
    }

    // ---- the older statistics ----

    @Test
    public void myDataReloadsOnPullAndOpensDetailsAndRankings() {
        ActMainActivity a = actMain(OWNER);
        tab(a, 2);
        waitFor(a, "访客数");
        // The statistics screen is ready once the completion value ends in %.
        waitUntil("completion", () -> text(a, R.id.tv_SalesTarget).endsWith("%"));
        // The charts animate only while drawn, so frames are drawn to get their animations
        // running.
        frames(a);
        for (int id : new int[] {R.id.chart_order, R.id.chart_amount, R.id.chart_visitor, R.id.chart_share}) {
            ChartView chart = a.findViewById(id);
            // Each of the four charts must finish its animation before its data is read or
            // reloaded.
            waitUntil("the chart drawn", () -> !chart.getChartAnimation().isPlaying());
        }
        String target = text(a, R.id.tv_SalesTarget);
        assertTrue(target, target.matches("[0-9.]+%"));
        synchronized (server.db) {
            // Store 1's visit count for today is changed after the first load, so only a reload
            // can show 77.
            server.db.visitDay(1, Db.day(System.currentTimeMillis())).put("visits", 77);
        }
        fingerPull(a.findViewById(R.id.pull_scrollview), false);
        // Each try taps the visitor button and reads the data it passes on. A match, where the
        // last entry carries SaleAmount 77, shows that the pull refresh has landed.
        waitUntil("reloaded", () -> {
            click(a, R.id.visitor_btn);
            Intent i = nextStarted();
            return i.getStringExtra("data").contains("\"SaleAmount\":77}]");
        });
        click(a, R.id.visitor_btn);
        Intent detail = nextStarted();
        assertEquals(SaleDetailActivity.class.getName(), start(detail));
        // Type 21 and the title mark the daily-visits detail.
        assertEquals(21, detail.getIntExtra("type", 0));
        assertEquals("每日访问量", detail.getStringExtra("title"));
        click(a, R.id.shop_btn);
        Intent rank = nextStarted();
        assertEquals(RankingActivity.class.getName(), start(rank));
        assertTrue(rank.getBooleanExtra("isShopRanking", false));
        // The shop ranking passes on the completion value that the statistics screen showed.
        assertEquals(target, rank.getStringExtra("salesTarget"));
        click(a, R.id.clerk_btn);
        assertFalse(nextStarted().getBooleanExtra("isShopRanking", true));
    }

    // ---- the screens of the side menu ----

    <T extends Activity> T fromMenu(String phone, int item, Class<T> screen) {
        // The side menu can be used only once the home tab has loaded, which is what the label
        // wait ensures.
        ActMainActivity a = actMain(phone);
        waitFor(a, "移动业务");
        menuItem(a, item);
        return follow(screen);
    }

    @Test
    public void helpShowsTheHelpText() {
        HelpActivity h = fromMenu(OWNER, R.id.ll_help, HelpActivity.class);
        assertEquals("帮助", text(h, R.id.tv_top_title));
        assertTrue(shows(root(h), "如有疑问，请联系客服。"));
        click(h, R.id.ll_back);
        assertTrue(h.isFinishing());
    }

    @Test
    public void feedbackDialsTheHotline() {
        FeedbackActivity f = fromMenu(OWNER, R.id.ll_feedback, FeedbackActivity.class);
        assertEquals("意见反馈", text(f, R.id.tv_top_title));
        click(f, R.id.feedback_call);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        click(f, R.id.ll_back);
        assertTrue(f.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCardShowsTheStoreQrCodeFromTheServer() throws Exception {
        // The NATIVE graphics mode makes the QR image real pixels, which qrText reads back as the
        // store's address on the server.
        MyErweimaActivity q = fromMenu(OWNER, R.id.ll_erweima, MyErweimaActivity.class);
        assertTrue(shows(root(q), "我的二维码"));
        assertEquals(server.baseUrl() + "/h5/store/1", qrText(q.findViewById(R.id.im_my_erweima)));
    }

    MyProfileActivity profile() {
        MyProfileActivity p = fromMenu(OWNER, R.id.ll_myinfo, MyProfileActivity.class);
        // The id field fills only when the profile answer arrives, so the test waits on it.
        waitUntil("the profile", () -> text(p, R.id.my_profile_id).length() > 0);
        return p;
    }

    @Test
    public void profileShowsTheAccountAndSavesItsChanges() {
        MyProfileActivity p = profile();
        assertTrue(shows(root(p), "个人资料"));
        assertEquals(OWNER, text(p, R.id.my_profile_phone_num));
        assertEquals("zhang@shop.example", text(p, R.id.my_profile_email));
        assertEquals("阳光", text(p, R.id.my_profile_nickname));
        assertEquals("530102198001011234", text(p, R.id.my_profile_id));
        // The account starts as male, so the later tap on female changes the gender sent to the
        // server to 2.
        assertTrue(((android.widget.RadioButton) p.findViewById(R.id.my_profile_gender_male)).isChecked());
        type(p, R.id.my_profile_id, "53010219900202123X");
        type(p, R.id.my_profile_nickname, "阳光小店");
        click(p, R.id.my_profile_gender_female);
        click(p, R.id.my_profile_save);
        waitToast("修改成功");
        assertTrue(p.isFinishing());
        synchronized (server.db) {
            JSONObject account = server.db.account(OWNER);
            assertEquals("阳光小店", account.getString("nickname"));
            assertEquals("53010219900202123X", account.getString("passPort"));
            assertEquals(2, account.getIntValue("gender"));
        }
    }

    @Test
    public void profileChecksEachFieldBeforeSaving() {
        synchronized (server.db) {
            // Gender 0 leaves both gender buttons unchecked, so the last check reached is the
            // gender one.
            server.db.account(OWNER).put("gender", 0);
        }
        MyProfileActivity p = profile();
        String[][] fields = {{"my_profile_phone_num", "请输入手机号码"}, {"my_profile_email", "请输入邮箱"},
                {"my_profile_nickname", "请输入昵称"}, {"my_profile_id", "请输入身份证号码"}};
        // Each field is emptied by itself and a save is tried, which must toast that field's
        // prompt. The field is then restored, so the next round tests only one empty field.
        for (String[] f : fields) {
            int id = p.getResources().getIdentifier(f[0], "id", p.getPackageName());
            String kept = text(p, id);
            type(p, id, "");
            click(p, R.id.my_profile_save);
            assertEquals(f[1], toast());
            type(p, id, kept);
        }
        click(p, R.id.my_profile_save);
        // All four fields are filled but no gender is chosen.
        assertEquals("请选择性别", toast());
        click(p, R.id.my_profile_gender_male);
        type(p, R.id.my_profile_nickname, "阳光!小店。");
        // The nickname field drops the punctuation typed into it, so "阳光!小店。" keeps only its four
        // letters.
        assertEquals("阳光小店", text(p, R.id.my_profile_nickname));
        type(p, R.id.my_profile_id, "5301");
        click(p, R.id.my_profile_save);
        // A four-digit id fails the format check, so the screen stays open and the server's id is
        // unchanged.
        waitToast("身份证号码格式不正确");
        assertFalse(p.isFinishing());
        synchronized (server.db) {
            assertEquals("530102198001011234", server.db.account(OWNER).getString("passPort"));
        }
    }

    // ---- screens the host starts after a login ----

    <T extends Activity> T host(String phone, Intent intent, Class<T> screen) {
        launchLoggedIn(phone, MainActivity.class);
        // setClass turns the caller's intent, with its extras, into an explicit one for the
        // screen.
        return start(intent.setClass(app, screen), screen);
    }

    ListView listOf(Activity a, int pullView) {
        return a.findViewById(pullView).findViewById(android.R.id.list);
    }

    /** A tap on the row of a list that reports item clicks. */
    void tapRow(ListView list, String text) {
        TextView t = find(list, text);
        assertNotNull(text, t);
        View row = t;
        // The search climbs from the text to the list's direct child, because getPositionForView
        // expects a row view.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int pos = list.getPositionForView(row);
        // performItemClick calls the list's item-click listener directly, with no touch events.
        // The row's adapter id is passed along.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    @Test
    public void oldSearchFindsGoodsPageByPage() {
        SearchActivity s = host(OWNER, new Intent(), SearchActivity.class);
        EditText key = s.findViewById(R.id.et_search_text);
        assertEquals("搜索商品", key.getHint().toString());
        ListView list = listOf(s, R.id.pull_ref_recommend_list);
        type(s, R.id.et_search_text, "华为");
        click(s, R.id.ll_search);
        waitUntil("results", () -> rows(list) == 3);
        later(50);
        assertTrue(shows(list, "华为 nova 2 裸机"));
        assertTrue(shows(list, "¥2999"));
        // The drag goes from the end of the three results, which asks for a next page that is not
        // there.
        fingerPull(s.findViewById(R.id.pull_ref_recommend_list), true);
        waitToast("没有更多商品了");
        assertEquals(3, rows(list));
        click(find(list, "华为 nova 2 裸机"));
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), start(detail));
        assertEquals("8", detail.getStringExtra("id"));
        // A query of only a space empties the list at once, with no wait for a reply.
        type(s, R.id.et_search_text, " ");
        click(s, R.id.ll_search);
        assertEquals(0, rows(list));
    }

    @Test
    public void oldSearchInMyShopSearchesTheShelf() {
        // The tag_search_all flag set to false switches the screen to searching the shop's own
        // shelf, and the hint changes with it.
        SearchActivity s = host(OWNER, new Intent().putExtra("tag_search_all", false), SearchActivity.class);
        assertEquals("搜索店铺内商品", ((EditText) s.findViewById(R.id.et_search_text)).getHint().toString());
        type(s, R.id.et_search_text, "小米 6");
        click(s, R.id.ll_search);
        ListView list = listOf(s, R.id.pull_ref_recommend_list);
        waitUntil("results", () -> rows(list) > 0);
        later(50);
        assertTrue(shows(list, "小米 6 积分购"));
    }

    @Test
    public void oldAddGoodsFiltersByMerchantAndAddsTheTickedGoods() {
        AddNewGoodsActivity g = host(OWNER, new Intent().putExtra("addgoods", 2), AddNewGoodsActivity.class);
        assertEquals("添加商品", text(g, R.id.tv_top_title));
        ListView list = listOf(g, R.id.pull_add_list);
        // The whole goods library loads first, ten rows for all merchants.
        waitUntil("the goods library", () -> rows(list) == 10);
        click(g, R.id.btn_add);
        assertEquals("请选择要添加的商品", toast());
        ListView merchants = g.findViewById(R.id.list_show);
        // The merchant button toggles the menu, so it is tapped only while the menu is hidden. The
        // menu counts as ready once its three rows are attached.
        waitUntil("the merchant menu", () -> {
            if (!merchants.isShown()) {
                click(g, R.id.bt_merchant);
            }
            later(50);
            return merchants.getChildCount() == 3;
        });

        assertEquals(Arrays.asList("全部商家", "云南终端公司", "昆明数码批发"), visibleTexts(merchants));
        tapRow(merchants, "昆明数码批发");
        // Picking a merchant hides the menu, puts the name on the button and reloads the goods for
        // that merchant.
        assertFalse(merchants.isShown());
        assertEquals("昆明数码批发", text(g, R.id.bt_merchant));
        waitUntil("the merchant's goods", () -> rows(list) == 4);
        later(50);
        // 小米 6 积分购 is already on OWNER's shelf, so adding it alone is refused.
        click(card(list, "小米 6 积分购", R.id.cb_goods));
        click(g, R.id.btn_add);
        waitToast("商品已在您的店铺中");
        // The second tap on the same box unticks it, so only the earphones stay selected, as the
        // count of 1 shows.
        click(card(list, "小米 6 积分购", R.id.cb_goods));
        click(card(list, "蓝牙运动耳机", R.id.cb_goods));
        assertEquals("已选择(1)件商品", text(g, R.id.tv_pay_actual));
        click(g, R.id.btn_add);
        waitToast("上架成功");
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 7));
        }
        // A successful add clears the selection.
        assertEquals("已选择(0)件商品", text(g, R.id.tv_pay_actual));
    }

    @Test
    public void themeSquareListsACategoryAndAddsOneGoods() {
        NewAddNewGoodsActivity g = host(OWNER, new Intent().putExtra("id", 101).putExtra("title", "4G手机"),
                NewAddNewGoodsActivity.class);
        assertEquals("主题广场", text(g, R.id.tv_top_title));
        assertEquals("4G手机", text(g, R.id.bt_category));
        android.widget.GridView grid = ((PullToRefreshGridView) g.findViewById(R.id.pg_pullview)).getRefreshableView();
        // The grid's adapter is set only when the answer comes in, so it is checked for null
        // first.
        waitUntil("the category's goods", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        later(50);
        // The add button sits in the goods cell, found as the parent of the name.
        View cell = (View) find(grid, "华为 畅享7 集团专享").getParent();
        click(cell.findViewById(R.id.iv_goods_add));
        waitToast("商品上架成功");
        synchronized (server.db) {
            assertNotNull(server.db.shelf(1, 4));
        }
        assertTrue(cell.findViewById(R.id.iv_goods_share).isShown());
        assertFalse(cell.findViewById(R.id.iv_goods_add).isShown());
        // GridView is an AbsListView, so fingerPull scrolls the grid to its end before dragging
        // up.
        fingerPull(g.findViewById(R.id.pg_pullview), true);
        waitToast("没有更多数据了");
        // The single add through the cell ticks nothing, so the bottom add button still has no
        // selection.
        click(g, R.id.btn_add);
        assertEquals("请选择要添加的商品", toast());
        click(g, R.id.bt_category);
        ListView menu = g.findViewById(R.id.lv_condition_container);
        later(50);
        tapRow(menu, "配件");
        assertEquals("配件", text(g, R.id.bt_category));
        waitUntil("the new category", () -> shows(grid, "蓝牙运动耳机"));
        assertEquals(3, grid.getAdapter().getCount());
        // Select-all ticks every goods in the newly loaded category.
        click(g, R.id.cb_all);
        assertEquals("已选择(3)件商品", text(g, R.id.tv_pay_actual));
    }

    // ---- fragments no screen holds: the host shows them (StartScreen.hostFragment) ----

    @Test
    public void newMyInfoListsTodaysPicksPageByPage() {
        launchLoggedIn(OWNER, MainActivity.class);
        NewMyInfoFragment f = host(new NewMyInfoFragment());
        View v = f.getView();
        ListView list = ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
        // The adapter is set only when the picks arrive, which is why the wait checks it first.
        waitUntil("today's picks", () -> list.getAdapter() != null && rows(list) == 3);
        later(50);
        assertTrue(shows(v, "我的"));
        assertTrue(shows(v, "我的订单"));
        assertTrue(shows(list, "小米 充电宝 10000mAh 购机券专享"));
        fingerPull(v.findViewById(R.id.listview), true);
        waitToast("没有更多数据");
        // Product 9 is marked as a pick only after the first load, so only a pull-down refresh can
        // bring in the fourth row.
        synchronized (server.db) {
            server.db.product(9).put("recommend", 1);
        }
        // The list is scrolled back to the top, so the drag from the top triggers a refresh
        // instead of a scroll.
        list.setSelection(0);
        later(50);
        fingerPull(v.findViewById(R.id.listview), false);
        waitUntil("the new pick", () -> rows(list) == 4);
    }

    @Test
    public void goodPhoneShowsItsListAndSaysOnceWhenVisible() {
        GoodPhoneFragment f = host(GoodPhoneFragment.getInstance(new Bundle()));
        // The toast comes from the fragment becoming visible while it is hosted.
        assertEquals("GoodShopFragment 可见", toast());
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
        assertEquals(0, rows(list));
        // Hiding the fragment and showing it again does not raise the count of shown toasts above
        // the first one.
        f.setUserVisibleHint(false);
        f.setUserVisibleHint(true);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
