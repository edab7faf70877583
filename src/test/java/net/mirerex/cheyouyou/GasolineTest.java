/*
 * Drives the gasoline purchase and oil-card screens end to end through their UI against the
 * StubServer. A new user logs in, opens gasoline from the home tile, adds and picks cards, and
 * pays with U-coins, Alipay or UnionPay. Screen hand-offs are wired by hand: each next activity is
 * built from the intent the previous screen started, and results go back through receiveResult.
 * Order status is checked by asking the server directly through HttpHelper.
 */
package net.mirerex.cheyouyou;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.http.ResponseInfo;
import com.unionpay.uppay.PayActivity;

import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7 buy gasoline and J8 oil cards, from the home tab's gasoline tile. */
@RunWith(RobolectricTestRunner.class)
public class GasolineTest extends AppTest {

    /** Logs a new user in and opens gasoline from the home tab's tile. */
    private static BuyGasolineActivity openGasoline() {
        // login ends with the intent that opens MainActivity, and the home screen is built from
        // it.
        Intent main = login(newMobile(), MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        home.findViewById(R.id.rl_gasoline).performClick();
        Intent i = nextStarted(home);
        assertEquals(BuyGasolineActivity.class.getName(), i.getComponent().getClassName());
        BuyGasolineActivity buy = Robolectric.buildActivity(BuyGasolineActivity.class, i).setup().get();
        // The discount pager gets an adapter only after the rules answer arrives, so a non-null
        // adapter marks the screen as loaded.
        waitFor("the rules", () -> ((ViewPager) buy.findViewById(R.id.discount)).getAdapter() != null);
        return buy;
    }

    private static OilCardManagmentActivity openCards(BuyGasolineActivity buy) {
        buy.findViewById(R.id.rl_oil_card_number).performClick();
        // Taken straight after the click without waiting. The gasoline screen is then paused and
        // resumed, as when a screen opens over it, before the card screen is built from that
        // intent.
        Intent i = Shadows.shadowOf(buy).getNextStartedActivityForResult().intent;
        pauseAndResume(buy);
        OilCardManagmentActivity cards = Robolectric.buildActivity(OilCardManagmentActivity.class, i).setup().get();
        // The card list has finished loading once its progress bar is GONE.
        waitFor("the cards", () -> cards.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return cards;
    }

    private static ListView addCard(OilCardManagmentActivity cards, String number, int count) {
        ((TextView) cards.findViewById(R.id.input)).setText(number);
        cards.findViewById(R.id.add_oilcard).performClick();
        ListView list = (ListView) cards.findViewById(R.id.list);
        // Waits for both the adapter count and the laid-out child count, so getChildAt works for
        // every row afterwards.
        waitFor("card " + count, () -> list.getAdapter() != null && list.getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Taps the row: the card goes back to the gasoline screen. */
    private static void pick(BuyGasolineActivity buy, OilCardManagmentActivity cards, ListView list, int row) {
        // The click makes the card screen set its result. receiveResult then hands that code and
        // intent to the gasoline screen's onActivityResult, matched by the
        // OilCardManagmentActivity component.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowActivity s = Shadows.shadowOf(cards);
        Shadows.shadowOf(buy).receiveResult(new Intent(buy, OilCardManagmentActivity.class), s.getResultCode(), s.getResultIntent());
    }

    private static BuyGasolineActivity gasolineWithCard() {
        BuyGasolineActivity buy = openGasoline();
        OilCardManagmentActivity cards = openCards(buy);
        // One 16-digit card is added and picked as row 0, leaving the gasoline screen ready to
        // pay.
        pick(buy, cards, addCard(cards, "1000111122223333", 1), 0);
        return buy;
    }

    /** Slides a row to the left, as a finger does. */
    private static View swipe(ListView list, int row) {
        View v = list.getChildAt(row);
        // The drag starts 10px from the row's right edge at its vertical middle. Five moves of
        // 50px and a release 250px to the left make a purely horizontal slide, well past the touch
        // slop and past half of the menu width, so the row snaps open.
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 1; s <= 5; s++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x - s * 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 250, y, 0));
        // A scrollX above 0 shows the row really slid; this fails if the list treated the drag as
        // a scroll.
        assertTrue(v.getScrollX() > 0);
        return v;
    }

    private static String dialogMessage(String expected) {
        // Polls the latest AlertDialog until it is showing with exactly this message. waitFor
        // returns only true here or fails, so the result is always expected.
        return waitFor(expected, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && expected.equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
        }) ? expected : null;
    }

    private static void choosePay(BuyGasolineActivity buy, int way) {
        buy.findViewById(R.id.confirm_to_pay).performClick();
        // The pay dialog must already be the latest AlertDialog when the confirm click returns;
        // way is the id of the row for one pay method.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(way).performClick();
    }

    private static void unionPayAnswers(BuyGasolineActivity buy) {
        // Waits for the app to start the UnionPay PayActivity for a result, builds that activity,
        // and hands whatever result it set back to the gasoline screen.
        ShadowActivity.IntentForResult pay = startedForResult(buy, PayActivity.class);
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        ShadowActivity s = Shadows.shadowOf(plugin);
        Shadows.shadowOf(buy).receiveResult(pay.intent, s.getResultCode(), s.getResultIntent());
    }

    /** The pay status of the user's newest gasoline order, as the server keeps it. */
    private static String lastOrderStatus() {
        AtomicReference<String> answer = new AtomicReference<>();
        // Asks for page 1 of orders with cost_type "1" using the stored token. Success keeps the
        // raw result and failure keeps the message, so either one ends the wait.
        HttpHelper.sendPost("myOrders", JsonUtils.makeJson("token", SPUtils.get(RuntimeEnvironment.getApplication(), "token", ""),
                "cost_type", "1", "page", "1"), (ResponseInfo<String> r) -> answer.set(r.result), (e, msg) -> answer.set(msg));
        String result = waitFor("the orders", answer::get);
        try {
            // The newest order is element 0 of body.orders. An error message or an unexpected
            // shape fails with the raw text attached.
            return JsonUtils.deEncryptJson(result).getJSONObject("body").getJSONArray("orders").getJSONObject(0).getString("PAY_STATUS");
        } catch (Exception e) {
            throw new AssertionError(result, e);
        }
    }

    @Test
    public void cardsAreAddedSetDefaultPickedAndDeleted() {
        BuyGasolineActivity buy = openGasoline();
        buy.findViewById(R.id.confirm_to_pay).performClick();
        // Paying before any card is picked is refused at once with a toast, without a request.
        assertEquals("请添加油卡卡号", ShadowToast.getTextOfLatestToast());

        OilCardManagmentActivity cards = openCards(buy);
        // An empty card list shows the no-record view.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.no_record).getVisibility());
        addCard(cards, "1234567890123456", 1);
        ListView list = addCard(cards, "1234567890123456789", 2);
        // Numbers are shown in groups of four: the 16-digit card reads as four groups, and the
        // 19-digit one later gets a fifth group of 3.
        assertEquals("1234 5678 9012 3456", text(list.getChildAt(0), R.id.number_part_one));

        // Row 1, the 19-digit card, is made the default from the menu its swipe revealed.
        swipe(list, 1).findViewById(R.id.tv_default).performClick();
        waitFor("the default", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        pump();
        // The default card's number is stored under "num", and the list reorders so the default is
        // row 0, marked by the statue view.
        assertEquals("1234567890123456789", SPUtils.get(cards, "num", ""));
        assertEquals("1234 5678 9012 3456 789", text(list.getChildAt(0), R.id.number_part_one));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.statue).getVisibility());

        // Row 1 is now the 16-digit card, and picking it fills the gasoline screen's card field.
        pick(buy, cards, list, 1);
        assertEquals("1234 5678 9012 3456", text(buy, R.id.et_oil_card_number));

        // Deletes row 0 twice, waiting each time for the count to drop by one. left is a fresh
        // local so the lambda can capture it.
        for (int n = 2; n > 0; n--) {
            swipe(list, 0).findViewById(R.id.delete).performClick();
            int left = n - 1;
            waitFor("the delete", () -> list.getAdapter().getCount() == left);
            pump();
        }
        assertEquals(View.VISIBLE, cards.findViewById(R.id.no_record).getVisibility());
        // Deleting the default card also clears the stored "num".
        assertEquals("", SPUtils.get(cards, "num", ""));
    }

    @Test
    public void totalsFollowRuleAmountAndUCoinsThenUCoinsPayInFull() {
        BuyGasolineActivity buy = gasolineWithCard();
        ViewPager pager = (ViewPager) buy.findViewById(R.id.discount);
        // The rules give four pager pages. Page 0 shows its discount as the digits 9 and 8 and
        // prices the starting amount of 100 at 98.00; 100 U-coins are available.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("9", text(buy, R.id.discount_ten));
        assertEquals("8", text(buy, R.id.discount_ge));
        assertEquals("98.00", text(buy, R.id.total_price));
        assertEquals("100", text(buy, R.id.availabe_uucoin));
        // minus at the starting amount leaves it at 100, so 100 is the lowest amount.
        buy.findViewById(R.id.minus).performClick();
        assertEquals("100", text(buy, R.id.charge_number));
        buy.findViewById(R.id.add).performClick();
        // add doubles the amount to 200, so page 0's price doubles to 196.00; page 1's rule prices
        // the same 200 at 570.00.
        assertEquals("196.00", text(buy, R.id.total_price));
        pager.setCurrentItem(1);
        assertEquals("570.00", text(buy, R.id.total_price));
        buy.findViewById(R.id.use_uucoin).performClick();
        // Using U-coins takes the 100 available off the total: 570.00 becomes 470.00.
        assertEquals("470.00", text(buy, R.id.total_price));
        pager.setCurrentItem(0);
        buy.findViewById(R.id.minus).performClick();
        // Back on page 0 at amount 100, the 98.00 price is fully covered by coins. The total
        // becomes 0.0, printed without the two decimals the other totals show, and the coin field
        // shows 98.
        assertEquals("0.0", text(buy, R.id.total_price));
        assertEquals("98", text(buy, R.id.availabe_uucoin));

        // With a zero total no pay method is chosen; confirming alone brings the success dialog.
        buy.findViewById(R.id.confirm_to_pay).performClick();
        dialogMessage("支付成功");
        // The stored U-coin balance is refreshed from the server after paying, so the wait ends
        // when "uub" holds the server's new value.
        waitFor("the refreshed U-coins", () -> "20".equals(SPUtils.get(buy, "uub", "")));
        // The server's newest order is paid, status "1".
        assertEquals("1", lastOrderStatus());
    }

    @Test
    public void alipayAndUnionPayAnswerUnpaidUnlessPaid() {
        BuyGasolineActivity buy = gasolineWithCard();
        // Without answerPaidForTest(true), Alipay ends in the failure dialog and UnionPay in the
        // user-cancel dialog, and the order stays unpaid at "0".
        choosePay(buy, R.id.ll_zhifubao_pay);
        dialogMessage("支付失败");
        choosePay(buy, R.id.ll_yinlian_pay);
        unionPayAnswers(buy);
        dialogMessage("用户取消了支付");
        assertEquals("0", lastOrderStatus());

        // Both pay entry points answer paid only inside this try. The finally puts them back to
        // unpaid even if an assertion fails, so later tests start unpaid.
        PayTask.answerPaidForTest(true);
        PayActivity.answerPaidForTest(true);
        try {
            choosePay(buy, R.id.ll_zhifubao_pay);
            dialogMessage("支付成功");
            // The status is polled rather than read once, since the dialog may show before the
            // server has recorded the payment.
            waitFor("Alipay confirmed", () -> "1".equals(lastOrderStatus()));
            choosePay(buy, R.id.ll_yinlian_pay);
            unionPayAnswers(buy);
            dialogMessage("支付成功");
            waitFor("UnionPay confirmed", () -> "1".equals(lastOrderStatus()));
        } finally {
            PayTask.answerPaidForTest(false);
            PayActivity.answerPaidForTest(false);
        }
    }

    @Test
    public void cardNumberCheckUCoinThresholdServerRefusalsAnd417() {
        BuyGasolineActivity buy = gasolineWithCard();
        OilCardManagmentActivity cards = openCards(buy);
        // A 15-digit number and a 16-character number holding a letter are both refused locally
        // with a toast. ShadowToast.reset clears the earlier toast, so each assertion sees only
        // its own.
        for (String wrong : new String[]{"123456789012345", "12345678901234a6"}) {
            ShadowToast.reset();
            ((TextView) cards.findViewById(R.id.input)).setText(wrong);
            cards.findViewById(R.id.add_oilcard).performClick();
            assertEquals("请输入正确的油卡号", ShadowToast.getTextOfLatestToast());
        }
        ((TextView) cards.findViewById(R.id.input)).setText("1000111122223333");
        cards.findViewById(R.id.add_oilcard).performClick();
        // The card picked earlier is already on the list, so adding it again is refused; the toast
        // arrives only after the request answers.
        waitFor("the duplicate refused", () -> "该油卡已添加".equals(ShadowToast.getTextOfLatestToast()));

        ListView list = (ListView) cards.findViewById(R.id.list);
        swipe(list, 0).findViewById(R.id.delete).performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == 0);
        // After its only card is deleted, the gasoline screen still holds that number, so the
        // payment request is refused and the user is asked to pick a valid card.
        choosePay(buy, R.id.ll_zhifubao_pay);
        waitFor("the unknown card refused", () -> "请选择正确的油卡".equals(ShadowToast.getTextOfLatestToast()));

        // With only 9 U-coins stored, a fresh gasoline screen built without an intent prices 100
        // at 98.00. Using coins then changes nothing: the total stays 98.00 and the coin field
        // shows 0.
        SPUtils.put(buy, "uub", "9");
        BuyGasolineActivity poor = Robolectric.buildActivity(BuyGasolineActivity.class).setup().get();
        waitFor("the rules", () -> "98.00".equals(text(poor, R.id.total_price)));
        poor.findViewById(R.id.use_uucoin).performClick();
        assertEquals("98.00", text(poor, R.id.total_price));
        assertEquals("0", text(poor, R.id.availabe_uucoin));

        // With the stored token set to "expired", opening the card list brings up the
        // forced-logout dialog. Its text is read from the remind_content view.
        SPUtils.put(buy, "token", "expired");
        openCards(poor);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的车油优账号在另一台设备上登录，您已被迫下线", text(expired.getWindow().getDecorView(), R.id.remind_content));
    }
}
