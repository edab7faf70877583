/*
 * Exercises registration and the car-type picker. Step one checks the phone, code and agreement
 * before asking the server. Step two collects name, plate, gender, purchase date and car type, and
 * step three leads to the main screen. Each screen is built from the intent the previous one
 * started, and picker results are returned with receiveResult. pickCarType walks the picker's
 * three levels, with each list appearing only after the previous choice, and has package access so
 * other tests can reuse it.
 */
package net.mirerex.cheyouyou;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.activity.UserProtocolActivity;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 registration in three steps and J5 the car-type picker. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    /** Picks brand, model and displacement at the given rows in the picker the intent opens; returns its result. */
    static Intent pickCarType(Intent started, int brand, int model, int pailiang) {
        SelectCarTypeBrandActivity picker = Robolectric.buildActivity(SelectCarTypeBrandActivity.class, started).setup().get();
        ListView brands = (ListView) picker.findViewById(R.id.car_type_list);
        // Brands arrive asynchronously, and the list gets its adapter when they do.
        waitFor("the brands", () -> brands.getAdapter() != null);
        brands.performItemClick(null, brand, brand);
        // The model list exists only after a brand is chosen. The same list id is then reused for
        // the displacements.
        waitFor("the models", () -> picker.findViewById(R.id.car_type_names));
        ((ListView) picker.findViewById(R.id.car_type_names)).performItemClick(null, model, model);
        // The header ending in the choose-displacement prompt is what shows that the model tap was
        // handled.
        waitFor("the displacements", () -> text(picker, R.id.car_brand_name).endsWith("请选择排量"));
        ((ListView) picker.findViewById(R.id.car_type_names)).performItemClick(null, pailiang, pailiang);
        // Choosing a displacement finishes the picker, with its choice set as the result intent.
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void registerWithProfileAndCarTypeReachesMain() {
        String mobile = newMobile();
        RegisterActivity reg = register(mobile);
        View gender = waitFor("step 2", () -> reg.findViewById(R.id.rl_gender));
        ((TextView) reg.findViewById(R.id.user_name)).setText("张三");
        ((TextView) reg.findViewById(R.id.car_number)).setText("京A12345");
        gender.performClick();
        // Gender is picked from a popup list. Item 1 is the second option, which the next line
        // expects to be the female label.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getAdapter().getView(1, null, items).performClick();
        assertEquals("女", text(reg, R.id.gender));

        // a device whose default date picker is the calendar one
        reg.getTheme().applyStyle(android.R.style.Theme_DeviceDefault_Light, true);
        reg.findViewById(R.id.purchase_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month in updateDate is zero-based, so month 4 is shown as 05 in the label.
        date.updateDate(2015, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label is checked only after the OK click has been processed.
        pump();
        assertEquals("2015-05-20", text(reg, R.id.purchase_date));

        reg.findViewById(R.id.rl_car_type).performClick();
        Intent started = nextStarted(reg);
        // Row 0 at each level gives the first brand, its first model and its first displacement.
        // The assertions pin down what the server lists there, including model id 1301.
        Intent car = pickCarType(started, 0, 0, 0);
        assertEquals("本田", car.getStringExtra("car_brand"));
        assertEquals(1301, car.getIntExtra("car_model_id", 0));
        assertEquals("1.5T", ((PaiLiangInfo) car.getSerializableExtra("pailiang_info")).getPailiang());
        // Delivers the picker result, and the register screen then shows the model name.
        shadowOf(reg).receiveResult(started, Activity.RESULT_OK, car);
        assertEquals("思域", text(reg, R.id.car_type));

        reg.findViewById(R.id.register).performClick();
        View toMain = waitFor("step 3", () -> reg.findViewById(R.id.to_main_page));
        // Step two stores the profile in preferences as strings, including the numeric model id.
        assertEquals("1.5T", SPUtils.get(reg, "car_pailiang", ""));
        assertEquals("1301", SPUtils.get(reg, "car_model_id", ""));
        assertEquals("女", SPUtils.get(reg, "gender", ""));
        toMain.performClick();
        assertTrue(reg.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(reg)).setup().get();
        main.findViewById(R.id.self_center).performClick();
        assertEquals("张三", text(main, R.id.user_name));
        ListView list = (ListView) main.findViewById(R.id.xListView);
        // Row 8 with its confirmation dialog ends the session. The next self-center tap then
        // starts the screen that LoginTest.logIn completes.
        list.performItemClick(null, 8, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        main.findViewById(R.id.self_center).performClick();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, LoginTest.logIn(nextStarted(main), mobile)).setup().get();
        again.findViewById(R.id.self_center).performClick();
        // The name and car survive a logout and a new login for the same mobile.
        assertEquals("张三", text(again, R.id.user_name));
        assertEquals("本田 思域", text(again, R.id.car_brand));
    }

    @Test
    public void pickerStepsBackALevelAndClosesWithoutAResult() {
        SelectCarTypeBrandActivity picker = Robolectric.buildActivity(SelectCarTypeBrandActivity.class).setup().get();
        ListView brands = (ListView) picker.findViewById(R.id.car_type_list);
        waitFor("the brands", () -> brands.getAdapter() != null);
        // The brand count is kept to check that stepping back restores the full list.
        int count = brands.getCount();
        brands.performItemClick(null, 2, 2);
        waitFor("the models", () -> picker.findViewById(R.id.car_type_names));
        ((ListView) picker.findViewById(R.id.car_type_names)).performItemClick(null, 1, 1);
        waitFor("the displacements", () -> text(picker, R.id.car_brand_name).equals("大众  帕萨特  请选择排量"));
        // Each back press climbs one level: displacements back to models, then models back to
        // brands.
        picker.onBackPressed();
        assertEquals("大众  请选择车型", text(picker, R.id.car_brand_name));
        picker.onBackPressed();
        assertEquals(count, ((ListView) picker.findViewById(R.id.car_type_list)).getCount());
        // At the top level, back closes the picker with RESULT_CANCELED and no choice.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void stepOneChecksFieldsAgreementAndServerAnswers() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.register_next).performClick();
        // Empty fields are refused on the spot, before any request is made.
        assertEquals("手机号码或验证码不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) reg.findViewById(R.id.register_phone_number)).setText("1381234");
        reg.findViewById(R.id.get_verify_code).performClick();
        // A seven-digit number fails the format check when a code is requested.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        ((TextView) reg.findViewById(R.id.register_phone_number)).setText(mobile);
        ((TextView) reg.findViewById(R.id.register_verify_code)).setText("000000");
        reg.findViewById(R.id.register_next).performClick();
        // The agreement is checked after the fields, so valid-looking fields still stop here.
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.cb_user_protocol)).setChecked(true);
        reg.findViewById(R.id.register_next).performClick();
        // With the box checked, the request goes out and the server rejects the code.
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Registering the same mobile from another screen means this screen's retry hits the
        // duplicate check, and step two must not appear.
        register(mobile);
        reg.findViewById(R.id.register_next).performClick();
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(reg.findViewById(R.id.rl_gender));

        reg.findViewById(R.id.user_protocol).performClick();
        UserProtocolActivity page = Robolectric.buildActivity(UserProtocolActivity.class, nextStarted(reg)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(Config.USER_PROTOCAL_URL, shadowOf(web).getLastLoadedUrl());
        // Reports a load error through the WebViewClient. The error panel shows, and retry hides
        // it and loads the same URL again.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", Config.USER_PROTOCAL_URL);
        assertEquals(View.VISIBLE, page.findViewById(R.id.request_info).getVisibility());
        page.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.request_info).getVisibility());
        assertEquals(Config.USER_PROTOCAL_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void stepTwoSurvivesTurningNeedsEveryFieldOrSkipsAndStepThreeCountsDownToMain() {
        RegisterActivity before = register(newMobile());
        waitFor("step 2", () -> before.findViewById(R.id.register));
        Bundle state = new Bundle();
        ((Instrumentation) ReflectionHelpers.getField(before, "mInstrumentation")).callActivityOnSaveInstanceState(before, state);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup(state).get();
        // The restored activity comes back on step two, without the step-one fields.
        assertNull(reg.findViewById(R.id.register_phone_number));
        View submit = reg.findViewById(R.id.register);
        ((TextView) reg.findViewById(R.id.user_name)).setText("张三");
        submit.performClick();
        // Filling in only the name is refused, because every step-two field is required.
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());
        // The title's right text skips step two, so nothing is saved and the name preference stays
        // empty.
        reg.findViewById(R.id.title_right_text).performClick();
        waitFor("step 3", () -> reg.findViewById(R.id.tv_count_time));
        assertEquals("", SPUtils.get(reg, "name", ""));
        drainStarted(reg);
        pauseAndResume(reg);
        // After drainStarted and the pause and resume, four seconds of looper time must yield
        // exactly one start of MainActivity. The countdown neither stalls nor starts the main
        // screen twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }
}
