/*
 * Drives the self-center record screens as a user would. A freshly registered user moves money
 * through scan-to-pay, gasoline and engine-oil orders, and the U-coin, coupon and purchase-record
 * lists are checked against those actions. Each screen is built from the intent the previous one
 * started. Results from screens opened for a result are handed back by hand with receiveResult.
 * The server and shared preferences persist across the steps of a test, so balances and row counts
 * depend on the payments made earlier in the same test.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.ScanToPayActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsGuideActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyPurchaseRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyUCionActivity;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18 my U-coins, J19 coupons, J20 purchase records, opened from the self-center list. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTest {

    /** A new user logged in, on the self-center tab. */
    private static MainActivity selfCenter() {
        // Each test uses a new mobile, so its records start from the sign-up state: a 1000 U-coin
        // grant and no orders.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(newMobile(), MainActivity.class.getName())).setup().get();
        // Switching to the self-center tab puts xListView on screen; item clicks its rows.
        main.findViewById(R.id.self_center).performClick();
        return main;
    }

    /** Taps row `position` of the self-center list and opens the screen it starts. */
    private static <T extends Activity> T item(MainActivity main, int position, Class<? extends T> c) {
        ((ListView) main.findViewById(R.id.xListView)).performItemClick(null, position, position);
        // The click only records a started intent. Its target class is checked, and the test then
        // builds that activity from the same intent, so the extras reach it.
        Intent i = nextStarted(main);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ListAdapter rows(Activity a, int list) {
        // The record lists are wrapped in a HeaderViewListAdapter. Unwrapping it gives counts and
        // positions of data rows only, excluding any header or footer views.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
    }

    private static ListAdapter rows(Activity a, int list, int n) {
        // Yields the adapter only when the count equals n exactly, so a list that has loaded more
        // or fewer rows keeps the wait going.
        return waitFor(n + " rows", () -> rows(a, list).getCount() == n ? rows(a, list) : null);
    }

    private static View row(Activity a, int list, int position) {
        // Builds a row view straight from the adapter instead of reading laid-out children, so
        // rows that are off screen can still be inspected.
        return rows(a, list).getView(position, null, (ListView) a.findViewById(list));
    }

    private static void loadMore(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // This count comes from the wrapping adapter, so it includes any header and footer views.
        int n = list.getAdapter().getCount();
        AbsListView.OnScrollListener l = Shadows.shadowOf(list).getOnScrollListener();
        // Reports the last five items as visible. For example, n = 12 gives a first visible
        // position of 7 and shows items 7 to 11, so the end of the list is on screen.
        l.onScroll(list, n - 5, 5, n);
        // Follows with a settle to idle, the pair of calls a real scroll to the bottom produces.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pays a shop's code of `money` U-coins on the scan-to-pay screen. */
    private static void scanPay(String money) {
        // The server gives a pay code for shop 0 and the amount as JSON. Gson maps it to
        // ShopPayInfo, which the screen reads from the code_info extra.
        ShopPayInfo code = new Gson().fromJson(server.shopPayCode(0, money), ShopPayInfo.class);
        ScanToPayActivity pay = Robolectric.buildActivity(ScanToPayActivity.class, new Intent().putExtra("code_info", code)).setup().get();
        pay.findViewById(R.id.submit).performClick();
        // The screen finishing itself marks the payment as done, so callers can read balances
        // straight after.
        waitFor("the receipt", pay::isFinishing);
    }

    /** Waits for a dialog with this message, newer than `before`. */
    private static void dialog(String message, AlertDialog before) {
        waitFor(message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Requiring a dialog other than before stops an older dialog with the same message
            // from ending the wait. It must also still be showing.
            return d != null && d != before && d.isShowing() && message.equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
        });
    }

    /** The gasoline screen with a new oil card picked. */
    private static BuyGasolineActivity gasoline() {
        BuyGasolineActivity buy = Robolectric.buildActivity(BuyGasolineActivity.class).setup().get();
        // Acts only after the discount pager has an adapter, which this test treats as the rules
        // having loaded.
        waitFor("the rules", () -> ((ViewPager) buy.findViewById(R.id.discount)).getAdapter() != null);
        buy.findViewById(R.id.rl_oil_card_number).performClick();
        // The card row starts the card screen for a result. Its intent is used both to build that
        // screen and to deliver the result back.
        Intent i = Shadows.shadowOf(buy).getNextStartedActivityForResult().intent;
        OilCardManagmentActivity cards = Robolectric.buildActivity(OilCardManagmentActivity.class, i).setup().get();
        // The card is entered only after the progress bar is gone.
        waitFor("the cards", () -> cards.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        ((TextView) cards.findViewById(R.id.input)).setText("1000111122223333");
        cards.findViewById(R.id.add_oilcard).performClick();
        ListView list = waitFor("the card", () -> {
            ListView l = (ListView) cards.findViewById(R.id.list);
            // Checks the child count rather than the adapter count, so the row is actually laid
            // out before it is clicked.
            return l.getAdapter() != null && l.getChildCount() == 1 ? l : null;
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity s = Shadows.shadowOf(cards);
        // Separately built activities do not pass results to each other here, so the card screen's
        // result code and intent are delivered to the gasoline screen's onActivityResult by hand.
        Shadows.shadowOf(buy).receiveResult(i, s.getResultCode(), s.getResultIntent());
        return buy;
    }

    /** Chooses Alipay on the gasoline screen: the billing stand-in answers unpaid. */
    private static void alipayUnpaid(BuyGasolineActivity buy) {
        // recordsArePagedAndKeptToTheirOwnList calls this eleven times on the same screen.
        // Capturing the newest dialog first keeps the previous call's failure dialog from ending
        // the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        buy.findViewById(R.id.confirm_to_pay).performClick();
        // The pay button opens a pay-way dialog, and its Alipay row is clicked directly.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_zhifubao_pay).performClick();
        dialog("支付失败", before);
    }

    /** 优惠券 from the self-center list: the guide (its box as given) and then the list. */
    private static MyCouponsActivity coupons(MainActivity main, boolean guide, boolean keep) {
        // Row 2 opens the guide while the coupons_guide preference allows it, and the coupon list
        // otherwise. The caller must pass which one it expects.
        Activity a = item(main, 2, guide ? MyCouponsGuideActivity.class : MyCouponsActivity.class);
        if (guide) {
            ((CheckBox) a.findViewById(R.id.coupons_guide_check)).setChecked(keep);
            a.findViewById(R.id.i_see).performClick();
            // The guide finishes itself and starts the list, which is built here from that intent.
            assertTrue(a.isFinishing());
            a = Robolectric.buildActivity(MyCouponsActivity.class, nextStarted(a)).setup().get();
        }
        // A new user is expected to see exactly two coupons.
        rows(a, R.id.coupons_List, 2);
        return (MyCouponsActivity) a;
    }

    /** 领取 on a coupon row, an address (a new one if asked) picked on the address screen, the session then expired if asked. */
    private static void claim(MyCouponsActivity c, int position, boolean newAddress, boolean expire) {
        row(c, R.id.coupons_List, position).findViewById(R.id.get_coupons).performClick();
        ShadowActivity.IntentForResult req = Shadows.shadowOf(c).getNextStartedActivityForResult();
        // Claiming starts the address screen for a result with request code 1.
        assertEquals(1, req.requestCode);
        ManagementAdressActivity adr = open(ManagementAdressActivity.class, req.intent);
        if (newAddress) {
            // A new user has no addresses, so the no-record view appears before one is added.
            waitFor("no record", () -> adr.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
            adr.findViewById(R.id.btn_submit).performClick();
            ((TextView) adr.findViewById(R.id.user_name)).setText("张三");
            ((TextView) adr.findViewById(R.id.phone_number)).setText("13812345678");
            ((TextView) adr.findViewById(R.id.address_detail)).setText("北京市海淀区1号");
            adr.findViewById(R.id.submit).performClick();
        }
        // Waits for exactly one laid-out address row. With newAddress false, the user must already
        // have exactly one address.
        ListView list = waitFor("the address", () -> {
            ListView l = (ListView) adr.findViewById(R.id.address_list);
            return l != null && l.getAdapter() != null && l.getChildCount() == 1 ? l : null;
        });
        // Tapping the row's status view picks the address and sets the address screen's result.
        list.getChildAt(0).findViewById(R.id.statue).performClick();
        // Overwriting the stored token between picking and delivering means the claim sent on
        // delivery carries a token the server does not know.
        if (expire) SPUtils.put(c, "token", "expired");
        ShadowActivity s = Shadows.shadowOf(adr);
        Shadows.shadowOf(c).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void uCoinsShowTheHeldCountTheGrantAndAScanPayment() {
        MainActivity main = selfCenter();
        // Pays 30 first: 1000 from the sign-up grant minus 30 gives the 970 checked below.
        scanPay("30");
        MyUCionActivity u = item(main, 1, MyUCionActivity.class);
        // Waiting for the consume row ensures the records have loaded before the balance is read.
        rows(u, R.id.consume_record_list, 1);
        assertEquals("970", text(u, R.id.u_coin_count));
        View in = row(u, R.id.income_record_list, 0);
        assertEquals("新用户注册赠送", text(in, R.id.record_type));
        assertEquals("1000优优币", text(in, R.id.obtain_u_coin_number));
        u.findViewById(R.id.consume_record).performClick();
        // The two tabs switch by the visibility of each list's parent, not of the lists
        // themselves.
        assertEquals(View.VISIBLE, ((View) u.findViewById(R.id.consume_record_list).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) u.findViewById(R.id.income_record_list).getParent()).getVisibility());
        View out = row(u, R.id.consume_record_list, 0);
        assertEquals("30优优币", text(out, R.id.obtain_u_coin_number));
        assertTrue(text(out, R.id.record_type).contains("扫码支付"));
        // Consume dates are shown to the minute, as four-digit year, month, day, hour and minute.
        assertTrue(text(out, R.id.obtain_u_coin_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void couponsGuideThenClaimToANewAddress() {
        MyCouponsActivity c = coupons(selfCenter(), true, true);
        View r = row(c, R.id.coupons_List, 0);
        assertEquals("领取", text(r, R.id.get_coupons));
        assertTrue(text(r, R.id.conpous_content).endsWith(";优优币10个"));
        claim(c, 0, true, false);
        waitFor("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the claimed row changes, and the second coupon stays claimable.
        assertEquals("已领取", text(row(c, R.id.coupons_List, 0), R.id.get_coupons));
        assertEquals("领取", text(row(c, R.id.coupons_List, 1), R.id.get_coupons));
        // A freshly built coupon screen reloads the list and still shows row 0 claimed, so the
        // claim is held by the server and not just by the first screen's adapter.
        MyCouponsActivity again = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        rows(again, R.id.coupons_List, 2);
        assertEquals("已领取", text(row(again, R.id.coupons_List, 0), R.id.get_coupons));
    }

    @Test
    public void purchaseRecordsShowTheGasolineAndEngineOilOrdersWithTheirPayStatus() {
        MainActivity main = selfCenter();
        BuyGasolineActivity buy = gasoline();
        // Paying with U-coins covers the whole amount, so the purchase record shows 98 paid in
        // coins and 0 in money.
        buy.findViewById(R.id.use_uucoin).performClick();
        buy.findViewById(R.id.confirm_to_pay).performClick();
        // Null is enough here because no earlier dialog in this test carries this message.
        dialog("支付成功", null);

        // The oil screen recommends goods for the stored car, so brand, model, displacement and
        // model id are written to preferences before it opens.
        for (String[] kv : new String[][]{{"car_brand", "别克"}, {"car_model", "英朗"}, {"car_pailiang", "1.5L"}, {"car_model_id", "1401"}}) {
            SPUtils.put(main, kv[0], kv[1]);
        }
        RecommendMachineOilActivity oil = open(RecommendMachineOilActivity.class, null);
        // Row 1 is bought below, so more than two goods must be listed.
        waitFor("the goods", () -> rows(oil, R.id.recomment_list).getCount() > 2);
        row(oil, R.id.recomment_list, 1).findViewById(R.id.buy).performClick();
        OrderDetailsActivity det = open(OrderDetailsActivity.class, Shadows.shadowOf(oil).getNextStartedActivity());
        det.findViewById(R.id.maintain_exchange).performClick();
        det.findViewById(R.id.submit_btn).performClick();
        OrderConfirmActivity conf = open(OrderConfirmActivity.class, Shadows.shadowOf(det).getNextStartedActivity());
        conf.findViewById(R.id.rl_choose_pay_way).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_zhifubao_pay).performClick();
        // Waiting for the pay-way label confirms that the Alipay choice took effect before the
        // order is submitted.
        waitFor("Alipay", () -> "支付宝".equals(text(conf, R.id.pay_way)));
        conf.findViewById(R.id.submit_btn).performClick();
        dialog("支付失败", null);

        MyPurchaseRecordActivity rec = item(main, 3, MyPurchaseRecordActivity.class);
        // The oil order lands on its own list, while the gasoline list holds only the U-coin
        // payment.
        rows(rec, R.id.purchase_oil_list, 1);
        assertEquals(1, rows(rec, R.id.purchase_gasoline_list).getCount());
        View gas = row(rec, R.id.purchase_gasoline_list, 0);
        assertEquals("1000111122223333", text(gas, R.id.oil_card_number));
        assertEquals("98元", text(gas, R.id.uucoin_number));
        assertEquals("0元", text(gas, R.id.pay_count));
        assertEquals("已支付", text(gas, R.id.statue));
        rec.findViewById(R.id.oil_record).performClick();
        assertEquals(View.VISIBLE, ((View) rec.findViewById(R.id.purchase_oil_list).getParent()).getVisibility());
        View o = row(rec, R.id.purchase_oil_list, 0);
        assertTrue(text(o, R.id.goods_info).endsWith("4L ×1"));
        assertEquals("未支付", text(o, R.id.statue));
        // The unpaid order has no pay date, so the field is empty.
        assertEquals("", text(o, R.id.pay_date));
    }

    @Test
    public void couponsGuideShowsUntilItsBoxIsKeptChecked() {
        MainActivity main = selfCenter();
        coupons(main, true, false);
        // With the box left unchecked, the preference stays true, so the next call again expects
        // the guide. After the box is kept checked, the third call goes straight to the list.
        assertEquals(true, SPUtils.get(main, "coupons_guide", true));
        coupons(main, true, true);
        coupons(main, false, true);
    }

    @Test
    public void claimOfAClaimedCouponIsRefusedAndAnExpiredSessionLogsOut() {
        MainActivity main = selfCenter();
        // Both screens load the same two coupons. stale keeps its rows from before first claims
        // row 1.
        MyCouponsActivity first = coupons(main, true, true), stale = coupons(main, false, true);
        claim(first, 1, true, false);
        waitFor("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // stale still shows row 1 as claimable, so the server refuses the second claim and the
        // row's label stays unchanged.
        claim(stale, 1, false, false);
        waitFor("the refusal", () -> "该优惠券已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取", text(row(stale, R.id.coupons_List, 1), R.id.get_coupons));

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The expired token makes the claim fail as a session problem. The app answers with a
        // custom dialog, so its text is read from remind_content rather than from the dialog
        // message.
        claim(stale, 0, false, true);
        waitFor("the forced logout", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView t = d == before ? null : (TextView) d.findViewById(R.id.remind_content);
            return t != null && "您的车油优账号在另一台设备上登录，您已被迫下线".equals(t.getText().toString());
        });
    }

    @Test
    public void recordsArePagedAndKeptToTheirOwnList() {
        MainActivity main = selfCenter();
        // Eleven payments of each kind exceed one page: ten rows load first, and the eleventh
        // needs a load-more.
        for (int n = 0; n < 11; n++) scanPay("1");
        BuyGasolineActivity buy = gasoline();
        for (int n = 0; n < 11; n++) alipayUnpaid(buy);

        MyUCionActivity u = item(main, 1, MyUCionActivity.class);
        rows(u, R.id.consume_record_list, 10);
        // 1000 minus eleven payments of 1 leaves 989. The income list still holds only the sign-up
        // grant.
        assertEquals("989", text(u, R.id.u_coin_count));
        assertEquals(1, rows(u, R.id.income_record_list).getCount());
        u.findViewById(R.id.consume_record).performClick();
        loadMore(u, R.id.consume_record_list);
        rows(u, R.id.consume_record_list, 11);
        // A second load-more past the end must add nothing. The repeated pump calls give any
        // further page time to arrive before counting.
        loadMore(u, R.id.consume_record_list);
        for (int i = 0; i < 30; i++) pump();
        assertEquals(11, rows(u, R.id.consume_record_list).getCount());
        assertEquals(1, rows(u, R.id.income_record_list).getCount());

        MyPurchaseRecordActivity rec = item(main, 3, MyPurchaseRecordActivity.class);
        rows(rec, R.id.purchase_gasoline_list, 10);
        // All eleven gasoline orders in this test were left unpaid.
        assertEquals("未支付", text(row(rec, R.id.purchase_gasoline_list, 0), R.id.statue));
        loadMore(rec, R.id.purchase_gasoline_list);
        rows(rec, R.id.purchase_gasoline_list, 11);
        // Gasoline orders never appear on the oil list.
        assertEquals(0, rows(rec, R.id.purchase_oil_list).getCount());
    }
}
