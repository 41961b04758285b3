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
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretra.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Issue 9: the main screen, home, theme square, search, add to my shop, share. */
public class HomeJobsTest extends AppTest {

    static final String OWNER = "13800000001";

    @Test
    public void mainScreenTabsSwitchBetweenHomeShopStatisticsAndMe() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpage);
        waitUntil("home list", () -> rows(homeList(main)) > 3);
        assertTrue(shows(page(main, 0), "搜索商品"));
        String[] expect = {"阳光数码小店", "我的数据", "我的订单"};
        for (int i = 1; i <= 3; i++) {
            click(tab(main, i));
            assertEquals(i, pager.getCurrentItem());
            int p = i;
            waitUntil("page " + i, () -> shows(page(main, p), expect[p - 1]));
        }
        click(tab(main, 0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void initAppOnResumeShowsItsFailure() {
        MainActivity main = launchLoggedIn(OWNER, MainActivity.class);
        server.expireSessions();
        reopen(main);
        waitUntil("stale-session message", () -> "非法请求：登录已失效，请重新登录".equals(toast()));
        server.stop();
        reopen(main);
        waitUntil("network message", () -> "网络异常！".equals(toast()));
    }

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
        Intent[] install = new Intent[1];
        waitUntil("install", () -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(4096, new File(install[0].getData().getPath()).length());

        // a second start the same day asks no more
        ShadowAlertDialog.reset();
        MainActivity again = launchLoggedIn(OWNER, MainActivity.class);
        waitUntil("home list", () -> rows(homeList(again)) > 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers ----

    static View tab(MainActivity main, int i) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_bottom_tab)).getChildAt(0);
        return bar.getChildAt(i);
    }

    static View page(MainActivity main, int i) {
        return main.getFragment(i).getView();
    }

    static PullToRefreshBase<?> homePull(MainActivity main) {
        return (PullToRefreshBase<?>) page(main, 0).findViewById(R.id.pull_ref_recommend_list);
    }

    static ListView homeList(MainActivity main) {
        return (ListView) homePull(main).getRefreshableView();
    }

    /** Leaves the screen and comes back to it, as the user does (onPause, onResume). */
    static void reopen(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The rows of a pull-to-refresh list, without its header and footer. */
    static int rows(AbsListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
                - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0);
    }

    /** Scrolls the list until a row showing the text is on screen, and returns that row. */
    View scrollTo(AbsListView list, String text) {
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (shows(list.getChildAt(c), text)) {
                    return list.getChildAt(c);
                }
            }
        }
        fail("no row shows " + text);
        return null;
    }

    /** A finger pull on a pull-to-refresh view: down from the top, or up at the end of a list scrolled there. */
    void pull(PullToRefreshBase<?> v, boolean down) {
        if (!down) {
            AbsListView list = (AbsListView) v.getRefreshableView();
            list.setSelection(list.getCount() - 1);
            idle();
        }
        long t = SystemClock.uptimeMillis();
        float y = down ? 20 : 600;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 20; i++) {
            y += down ? 30 : -30;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
    }
}
