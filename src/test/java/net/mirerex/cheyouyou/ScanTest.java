/*
 * Drives scan to pay under Robolectric. A ZXing-drawn bitmap is handed to the scanner as the
 * camera's answer, the intent the scanner starts opens the confirmation screen, and that screen's
 * submit leads to the receipt. Each activity is built by hand from the intent the previous one
 * started, because nothing launches them on its own. The tests run from a paid order that lowers
 * the home balance, through blank or foreign codes, a zero amount and an amount above the balance,
 * to a stale token that forces a fresh login.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.ScanToPayActivity;
import net.mirerex.cheyouyou.activity.ScanToPayResultActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16 scan to pay, from the home tab's scan icon. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {

    /** A picture of a QR code holding the text, or a blank one for null. */
    private static Bitmap picture(String text) throws Exception {
        // A BitMatrix given one size is an empty 200 by 200 square, which becomes a white picture
        // with no code. Otherwise the text is encoded at 200 by 200 with a UTF-8 hint, so
        // non-ASCII text survives.
        BitMatrix m = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Each set module becomes a black pixel and each clear one a white pixel, so the scanner
        // can decode the picture again.
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** Answers the camera intent the scanner has just sent with a picture of the text. */
    private static void shoot(ScanActivity scan, String text) throws Exception {
        // Consumes the intent the scanner queued. It must be the image capture request, or the
        // scanner never asked for a picture.
        Intent camera = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Replies as a camera thumbnail does, with the bitmap in the data extra, so the scanner
        // gets it through its result callback.
        Shadows.shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(text)));
    }

    /** Scans the code and opens the confirmation screen the scanner starts. */
    private static ScanToPayActivity scanToPay(Intent scanIntent, String code) throws Exception {
        // scanIntent may be null, which builds the scanner with no launching intent.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        shoot(scan, code);
        // A recognised shop code makes the scanner start the confirmation screen and finish
        // itself. Both are checked before that screen is built from the same intent.
        Intent pay = nextStarted(scan);
        assertTrue(scan.isFinishing());
        return Robolectric.buildActivity(ScanToPayActivity.class, pay).setup().get();
    }

    @Test
    public void scanConfirmReceiptAndHomeShowsFewerCoins() throws Exception {
        // login with the class name gives the intent that opens the home screen for a newly
        // logged-in number.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                login(newMobile(), MainActivity.class.getName())).setup();
        MainActivity main = c.get();
        // A new account starts with 1000 coins. The 30 paid below are why the final wait expects
        // 970.
        waitFor("the U-coins", () -> "1000".equals(text(main, R.id.uucoin_number)));
        main.findViewById(R.id.self_center).performClick();
        ListView list = (ListView) main.findViewById(R.id.xListView);
        // Position 4 of that list also opens the scanner. Its intent is consumed here, so the scan
        // icon on the home tab yields the next one.
        list.performItemClick(null, 4, 4);
        assertEquals(ScanActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.home).performClick();
        main.findViewById(R.id.scan_code).performClick();

        // shopPayCode(0) yields the first shop's code; the confirmation screen then shows that
        // shop and an amount of 30.
        ScanToPayActivity pay = scanToPay(nextStarted(main), server.shopPayCode(0));
        assertEquals("车油优汽车服务中心(东城店)", text(pay, R.id.tv_shop_name));
        assertEquals("30", text(pay, R.id.u_count));
        pay.findViewById(R.id.submit).performClick();
        // Submitting starts the receipt and finishes the confirmation screen. The receipt repeats
        // the amount and service and shows the remainder, 1000 - 30 = 970.
        Intent result = nextStarted(pay);
        assertTrue(pay.isFinishing());
        ScanToPayResultActivity receipt = Robolectric.buildActivity(ScanToPayResultActivity.class, result).setup().get();
        assertEquals("30优优币", text(receipt, R.id.pay_count));
        assertEquals("洗车", text(receipt, R.id.consume_project));
        assertEquals("970优优币", text(receipt, R.id.left_coin));
        assertFalse(text(receipt, R.id.order_number).isEmpty());
        receipt.findViewById(R.id.sure).performClick();
        assertTrue(receipt.isFinishing());

        // The home screen goes through pause and resume so it can show the new balance; the wait
        // then expects the lowered value.
        c.pause().resume();
        waitFor("the lowered U-coins", () -> "970".equals(text(main, R.id.uucoin_number)));
    }

    @Test
    public void pictureWithoutShopCodeLetsTheUserTryAgain() throws Exception {
        // A blank picture comes first: the scanner reports the miss in its own text view rather
        // than in a toast.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shoot(scan, null);
        assertEquals("未识别到二维码，请重新扫描", text(scan, R.id.scan_text));
        // restart_preview asks for the camera again, so shoot finds a second capture request. A
        // readable code that is not a shop code is then refused by a toast.
        scan.findViewById(R.id.restart_preview).performClick();
        shoot(scan, "http://example.com/");
        assertEquals("该二维码不是商家付款码，请重新扫描", ShadowToast.getTextOfLatestToast());
        // After the refusal the scanner stays open and has started nothing.
        assertFalse(scan.isFinishing());
        assertEquals(null, Shadows.shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void zeroAmountIsRefusedAndCancelAsksFirst() throws Exception {
        // shopPayCode(1, "0") gives the second shop's code with an amount of 0, which submit
        // refuses without leaving the screen.
        ScanToPayActivity pay = scanToPay(null, server.shopPayCode(1, "0"));
        pay.findViewById(R.id.submit).performClick();
        assertEquals("支付额不能为0", ShadowToast.getTextOfLatestToast());
        // Cancel only opens a confirmation dialog; the screen finishes after its positive button
        // and a pump.
        pay.findViewById(R.id.cancel).performClick();
        assertFalse(pay.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paymentAboveTheCoinsHeldShowsTheServersAnswer() throws Exception {
        // The registered account holds 1000 coins, so 5000 is more than it has. The refusal text
        // comes back from the server after a delay, hence the wait.
        register(newMobile());
        ScanToPayActivity pay = scanToPay(null, server.shopPayCode(1, "5000"));
        pay.findViewById(R.id.submit).performClick();
        waitFor("the refusal", () -> "优优币不足，当前可用1000个".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(null, Shadows.shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndReturnsToThePayment() throws Exception {
        String mobile = newMobile();
        login(mobile, MainActivity.class.getName());
        // Overwriting the stored token after a normal login makes the next request fail as a
        // lapsed session.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired");
        ScanToPayActivity pay = scanToPay(null, server.shopPayCode(0));
        pay.findViewById(R.id.submit).performClick();
        // Polls until the latest dialog is the forced-logout one, recognised by its remind_content
        // view, and returns that dialog.
        AlertDialog dialog = waitFor("the forced logout", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content) != null
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        // Confirming opens the login screen. LoginTest.logIn completes it and returns the intent
        // it leads to, which rebuilds the payment for the same shop.
        Intent back = LoginTest.logIn(nextStarted(pay), mobile);
        ScanToPayActivity again = Robolectric.buildActivity(ScanToPayActivity.class, back).setup().get();
        assertEquals("车油优汽车服务中心(东城店)", text(again, R.id.tv_shop_name));
    }
}
