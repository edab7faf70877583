/*
 * Exercises the engine-oil list, the order flow and delivery addresses. Helpers write a car type
 * into SharedPreferences and open the recommendation list. They reach the app's adapter inside the
 * header-wrapped ListView to press a row's buy button, and fake reaching the end of the list or a
 * horizontal swipe with raw scroll and touch events. Tests chain screens by hand: each started
 * intent is read from the Robolectric shadow and opened with `open`, and results go back through
 * `receiveResult`. State passes between screens through SharedPreferences (token, car fields) and
 * the shared test server.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import com.unionpay.uppay.PayActivity;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.adapter.SelectedMachineOilDetailAdapter;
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

import static org.junit.Assert.assertEquals;

/** J9 engine oil, J10 order, J11 delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class OilOrderTest extends AppTest {

    /** A car type saved by an earlier login: 别克 君威 2.0T needs 5 L, 英朗 1.5L needs 4 L. */
    private static RecommendMachineOilActivity oilFor(String model, String pailiang, String id) {
        // The four car fields are written before the screen opens, so it loads goods for this car
        // without the picker. The brand is always 别克.
        String[][] car = {{"car_brand", "别克"}, {"car_model", model}, {"car_pailiang", pailiang}, {"car_model_id", id}};
        for (String[] kv : car) SPUtils.put(RuntimeEnvironment.getApplication(), kv[0], kv[1]);
        RecommendMachineOilActivity oil = open(RecommendMachineOilActivity.class, null);
        // Page 1 counts as loaded once the adapter has at least one row.
        waitFor("page 1", () -> goods(oil).getCount() > 0);
        return oil;
    }

    private static SelectedMachineOilDetailAdapter goods(Activity oil) {
        ListView list = (ListView) oil.findViewById(R.id.recomment_list);
        // The list has a header view, so its adapter is a `HeaderViewListAdapter`. Unwrapping it
        // gives the app's adapter, which holds the two goods lists.
        return (SelectedMachineOilDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Presses 购买 on goods row `position` and opens the order details. */
    private static OrderDetailsActivity buy(Activity oil, int position) {
        // With a null convertView, `getView` builds a fresh row view for that position. Clicking
        // its buy button runs the row's listener even when the row is not on screen.
        goods(oil).getView(position, null, (ListView) oil.findViewById(R.id.recomment_list)).findViewById(R.id.buy).performClick();
        return open(OrderDetailsActivity.class, Shadows.shadowOf(oil).getNextStartedActivity());
    }

    /**
     * Both order rows use the same child ids, so the button is looked up inside the row's own
     * view.
     */
    private static void click(Activity a, int row, int id) {
        a.findViewById(row).findViewById(id).performClick();
    }

    private static String count(Activity a, int row) {
        return text(a.findViewById(row), R.id.purchase_count);
    }

    /**
     * Reports the last five of n rows as visible and then idle. For example, with n = 20 the
     * visible window is 15 to 19, which touches the end of the list.
     */
    private static void loadMore(ListView list) {
        int n = list.getAdapter().getCount();
        AbsListView.OnScrollListener l = Shadows.shadowOf(list).getOnScrollListener();
        l.onScroll(list, n - 5, 5, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static ListView addresses(Activity adr, int n) {
        return waitFor(n + " addresses", () -> {
            ListView l = (ListView) adr.findViewById(R.id.address_list);
            // Both the adapter count and the laid-out children must equal n, so callers can use
            // `getChildAt` on every row straight away.
            return l != null && l.getAdapter() != null && l.getCount() == n && l.getChildCount() == n ? l : null;
        });
    }

    private static void addAddress(Activity adr, String name, String phone, String address, boolean isDefault) {
        // The add button is pressed first, and the form fields are then found in the same
        // activity. `submit` sends the form, and an empty field is passed through unchanged.
        adr.findViewById(R.id.btn_submit).performClick();
        ((TextView) adr.findViewById(R.id.user_name)).setText(name);
        ((TextView) adr.findViewById(R.id.phone_number)).setText(phone);
        ((TextView) adr.findViewById(R.id.address_detail)).setText(address);
        ((android.widget.CheckBox) adr.findViewById(R.id.remember_info)).setChecked(isDefault);
        adr.findViewById(R.id.submit).performClick();
    }

    private static void swipe(ListView list, int row) {
        View v = list.getChildAt(row);
        // The touch starts 10 px inside the list's right edge, at the vertical middle of the row.
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go 60 px left every 10 ms, and the release at x - 600 after 120 ms ends a
        // quick 600 px leftward drag across the row.
        for (int s = 1; s <= 10; s++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x - s * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
    }

    private static void payWith(Activity conf, int way) {
        conf.findViewById(R.id.rl_choose_pay_way).performClick();
        // The pay-way row pressed inside the dialog decides the payment method.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(way).performClick();
    }

    private static void waitForDialog(String message) {
        waitFor(message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // `getMessage` returns a CharSequence, so it is turned into a String before comparing.
            // Only a dialog that is still showing counts.
            return d != null && d.isShowing() && message.equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
        });
    }

    @Test
    public void engineOilFirstCarTypeIsStoredAndGoodsArePaged() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, login(newMobile(), MainActivity.class.getName())).setup().get();
        home.findViewById(R.id.rl_buy_machine_oil).performClick();
        RecommendMachineOilActivity oil = open(RecommendMachineOilActivity.class, nextStarted(home));
        // The pull-to-refresh frame stays hidden until a car type is known.
        assertEquals(View.GONE, oil.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());

        oil.findViewById(R.id.rl_select_car_type).performClick();
        ShadowActivity.IntentForResult req = Shadows.shadowOf(oil).getNextStartedActivityForResult();
        SelectCarTypeBrandActivity pick = open(SelectCarTypeBrandActivity.class, req.intent);
        // The oil screen is paused and resumed while the picker is open, as happens when another
        // screen covers it.
        pauseAndResume(oil);
        chooseBuickExcelle(oil, req.intent, pick);
        // The chosen car reaches SharedPreferences only after the screen has handled the answer,
        // so this waits instead of asserting at once.
        waitFor("checkcartype", () -> "1.5L".equals(SPUtils.get(oil, "car_pailiang", "")));
        assertEquals("1401", SPUtils.get(oil, "car_model_id", ""));
        assertEquals("英朗", SPUtils.get(oil, "car_model", ""));

        SelectedMachineOilDetailAdapter goods = waitFor("page 1", () -> goods(oil).getCount() > 0 ? goods(oil) : null);
        assertEquals("别克  英朗  1.5L", text(oil, R.id.car_type));
        assertEquals("每次保养需要润滑油4L", text(oil, R.id.oil_volume));
        assertEquals("4", SPUtils.get(oil, "oil_volume", ""));
        // Page 1 holds 6 recommended goods and 10 more.
        assertEquals(6, goods.getRecommentGoodsInfoList().size());
        assertEquals(10, goods.getMoreRecommentGoodsInfoList().size());
        ListView list = (ListView) oil.findViewById(R.id.recomment_list);
        // The view made for position 0 is passed as convertView for position 7. That row must
        // still come out as the "更多选择" title text.
        View header = goods.getView(0, null, list);
        assertEquals("更多选择", ((TextView) goods.getView(7, header, list)).getText().toString());

        loadMore(list);
        // Page 2 adds two goods, taking the more list from 10 to 12.
        waitFor("page 2", () -> goods.getMoreRecommentGoodsInfoList().size() == 12);
        loadMore(list);
        // A second `loadMore` after the last page must add nothing. The pumps give any request
        // time to finish, and 20 is 6 recommended plus 12 more plus two title rows.
        for (int i = 0; i < 30; i++) pump();
        assertEquals(20, goods.getCount());
        // a refresh starts once the header of the last one has closed
        PtrFrameLayout ptr = (PtrFrameLayout) oil.findViewById(R.id.load_more_list_view_ptr_frame);
        // Refreshing reloads page 1 and drops page 2, so the count falls back to 6 + 10 + 2 = 18.
        waitFor("page 1 again", () -> {
            ptr.autoRefresh(false);
            return goods.getCount() == 18;
        });

        // choosing the car type again sets the list up no second time: one header, each page added once
        oil.findViewById(R.id.rl_select_car_type).performClick();
        req = Shadows.shadowOf(oil).getNextStartedActivityForResult();
        chooseBuickExcelle(oil, req.intent, open(SelectCarTypeBrandActivity.class, req.intent));
        for (int i = 0; i < 100; i++) pump();
        settle();
        // After the second choice the list still has exactly one header view.
        assertEquals(1, list.getHeaderViewsCount());
        loadMore(list);
        // The test first waits for at least 12 goods and then checks for exactly 12 once things
        // settle. A page added twice would show up as more than 12.
        waitFor("page 2", () -> goods.getMoreRecommentGoodsInfoList().size() >= 12);
        settle();
        assertEquals(12, goods.getMoreRecommentGoodsInfoList().size());
    }

    /** Picks 别克 英朗 1.5L in the picker and hands its answer to the engine-oil screen. */
    private static void chooseBuickExcelle(Activity oil, Intent request, SelectCarTypeBrandActivity pick) {
        // The three levels are the brand in `car_type_list`, then the model and the displacement,
        // both in `car_type_names`.
        for (int i = 0; i < 3; i++) {
            int id = i == 0 ? R.id.car_type_list : R.id.car_type_names;
            // The quotes make `contains` match a whole quoted value in the item's text, so a short
            // name does not match a longer one that contains it.
            String name = "\"" + new String[]{"别克", "英朗", "1.5L"}[i] + "\"";
            waitFor(name, () -> {
                ListView v = (ListView) pick.findViewById(id);
                for (int p = 0; v != null && v.getAdapter() != null && p < v.getCount(); p++) {
                    // Returning `performItemClick`'s result ends the wait. Returning null keeps
                    // polling while the list is still empty or has no adapter.
                    if (v.getItemAtPosition(p).toString().contains(name)) return v.performItemClick(null, p, p);
                }
                return null;
            });
        }
        // The picker finishes after the last choice. Its result intent is then passed to the oil
        // screen by hand through `receiveResult`.
        waitFor("the picker's answer", pick::isFinishing);
        Shadows.shadowOf(oil).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
    }

    @Test
    public void orderLogsInAddsAnAddressAndAlipayAnswersUnpaid() {
        String mobile = newMobile();
        register(mobile);
        // Removing the token makes submitting the order go through login first.
        SPUtils.remove(RuntimeEnvironment.getApplication(), "token");
        OrderDetailsActivity det = buy(oilFor("君威", "2.0T", "1403"), 1);
        assertEquals("美孚一号 5W-40 全合成机油/4L", text(det.findViewById(R.id.order_info_one), R.id.oil_type_name));
        assertEquals("1", count(det, R.id.order_info_one));
        assertEquals("1", count(det, R.id.order_info_two));
        // 647.00 is the total for one of each of the two goods.
        assertEquals("647.00", text(det, R.id.price_count));
        click(det, R.id.order_info_one, R.id.add);
        // Two presses of minus take the second row from 1 to 0 and no lower. The new total of
        // 996.00 is two of the first good, so it costs 498.00 and the second good costs 147.00.
        click(det, R.id.order_info_two, R.id.minus);
        click(det, R.id.order_info_two, R.id.minus);
        assertEquals("0", count(det, R.id.order_info_two));
        assertEquals("996.00", text(det, R.id.price_count));

        det.findViewById(R.id.submit_btn).performClick();
        Intent li = Shadows.shadowOf(det).getNextStartedActivity();
        // The login started by the order carries `OrderConfirmActivity` as its target.
        assertEquals(OrderConfirmActivity.class.getName(), li.getStringExtra("intent_activity"));
        String old = server.lastSmsCode(mobile);
        LoginActivity login = open(LoginActivity.class, li);
        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        login.findViewById(R.id.get_verify_code).performClick();
        // Waits until the server holds a different code than before the click, then returns that
        // code.
        String code = waitFor("the SMS code", () -> old.equals(server.lastSmsCode(mobile)) ? null : server.lastSmsCode(mobile));
        ((TextView) login.findViewById(R.id.verify_code)).setText(code);
        login.findViewById(R.id.login).performClick();

        OrderConfirmActivity conf = open(OrderConfirmActivity.class, nextStarted(login));
        // The second good, with a count of 0, is hidden on the confirm screen, and the first shows
        // a quantity of two.
        assertEquals(View.GONE, conf.findViewById(R.id.second_goods).getVisibility());
        assertEquals("x 2", text(conf.findViewById(R.id.first_goods), R.id.goods_count));
        waitFor("no address", () -> conf.findViewById(R.id.choose_adress).getVisibility() == View.VISIBLE);
        conf.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        conf.findViewById(R.id.choose_adress).performClick();
        ShadowActivity.IntentForResult req = Shadows.shadowOf(conf).getNextStartedActivityForResult();
        ManagementAdressActivity adr = open(ManagementAdressActivity.class, req.intent);
        waitFor("no record", () -> adr.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        addAddress(adr, "张三", "13812345678", "北京市海淀区1号", false);
        addresses(adr, 1).getChildAt(0).findViewById(R.id.statue).performClick();
        // Choosing an address ends the address screen with result code 2, and that code is passed
        // on to the confirm screen as it is.
        assertEquals(2, Shadows.shadowOf(adr).getResultCode());
        Shadows.shadowOf(conf).receiveResult(req.intent, 2, Shadows.shadowOf(adr).getResultIntent());
        assertEquals("北京市海淀区1号", text(conf, R.id.text_address_detail));

        conf.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        payWith(conf, R.id.ll_zhifubao_pay);
        waitFor("Alipay", () -> "支付宝".equals(text(conf, R.id.pay_way)));
        conf.findViewById(R.id.submit_btn).performClick();
        // Alipay answers that the order is unpaid, which shows the "支付失败" dialog.
        waitForDialog("支付失败");
        // A fresh confirm screen built from the same intent must load the saved address as the
        // default.
        OrderConfirmActivity again = open(OrderConfirmActivity.class, conf.getIntent());
        waitFor("the default address", () -> "张三".equals(text(again, R.id.user_name_info)));
    }

    @Test
    public void splitFloorAndExchangeAtShopByUnionPay() {
        login(newMobile(), MainActivity.class.getName());
        OrderDetailsActivity det = buy(oilFor("英朗", "1.5L", "1401"), 1);
        assertEquals("1", count(det, R.id.order_info_one));
        // This car has only one recommended good, so the second order row is hidden.
        assertEquals(View.GONE, det.findViewById(R.id.order_info_two).getVisibility());
        click(det, R.id.order_info_one, R.id.minus);
        click(det, R.id.order_info_one, R.id.minus);
        assertEquals("0", count(det, R.id.order_info_one));
        det.findViewById(R.id.submit_btn).performClick();
        // Submitting with a count of 0 is refused with a toast.
        assertEquals("请选择正确的商品数目", ShadowToast.getTextOfLatestToast());

        click(det, R.id.order_info_one, R.id.add);
        // Choosing the shop exchange removes the whole address section from the confirm screen.
        det.findViewById(R.id.maintain_exchange).performClick();
        det.findViewById(R.id.submit_btn).performClick();
        OrderConfirmActivity conf = open(OrderConfirmActivity.class, Shadows.shadowOf(det).getNextStartedActivity());
        assertEquals(View.GONE, conf.findViewById(R.id.choose_adress).getVisibility());
        assertEquals(View.GONE, conf.findViewById(R.id.rl_address_info).getVisibility());
        payWith(conf, R.id.ll_yinlian_pay);
        assertEquals("银联卡", text(conf, R.id.pay_way));
        conf.findViewById(R.id.submit_btn).performClick();
        // UnionPay starts `PayActivity` for a result. It is only created, and its result code and
        // intent are forwarded as they stand, which here means the user cancelled.
        ShadowActivity.IntentForResult pay = startedForResult(conf, PayActivity.class);
        PayActivity up = Robolectric.buildActivity(PayActivity.class, pay.intent).create().get();
        Shadows.shadowOf(conf).receiveResult(pay.intent, Shadows.shadowOf(up).getResultCode(), Shadows.shadowOf(up).getResultIntent());
        waitForDialog("用户取消了支付");
    }

    @Test
    public void addressesCheckedDefaultFirstSwipedAwayAnd417() {
        login(newMobile(), MainActivity.class.getName());
        ManagementAdressActivity adr = open(ManagementAdressActivity.class, null);
        waitFor("no record", () -> adr.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        // An empty name is refused before the phone number is checked.
        addAddress(adr, "", "13812345678", "北京", false);
        assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast());
        ((TextView) adr.findViewById(R.id.user_name)).setText("张三");
        ((TextView) adr.findViewById(R.id.phone_number)).setText("1381234");
        adr.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) adr.findViewById(R.id.phone_number)).setText("13812345678");
        adr.findViewById(R.id.submit).performClick();
        addresses(adr, 1);
        addAddress(adr, "李四", "13912345678", "上海", true);
        ListView list = addresses(adr, 2);
        // The address marked as default is listed first, and only that row shows the default
        // marker.
        assertEquals("李四", text(list.getChildAt(0), R.id.user_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.address_defualt).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.address_defualt).getVisibility());

        // The swipe brings out the row's delete button, which is pressed next.
        swipe(list, 0);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor("one left", () -> list.getChildCount() == 1 && "张三".equals(text(list.getChildAt(0), R.id.user_name)));
        swipe(list, 0);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor("no record", () -> adr.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // An invalid token makes the next address request end in the forced-logout dialog.
        SPUtils.put(adr, "token", "expired");
        ManagementAdressActivity again = open(ManagementAdressActivity.class, null);
        waitFor("the forced-logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content) != null);
    }
}
