/*
 * Drives the account screens with wrong input and checks the toast that each wrong input produces.
 * Some checks are local, read straight after the click. Others come back from the test server and
 * are awaited with waitToast. The attempt helper fills a set of EditTexts, clears earlier toasts
 * and clicks, so each assertion sees only the toast from its own click. Several tests end by
 * checking that no account was created or that no next screen was started.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.chinamobile.yunnan.R;
import com.welretra.comm.activity.RegActivity;
import com.welretra.login.activity.ForgetPwdActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.login.activity.RestPwdActivity;
import com.welretra.ppshare.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The input checks of the account screens, the app's own and the server's. */
public class AccountChecksTest extends AccountTest {

    /** Types the texts into the fields, clicks, and returns the toast (null: none). */
    String attempt(Activity a, int[] fields, String[] texts, int button) {
        // The loop is bounded by fields, so a texts row may carry extra entries; the register
        // cases use a sixth column for the expected message.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(texts[i]);
        }
        // Clears the toasts that are already recorded, so the value returned is the toast from
        // this click or null, and an older message cannot pass for it.
        ShadowToast.reset();
        click(a, button);
        return toast();
    }

    @Test
    public void logInRefusesBadInput() {
        LoginActivity login = loginScreen();
        int[] f = {R.id.edit_login_username, R.id.edit_login_pwd};
        String button = "登录";
        type(login, f[0], "13800000001");
        // A password of one space is treated as empty and gives the login_input message.
        type(login, f[1], " ");
        tap(login, button);
        assertEquals(app.getString(R.string.LoginActivity_login_input), toast());
        // Ten digits, one short of the stored phone numbers, gives the number-format message
        // before any request.
        type(login, f[0], "1380000000");
        type(login, f[1], PASSWORD);
        tap(login, button);
        assertEquals(app.getString(R.string.LoginActivity_num_error), toast());
        type(login, f[0], "13800000001");
        type(login, f[1], "abc99999");
        tap(login, button);
        // Wrong password and unknown account come from the server, so the test waits for the toast
        // rather than reading it at once.
        waitToast("密码错误");
        type(login, f[0], "13800000077");
        tap(login, button);
        waitToast("账号不存在");
        // None of the refused logins may open another screen.
        assertNull(nextStarted());
    }

    @Test
    public void registerActivityChecksEachField() {
        RegisterActivity reg = start(RegisterActivity.class);
        // The picture code is fetched from the server when the screen opens, so the test waits
        // until the server has issued one.
        waitUntil("picture code", () -> server.lastPictureCode() != null);
        int[] f = {R.id.phone, R.id.edt_imgcode, R.id.smsCode, R.id.password, R.id.okpassword};
        assertEquals("手机号码不能为空", attempt(reg, f, new String[]{"", "", "", "", ""}, R.id.smsBtn));
        assertEquals("手机号码格式不正确", attempt(reg, f, new String[]{"12800000077", "", "", "", ""}, R.id.smsBtn));
        // A blank picture code is refused locally before anything is sent.
        assertEquals("图形验证码不能为空", attempt(reg, f, new String[]{"13800000077", " ", "", "", ""}, R.id.radioBtn));
        // Prefixing "x" makes the code differ from the one issued, so the server refuses it; the
        // SMS button stays enabled afterwards because no countdown has started.
        attempt(reg, f, new String[]{"13800000077", "x" + server.lastPictureCode(), "", "", ""}, R.id.smsBtn);
        waitToast("图形验证码错误");
        assertTrue(reg.findViewById(R.id.smsBtn).isEnabled());

        // Each row holds phone, picture code, SMS code, password and confirmation, then the
        // expected toast. Only the first failing field is reported, in form order. An 8-character
        // password passes, while 7 characters ("abc1234") and 17 characters in the confirmation
        // are refused for length.
        String[][] cases = {
                {"", "1", "1", "abc12345", "abc12345", "手机号码不能为空"},
                {"1380000007", "1", "1", "abc12345", "abc12345", "手机号码格式不正确"},
                {"13800000077", "", "1", "abc12345", "abc12345", "图形验证码不能为空"},
                {"13800000077", "1", "", "abc12345", "abc12345", "短信验证码不能为空"},
                {"13800000077", "1", "1", "", "abc12345", "密码不能为空"},
                {"13800000077", "1", "1", "abc1234", "abc12345", "密码长度不符合，请重新输入"},
                {"13800000077", "1", "1", "abc12345", "", "确认密码不能为空"},
                {"13800000077", "1", "1", "abc12345", "abc1234567890abcd", "确认密码长度不符合，请重新输入"},
                {"13800000077", "1", "1", "abc12345", "abc12346", "两次输入密码不一致"},
        };
        for (String[] c : cases) {
            assertEquals(c[5], attempt(reg, f, c, R.id.register));
        }
        // Every field passes the local checks here, so the wrong SMS code "99999" reaches the
        // server, which refuses it.
        attempt(reg, f, new String[]{"13800000077", "1", "99999", "abc12345", "abc12345"}, R.id.register);
        waitToast("短信验证码错误");
        // Reads the server's store under its lock to show that the refused attempts left no
        // account behind.
        synchronized (server.db) {
            assertNull(server.db.account("13800000077"));
        }
    }

    @Test
    public void regActivityChecksThePhoneTheCodeAndThePassword() {
        RegActivity reg = start(RegActivity.class);
        int[] f = {R.id.et_reg_phone, R.id.et_reg_code};
        // The phone checks run on both buttons: an empty phone on get-code, and ten digits on
        // next.
        assertEquals(app.getString(R.string.RegActivity_input_phone), attempt(reg, f, new String[]{"", ""}, R.id.btn_reg_get_code));
        assertEquals(app.getString(R.string.RegActivity_input_right_phone),
                attempt(reg, f, new String[]{"1380000007", ""}, R.id.btn_reg_next));
        assertEquals(app.getString(R.string.edit_fragment_sms_vcode_hint),
                attempt(reg, f, new String[]{"13800000077", " "}, R.id.btn_reg_next));
        // a phone that has a shop can't register one
        attempt(reg, f, new String[]{"13800000001", ""}, R.id.btn_reg_get_code);
        waitToast("该手机号已注册");
        attempt(reg, f, new String[]{"13800000077", "00000"}, R.id.btn_reg_next);
        waitToast("验证码错误");
        // After the server refuses the code, step two (the password fields) stays hidden.
        assertFalse(reg.findViewById(R.id.ll_reg_step2).isShown());

        // A code is requested first so that a valid one exists for sms to read.
        click(reg, R.id.btn_reg_get_code);
        attempt(reg, f, new String[]{"13800000077", sms("13800000077")}, R.id.btn_reg_next);
        waitUntil("step 2", () -> reg.findViewById(R.id.ll_reg_step2).isShown());
        int[] p = {R.id.et_reg_password, R.id.et_reg_password_repeat};
        // "ab123" fails the password pattern, "abcdefgh" (no digits) gets the retype-hint message,
        // and two different valid passwords get the mismatch message.
        assertEquals(app.getString(R.string.RegActivity_password_pattern),
                attempt(reg, p, new String[]{"ab123", "ab123"}, R.id.btn_reg_submit));
        assertEquals(app.getString(R.string.edit_fragment_password_retype_hint2),
                attempt(reg, p, new String[]{"abcdefgh", "abcdefgh"}, R.id.btn_reg_submit));
        assertEquals(app.getString(R.string.RegActivity_password_diffrent),
                attempt(reg, p, new String[]{"abc12345", "abc12346"}, R.id.btn_reg_submit));
        synchronized (server.db) {
            assertNull(server.db.account("13800000077"));
        }
    }

    @Test
    public void forgottenPasswordChecksThePhoneAndTheCode() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        int[] f = {R.id.et_phone, R.id.et_smscode};
        assertEquals(app.getString(R.string.RegActivity_input_phone), attempt(forget, f, new String[]{"", ""}, R.id.btn_getsms_nor));
        // Both SMS buttons (normal and voice) run the phone check; a 10-digit number starting with
        // 2 is refused.
        assertEquals(app.getString(R.string.RegActivity_input_right_phone),
                attempt(forget, f, new String[]{"2380000000", ""}, R.id.btn_getsms_voice));
        assertEquals(app.getString(R.string.edit_fragment_sms_vcode_hint),
                attempt(forget, f, new String[]{"13800000001", ""}, R.id.btn_next));
        // A 4-digit code is refused locally, while the 5-digit "00000" below passes locally and is
        // refused by the server.
        assertEquals(app.getString(R.string.RegActivity_validate_code_error),
                attempt(forget, f, new String[]{"13800000001", "1234"}, R.id.btn_next));
        // An unregistered phone passes the local checks, and the server then refuses to send a
        // code.
        attempt(forget, f, new String[]{"13800000077", ""}, R.id.btn_getsms_nor);
        waitToast("该手机号未注册");
        attempt(forget, f, new String[]{"13800000001", "00000"}, R.id.btn_next);
        waitToast("验证码错误");
        assertNull(nextStarted());
    }

    @Test
    public void resetPasswordChecksTheNewPassword() {
        RestPwdActivity reset = start(RestPwdActivity.class);
        int[] f = {R.id.et_pwd, R.id.et_pwd_retype};
        assertEquals(app.getString(R.string.RegActivity_password_pattern), attempt(reset, f, new String[]{"ab123", "ab123"}, R.id.btn_next));
        assertEquals(app.getString(R.string.RegActivity_password_diffrent),
                attempt(reset, f, new String[]{"abc12345", "abc1234"}, R.id.btn_next));
        // attempt resets the toast count, so a count of 1 means the mismatch alone produced one
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
        attempt(reset, f, new String[]{"ab12", "ab123"}, R.id.btn_next);
        // When a password is both too short and different from its repeat, both messages are
        // shown, so the count reaches 2.
        assertEquals("too short and not the same: both messages", 2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.edit_fragment_password_retype_hint2),
                attempt(reset, f, new String[]{"12345678", "12345678"}, R.id.btn_next));
        assertNull(nextStarted());
    }
}
