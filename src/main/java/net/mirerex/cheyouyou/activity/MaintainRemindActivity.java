/*
 * Works out the next maintenance date from the purchase date, the last maintenance date and the
 * mileage the user enters. initData refills the form from preferences stored under the user's
 * mobile number. requestService checks that no field is empty, then calls CompareToDate through
 * static fields it fills first. It then saves or clears the per-user values and posts them. A
 * successful reply carries tip_date, which showRemindDialog shows to the user.
 */
package net.mirerex.cheyouyou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养提醒
 */
public class MaintainRemindActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleText;
	private ImageView mBack;
	private TextView mPurchaseDate;
	private TextView mLastMaintainDate;
	private EditText mLastMaintainMileage;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	private ImageView mIv;
	private String mobileNum;
	private boolean isRemember;
	/**
	 * These fields are static because the static CompareToDate reads them; requestService must
	 * assign both before calling it.
	 */
	private static String purchaseDate;
	private static String lastMaintainDate;

	/**
	 * Next maintenance date text from the server reply, read by showRemindDialog.
	 */
	private String tip_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_maintain_remind);
		// The screen title comes from the "title" intent extra.
		String itemText = this.getIntent().getStringExtra("title");
		setContentView(R.layout.activity_maintain_remind);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(itemText);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mPurchaseDate = (TextView) findViewById(R.id.date_of_bought_car);
		mLastMaintainDate = (TextView) findViewById(R.id.last_time_maintain_date);
		mLastMaintainMileage = (EditText) findViewById(R.id.last_time_insurance_mileage);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);

		initAnim();

		// 设置监听
		mPurchaseDate.setOnClickListener(this);
		mLastMaintainDate.setOnClickListener(this);
		mLastMaintainMileage.setOnClickListener(this);
		mRememberInfo.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// The stored mobile number scopes the three saved values, so each account keeps its own
		// form data.
		mobileNum = (String) SPUtils.get(this, "mobile", "");
		String payCarDate = (String) SPUtils.get(mobileNum, this, "USER_PAY_CAR", "");
		String lastKeepDate = (String) SPUtils.get(mobileNum, this, "USER_LAST_KEEP", "");
		String lastKm = (String) SPUtils.get(mobileNum, this, "USER_LAST_KM", "");
		// The form is refilled only when all three values are stored; otherwise it shows hints and
		// the remember box is unchecked.
		if (!TextUtils.isEmpty(payCarDate) && payCarDate != null && !TextUtils.isEmpty(lastKeepDate)
				&& lastKeepDate != null && !TextUtils.isEmpty(lastKm) && lastKm != null) {

			mPurchaseDate.setText(payCarDate);
			mLastMaintainDate.setText(lastKeepDate);
			mLastMaintainMileage.setText(lastKm);
			mRememberInfo.setChecked(true);
		} else {
			mPurchaseDate.setHint("购车日期");
			mLastMaintainDate.setHint("上次保养日期");
			mLastMaintainMileage.setHint("上次保养公里数");
			mRememberInfo.setChecked(false);
		}

	}

	private void requestService() {
		// The remember choice is also sent to the server, as message "1" or "0".
		isRemember = mRememberInfo.isChecked();

		purchaseDate = mPurchaseDate.getText().toString();
		lastMaintainDate = mLastMaintainDate.getText().toString();

		String lastMaintainMileage = mLastMaintainMileage.getText().toString();

		// Only the first empty field is reported, in the order purchase date, last maintenance
		// date, mileage.
		if (TextUtils.isEmpty(purchaseDate)) {
			ToastUtils.showSafeTost(this, "请选择购车日期！");
		} else if (TextUtils.isEmpty(lastMaintainDate)) {
			ToastUtils.showSafeTost(this, "请选择上次保养日期！");
		} else if (TextUtils.isEmpty(lastMaintainMileage)) {
			ToastUtils.showSafeTost(this, "请输入上次保养公里数！");
		} else {
			// CompareToDate has already shown its own toast when it fails, so nothing else is done
			// here.
			if (!CompareToDate()) {
				return;
			}
			// The local save happens before the request, so the stored values change even if the
			// request later fails.
			write2Local();

			if (!NetUtils.isConnected(this)) {
				ToastUtils.showSafeTost(this, UIUtils.getResource().getString(R.string.net_problem));
			}
			JSONObject makeJson = JsonUtils.makeJson("date", mPurchaseDate.getText().toString(), "keep_date",
					mLastMaintainDate.getText().toString(), "keep_km", mLastMaintainMileage.getText().toString(),
					"token", (String) SPUtils.get(this, "token", ""), "message", isRemember ? "1" : "0");

			HttpHelper.sendPost("keepDate", makeJson, new HttpHelper.SuccessCallBack() {
				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					// The body is read from the decrypted JSON, while the status code is read from
					// the raw result.
					JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
					int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
					if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
						try {
							JSONObject body = deEncryptJson.getJSONObject("body");
							tip_date = body.getString("tip_date");
							showRemindDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
						DialogUtils.showConfrimDialog(MaintainRemindActivity.this);
					} else {
						ToastUtils.showSafeTost(MaintainRemindActivity.this, JsonUtils.getMsg(responseResult.result));
					}
				}
			}, new HttpHelper.FailureCallBack() {
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showSafeTost(MaintainRemindActivity.this, UIUtils.getResource().getString(R.string.net_problem));
				}
			});
		}
	}

	private void initAnim() {

		// One animation instance is shared by the four input views, so they animate together.
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.service_in_1);
		mPurchaseDate.startAnimation(animation1);
		mLastMaintainDate.startAnimation(animation1);
		mLastMaintainMileage.startAnimation(animation1);
		mRememberInfo.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.service_in_2);
		mSubmit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.date_of_bought_car:
			CalenderUtils.showDatePickerDialog(this, mPurchaseDate);
			break;
		case R.id.btn_submit:
			requestService();
			break;
		case R.id.last_time_maintain_date:
			CalenderUtils.showDatePickerDialog(this, mLastMaintainDate);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据是否勾选记住信息，保存或清除本地数据
	 */
	private void write2Local() {
		// Saving and clearing use the same three keys that initData reads, so an unchecked box
		// makes the next visit start empty.
		if (mRememberInfo.isChecked()) {
			SPUtils.put(mobileNum, this, "USER_PAY_CAR", mPurchaseDate.getText().toString());
			SPUtils.put(mobileNum, this, "USER_LAST_KEEP", mLastMaintainDate.getText().toString());
			SPUtils.put(mobileNum, this, "USER_LAST_KM", mLastMaintainMileage.getText().toString());
		} else {
			SPUtils.remove(mobileNum, this, "USER_PAY_CAR");
			SPUtils.remove(mobileNum, this, "USER_LAST_KEEP");
			SPUtils.remove(mobileNum, this, "USER_LAST_KM");
		}
	}

	/**
	 * 显示提醒的对话框
	 */
	private void showRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View	v = View.inflate(this, R.layout.dialog_remind, null);
		TextView	remindContent = (TextView) v.findViewById(R.id.remind_content);
		remindContent.setText("尊敬的用户您好！您的爱车将在" + tip_date + "进行下一次保养,请您做好相关安排！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setView(v);
		builder.create().show();
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean CompareToDate() {
		boolean flag = true;
		long now = System.currentTimeMillis();
		Date CurrTime = new Date(now);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date lastDate = format.parse(lastMaintainDate);
			Date purDate = format.parse(purchaseDate);
			if (lastDate.before(purDate)) {
				ToastUtils.showSafeTost(UIUtils.getContext(), "您输入的上次保养日期应在购车日期之后");
				flag = false;
			} else if (lastDate.after(CurrTime)) {
				ToastUtils.showSafeTost(UIUtils.getContext(), "您输入的上次保养日期不能超过当前日期");
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Records the "bytx" analytics event each time the screen is paused.
		MobclickAgent.onEvent(this, "bytx");
	}
}
