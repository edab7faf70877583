/*
 * Shared base for Robolectric screen tests. A StubServer is started once per test class and the
 * JVM proxy is pointed at it, so the app's HTTP calls reach it; it stops after the class. The
 * static helpers drive the main looper by hand and poll for results that arrive on HTTP threads.
 * They also open screens step by step and run registration and login as a user would, ending with
 * the Intent the login screen starts.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/** Base of the screen tests: the server stand-in on a loopback port, reached through the JVM proxy. */
public abstract class AppTest {
    protected static StubServer server;
    /**
     * Counter added into generated phone numbers, so two calls within the same microsecond still
     * get different numbers.
     */
    private static int mobiles;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        server.useProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs what is due on the main looper and steps the clock a frame (ultra-ptr re-posts itself, so no idle()). */
    protected static void pump() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Runs at most 500 due tasks per pump, so a task that keeps re-posting itself cannot loop
        // forever. Stepping the clock 17ms afterwards lets delayed tasks fall due on later pumps.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(17));
    }

    /** Pumps until the value is neither null nor false: HTTP answers arrive from other threads. */
    protected static <T> T waitFor(String what, Callable<T> value) {
        // The 30 second limit uses the wall clock, since HTTP answers come on real threads rather
        // than on the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                pump();
                T v = value.call();
                // null and Boolean.FALSE both mean not yet. Any other value, even "" or 0, ends
                // the wait and is returned.
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the probe fails the wait at once, wrapped with the description of
            // what was awaited.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
        // Unreachable, since fail always throws, but Java still needs a return here.
        return null;
    }

    /** Waits until no request of the app is under way and its answers have run. */
    protected static void settle() {
        // Done when no thread whose name starts with xutils-http is RUNNABLE and the main looper
        // has nothing due. A worker in any other state, such as waiting, does not hold the wait.
        waitFor("the answers", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getName().startsWith("xutils-http") && t.getState() == Thread.State.RUNNABLE)
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** setup() without its idle(): ultra-ptr's auto-refresh scrolls on a clock that idle() does not move. */
    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        // Runs the same lifecycle steps as setup() up to resume. The visible step is then done by
        // hand: the window's attribute type is set, mDecor is filled with the decor view, and the
        // private makeVisible is called by reflection.
        T a = Robolectric.buildActivity(c, i).create().start().postCreate(null).resume().get();
        a.getWindow().getAttributes().type = 1;
        ReflectionHelpers.setField(a, "mDecor", a.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(a, "makeVisible");
        return a;
    }

    /** Android pauses a screen when another opens over it, and resumes it on the way back. */
    protected static void pauseAndResume(Activity a) {
        // Uses the activity's own Instrumentation, so the real onPause and onResume callbacks run
        // in that order.
        Instrumentation host = ReflectionHelpers.getField(a, "mInstrumentation");
        host.callActivityOnPause(a);
        host.callActivityOnResume(a);
    }

    /** Waits for the screen to start `target` for a result (the started list is a stack shared by all screens). */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> target) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Peeks first and pops only when the top intent targets the wanted class. Otherwise it
        // leaves the stack alone and keeps waiting.
        return waitFor(target.getSimpleName(), () -> shadow.peekNextStartedActivityForResult() != null
                && target.getName().equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName())
                ? shadow.getNextStartedActivityForResult() : null);
    }

    protected static Intent nextStarted(final Activity activity) {
        // Pops one started intent, then drops whatever is left so later calls see only new starts.
        Intent next = waitFor("an activity started by " + activity, () -> Shadows.shadowOf(activity).getNextStartedActivity());
        drainStarted(activity);
        return next;
    }

    /** The started list is a stack shared by all screens: what was started before is not the next answer. */
    protected static void drainStarted(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The calls in the condition do the work: both the plain list and the for-result list are
        // popped until both are empty.
        while (shadow.getNextStartedActivity() != null || shadow.getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // The id must belong to a TextView under root; a missing view or another type throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String newMobile() {
        // Builds an 11-digit number: the fixed prefix 138 and 8 digits from the microsecond clock
        // plus the counter, modulo 100000000, zero-padded. For example, 1234567890123 plus counter
        // 1 gives 13867890124, and a remainder of 5 gives 13800000005.
        return String.format("138%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000);
    }

    /** Registers the number through step 1 of RegisterActivity as a person does. */
    protected static RegisterActivity register(String mobile) {
        // setup() runs the register screen's full lifecycle, including the idle, before any field
        // is filled.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) reg.findViewById(R.id.register_phone_number)).setText(mobile);
        reg.findViewById(R.id.get_verify_code).performClick();
        // The code comes from the server's record of the SMS it sent for this number, not from the
        // screen.
        String code = waitFor("the SMS code", () -> server.lastSmsCode(mobile));
        ((TextView) reg.findViewById(R.id.register_verify_code)).setText(code);
        ((CheckBox) reg.findViewById(R.id.cb_user_protocol)).setChecked(true);
        reg.findViewById(R.id.register_next).performClick();
        // Registration counts as done once a non-empty token is stored under "token".
        waitFor("the token", () -> !"".equals(SPUtils.get(reg, "token", "")));
        return reg;
    }

    /** Registers a new user and logs in through LoginActivity; returns the intent it opens next. */
    protected static Intent login(String mobile, String target) {
        register(mobile);
        // The registration code is kept so the wait below can tell the new login code apart from
        // it.
        String old = server.lastSmsCode(mobile);
        // intent_activity names the screen login should open next. The Intent targets
        // LoginActivity by class name inside the app's package.
        Intent i = new Intent().putExtra("intent_activity", target);
        i.setClassName("net.mirerex.cheyouyou", LoginActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        login.findViewById(R.id.get_verify_code).performClick();
        String code = waitFor("the SMS code", () -> old.equals(server.lastSmsCode(mobile)) ? null : server.lastSmsCode(mobile));
        ((TextView) login.findViewById(R.id.verify_code)).setText(code);
        // Starts queued by registration and by this screen's setup are dropped, so nextStarted
        // returns only what the login click opens.
        drainStarted(login);
        login.findViewById(R.id.login).performClick();
        return nextStarted(login);
    }
}
