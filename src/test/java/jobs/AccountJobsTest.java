/*
 * Walks each account job end to end against the test server. The jobs are first start with the
 * data-charge dialog and guide, login routed by account role, the two registration flows, password
 * reset by SMS, opening a shop, changing and logging out, guest preview, and the silent re-login
 * on an expired token. Each test starts screens with the inherited helpers, follows the activity
 * each one starts, and checks three things: the screen reached, the stored preferences, and the
 * records in the server's store (read under its lock). The order of steps within a test matters,
 * because later steps reuse the prefs and server state left by earlier ones.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.RegActivity2;
import com.chinamobile.yunnan.util.HttpUtil;
import com.welretra.MainActivity;
import com.welretra.OrangeMainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.RegActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.login.activity.FirstPageActivity;
import com.welretra.login.activity.ForgetPwdActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.login.activity.RestPwdActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.SettingActivity;
import com.welretra.ppshare.login.RegisterActivity;

import org.junit.Test;

import java.util.HashMap;

/** The account jobs: first start, log in, register, forgotten password, open a shop, change password,
 * guest preview, log out, and the background re-login on an expired token. */
public class AccountJobsTest extends AccountTest {

    // ---- 1. first start ----

    @Test
    public void firstStartAsksAboutDataChargesShowsTheGuideThenTheLoginScreen() {
        FirstPageActivity first = start(FirstPageActivity.class);
        // On first start the launcher shows the remind dialog before anything else.
        assertTrue(shows(dialog().getWindow().getDecorView(), app.getString(R.string.common_remind_info)));
        // The negative button finishes the launcher and starts nothing.
        click(dialogButton(R.id.btn_tip_dialog_negative));
        assertTrue("cancel closes the app", first.isFinishing());
        assertNull(nextStarted());

        // OK without "不再提示": the guide of the first run, and the dialog comes again next time
        FirstPageActivity second = guide(3);
        // Page 3 of the guide shows the login button.
        assertTrue(second.findViewById(R.id.btn_first_login).isShown());
        ViewPager guide = second.findViewById(R.id.guidePages);
        // Keeps the last guide child that has a click listener; that page leads on to the login
        // screen.
        View last = null;
        for (int i = 0; i < guide.getChildCount(); i++) {
            last = guide.getChildAt(i).hasOnClickListeners() ? guide.getChildAt(i) : last;
        }
        click(last);
        follow(LoginActivity.class);
        assertTrue(second.isFinishing());
        // The box was left unticked, so netRemind stays false and the dialog will come again;
        // oneint records that the guide has been shown.
        assertFalse(prefs().getBooleanValue("netRemind"));
        assertTrue(prefs().getBooleanValue("oneint"));

        // ticked: remembered; no guide now; no account stored: the login screen at once
        FirstPageActivity third = start(FirstPageActivity.class);
        ((CheckBox) dialog().findViewById(R.id.cb_common_tip)).setChecked(true);
        click(dialogButton(R.id.btn_tip_dialog_positive));
        // With oneint already set, the guide pager stays hidden on this start.
        assertFalse(((View) third.findViewById(R.id.guidePages)).isShown());
        follow(LoginActivity.class);
        assertTrue(prefs().getBooleanValue("netRemind"));
    }

    @Test
    public void startWithAStoredAccountLogsInOrFallsBackToTheLoginScreen() {
        launchLoggedIn("13800000001", MainActivity.class);
        synchronized (server.db) {
            // The launcher's automatic login produced a server token that belongs to the stored
            // phone.
            assertEquals("13800000001", server.db.tokens.get(Contents.TOKEN).getString("phone"));
        }
        assertEquals("1", prefs().getStringValue("storeid"));

        // A stored password the server refuses sends the launcher to the login screen instead of
        // the main screen.
        storeAccount("13800000001", "wrong123");
        start(FirstPageActivity.class);
        follow(LoginActivity.class);

        // With the server stopped, the stored login cannot complete, and the login screen shows
        // the network-timeout toast.
        server.stop();
        storeAccount("13800000001", PASSWORD);
        start(FirstPageActivity.class);
        follow(LoginActivity.class);
        assertEquals(app.getString(R.string.common_network_timeout), toast());
    }

    // ---- 2. log in ----

    @Test
    public void logInGoesOnByTheRoleOfTheAccount() {
        // The account with a shop lands on MainActivity and saves its phone and profit info,
        // including the shop name, into prefs.
        logIn(loginScreen(), "13800000001", PASSWORD, MainActivity.class);
        assertEquals("13800000001", prefs().getStringValue(" username"));
        assertTrue(prefs().getStringValue("total_profit_info").contains("\"storeName\":\"阳光数码小店\""));

        MainActivity main = logIn(loginScreen(), "13800000004", PASSWORD, MainActivity.class);
        // This role opens MainActivity only to have it finish at once and start
        // OrangeMainActivity.
        assertTrue(main.isFinishing());
        follow(OrangeMainActivity.class);

        WebViewActivity web = logIn(loginScreen(), "13800000003", PASSWORD, WebViewActivity.class);
        // This role gets a web page whose URL carries the current token and the account's store
        // master id.
        String url = shadowOf((WebView) web.findViewById(R.id.public_webview)).getLastLoadedUrl();
        assertEquals(Contents.H5_URL + "/Pages/YDSaleclub/BusinessLogEdit.aspx?appid=100000015&storemasterid=1003&token="
                + Contents.TOKEN + "&ctype=1", url);
        web.finish();
        follow(LoginActivity.class);

        // An account without a shop is sent to RegActivity with TAG 1, titled for opening a shop.
        RegActivity shop = logIn(loginScreen(), "13800000009", PASSWORD, RegActivity.class);
        assertEquals(1, shop.getIntent().getIntExtra("TAG", 0));
        assertEquals("开店", shop.getTitle().toString());
    }

    // ---- 3. register ----

    @Test
    public void registerWithPictureAndSmsCodeThenLogIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.register);
        RegisterActivity reg = follow(RegisterActivity.class);
        // The SMS request needs the picture code, so the test waits until the server has issued
        // it.
        waitUntil("picture code", () -> server.lastPictureCode() != null);
        type(reg, R.id.phone, "13800000077");
        type(reg, R.id.edt_imgcode, server.lastPictureCode());
        click(reg, R.id.smsBtn);
        waitToast("验证码已发送，请注意查收");
        // A sent code disables the SMS button while the countdown runs.
        assertFalse(reg.findViewById(R.id.smsBtn).isEnabled());
        type(reg, R.id.smsCode, server.lastSmsCode("13800000077"));
        type(reg, R.id.password, "new12345");
        type(reg, R.id.okpassword, "new12345");
        click(reg, R.id.register);
        waitToast("注册成功");
        assertEquals("new12345", account("13800000077").getString("password"));
        // The new account has no shop yet, so logging in leads to RegActivity, as it does for
        // other accounts without a shop.
        RegActivity shop = logIn(follow(LoginActivity.class), "13800000077", "new12345", RegActivity.class);
        assertEquals(1, shop.getIntent().getIntExtra("TAG", 0));
    }

    @Test
    public void registerWithAShopFromTheRegisterButtons() {
        // Page 2 of the guide shows the register and preview buttons.
        FirstPageActivity first = guide(2);
        click(first, R.id.btn_first_register);
        RegActivity reg = follow(RegActivity.class);
        assertEquals("注册", reg.getTitle().toString());
        fillReg(reg, "13800000078", "new12345", "完成注册");
        waitToast("开店成功");
        logIn(follow(LoginActivity.class), "13800000078", "new12345", MainActivity.class);
        JSONObject a = account("13800000078");
        synchronized (server.db) {
            // Registering through RegActivity also creates the store, and the login stores that
            // store's id in prefs.
            assertEquals(prefs().getStringValue("storeid"), a.getString("storeId"));
            assertNotNull(server.db.store(a.getIntValue("storeId")));
        }

        LoginActivity login = loginScreen();
        tap(login, "注册开店");
        // This entry on the login screen finishes the login screen and opens RegActivity2 with an
        // editable phone field.
        assertTrue(login.isFinishing());
        RegActivity2 reg2 = follow(RegActivity2.class);
        assertEquals("注册", reg2.getTitle().toString());
        assertTrue(reg2.findViewById(R.id.et_reg_phone).isEnabled());
    }

    // ---- 4. forgotten password ----

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = loginScreen();
        type(login, R.id.edit_login_username, "13800000001");
        tap(login, "忘记密码");
        ForgetPwdActivity forget = follow(ForgetPwdActivity.class);
        // The phone typed on the login screen is carried over to the reset screen.
        assertEquals("13800000001", text(forget, R.id.et_phone));
        click(forget, R.id.btn_getsms_nor);
        type(forget, R.id.et_smscode, sms("13800000001"));
        // Next is pressed only once the countdown text (ending in "s") shows that the code was
        // sent.
        waitUntil("countdown", () -> text(forget, R.id.btn_getsms_nor).endsWith("s"));
        click(forget, R.id.btn_next);
        RestPwdActivity reset = follow(RestPwdActivity.class);
        type(reset, R.id.et_pwd, "new12345");
        type(reset, R.id.et_pwd_retype, "new12345");
        click(reset, R.id.btn_next);
        LoginActivity again = follow(LoginActivity.class);
        assertEquals("new12345", account("13800000001").getString("password"));
        // After the reset, the login screen shows an empty password field, and the new password
        // works.
        assertEquals("", text(again, R.id.edit_login_pwd));
        logIn(again, "13800000001", "new12345", MainActivity.class);
    }

    // ---- 5. open a shop ----

    @Test
    public void openAShopForAnAccountWithoutOne() {
        RegActivity reg = launchLoggedIn("13800000009", RegActivity.class);
        // For a logged-in account the phone is filled in and locked, so fillReg skips typing it.
        assertEquals("13800000009", text(reg, R.id.et_reg_phone));
        assertFalse(reg.findViewById(R.id.et_reg_phone).isEnabled());
        fillReg(reg, "13800000009", "shop1234", "立即开店");
        waitToast("开店成功");
        JSONObject a = account("13800000009");
        synchronized (server.db) {
            // Opening the shop creates a store record, and the same shop name appears in prefs
            // after the next login.
            assertEquals("吴新人的小店", server.db.store(a.getIntValue("storeId")).getString("name"));
        }
        logIn(follow(LoginActivity.class), "13800000009", "shop1234", MainActivity.class);
        assertEquals(a.getString("storeId"), prefs().getStringValue("storeid"));
        assertEquals("吴新人的小店", prefs().getStringValue("storeName"));
    }

    // ---- 6. change password ----

    @Test
    public void changePasswordInTheSettingsThenLogInWithIt() {
        MainActivity main = launchLoggedIn("13800000001", MainActivity.class);
        openMine(main, R.id.my_setting);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.ll_changepw);
        RegActivity reg = follow(RegActivity.class);
        assertEquals("修改密码", reg.getTitle().toString());
        fillReg(reg, "13800000001", "chg12345", "确认修改");
        waitToast("密码重置成功，请重新登录");
        // A successful change closes the form.
        assertTrue(reg.isFinishing());
        assertEquals("chg12345", account("13800000001").getString("password"));
        // the next start logs in with the stored new password
        start(FirstPageActivity.class);
        follow(MainActivity.class);
    }

    // ---- 7. guest preview ----

    @Test
    public void previewAsAGuest() {
        FirstPageActivity first = guide(2);
        click(first, R.id.btn_first_Preview);
        WebActivity page = follow(WebActivity.class);
        // The guest preview from the guide opens a fixed preview page rather than a server page.
        assertEquals("http://preview.example/ztewd/137.html",
                shadowOf((WebView) page.findViewById(R.id.public_webview)).getLastLoadedUrl());

        LoginActivity login = loginScreen();
        tap(login, "随便看看");
        WebActivity guest = follow(WebActivity.class);
        // The login screen's guest entry opens the server's guest page instead.
        assertEquals(server.baseUrl() + "/h5/guest",
                shadowOf((WebView) guest.findViewById(R.id.public_webview)).getLastLoadedUrl());
    }

    // ---- 8. log out ----

    @Test
    public void logOutFromTheSettings() throws Exception {
        MainActivity main = launchLoggedIn("13800000001", MainActivity.class);
        // Sets a pref that logout must keep, to show that logout does not clear every pref.
        prefs().putStringValue("hot_time_share", "12:00");
        openMine(main, R.id.my_setting);
        SettingActivity settings = follow(SettingActivity.class);
        String ask = app.getString(R.string.exit_me_xiaowei) + " " + app.getString(R.string.exit_we_noplay);
        click(settings, R.id.ll_logout);
        waitUntil("the question", () -> dialog().isShowing() && shows(dialog().getWindow().getDecorView(), ask));
        // Cancelling the question keeps the stored password.
        click(dialogButton(R.id.btn_tip_dialog_negative));
        assertFalse(dialog().isShowing());
        assertEquals(PASSWORD, prefs().getStringValue(" password"));

        click(settings, R.id.ll_logout);
        waitUntil("the question", () -> dialog().isShowing() && shows(dialog().getWindow().getDecorView(), ask));
        click(dialogButton(R.id.btn_tip_dialog_positive));
        // Confirming starts MainActivity again with command "logout"; deliver hands it to the
        // running instance as a singleTask activity would receive it.
        Intent logout = nextStarted();
        assertEquals("logout", logout.getStringExtra("command"));
        deliver(main, logout);
        assertTrue(main.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        // Logout clears the token, password and store id and resets IsDirectSaler to "0". The
        // phone stays on the login screen and the password field is emptied.
        assertEquals("", Contents.TOKEN);
        assertNull(prefs().getStringValue(" password"));
        assertNull(prefs().getStringValue("token"));
        assertNull(prefs().getStringValue("storeid"));
        assertEquals("0", prefs().getStringValue("IsDirectSaler"));
        assertEquals("12:00", prefs().getStringValue("hot_time_share"));
        assertEquals("13800000001", text(login, R.id.edit_login_username));
        assertEquals("", text(login, R.id.edit_login_pwd));
    }

    // ---- the rule: an expired token ----

    @Test
    public void anExpiredTokenLogsInAgainInTheBackgroundAndRetries() throws Exception {
        MainActivity main = launchLoggedIn("13800000001", MainActivity.class);
        String old = Contents.TOKEN;
        // Invalidates the server sessions, so the next request made with the old token is refused.
        server.expireSessions();
        openMine(main, R.id.my_order_all);
        OrderActivity orders = follow(OrderActivity.class);
        waitUntil("the orders", () -> shows(orders.getWindow().getDecorView(), "华为 Mate 10 全网通"));
        // The orders screen still loads, because a background login fetched a new token and wrote
        // it to prefs before retrying.
        assertNotEquals(old, Contents.TOKEN);
        assertEquals(Contents.TOKEN, prefs().getStringValue("token"));
        synchronized (server.db) {
            assertEquals("13800000001", server.db.tokens.get(Contents.TOKEN).getString("phone"));
        }
        server.expireSessions();
        // A direct HttpUtil request also recovers from an expired session and returns result code
        // 1000.
        assertTrue(HttpUtil.getHttpObject("/StoreServer/Store/MyProfit", new HashMap<String, Object>(), app)
                .contains("\"ResultCode\":1000"));

        // the password was changed elsewhere: the background login fails and the screen says so
        synchronized (server.db) {
            server.db.account("13800000001").put("password", "other123");
        }
        server.expireSessions();
        orders.finish();
        openMine(main, R.id.my_order_all);
        follow(OrderActivity.class);
        waitToast("非法请求：登录已失效，请重新登录");
    }
}
