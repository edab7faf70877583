/*
 * Covers the self-center tab and the screens it opens. `selfCenter` logs a new user in and keeps
 * the `MainActivity` controller in `mainCtl`, so a test can pause and resume that screen later.
 * `tap` clicks a menu row by position and returns the screen it started. `screen` checks that the
 * intent targets the expected class before building it. `answered` waits for the progress dialog
 * to close and returns the alert shown after it. Update checks depend on the newest version set on
 * the shared server.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.PingAnInsuranceActivity;
import net.mirerex.cheyouyou.activity.SplashActivity;
import net.mirerex.cheyouyou.activity.selfcenter.AboutActivity;
import net.mirerex.cheyouyou.activity.selfcenter.EditSelfInfoActivity;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 self center, J21 web pages, J22 feedback, J23 about and update. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * Set only by `selfCenter`, so it holds a controller only in tests that call it first.
     */
    private ActivityController<MainActivity> mainCtl;

    /** Logs a new user in and opens the self-center tab. */
    private MainActivity selfCenter() {
        Intent next = login(newMobile(), MainActivity.class.getName());
        mainCtl = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.self_center).performClick();
        return main;
    }

    /** Taps list item i (0 is the header) and returns the screen it starts. */
    private static Intent tap(MainActivity main, int i) {
        ListView list = (ListView) main.findViewById(R.id.xListView);
        // Position 0 is the header row and the menu rows follow. A row that starts no screen gives
        // null.
        list.performItemClick(null, i, i);
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T screen(Class<T> c, Intent started) {
        // Checking the class first makes a wrong target fail with the two class names rather than
        // a cast error.
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** The dialog shown once the progress dialog has closed. */
    private static AlertDialog answered() {
        waitFor("the answer", () -> !DialogUtils.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent pickedPhoto() {
        // The picture travels inline in the "data" extra rather than as an address.
        return new Intent().putExtra("data", Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void photoFromGalleryIsUploadedAndShown() throws IOException {
        MainActivity main = selfCenter();
        ImageView photo = (ImageView) main.findViewById(R.id.iv_photo);
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The drawable is kept so the wait below can tell, by identity, when it has been replaced.
        Object before = photo.getDrawable();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, pickedPhoto());
        waitFor("the photo URL", () -> ((String) SPUtils.get(main, "head_url", "")).contains("/uploads/head"));
        waitFor("the new photo", () -> photo.getDrawable() != before);

        // a gallery that answers with the picture's address only
        File picture = new File(main.getCacheDir(), "gallery.png");
        // A real PNG is written so the app has a decodable file behind the `Uri`.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String first = (String) SPUtils.get(main, "head_url", "");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The second upload must change the stored photo URL.
        waitFor("the second photo URL", () -> !first.equals(SPUtils.get(main, "head_url", "")));
    }

    @Test
    public void headerRowOpensProfileEditorAndSubmitShowsInHeader() {
        MainActivity main = selfCenter();
        // Tapping the header row opens the profile editor.
        EditSelfInfoActivity edit = screen(EditSelfInfoActivity.class, tap(main, 0));
        edit.findViewById(R.id.rl_nickname).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.content)).setText("李四");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.rl_gender).performClick();
        // Item 1 of the gender list is 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(edit, R.id.gender));

        edit.findViewById(R.id.rl_car_type).performClick();
        ShadowActivity.IntentForResult req = shadowOf(edit).getNextStartedActivityForResult();
        // Picking the first brand, model and displacement gives 本田 思域 1.5T, model id 1301.
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, RegisterTest.pickCarType(req.intent, 0, 0, 0));
        assertEquals("本田  思域  1.5T", text(edit, R.id.tv_car_type));
        edit.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        req = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // The camera answers with an empty intent, and the editor then starts a crop. The crop's
        // answer carries the bitmap.
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        req = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", req.intent.getAction());
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, pickedPhoto());

        edit.findViewById(R.id.title_right_text).performClick();
        waitFor("the editor closing", edit::isFinishing);
        // The success toast uses a custom view rather than plain text.
        assertNotNull(ShadowToast.getLatestToast().getView());
        assertEquals("1.5T", SPUtils.get(edit, "car_pailiang", ""));
        assertEquals("1301", SPUtils.get(edit, "car_model_id", ""));
        assertTrue(((String) SPUtils.get(edit, "head_url", "")).contains("/uploads/head"));
        assertFalse(DialogUtils.isShowing());

        // Pausing and resuming the home screen makes it show the edited name and car in the
        // header.
        mainCtl.pause().resume();
        assertEquals("李四", text(main, R.id.user_name));
        assertEquals("本田 思域", text(main, R.id.car_brand));
    }

    @Test
    public void unsetFieldsStayUnsetWhenTheNicknameIsEdited() {
        String mobile = newMobile();
        register(mobile);
        // Built without an intent, home opens with the user that register left in
        // SharedPreferences.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.self_center).performClick();
        EditSelfInfoActivity edit = screen(EditSelfInfoActivity.class, tap(main, 0));
        assertEquals("未设置", text(edit, R.id.gender));
        assertEquals("未设置", text(edit, R.id.car_number));
        edit.findViewById(R.id.rl_nickname).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.content)).setText("王五");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        edit.findViewById(R.id.title_right_text).performClick();
        waitFor("the editor closing", edit::isFinishing);
        // Logging in again reloads the profile from the server, so the values below show what the
        // server stored. The "x" defaults tell a stored empty string apart from a missing key.
        LoginTest.logIn(new Intent().putExtra("intent_activity", MainActivity.class.getName()), mobile);
        assertEquals("王五", SPUtils.get(main, "name", ""));
        assertEquals("未设置", SPUtils.get(main, "gender", ""));
        assertEquals("", SPUtils.get(main, "car_num", "x"));
        assertEquals("", SPUtils.get(main, "buy_car_date", "x"));
    }

    @Test
    public void logoutAsksClearsTheUserAndHomeFallsToZero() {
        MainActivity main = selfCenter();
        main.findViewById(R.id.home).performClick();
        // Home must first show a non-zero U-coin count, so the "0" checked after logout shows that
        // logout reset it.
        waitFor("the U-coins", () -> !"0".equals(text(main, R.id.uucoin_number)));
        settle();
        main.findViewById(R.id.self_center).performClick();
        // Row 8 starts no screen and asks for confirmation in a dialog instead.
        assertNull(tap(main, 8));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出当前账号？", text(ask.getWindow().getDecorView(), R.id.remind_content));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals("", SPUtils.get(main, "token", ""));
        assertEquals("0", SPUtils.get(main, "uub", "0"));
        // After logout the pager shows item 1, and the home figures are reset to zero.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
        assertEquals("0", text(main, R.id.uucoin_number));
        assertEquals("0元", text(main, R.id.my_save_number));
    }

    @Test
    public void webPagesLoadAndRetryAfterAnError() {
        MainActivity main = selfCenter();
        UsualQuestionsActivity help = screen(UsualQuestionsActivity.class, tap(main, 5));
        checkPage(help, "/api/help.html");
        main.findViewById(R.id.home).performClick();
        main.findViewById(R.id.rl_buy_insurance).performClick();
        checkPage(screen(PingAnInsuranceActivity.class, shadowOf(main).getNextStartedActivity()), "/api/insurance.html");
    }

    private static void checkPage(Activity page, String path) {
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith(path));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A load error must show the retry panel.
        client.onReceivedError(web, -2, "offline", url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.request_info).getVisibility());
        // Retry hides the panel and loads the same URL again.
        page.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.request_info).getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Finishing the page hides the progress bar.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void feedbackRefusesEmptyTextThenThanksAndCloses() {
        MainActivity main = selfCenter();
        FeedBackActivity fb = screen(FeedBackActivity.class, tap(main, 6));
        fb.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.feedback_content)).setText("加油页面很好用");
        fb.findViewById(R.id.btn_submit).performClick();
        // The thanks dialog appears only once the progress dialog has closed, and confirming it
        // finishes the feedback screen.
        AlertDialog thanks = answered();
        assertEquals("感谢您的反馈，我们会尽快处理！", text(thanks.getWindow().getDecorView(), R.id.remind_content));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(fb.isFinishing());
    }

    @Test
    public void aboutDownloadsTheNewerVersionAndHandsItToTheInstaller() {
        // Downloading the update needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1.1.0 is newer than the app's 1.0.0, so the check offers the update.
        server.setNewestVersion("1.1.0");
        MainActivity main = selfCenter();
        AboutActivity about = screen(AboutActivity.class, tap(main, 7));
        assertEquals("车油优  1.0.0", text(about, R.id.version_info));
        about.findViewById(R.id.rl_check_update).performClick();
        AlertDialog offer = answered();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started from the application context, so it is read from the
        // application's shadow.
        Intent install = waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.length() > 0);
        // The downloaded file must be non-empty and stored in the app's cache directory.
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), apk.getParentFile());
    }

    @Test
    public void aboutSaysSoWhenNoVersionIsNewer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A newest version equal to the app's or older gives the same "already latest" toast, and
        // no alert is left showing.
        for (String newest : new String[]{"1.0.0", "0.9.9"}) {
            server.setNewestVersion(newest);
            ShadowToast.reset();
            about.findViewById(R.id.rl_check_update).performClick();
            // The lambda returns the toast text, or null while no toast has been shown.
            waitFor("the answer", () -> ShadowToast.getTextOfLatestToast());
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // The shared server is set back to 1.1.0 before the test ends.
        server.setNewestVersion("1.1.0");
    }

    @Test
    public void startOfferDownloadsTheUpdate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setNewestVersion("1.1.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // The update offer appears once home opens from the splash screen, and accepting it ends
        // in an installer view intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitFor("the installer", () -> shadowOf(main.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
    }
}
