package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.ShopServer;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretra.comm.Contents;
import com.welretra.login.activity.FirstPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Support for the job tests: a fresh backend stand-in per test, the app's settings pointed at it, and helpers that
 * drive the real screens (start, type, click, wait for the network, follow started activities).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTest {

    public static final String PASSWORD = "abc12345";

    protected ShopServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = new ShopServer(0);
        server.start();
        pointAppAt(server.baseUrl());
        Contents.TOKEN = "";
        resetButterKnifeDebounce();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopBackend() {
        // Destroyed screens are taken off their windows, so nothing late from this test lays them out in the next.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app
            }
        }
        server.stop();
    }

    static void pointAppAt(String base) {
        Contents.URL_HTTP = base;
        Contents.url_search = base;
        Contents.PIC_URL_HTTP = base;
    }

    /** ButterKnife 7 keeps a static debounce flag that only a main-looper message resets. */
    static void resetButterKnifeDebounce() throws Exception {
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
    }

    /** Runs the main looper (and the clock) until the condition holds; fails after 15 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the picture of the view (drawn with native graphics) and reads the QR code on it. */
    protected String qrText(ImageView view) throws Exception {
        waitUntil("the QR code", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** One frame's worth of the main looper and clock. */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The rows of a list, without the headers and footers pull-to-refresh adds. */
    protected static int rows(AbsListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
                - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0);
    }

    /** A finger pull on a pull-to-refresh view: down at the top of its list, or up at its end. */
    protected static void pull(PullToRefreshBase<?> v, boolean down) {
        AbsListView list = (AbsListView) v.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
        frame();
        long t = SystemClock.uptimeMillis();
        float y = down ? 20 : v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 20; i++) {
            y += down ? 30 : -30;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app, type), type);
    }

    protected <T extends Activity> T start(Intent intent, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Rebuilds a started screen from its saved state, as Android does when the phone turns; the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                return (T) c.recreate().get();
            }
        }
        throw new AssertionError("not started here: " + a);
    }

    /** Shows a fragment that no screen hosts as the host does (StartScreen.hostFragment). */
    protected <T extends Fragment> T host(T fragment) {
        started.add(StartScreen.hostFragment(fragment));
        return fragment;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class, and starts it as Android would. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return start(found[0], type);
    }

    /** Stores an account as a finished earlier start would, so the launcher logs in with it. */
    protected void storeAccount(String phone, String password) {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putBooleanValue("netRemind", true);
        prefs.putBooleanValue("oneint", true);
        prefs.putStringValue(" username", phone);
        prefs.putStringValue(" password", password);
    }

    /** From the launcher with a stored account, as a returning user starts the app: the screen the login leads to. */
    protected <T extends Activity> T launchLoggedIn(String phone, Class<T> screen) {
        storeAccount(phone, PASSWORD);
        start(FirstPageActivity.class);
        return follow(screen);
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void click(View v) {
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        idle();
        try {
            resetButterKnifeDebounce();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the backend sent to this phone, once it has sent one. */
    protected String sms(String phone) {
        waitUntil("SMS code for " + phone, () -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a user sees in a view tree, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected boolean shows(View root, String text) {
        for (String t : visibleTexts(root)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
