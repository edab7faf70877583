/*
 * Collects a maintenance or part-change appointment for one car and posts it to the server.
 * Tapping the shop or car-type rows opens other screens for a result, and onActivityResult keeps
 * the picked shop and car id for the submit. A dialog fills the arrival date and time, and the
 * user types the mileage, name, plate number and phone. On submit, isValideData checks the visible
 * fields in a fixed order. submitInfoToService then sends them with the saved token and the chosen
 * service type, and it empties the form once the server reports success.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.PhoneNumberUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

/**
 * 保养预约
 */
public class MaintainAppointmentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell which picker screen has returned.
	 */
	private static final int SELECT_CAR_TYPE_REQUEST_CODE = 2;
	private static final int SELECT_SHOP_REQUEST_CODE = 1;
	/**
	 * Formats only the date part of the arrival time; the hour and minute are added by hand in the
	 * dialog.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private RelativeLayout mSelectShop;
	private RelativeLayout mSelectCarType;
	private Intent mIntent;
	/**
	 * Car model id from the car-type screen, kept as text so it can be sent as carId.
	 */
	private String mCarId;
	private TextView mShopName;
	private ImageView mRightImage;
	private RadioButton mApponitChange;
	private RadioButton mAppointMaintain;
	private TextView mRecordText;
	private EditText mMiles;
	private EditText mUserName;
	private EditText mCarNumber;
	private EditText mUserPhone;
	private TextView mCarTypeName;
	private ImageView mBack;
	private RelativeLayout mChooseDate;
	private TextView mArriveDateAndTime;
	/**
	 * Shop object returned by the shop screen; its ID is sent as user_id, while only its company
	 * name is shown on screen.
	 */
	private MaintainAppointModel mSelectedShop;
	private String newTime;
	private String newDate;
	private RadioGroup mRadio;
	private Button mSubmitButton;
	private String mServiceType = "1";// 预约类型标识
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_appointment_form);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mRecordText = (TextView) findViewById(R.id.title_right_text);
		mSelectShop = (RelativeLayout) findViewById(R.id.rl_choose_shop);
		mSelectCarType = (RelativeLayout) findViewById(R.id.ll_choose_car_type);
		mRightImage = (ImageView) findViewById(R.id.title_right_btn);
		mChooseDate = (RelativeLayout) findViewById(R.id.ll_choose_date);
		mArriveDateAndTime = (TextView) findViewById(R.id.tv_choose_date);
		mRadio = (RadioGroup) findViewById(R.id.radioGroup);
		mAppointMaintain = (RadioButton) findViewById(R.id.maintain_appoint);
		mApponitChange = (RadioButton) findViewById(R.id.apponit_change);
		mShopName = (TextView) findViewById(R.id.tv_choose_shop);
		mCarTypeName = (TextView) findViewById(R.id.tv_choose_car_type);
		mMiles = (EditText) findViewById(R.id.input_miles);
		mUserName = (EditText) findViewById(R.id.input_username);
		mCarNumber = (EditText) findViewById(R.id.input_car_number);
		mUserPhone = (EditText) findViewById(R.id.input_phone_number);
		mTitleText.setText("保养预约");
		mRecordText.setVisibility(View.VISIBLE);
		mRightImage.setVisibility(View.GONE);
		mRecordText.setTextColor(UIUtils.getResource().getColor(R.color.white));
		mRecordText.setText("记录");
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		// Keeps mServiceType in step with the radio group: the maintenance button gives "1" and
		// any other checked button gives "2". clearData re-checks the maintenance button, which
		// brings the value back to "1".
		mRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.maintain_appoint == checkedId) {
					mServiceType = "1";
				} else {
					mServiceType = "2";
				}
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRecordText.setOnClickListener(this);
		mSelectShop.setOnClickListener(this);
		mSelectCarType.setOnClickListener(this);
		mChooseDate.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:
			submitInfoToService();
			break;
		case R.id.rl_choose_shop:
			mIntent = new Intent(this, SelectShopActivity.class);
			startActivityForResult(mIntent, SELECT_SHOP_REQUEST_CODE);
			break;
		case R.id.ll_choose_date:
			showDateTimePickerDialog(this, mArriveDateAndTime);
			break;
		case R.id.ll_choose_car_type:
			mIntent = new Intent(this, SelectCarTypeBrandActivity.class);
			startActivityForResult(mIntent, SELECT_CAR_TYPE_REQUEST_CODE);
			break;
		// This case has no break, so it falls into default, which starts the record screen built
		// here.
		case R.id.title_right_text:
			mIntent = new Intent(this, MaintainAppointmentRecordActivity.class);
		default:
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * 提交信息至服务器
	 */
	private void submitInfoToService() {
		// An empty message means every check passed; any other text is the first problem found,
		// shown as a toast.
		if (!TextUtils.isEmpty(isValideData())) {
			ToastUtils.showSafeTost(UIUtils.getContext(), isValideData());
		} else {
			// The progress dialog is dismissed in both the success and the failure callback.
			DialogUtils.showProcessDialog(this, "正在提交...");
			// 发送数据
			JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
					"user_id", mSelectedShop.getID(), "arrviceTime", mArriveDateAndTime.getText().toString(),
					"km", mMiles.getText().toString(), "name", mUserName.getText().toString(), "carnum",
					mCarNumber.getText().toString(), "phone", mUserPhone.getText().toString(), "carId", mCarId,
					"upKeepStatus", mServiceType);

			// 发送请求
			HttpHelper.sendPost("submitUpKeeper", requestJsonBody, new HttpHelper.SuccessCallBack() {
				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					DialogUtils.dismissProcessDialog();
					// The status code in the response head chooses one of three outcomes: success,
					// expired token, or a server message.
					int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
					if (Config.RESPONSE_CODE_SUCCESS == headStatusCode) {
						ToastUtils.showSafeTost(UIUtils.getContext(), "信息提交成功");
						clearData();
					} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == headStatusCode) {
						// The token has expired, so the user is asked to confirm instead of being
						// shown the server message.
						DialogUtils.showConfrimDialog(MaintainAppointmentActivity.this);
					} else {
						ToastUtils.showSafeTost(MaintainAppointmentActivity.this,
								JsonUtils.getMsg(responseResult.result, true));
					}
				}
			}, new HttpHelper.FailureCallBack() {
				@Override
				public void onFailure(HttpException error, String msg) {
					DialogUtils.dismissProcessDialog();
					ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
				}
			});
		}
	}

	/**
	 * 检测数据是否合理
	 */
	private String isValideData() {
		// Returns the message of the first check that fails, in this order: shop, time, mileage,
		// name, plate, phone present, phone valid, car type. For example, with both shop and phone
		// empty it returns "请选择店铺". The phone format is tested only after the phone is known to be
		// non-empty.
		return TextUtils.isEmpty(mShopName.getText().toString().trim()) ? "请选择店铺"
				: TextUtils.isEmpty(mArriveDateAndTime.getText().toString().trim()) ? "请填写到店时间"
						: TextUtils.isEmpty(mMiles.getText().toString().trim()) ? "请填写公里数"
								: TextUtils.isEmpty(mUserName.getText().toString().trim()) ? "请填写用户名"
										: TextUtils.isEmpty(mCarNumber.getText().toString().trim()) ? "请填写车牌号"
												: TextUtils.isEmpty(mUserPhone.getText().toString().trim()) ? "请填写手机号码"
														: !PhoneNumberUtils
																.isValidePhoneNumber(mUserPhone.getText().toString()
																		.trim()) ? "无效的手机号码"
																: TextUtils.isEmpty(mCarTypeName.getText().toString()
																		.trim()) ? "请选择车型" : "";
	}

	/**
	 * Resets the visible fields only. mSelectedShop and mCarId keep their old values, but the
	 * empty shop and car-type texts make validation ask for both again.
	 */
	protected void clearData() {
		mAppointMaintain.setChecked(true);
		mShopName.setText("");
		mArriveDateAndTime.setText("");
		mMiles.setText("");
		mUserName.setText("");
		mCarNumber.setText("");
		mUserPhone.setText("");
		mCarTypeName.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker screen is left without a result, so the fields stay as they
		// were.
		if (data != null) {
			switch (requestCode) {
			case SELECT_SHOP_REQUEST_CODE:

				mSelectedShop = (MaintainAppointModel) data.getSerializableExtra("shop_info");
				mShopName.setText(mSelectedShop.getU_COMPANY_NAME());
				break;

			case SELECT_CAR_TYPE_REQUEST_CODE:
				if (data != null) {
					mCarTypeName.setText(data.getStringExtra("car_brand") + " " + data.getStringExtra("car_pailiang"));
					// A missing car_model_id falls back to 0, so the sent carId becomes "0".
					mCarId = data.getIntExtra("car_model_id", 0) + "";
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击文本域弹出选择时间日早的对话框
	 */
	private void showDateTimePickerDialog(Context context, final TextView dateTimeVieww) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = View.inflate(context, R.layout.dialog_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		// The 24-hour view keeps the hour in 0–23, which matches the two-digit padding below.
		timePicker.setIs24HourView(true);

		builder.setView(view);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Converts the picked year, month and day to yyyy-MM-dd.
				newDate = format.format(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth()).getTime());
				// Pads one-digit values with a leading zero, so hour 7 and minute 5 become
				// "07:05"; values of 10 and above are used as they are.
				newTime = (timePicker.getCurrentHour() <= 9 ? "0" + timePicker.getCurrentHour() : timePicker
						.getCurrentHour()) + ":"
						+ (timePicker.getCurrentMinute() <= 9 ? "0" + timePicker.getCurrentMinute() : timePicker
								.getCurrentMinute());

				// The result has the form "yyyy-MM-dd HH:mm", and this exact text is sent as
				// arrviceTime.
				dateTimeVieww.setText(newDate + " " + newTime);

			}
		});

		builder.setNegativeButton("取消", null);
		final AlertDialog dialog = builder.create();
		// The dialog can be closed only with its two buttons, so a tap outside does not dismiss
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records the "byyy" analytics event each time the screen is paused.
		MobclickAgent.onEvent(this, "byyy");
	}
}
