package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.ShopServer;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.login.activity.FirstPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the backend stand-in (port start.port, default 8080, where the app's settings point) and the app, follows the
 * screens it opens until it settles, prints the visible texts of the last one and writes a screenshot (start.shot).
 * Options: -Dstart.account=phone (a stored account, as after an earlier start: the launcher logs in with it),
 * -Dstart.screen=activity class (a screen the host starts, after the login when an account is given),
 * -Dstart.extras="key=text,key:int=1,key:bool=true", -Dstart.fragment=fragment class (a fragment no screen of the app
 * hosts, shown by hostFragment, after the login when an account is given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("start.port", 8080);
        ShopServer server = new ShopServer(port);
        server.start();
        AppTest.pointAppAt(server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String account = System.getProperty("start.account");
        if (account != null) {
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
            prefs.putBooleanValue("netRemind", true);
            prefs.putBooleanValue("oneint", true);
            prefs.putStringValue(" username", account);
            prefs.putStringValue(" password", System.getProperty("start.password", AppTest.PASSWORD));
        }
        String screen = System.getProperty("start.screen");
        String fragment = System.getProperty("start.fragment");
        Activity current = null;
        if (screen == null && fragment == null || account != null) {
            current = followUntilSettled(launch(new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class)));
        }
        if (screen != null) {
            // a screen the host starts: after the login, when an account is given
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
            putExtras(intent, System.getProperty("start.extras", ""));
            current = followUntilSettled(launch(intent));
        } else if (fragment != null) {
            current = followUntilSettled(hostFragment((Fragment) Class.forName(fragment).getDeclaredConstructor().newInstance()).get());
        }
        View root = current.getWindow().getDecorView();
        System.out.println("Screen: " + current.getClass().getName());
        System.out.println("Texts:  " + AppTest.visibleTexts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + AppTest.visibleTexts(d));
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        String file = System.getProperty("start.shot", "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        server.stop();
    }

    /**
     * The host's part for a fragment that no screen of the app hosts: the second page of a pager in a plain
     * FragmentActivity, then made the visible page, as a pager tells its pages (setUserVisibleHint).
     */
    static ActivityController<FragmentActivity> hostFragment(Fragment fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPager pager = new ViewPager(host.get());
        pager.setId(R.id.viewpage);
        host.get().setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(host.get().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Fragment() : fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Runs the app until no new screen has opened for 3 s (at most 20 s); the last screen opened. */
    private static Activity followUntilSettled(Activity current) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
                quietSince = System.currentTimeMillis();
            }
        }
        return current;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            if (kv[0].endsWith(":int")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            } else if (kv[0].endsWith(":bool")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
    }
}
