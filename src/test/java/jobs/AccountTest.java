package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.MainActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.login.activity.FirstPageActivity;
import com.welretra.login.activity.LoginActivity;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Helpers for the account tests: the login screen, logging in, finding views by text, codes. */
public abstract class AccountTest extends AppTest {

    SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(app);
    }

    /** The launcher on a later start with no account stored: the login screen. */
    LoginActivity loginScreen() {
        prefs().clearPreference();
        prefs().putBooleanValue("netRemind", true);
        prefs().putBooleanValue("oneint", true);
        start(FirstPageActivity.class);
        return follow(LoginActivity.class);
    }

    <T extends Activity> T logIn(LoginActivity login, String phone, String password, Class<T> next) {
        type(login, R.id.edit_login_username, phone);
        type(login, R.id.edit_login_pwd, password);
        tap(login, "登录");
        return follow(next);
    }

    /** The view showing exactly this text (the last one in drawing order), or its clickable parent. */
    static View byText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View find(View v, String text) {
        View hit = null;
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            hit = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = find(((ViewGroup) v).getChildAt(i), text);
                hit = h == null ? hit : h;
            }
        }
        return hit;
    }

    void tap(Activity a, String text) {
        click(byText(a.getWindow().getDecorView(), text));
    }

    void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    JSONObject account(String phone) {
        synchronized (server.db) {
            return server.db.account(phone);
        }
    }

    /** RegActivity (register, open a shop, change password): SMS code, next, the password twice, submit. */
    void fillReg(RegActivity reg, String phone, String password, String submit) {
        if (reg.findViewById(R.id.et_reg_phone).isEnabled()) {
            type(reg, R.id.et_reg_phone, phone);
        }
        click(reg, R.id.btn_reg_get_code);
        type(reg, R.id.et_reg_code, sms(phone));
        waitUntil("code sent", () -> !reg.findViewById(R.id.btn_reg_get_code).isEnabled());
        click(reg, R.id.btn_reg_next);
        waitUntil("step 2", () -> reg.findViewById(R.id.ll_reg_step2).isShown());
        type(reg, R.id.et_reg_password, password);
        type(reg, R.id.et_reg_password_repeat, password);
        tap(reg, submit);
    }

    /** MainActivity's 我的 tab, then one of its rows. */
    void openMine(MainActivity main, int row) {
        click(byText(main.findViewById(R.id.fl_bottom_tab), "我的"));
        click(main, row);
    }

    /** Gives an intent to the running instance, as Android does for a singleTask activity. */
    void deliver(Activity running, Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ReflectionHelpers.callInstanceMethod(running, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        idle();
    }

    /** A first run: OK on the data-charge dialog, the guide moves on by itself, the user swipes to page n. */
    FirstPageActivity guide(int page) {
        FirstPageActivity first = start(FirstPageActivity.class);
        click(dialogButton(R.id.btn_tip_dialog_positive));
        ViewPager guide = first.findViewById(R.id.guidePages);
        assertTrue(guide.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the guide moves on by itself", 1, guide.getCurrentItem());
        guide.setCurrentItem(page, false);
        idle();
        return first;
    }

    View dialogButton(int id) {
        Dialog d = dialog();
        assertTrue(d.isShowing());
        return d.findViewById(id);
    }
}
