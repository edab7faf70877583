/*
 * Drives the login screen under Robolectric against the test `server` that all these tests share.
 * `askCode` presses the code button and waits for one of two answers: a new SMS code on the
 * server, or a toast. It then lets the 60-second countdown run out so the button can be pressed
 * again. `logIn` builds on `askCode`: it fills in the phone and code, logs in, and returns the
 * intent for the screen that login starts next. The server keeps its SMS log and clock across
 * calls, so the order of `askCode` calls inside one test decides which limit a later call hits.
 */
package net.mirerex.cheyouyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 login and J24 the expired session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /** Asks for a code on the login screen and lets the countdown run out; returns "" when sent, else the toast. */
    static String askCode(LoginActivity login, String mobile) {
        // The previous code is read before the click, so a newly sent code can be told apart from
        // an old one. `Objects.equals` also copes with a number that has never had a code.
        String old = server.lastSmsCode(mobile);
        // Resetting the toasts makes `shownToastCount` count only toasts raised by this click, so
        // an earlier message is never taken as this answer.
        ShadowToast.reset();
        Button get = (Button) login.findViewById(R.id.get_verify_code);
        get.performClick();
        // The button must disable itself at once, and after one pump its label must show the start
        // of the countdown.
        assertFalse(get.isEnabled());
        pump();
        assertEquals("60s", get.getText().toString());
        // The lambda returns "" once the server holds a different code. Otherwise it returns the
        // latest toast text if a toast appeared, and otherwise null so the wait goes on. A refusal
        // such as the hourly limit therefore comes back as its message.
        String answer = waitFor("the SMS answer", () -> !Objects.equals(old, server.lastSmsCode(mobile)) ? ""
                : ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null);
        // Idling the main looper for 61 simulated seconds runs the whole 60-second countdown plus
        // one. The button is then back to its first label, and the next `askCode` starts from the
        // same state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());
        return answer;
    }

    /** Logs in on the login screen the intent opens; returns the screen it opens next. */
    static Intent logIn(Intent intent, String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        // The code must really be sent here; if it is refused, the test fails and shows the toast
        // text.
        assertEquals("", askCode(login, mobile));
        ((TextView) login.findViewById(R.id.verify_code)).setText(server.lastSmsCode(mobile));
        // Earlier started screens are cleared first, so the intent read after the click is the one
        // the login itself starts.
        drainStarted(login);
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted(login);
        // A successful login also finishes the login screen, so going back does not return to it.
        assertTrue(login.isFinishing());
        return next;
    }

    @Test
    public void loginFromSelfCenterSavesTheProfileAndGoesBack() {
        String mobile = newMobile();
        register(mobile);
        // Clearing the cached user makes the self-center tap lead to the login screen instead of
        // the profile.
        DialogUtils.clearUserRelatedCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.self_center).performClick();
        // A login started from the self center must lead back to `MainActivity`.
        assertEquals(MainActivity.class.getName(), logIn(nextStarted(main), mobile).getComponent().getClassName());
        // After login the profile is stored in SharedPreferences with the defaults of a newly
        // registered account: 1000 uub, 2 coupans, gender 未设置, a six-character invitation code and
        // a non-empty token.
        assertEquals(mobile, SPUtils.get(main, "mobile", ""));
        assertEquals("1000", SPUtils.get(main, "uub", ""));
        assertEquals("2", SPUtils.get(main, "coupans", ""));
        assertEquals("未设置", SPUtils.get(main, "gender", ""));
        assertEquals(6, ((String) SPUtils.get(main, "invit_code", "")).length());
        assertFalse("".equals(SPUtils.get(main, "token", "")));
    }

    @Test
    public void smsCodeNeedsAValidPhoneAndKeepsTheHourAndDayLimits() {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no number entered, the click only raises a toast.
        login.findViewById(R.id.get_verify_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.phone_number)).setText("12345678901");
        login.findViewById(R.id.get_verify_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        // Only two sends succeed before the three-per-hour refusal, so one earlier send to this
        // number already counts inside the hour.
        assertEquals("", askCode(login, mobile));
        assertEquals("", askCode(login, mobile));
        assertEquals("一小时内不能发送超过3条短信", askCode(login, mobile));
        // Moving the server clock on 61 minutes leaves the hour window but not the day. Two more
        // sends make five in 24 hours, so the next request hits the daily limit.
        server.advanceClock(Duration.ofMinutes(61).toMillis());
        assertEquals("", askCode(login, mobile));
        assertEquals("", askCode(login, mobile));
        assertEquals("24小时内不能发送超过5条短信", askCode(login, mobile));
    }

    @Test
    public void loginShowsTheEmptyFieldMessageAndTheServersRefusals() {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the login is refused locally with a toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("手机号码或验证码不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        askCode(login, mobile);
        String code = server.lastSmsCode(mobile);
        ((TextView) login.findViewById(R.id.verify_code)).setText("000000".equals(code) ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog must be closed again.
        assertFalse(DialogUtils.isShowing());

        // Six minutes on the server clock make the correct code too old, so the refusal now
        // reports expiry rather than a wrong code.
        server.advanceClock(Duration.ofMinutes(6).toMillis());
        ((TextView) login.findViewById(R.id.verify_code)).setText(code);
        login.findViewById(R.id.login).performClick();
        waitFor("the refusal", () -> "验证码已过期，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerLoginForcesTheOldSessionBackThroughLoginToItsScreen() {
        String mobile = newMobile();
        register(mobile);
        // The token from registration is kept here. Logging in again issues a new token, and
        // writing the old one back leaves this device holding a superseded session.
        String oldToken = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "token", "");
        // `intent_activity` names the screen that login should open afterwards.
        Intent second = new Intent().putExtra("intent_activity", MainActivity.class.getName());
        logIn(second.setClassName("net.mirerex.cheyouyou", LoginActivity.class.getName()), mobile);
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", oldToken);

        // Submitting feedback is the server call that runs into the stale token.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.feedback_content)).setText("很好用");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The wait only accepts an alert dialog that contains `remind_content`, so unrelated alert
        // dialogs are passed over.
        AlertDialog dialog = waitFor("the forced-logout dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.findViewById(R.id.remind_content) != null ? d : null;
        });
        assertEquals("您的车油优账号在另一台设备上登录，您已被迫下线", ((TextView) dialog.findViewById(R.id.remind_content)).getText().toString());
        TypedValue light = new TypedValue(); // the dialog layouts write dark text: it needs a light frame
        assertTrue(dialog.getContext().getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true) && light.data != 0);
        // Confirming clears the token and mobile, finishes the feedback screen and starts login.
        // The login intent names `FeedBackActivity` as its target, so the user lands back where
        // the session ended.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals("", SPUtils.get(feedback, "token", ""));
        assertEquals("", SPUtils.get(feedback, "mobile", ""));
        assertTrue(feedback.isFinishing());
        Intent login = nextStarted(feedback);
        assertEquals(FeedBackActivity.class.getName(), login.getStringExtra("intent_activity"));
        // Logging in again follows that target back to the feedback screen.
        assertEquals(FeedBackActivity.class.getName(), logIn(login, mobile).getComponent().getClassName());
    }
}
