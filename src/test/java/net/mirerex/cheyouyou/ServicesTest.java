/*
 * Exercises the service tab's grid and the screens it leads to: the maintenance reminder, the
 * appointment form with its shop and car pickers and its record lists, and the check-form upload.
 * Each activity is built from the intent its predecessor started or requested for a result, and
 * results are delivered back by hand with receiveResult. State is shared through SPUtils
 * preferences (token, mobile, remembered values) and through the test server, whose SMS codes,
 * tokens and bookings the tests read or change. Most checks submit a form and then wait for the
 * toast or dialog that answers it, because replies arrive asynchronously.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentRecordActivity;
import net.mirerex.cheyouyou.activity.MaintainRemindActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.activity.SelectShopActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 service tab, J13 maintenance remind, J14 maintenance appointment and records, J15 check-form upload. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {

    /**
     * Builds the home screen, switches to the service tab and waits until the grid has more than
     * four cells, since positions 3 and 4 are tapped later.
     */
    private static MainActivity serviceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.service).performClick();
        GridView grid = (GridView) main.findViewById(R.id.service_grid_view);
        waitFor("the services", () -> grid.getAdapter() != null && grid.getCount() > 4);
        return main;
    }

    /** The next started activity of class c (the started list is global: others are skipped). */
    private static Intent started(Activity a, Class<?> c) {
        // Each poll consumes one started intent and throws it away unless it targets c. Earlier
        // starts from the same activity are skipped this way rather than matched.
        return waitFor(c.getSimpleName(), () -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && c.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
    }

    /**
     * Works like started, but for activities launched for a result. It returns the request so its
     * result can be delivered back.
     */
    private static ShadowActivity.IntentForResult forResult(Activity a, Class<?> c) {
        return waitFor(c.getSimpleName(), () -> {
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            return r != null && c.getName().equals(r.intent.getComponent().getClassName()) ? r : null;
        });
    }

    private static Intent clickService(MainActivity main, int position, Class<?> c) {
        tap((GridView) main.findViewById(R.id.service_grid_view), position);
        return started(main, c);
    }

    /** Touches the cell at the position as a finger does: the grid itself decides whether it is an item. */
    private static void tap(GridView grid, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The touch lands at the cell's centre. A down and an up 50 ms apart make a tap, well
        // short of a long press.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The grid handles the click after ACTION_UP rather than during it, so the looper is
        // pumped repeatedly before anyone checks what started.
        for (int i = 0; i < 20; i++) pump();
    }

    /** Logs the registered number in through the login screen the app opened; returns what login opens. */
    private static Intent logIn(Intent toLogin, String mobile, Class<?> c) {
        // The previous SMS code is read before requesting a new one, so the wait below only
        // accepts a code issued by this click.
        String old = server.lastSmsCode(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.phone_number)).setText(mobile);
        login.findViewById(R.id.get_verify_code).performClick();
        String code = waitFor("the SMS code", () -> old.equals(server.lastSmsCode(mobile)) ? null : server.lastSmsCode(mobile));
        ((TextView) login.findViewById(R.id.verify_code)).setText(code);
        login.findViewById(R.id.login).performClick();
        // After login the app starts the screen named in the login intent, and started waits for
        // that class.
        return started(login, c);
    }

    private static void pickDate(Activity a, int id, int y, int m, int d) {
        a.findViewById(id).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the one-based month the callers pass is
        // lowered by one.
        date.updateDate(y, m - 1, d);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String submitted(Activity a) {
        // Clearing toasts first keeps the wait from returning a toast left by an earlier step.
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        return waitFor("a toast", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void reminderThroughLoginRemembersValuesPerMobile() {
        String mobile = newMobile();
        register(mobile);
        // Removing the token right after registration leaves the session logged out, so the
        // service goes through login first.
        SPUtils.remove(RuntimeEnvironment.getApplication(), "token");
        MainActivity main = serviceTab();
        GridView grid = (GridView) main.findViewById(R.id.service_grid_view);
        // Pending starts are cleared so the null check below sees only what the last cell's tap
        // started.
        drainStarted(main);
        // The grid does not treat its last cell as an item, so tapping it starts nothing.
        tap(grid, grid.getCount() - 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent toLogin = clickService(main, 3, LoginActivity.class);
        // The login intent carries the class to open once signed in.
        assertEquals(MaintainRemindActivity.class.getName(), toLogin.getStringExtra("intent_activity"));
        Intent i = logIn(toLogin, mobile, MaintainRemindActivity.class);
        MaintainRemindActivity remind = Robolectric.buildActivity(MaintainRemindActivity.class, i).setup().get();
        assertEquals("保养提醒", text(remind, R.id.title_text));

        pickDate(remind, R.id.date_of_bought_car, 2020, 1, 10);
        assertEquals("2020-01-10", text(remind, R.id.date_of_bought_car));
        pickDate(remind, R.id.last_time_maintain_date, 2019, 5, 1);
        set(remind, R.id.last_time_insurance_mileage, "5000");
        ((CheckBox) remind.findViewById(R.id.remember_my_info)).setChecked(true);
        // A last maintenance date earlier than the purchase date is refused with a toast.
        assertEquals("您输入的上次保养日期应在购车日期之后", submitted(remind));
        pickDate(remind, R.id.last_time_maintain_date, 2020, 7, 10);
        remind.findViewById(R.id.btn_submit).performClick();
        TextView tip = waitFor("the reminder", () -> (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content));
        // The next maintenance date asserted here is 180 days after the last maintenance date
        // picked above.
        assertTrue(tip.getText().toString().contains("将在2021-01-06进行下一次保养"));

        // A new screen fills the fields again because the remember box was checked. Storing a
        // different mobile leaves them empty, so the values are kept per mobile.
        MaintainRemindActivity again = Robolectric.buildActivity(MaintainRemindActivity.class).setup().get();
        assertEquals("2020-07-10", text(again, R.id.last_time_maintain_date));
        assertEquals("5000", text(again, R.id.last_time_insurance_mileage));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_my_info)).isChecked());
        SPUtils.put(again, "mobile", newMobile());
        assertEquals("", text(Robolectric.buildActivity(MaintainRemindActivity.class).setup().get(), R.id.date_of_bought_car));
    }

    @Test
    public void reminderChecksFieldsAndDatesAndForgetsWhenUnchecked() {
        register(newMobile());
        MaintainRemindActivity remind = Robolectric.buildActivity(MaintainRemindActivity.class).setup().get();
        // The checks run in a fixed order: purchase date, last maintenance date, mileage, then a
        // last maintenance date later than today.
        assertEquals("请选择购车日期！", submitted(remind));
        pickDate(remind, R.id.date_of_bought_car, 2020, 1, 10);
        assertEquals("请选择上次保养日期！", submitted(remind));
        pickDate(remind, R.id.last_time_maintain_date, 2099, 1, 1);
        assertEquals("请输入上次保养公里数！", submitted(remind));
        set(remind, R.id.last_time_insurance_mileage, "3000");
        assertEquals("您输入的上次保养日期不能超过当前日期", submitted(remind));
        // Stores a mileage value under the current mobile. With the remember box unchecked, a
        // successful submit must clear it to empty.
        SPUtils.put((String) SPUtils.get(remind, "mobile", ""), remind, "USER_LAST_KM", "1");
        pickDate(remind, R.id.last_time_maintain_date, 2021, 1, 10);
        remind.findViewById(R.id.btn_submit).performClick();
        TextView tip = waitFor("the reminder", () -> (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content));
        // Again the expected date is 180 days after the last maintenance date.
        assertTrue(tip.getText().toString().contains("2021-07-09"));
        assertEquals("", SPUtils.get((String) SPUtils.get(remind, "mobile", ""), remind, "USER_LAST_KM", ""));
    }

    /** Opens the shop picker from the form and returns the nearest shop through its row's button. */
    private static void pickShop(MaintainAppointmentActivity appt) {
        // The shop picker is started for a result and built from that request's intent. Its result
        // is passed back by hand, because activities built separately are not linked.
        appt.findViewById(R.id.rl_choose_shop).performClick();
        ShadowActivity.IntentForResult req = forResult(appt, SelectShopActivity.class);
        SelectShopActivity shops = Robolectric.buildActivity(SelectShopActivity.class, req.intent).setup().get();
        ListView list = (ListView) shops.findViewById(R.id.shop_list);
        waitFor("the shops", () -> list.getAdapter() != null);
        // The row is built straight from the adapter, so the first shop's name and distance can be
        // read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("车油优汽车服务中心(东城店)", text(row, R.id.tv_shop_name));
        assertEquals("4.2公里", text(row, R.id.shop_loaction));
        row.findViewById(R.id.select_this_shop).performClick();
        assertTrue(shops.isFinishing());
        shadowOf(appt).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(shops).getResultIntent());
    }

    private static void pickCar(MaintainAppointmentActivity appt) {
        appt.findViewById(R.id.ll_choose_car_type).performClick();
        ShadowActivity.IntentForResult req = forResult(appt, SelectCarTypeBrandActivity.class);
        // The picker's reply is built by RegisterTest.pickCarType for indexes 0, 0, 0; the form
        // later shows that choice as its car type.
        shadowOf(appt).receiveResult(req.intent, Activity.RESULT_OK, RegisterTest.pickCarType(req.intent, 0, 0, 0));
    }

    /** Fills the whole form and submits it; type is the radio button of the appointment type. */
    private static void book(MaintainAppointmentActivity appt, int type, String km) {
        // The radio button is clicked first so the booking is filed under that type.
        appt.findViewById(type).performClick();
        pickShop(appt);
        set(appt, R.id.tv_choose_date, "2030-01-05 09:05");
        set(appt, R.id.input_miles, km);
        set(appt, R.id.input_username, "张三");
        set(appt, R.id.input_car_number, "京A12345");
        set(appt, R.id.input_phone_number, "13912345678");
        pickCar(appt);
        assertEquals("信息提交成功", submitted(appt));
        // After a successful submit the form clears its shop field, which is why every booking
        // picks the shop again.
        assertEquals("", text(appt, R.id.tv_choose_shop));
    }

    /** The record list's own adapter once it holds that many rows. */
    private static ListAdapter records(MaintainAppointmentRecordActivity rec, int list, int rows) {
        return waitFor(rows + " rows", () -> {
            ListView l = (ListView) rec.findViewById(list);
            // The list carries header or footer views, so the row count is read from the wrapped
            // adapter. The list view may not exist yet, in which case the poll returns null.
            ListAdapter a = l == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
            return a != null && a.getCount() == rows ? a : null;
        });
    }

    @Test
    public void appointmentChecksFieldsInOrderAndBooksBothTypes() {
        register(newMobile());
        // Grid position 4 opens the appointment form with its title in an extra.
        Intent i = clickService(serviceTab(), 4, MaintainAppointmentActivity.class);
        assertEquals("保养预约", i.getStringExtra("title"));
        MaintainAppointmentActivity appt = Robolectric.buildActivity(MaintainAppointmentActivity.class, i).setup().get();
        // Each submit names the first empty or invalid field in order: shop, time, mileage, name,
        // plate, phone, then car type.
        assertEquals("请选择店铺", submitted(appt));
        pickShop(appt);
        assertEquals("车油优汽车服务中心(东城店)", text(appt, R.id.tv_choose_shop));
        assertEquals("请填写到店时间", submitted(appt));
        // The time dialog holds both a date picker and a time picker; month 0 is the first month.
        appt.findViewById(R.id.ll_choose_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2030, 0, 5);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals("2030-01-05 09:05", text(appt, R.id.tv_choose_date));
        assertEquals("请填写公里数", submitted(appt));
        set(appt, R.id.input_miles, "1200");
        assertEquals("请填写用户名", submitted(appt));
        set(appt, R.id.input_username, "张三");
        assertEquals("请填写车牌号", submitted(appt));
        set(appt, R.id.input_car_number, "京A12345");
        assertEquals("请填写手机号码", submitted(appt));
        set(appt, R.id.input_phone_number, "12912345678");
        // A number beginning with 12 is refused as invalid, while one beginning with 139 passes.
        assertEquals("无效的手机号码", submitted(appt));
        set(appt, R.id.input_phone_number, "13912345678");
        assertEquals("请选择车型", submitted(appt));
        pickCar(appt);
        assertEquals("本田 1.5T", text(appt, R.id.tv_choose_car_type));
        // This first booking lands in the maintenance list with 1200; book then files a second one
        // of the change type with 800.
        assertEquals("信息提交成功", submitted(appt));
        book(appt, R.id.apponit_change, "800");

        appt.findViewById(R.id.title_right_text).performClick();
        MaintainAppointmentRecordActivity rec = open(MaintainAppointmentRecordActivity.class, started(appt, MaintainAppointmentRecordActivity.class));
        View row = records(rec, R.id.maintain_appointment_list, 1).getView(0, null, null);
        assertEquals("车油优汽车服务中心(东城店)", text(row, R.id.shop_name));
        assertEquals("1200公里", text(row, R.id.miles));
        assertEquals("未处理", text(row, R.id.status_text));
        // Switching tab loads the other list, which holds only the 800 booking.
        rec.findViewById(R.id.appointment_change).performClick();
        row = records(rec, R.id.appointment_change_list, 1).getView(0, null, null);
        assertEquals("800公里", text(row, R.id.miles));
        assertEquals("2030-01-05 09:05", text(row, R.id.arrive_time));
    }

    @Test
    public void recordsPageRefreshAndShowEmptyAndExpiredStates() {
        String mobile = newMobile();
        register(mobile);
        MaintainAppointmentActivity appt = Robolectric.buildActivity(MaintainAppointmentActivity.class).setup().get();
        // Eleven bookings with mileage 1000 to 1010 are more than one page of 10. They list newest
        // first, so 1010 is at the top.
        for (int n = 0; n < 11; n++) book(appt, R.id.maintain_appoint, String.valueOf(1000 + n));
        MaintainAppointmentRecordActivity rec = open(MaintainAppointmentRecordActivity.class, null);
        ListAdapter rows = records(rec, R.id.maintain_appointment_list, 10);
        assertEquals("1010公里", text(rows.getView(0, null, null), R.id.miles));
        ListView list = (ListView) rec.findViewById(R.id.maintain_appointment_list);
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        // First visible row 6 plus 5 visible rows equals the 11 in total, so the last row is in
        // view. Going idle then loads page 2, the same adapter grows to 11, and 1000 ends up last.
        l.onScroll(list, 6, 5, 11);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        records(rec, R.id.maintain_appointment_list, 11);
        assertEquals("1000公里", text(rows.getView(10, null, null), R.id.miles));
        PtrFrameLayout ptr = (PtrFrameLayout) rec.findViewById(R.id.load_more_list_view_ptr_frame);
        // autoRefresh is retried on each poll until the first page replaces the list, bringing the
        // count back to 10.
        waitFor("page 1 again", () -> {
            ptr.autoRefresh(false);
            return rows.getCount() == 10;
        });

        // This account has no change-type booking, so that tab shows its empty view.
        rec.findViewById(R.id.appointment_change).performClick();
        waitFor("no record", () -> {
            View v = rec.findViewById(R.id.no_record);
            return v != null && v.getVisibility() == View.VISIBLE;
        });
        // Logging in again issues a newer token. Putting the old token back then makes the next
        // request fail as if another device had logged in.
        String old = (String) SPUtils.get(rec, "token", "");
        login(mobile, MainActivity.class.getName());
        waitFor("the newer login", () -> !old.equals(SPUtils.get(rec, "token", "")));
        SPUtils.put(rec, "token", old);
        rec.findViewById(R.id.appointment_maintain).performClick();
        TextView msg = waitFor("the forced-logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content));
        assertEquals("您的车油优账号在另一台设备上登录，您已被迫下线", msg.getText().toString());
        // The pull-down refresh must stop even when its request ends in a forced logout. The
        // dialog store is reset so the second tab's dialog is seen on its own.
        refreshEnds(rec);
        ShadowAlertDialog.reset();
        rec.findViewById(R.id.appointment_change).performClick();
        waitFor("the forced-logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog());
        refreshEnds(rec);
    }

    /** The pull-down header closes on an expired token too. */
    private static void refreshEnds(MaintainAppointmentRecordActivity rec) {
        PtrFrameLayout ptr = (PtrFrameLayout) rec.findViewById(R.id.load_more_list_view_ptr_frame);
        waitFor("the refresh to end", () -> !ptr.isRefreshing());
    }

    @Test
    public void bannerUploadsACheckFormPicture() {
        MainActivity main = serviceTab();
        // Without a session the banner goes to login, carrying the upload screen as its target.
        main.findViewById(R.id.banner).performClick();
        assertEquals(UploadCheckFormActivity.class.getName(), started(main, LoginActivity.class).getStringExtra("intent_activity"));
        register(newMobile());
        main.findViewById(R.id.banner).performClick();
        Intent i = started(main, UploadCheckFormActivity.class);
        UploadCheckFormActivity up = Robolectric.buildActivity(UploadCheckFormActivity.class, i).setup().get();
        // Submitting before a picture is chosen is refused.
        assertEquals("请先选择定检表图片", submitted(up));
        up.findViewById(R.id.select_photo).performClick();
        // The photo dialog's pick button sends an ACTION_PICK request. The reply carries a 40 by
        // 30 bitmap in the data extra, which the screen then shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotNull(((ImageView) up.findViewById(R.id.upload_image)).getDrawable());
        // A successful upload also finishes the screen.
        assertEquals("定检表上传成功", submitted(up));
        assertTrue(up.isFinishing());
    }
}
