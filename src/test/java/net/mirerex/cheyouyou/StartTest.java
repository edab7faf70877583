/*
 * Runs the start-up and main-tab flows under Robolectric against the app's real activities, using
 * helpers inherited from AppTest. The first test builds the splash screen and follows the intent
 * it starts into MainActivity. It checks that the update URL the splash stores is shown once as a
 * dialog and then cleared, and that the slogans and counters get filled in. The second test clicks
 * the tab buttons and checks which pager page shows, including that the self-center tab needs a
 * stored token. It also checks that one back press only shows a toast.
 */
package net.mirerex.cheyouyou;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.SplashActivity;
import net.mirerex.cheyouyou.domain.ServiceModel;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1 start and J2 main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeWithSlogansAndOffersTheUpdateOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must leave an .apk URL under "new_app_url" before handing over; MainActivity
        // reads it on setup.
        assertTrue(((String) SPUtils.get(splash, "new_app_url", "")).endsWith(".apk"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the dialog appears the key is empty, so a later start does not offer the same
        // update again.
        assertEquals("", SPUtils.get(main, "new_app_url", ""));
        // Page 1 is the middle tab; the second test shows that page 0 holds the services and page
        // 2 the self center.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
        // The slogan texts are still empty when setup returns, so the test waits for the last one
        // before reading all three.
        waitFor("the slogans", () -> text(main, R.id.pingan_ad_title).length() > 0);
        assertEquals("加油更优惠", text(main, R.id.gasoline_ad_title));
        assertEquals("机油送到家", text(main, R.id.machine_oil_ad_title));
        assertEquals("平安车险", text(main, R.id.pingan_ad_title));
        assertEquals("0", text(main, R.id.uucoin_number));
        assertEquals("0元", text(main, R.id.my_save_number));
    }

    @Test
    public void tabsShowServicesLoginAndSelfCenter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_container);
        main.findViewById(R.id.service).performClick();
        assertEquals(0, pager.getCurrentItem());
        GridView grid = (GridView) main.findViewById(R.id.service_grid_view);
        // The test waits for more than three rows so that position 3 exists before it is read.
        waitFor("the services", () -> grid.getAdapter() != null && grid.getCount() > 3);
        assertEquals("保养提醒", ((ServiceModel) grid.getItemAtPosition(3)).getName());

        main.findViewById(R.id.self_center).performClick();
        // With no token stored, the click opens LoginActivity, passes MainActivity's name as
        // "intent_activity" and leaves the pager on page 0.
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login.getStringExtra("intent_activity"));
        assertEquals(0, pager.getCurrentItem());

        // Any stored token is enough here; the same click now switches to page 2 instead of
        // starting login.
        SPUtils.put(main, "token", "t");
        main.findViewById(R.id.self_center).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView list = (ListView) main.findViewById(R.id.xListView);
        // Header and footer views are subtracted, so 8 counts only the data rows.
        assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // A single back press shows the toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
