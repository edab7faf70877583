/*
 * Runs the screen where a user picks a monthly fuel amount, a discount plan and optional coin
 * credit, then pays for a fuel card top-up. Opening the screen loads the discount plans from the
 * "rule" endpoint into a ViewPager. The pager position, the amount text, the coin switch and the
 * fields mDiscount, mChargeMnoey and mDischarge together decide the total that is shown.
 * Confirming a payment asks the "oilCharge" endpoint for an order. The order then goes to the
 * Alipay SDK on a worker thread or to the UnionPay plugin through mHandler, or it is settled at
 * once when coins cover the whole price. After a successful payment the screen sends "payTure" and
 * reloads the user profile into SharedPreferences.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.DiscountInfoAdapter;
import net.mirerex.cheyouyou.domain.DiscountInfo;
import net.mirerex.cheyouyou.domain.ZhifubaoInfo;
import net.mirerex.cheyouyou.pay.alipay.PayResult;
import net.mirerex.cheyouyou.utils.ALiPayUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.WiperSwitch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all pricing and payment state in its fields, and every listener reads and writes them on
 * the main thread. The total text view is the value that later gets sent as the order price and
 * the signed price.
 */
public class BuyGasolineActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;

	private ImageView mBack;
	private ViewPager mPager;

	// 减钱的imageView
	private ImageView mMinus;

	// 增加钱的imageView
	private ImageView mAdd;

	// 每月加油金额
	private TextView mCharge;

	// 油卡卡号
	private TextView mOilCardNumber;

	// 优币总数
	private TextView mTotalUcoin;

	// 可用优币个数
	private TextView mDischargeNumber;

	// 优币开关
	private WiperSwitch mSwitch;

	// 总共多少油费
	private TextView mTotalPrice;

	// 确定去支付按钮
	private TextView mConfirmPay;

	/**
	 * Filled only by getDiscountInfo and indexed by mPager.getCurrentItem(). Every price helper
	 * and order request reads it, so they can only run after the "rule" response has loaded at
	 * least one plan.
	 */
	private List<DiscountInfo> mDiscountInfo;

	/**
	 * Scale out of 10, because the price helpers divide by 10. A value of 10 charges the full
	 * amount and 9.5 charges 95%.
	 */
	private Double mDiscount = 10.00;// 默认的折扣

	// 加钱部分
	private Integer mChargeMnoey = 100;// 默认每月加油金额
	/**
	 * Yuan taken off the total by coins. It is copied from the available-coin text when the switch
	 * turns on and set back to 0 when it turns off.
	 */
	private Integer mDischarge = 0;// 默认不用优币

	// 开关是否开启
	private boolean mIsSwitchChecked;

	/**
	 * Content area that stays hidden until the discount request succeeds.
	 */
	private RelativeLayout mRelativeLayout;

	// 优币的数量
	private int mUCoinCount;

	// 主容器
	private RelativeLayout mContainer;

	// 加载数据progressbar
	private ProgressBar mProgressBar;

	// 出错后的显示部分
	private LinearLayout mRequestInfo;

	// 重试按钮
	private ImageButton mRetry;

	// 支付宝支付
	private LinearLayout mAliPay;

	// 银联支付
	private LinearLayout mYinLianPay;

	// 选择支付Dialog
	private AlertDialog alertDialog;

	// 支付宝参数
	private ZhifubaoInfo mZhifuInfo;

	private String mToken;

	// 油卡号
	private String mOilCardNum;

	// 油卡id
	private String mOilCardId;

	/** 银联支付模式 */
	private final String mMode = "00";

	/**
	 * initView must run first, because initData writes into mOilCardNumber, which initView binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Because the layout is set here, the retry button's call to initView rebuilds and rebinds
		// the whole screen.
		setContentView(R.layout.activity_buy_gasoline);
		mContainer = (RelativeLayout) findViewById(R.id.layout);
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("我要加油");
		mTitle.setTextColor(Color.BLACK);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mPager = (ViewPager) findViewById(R.id.discount);
		mMinus = (ImageView) findViewById(R.id.minus);
		mAdd = (ImageView) findViewById(R.id.add);
		mCharge = (TextView) findViewById(R.id.charge_number);
		mOilCardNumber = (TextView) findViewById(R.id.et_oil_card_number);
		mTotalUcoin = (TextView) findViewById(R.id.uucoin_number);
		mDischargeNumber = (TextView) findViewById(R.id.availabe_uucoin);
		mSwitch = (WiperSwitch) findViewById(R.id.use_uucoin);
		mTotalPrice = (TextView) findViewById(R.id.total_price);
		mConfirmPay = (TextView) findViewById(R.id.confirm_to_pay);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
		mRetry = (ImageButton) findViewById(R.id.retry);

		// 优币数量
		mUCoinCount = Integer.parseInt((String) SPUtils.get(this, "uub", "0"));
		// The coin count comes from the "uub" preference, which saveUserInfoToLocal rewrites after
		// each payment. For example, 125 coins shows 125 here and 12 as available below, because
		// of integer division.
		mTotalUcoin.setText(mUCoinCount + "");

		// With fewer than 10 coins the available amount would be 0 yuan, so the switch is made
		// unclickable.
		if (mUCoinCount < 10) {
			mSwitch.setClickable(false);
		} else {
			mSwitch.setClickable(true);
		}

		// 可用优币的个数,10个优币相当于一元钱
		mDischargeNumber.setText(mUCoinCount / 10 + "");

		// Keeps up to six pages on each side attached, so the neighbouring plans stay drawn beside
		// the current one.
		mPager.setOffscreenPageLimit(6);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置ViewPager的动画
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Minus, add and confirm all go through this activity's onClick switch.
		mMinus.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mConfirmPay.setOnClickListener(this);
		mSwitch.setChecked(false);
		// Turning coins on or off changes mDischarge and then redraws the total and the
		// available-coin text.
		mSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				if (checkState) {
					mIsSwitchChecked = true;
					mDischarge = Integer.parseInt(mDischargeNumber.getText()
							.toString());
				} else {
					mIsSwitchChecked = false;
					mDischarge = 0;
				}

				// If coins exceed the discounted price, the total shows zero and the available
				// text shrinks to the whole-yuan part of that price. For example, a price of 8.55
				// with 12 available shows 0.00 and 8, and that text is what getOrderNum later
				// sends as "uub".
				if (Double.parseDouble(getTotalPrice()) <= 0.0) {
					mTotalPrice.setText("0.00");
					int actualPrice = (int) Double
							.parseDouble(getActualTotalPrice());
					mDischargeNumber.setText(actualPrice + "");

				} else {
					mDischargeNumber.setText(mUCoinCount / 10 + "");
					mTotalPrice.setText(getTotalPrice() + "");
				}
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reads the plan under the new page, then repeats the same coin-aware
				// recalculation that the switch listener uses.
				mDiscount = Double.parseDouble(mDiscountInfo.get(position)
						.getDiscount());
				if (mIsSwitchChecked) {

					// 算出优币抵扣后的钱数
					if (Double.parseDouble(getTotalPrice()) <= 0.0) {
						mTotalPrice.setText("0.0");
						int actualPrice = (int) Double
								.parseDouble(getActualTotalPrice());
						mDischargeNumber.setText(actualPrice + "");

					} else {
						mDischargeNumber.setText(mUCoinCount / 10 + "");
						mTotalPrice.setText(getTotalPrice() + "");
					}

				} else {
					// 设置折扣之后总共的钱
					mTotalPrice.setText(getActualTotalPrice() + "");
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 这个监听替换了 MyOnPageChangeListener，滑动时的重绘在这里做
				if (mContainer != null) {
					mContainer.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 修改金额的监听
		mCharge.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The amount text is changed only by addMoney and minusMoney, so setting it there
				// lands here and updates mChargeMnoey before the total is recomputed.
				mChargeMnoey = Integer.parseInt(mCharge.getText().toString());
				if (mIsSwitchChecked) {

					// 算出优币抵扣后的钱数
					if (Double.parseDouble(getTotalPrice()) <= 0.0) {
						mTotalPrice.setText("0.0");
						int actualPrice = (int) Double
								.parseDouble(getActualTotalPrice());
						mDischargeNumber.setText(actualPrice + "");

					} else {
						mDischargeNumber.setText(mUCoinCount / 10 + "");
						mTotalPrice.setText(getTotalPrice() + "");
					}

				} else {
					// 设置折扣之后总共的钱
					mTotalPrice.setText(getActualTotalPrice() + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 获取折扣信息
		getDiscountInfo();

		// 设置ontouch触发viewpager
		mContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes touches on the container to the pager, so swipes beside the visible page
				// still change the plan.
				return mPager.dispatchTouchEvent(event);
			}
		});

		// 返回
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {

		// 获取已保存的油卡
		mOilCardNum = (String) SPUtils.get(this, "num", "0");
		mOilCardId = (String) SPUtils.get(this, "num_id", "0");
		// "0" is the default for both keys, so a saved card is shown only when both its number and
		// its id were stored.
		if (!"0".equals(mOilCardNum) && !"0".equals(mOilCardId)) {
			mOilCardNumber.setText(formatCardNumber(mOilCardNum));
		}
	}

	// 每4位数字后加上空格 如:1234 5678 9012 3556
	private String formatCardNumber(String oilCarNumber) {
		// Inserts a space after each run of four digits unless that run ends the string. For
		// example, "123456" becomes "1234 56" and "12345678" becomes "1234 5678" with no trailing
		// space.
		return oilCarNumber.replaceAll("\\d{4}(?!$)", "$0 ");

	}

	/**
	 * 获取折扣活动信息
	 * */
	private void getDiscountInfo() {
		// The rule request sends an empty payload, and the reply carries the list of plans.
		JSONObject requestJsonBody = JsonUtils.makeJson("");
		HttpHelper.sendPost("rule", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						mProgressBar.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.VISIBLE);
						int statusCode = JsonUtils
								.getHeadStatusCode(responseResult.result);
						// On success with at least one plan, the adapter is set and the price is
						// seeded from the pager's current item, normally the first. mDischarge is
						// still 0 at that point, so the total is the plain discounted price.
						if (statusCode == Config.RESPONSE_CODE_SUCCESS) {
							mDiscountInfo = parseJson(responseResult.result);
							if (mDiscountInfo != null
									&& mDiscountInfo.size() > 0) {
								mPager.setAdapter(new DiscountInfoAdapter(
										mDiscountInfo));
								mDiscount = Double
										.parseDouble(mDiscountInfo.get(
												mPager.getCurrentItem())
												.getDiscount());
								mTotalPrice.setText(getTotalPrice() + "");
							}

						} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
							DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
						} else {
							ToastUtils.showSafeTost(BuyGasolineActivity.this,
									JsonUtils.getMsg(responseResult.result));
						}
					}

				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						mProgressBar.setVisibility(View.GONE);
						mRequestInfo.setVisibility(View.VISIBLE);
						// Retrying re-runs initView and initData, which sets the layout again and
						// sends a fresh discount request.
						mRetry.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								initView();
								initData();
							}
						});
					}
				});
	}

	/**
	 * 解析json数据
	 * 
	 * @param result
	 * @return
	 */
	protected List<DiscountInfo> parseJson(String result) {
		List<DiscountInfo> list = new ArrayList<DiscountInfo>();
		// Each entry in body.info becomes one DiscountInfo. On a JSONException the list keeps the
		// entries read before the failure, and the user gets a toast.
		JSONObject object = JsonUtils.deEncryptJson(result);
		try {
			JSONArray discoutInfo = object.getJSONObject("body")
					.getJSONArray("info");
			for (int i = 0; i < discoutInfo.length(); i++) {
				JSONObject infoJson = discoutInfo.getJSONObject(i);
				DiscountInfo info = new DiscountInfo();
				info.setDiscount(infoJson.getString("R_DISCOUNT"));
				info.setId(infoJson.getString("R_ID"));
				info.setMonth(infoJson.getString("R_MONTH"));
				info.setMsg(infoJson.getString("R_MSG"));
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showSafeTost(this, "获取优惠信息失败");
		}
		return list;
	}

	/**
	 * 选择油卡
	 * 
	 * @param view
	 */
	public void selectOilCard(View view) {
		Intent intent = new Intent(this, OilCardManagmentActivity.class);
		// Request code 1 marks the card picker, and onActivityResult handles it apart from payment
		// results.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, such as leaving the picker without a choice, changes nothing.
		if (data != null) {
			switch (requestCode) {
			case 1:
				mOilCardNumber.setText(formatCardNumber(data
						.getStringExtra("oil_card")));
				mOilCardNum = data.getStringExtra("oil_card");
				mOilCardId = data.getStringExtra("oil_card_id");
				break;

			// Any request code other than 1 is read as the UnionPay plugin's result in the
			// "pay_result" extra.
			default:
				/**
				 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
				 */
				String msg = "";
				String result = data.getExtras().getString("pay_result");
				/**
				 * "success" - 支付成功 "fail" - 支付失败 "cancel" - 用户取消
				 */
				if (result.equalsIgnoreCase("success")) {
					msg = "支付成功";
					// Tells the server the UnionPay payment went through, using paytype "2", then
					// reloads the profile so coin and card values update.
					shakeHands("2");
					refershUserData();
				} else if (result.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (result.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				showPayResultDialog(msg);
				break;
			}
		}

	}

	/**
	 * 显示支付结果
	 * */
	private void showPayResultDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the success message closes the screen; failure or cancel leaves it open for
				// another try.
				if (msg.equals("支付成功")) {
					finish();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus:
			minusMoney();
			break;

		case R.id.add:
			addMoney();
			break;
		case R.id.confirm_to_pay:
			showSelectDialog();
			break;
		// These two ids belong to the rows inflated in showSelectDialog, which register this
		// activity as their listener.
		case R.id.ll_zhifubao_pay:
			// 支付宝支付
			getZhifuInfo("1");
			alertDialog.dismiss();
			break;
		case R.id.ll_yinlian_pay:
			// 银联支付
			jumpToYinlianPay();
			alertDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/** 订单号 */
	private String mOrderNumber;

	/** 银联支付的tn */
	private String mBankTn;

	/**
	 * 获取订单信息
	 * */
	private void getOrderNum(final String payType) {
		// token 用于调用付款相关api的token, carId 加油卡id, mongey 加油金额(已经打折),
		// rId 折扣id, monthly 每月加油金额
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
				.get(UIUtils.getContext(), "token", ""), "carId", mOilCardId,
				"mongey", mTotalPrice.getText().toString(), "rId",
				mDiscountInfo.get(mPager.getCurrentItem()).getId(), "uub",
				mIsSwitchChecked ? mDischargeNumber.getText().toString() : "0",
				"monthly", mCharge.getText().toString(), "paytype", payType);
		// The request takes the current plan id, the shown total as the price, and the coin text
		// only when the switch is on. payType "1" means UnionPay, "0" means a zero total paid
		// entirely by coins, and the empty string from getZhifuInfo means Alipay.
		HttpHelper.sendPost("oilCharge", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						int statusCode;
						try {
							statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
								mOrderNumber = JsonUtils
										.deEncryptJson(responseResult.result)
										.getJSONObject("body")
										.getString("orderNum");
								mBankTn = JsonUtils
										.deEncryptJson(responseResult.result)
										.getJSONObject("body")
										.getString("banktn");
								// The UnionPay trade number goes through mHandler, so the plugin
								// starts from handleMessage.
								if ("1".equals(payType)) {
									Message msg = mHandler.obtainMessage();
									msg.obj = mBankTn;
									msg.what = YIN_LIAN_PAY;
									mHandler.sendMessage(msg);
									DialogUtils.dismissProcessDialog();
								} else if ("0".equals(payType)) {
									// 刷新数据
									refershUserData();
									// No external payment is needed when the total is zero, so the
									// order reply itself counts as success.
									showPayResultDialog("支付成功");
								} else {
									// Alipay signing uses the key that getZhifuInfo stored in
									// mZhifuInfo, so this branch depends on that call having run
									// first.
									jumpToAliPay(mOrderNumber, mZhifuInfo
											.getPrivateKey());
								}
							} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
								DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
							} else {
								ToastUtils.showSafeTost(UIUtils.getContext(),
										JsonUtils
												.getMsg(responseResult.result));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						DialogUtils.dismissProcessDialog();
						// For a coin-only order a failure shows in the result dialog; other
						// payment types show the network toast.
						if ("0".equals(payType)) {
							showPayResultDialog("支付失败,请重试");
						} else {
							ToastUtils.showSafeTost(UIUtils.getContext(),
									UIUtils.getResource().getString(
											R.string.net_problem));
						}

					}
				});
	}

	/**
	 * 跳转到银联支付
	 * */
	private void jumpToYinlianPay() {
		// Shows the progress dialog first; getOrderNum's callbacks dismiss it.
		DialogUtils.showProcessDialog(this, "支付中...");
		getOrderNum("1");
	}

	/**
	 * 显示支付方式选择框
	 */
	private void showSelectDialog() {
		// 当没有添加油卡时,不让用户继续访问
		if (TextUtils.isEmpty(mOilCardNumber.getText().toString())) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请添加油卡卡号");
		} else if (Double.parseDouble(mTotalPrice.getText().toString()) <= 0.0) {
			// A total of zero or less skips the method dialog and places a coin-only order
			// directly.
			DialogUtils.showProcessDialog(this, "支付中...");
			getOrderNum("0");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = View.inflate(this, R.layout.dialog_select_pay_method,
					null);
			mAliPay = (LinearLayout) v.findViewById(R.id.ll_zhifubao_pay);
			mYinLianPay = (LinearLayout) v.findViewById(R.id.ll_yinlian_pay);
			mAliPay.setOnClickListener(this);
			mYinLianPay.setOnClickListener(this);
			builder.setView(v);
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * 添加钱
	 */
	private void addMoney() {
		// Steps up by 100 and re-enables minus. Setting the text fires the TextWatcher, which
		// recomputes the total.
		int goodsCount = Integer.parseInt(mCharge.getText().toString());
		goodsCount += 100;
		if (goodsCount >= 100) {
			mMinus.setImageResource(R.drawable.icon_minus);
			mMinus.setClickable(true);
		}
		mCharge.setText(goodsCount + "");

	}

	/**
	 * 减钱
	 */
	private void minusMoney() {
		// Steps down by 100 but never below 100, and minus is disabled once 100 is reached. For
		// example, 200 becomes 100 and minus turns grey.
		int goodsCount = Integer.parseInt(mCharge.getText().toString());
		if (goodsCount > 100) {
			goodsCount -= 100;
		}
		if (goodsCount == 100) {
			mMinus.setImageResource(R.drawable.icon_minus_disable);
			mMinus.setClickable(false);
		}
		mCharge.setText(goodsCount + "");
	}

	/**
	 * 调起支付宝支付sdk
	 * */
	private void jumpToAliPay(final String orderNum, String rsa) {
		// 订单
		String orderInfo = ALiPayUtils
				.getOrderInfo(
						"购买汽油",
						"汽油-"
								+ mDiscountInfo
										.get(mPager.getCurrentItem())
										.getDiscount() + "折加油",
						mTotalPrice.getText().toString(), orderNum, mZhifuInfo);
		// 对订单做RSA签名
		String sign = ALiPayUtils.sign(orderInfo, rsa);
		// The order string, the sign and the price all use the shown total and the current plan's
		// discount, so the pager must not move between ordering and signing.
		try {
			// 仅需对sign做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ ALiPayUtils.getSignType();

		// PayTask.pay blocks until the Alipay flow ends. Its result string is posted to mHandler
		// as SDK_PAY_FLAG so the dialogs run on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BuyGasolineActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 1;
	private static final int YIN_LIAN_PAY = 3;

	/**
	 * Created as a field while the activity is built, so it is bound to the main looper. Both the
	 * Alipay thread and the order callback post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YIN_LIAN_PAY:
				String tn = (String) msg.obj;
				// Starts the UnionPay plugin with the trade number from the order reply and the
				// mode in mMode. The plugin's result comes back through onActivityResult's default
				// branch.
				doStartUnionPayPlugin(this, tn, mMode);
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// 刷新数据
					refershUserData();
					// Reports the Alipay payment to the server with paytype "1", after the profile
					// refresh has been started.
					shakeHands("1");
					showPayResultDialog("支付成功");

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
					// 最终交易是否成功以服务端异步通知为准（小概率状态）
					showPayResultDialog("支付失败");
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 握手
	 * */
	protected void shakeHands(String payType) {
		// Sends the order number and bank trade number stored by getOrderNum, together with the
		// current total. Its responses are ignored.
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				SPUtils.get(this, "token", ""), "orderid", mOrderNumber,
				"banktn", mBankTn, "price", mTotalPrice.getText().toString(),
				"paytype", payType);
		HttpHelper.sendPost("payTure", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
					}
				});
	}

	/**
	 * 调起银联支付
	 * 
	 * @param handler
	 * @param tn
	 * @param mode
	 */
	protected void doStartUnionPayPlugin(Handler handler, String tn, String mode) {
		// mode参数说明： 01 代表银联正式环境 00 代表银联测试环境，该环境中不发生真实交易
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
				mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logs the "wyjy" analytics event every time the screen pauses.
		MobclickAgent.onEvent(this, "wyjy");
	}

	/**
	 * 获取实际打折后的总价
	 * */
	private String getActualTotalPrice() {
		// Price before coins is the monthly amount times the discount times the plan months,
		// divided by 10. For example, 100 × 9.5 × 12 / 10 = 1140.00.
		return new DecimalFormat("0.00").format((mChargeMnoey * mDiscount
				* Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem())
						.getMonth()) / 10));
	}

	/**
	 * 获取打折并扣除优币抵扣后的总价
	 * */
	private String getTotalPrice() {
		// Same formula minus mDischarge. With 100, 9.5, 12 months and 50 coin yuan, this gives
		// 1090.00, and a negative result makes the callers show zero.
		return new DecimalFormat("0.00").format((mChargeMnoey * mDiscount
				* Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem())
						.getMonth()) / 10 - mDischarge));
	}

	/**
	 * 请求支付
	 * */
	private void getZhifuInfo(final String payMethod) {
		// The "payAction" request asks for payment settings; paymode "1" is what the Alipay row
		// sends.
		DialogUtils.showProcessDialog(this, "支付中...");
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject payMethodJson = JsonUtils.makeJson("token", mToken,
				"paymode", payMethod);
		HttpHelper.sendPost("payAction", payMethodJson,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						String result = responseResult.result;

						if (JsonUtils.getHeadStatusCode(result) == Config.RESPONSE_CODE_SUCCESS) {
							JSONObject deEncryptJson = JsonUtils
									.deEncryptJson(result);
							if (payMethod == "1") {
								mZhifuInfo = parseAliInfo(deEncryptJson);
							}

							// Alipay settings are parsed only when payMethod is "1", then an order
							// is placed with an empty payType, which getOrderNum sends down its
							// Alipay branch.
							getOrderNum("");
						} else {
							DialogUtils.dismissProcessDialog();
							ToastUtils.showSafeTost(BuyGasolineActivity.this,
									JsonUtils.getMsg(result));
						}
					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						DialogUtils.dismissProcessDialog();
						ToastUtils.showSafeTost(UIUtils.getContext(),
								UIUtils.getResource().getString(
										R.string.net_problem));
					}
				});
	}

	/**
	 * 解析json
	 * 
	 * @param deEncryptJson
	 * @return
	 */
	protected ZhifubaoInfo parseAliInfo(JSONObject deEncryptJson) {
		// Reads partner, seller, signing key and callback URL from body.info. A missing field
		// stops the parsing, and the object keeps only the values set before it.
		ZhifubaoInfo zhifuInfo = new ZhifubaoInfo();
		try {
			JSONObject info = deEncryptJson.getJSONObject("body")
					.getJSONObject("info");
			String partner = info.getString("partner");
			zhifuInfo.setPartner(partner);
			String seller = info.getString("seller");
			zhifuInfo.setSeller(seller);
			String privateKey = info.getString("privateKey");
			zhifuInfo.setPrivateKey(privateKey);
			String callBackUrl = info.getString("callBackUrl");
			zhifuInfo.setCallBackUrl(callBackUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zhifuInfo;
	}

	/**
	 * 更新本地用户数据信息
	 * */
	protected void refershUserData() {
		String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
		HttpHelper.sendPost("myInfo", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						// Local profile data is overwritten only on a success status; failures are
						// ignored.
						if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
							saveUserInfoToLocal(responseResult.result);
						}
					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}

	/**
	 * 更新userinfo 数据
	 * */
	protected void saveUserInfoToLocal(String infoJson) {
		// Overwrites the preferences this screen reads on its next open, including "uub", "num"
		// and "num_id". A JSONException stops the writes, and the keys already written stay
		// updated.
		JSONObject object = JsonUtils.deEncryptJson(infoJson);
		try {
			JSONObject userInfoJsonObj = object.getJSONObject("body")
					.getJSONObject("userinfo");
			SPUtils.put(UIUtils.getContext(), "car_num",
					userInfoJsonObj.getString("car_num"));
			SPUtils.put(UIUtils.getContext(), "name",
					userInfoJsonObj.getString("name"));
			SPUtils.put(UIUtils.getContext(), "uub",
					userInfoJsonObj.getString("uub"));
			SPUtils.put(UIUtils.getContext(), "car_model",
					userInfoJsonObj.getString("car_model"));
			// The gender code "F" is stored as "女" and "N" as "未设置"; any other code is stored as
			// "男".
			if ("F".equals(userInfoJsonObj.getString("gender"))) {
				SPUtils.put(UIUtils.getContext(), "gender", "女");

			} else if ("N".equals(userInfoJsonObj.getString("gender"))) {
				SPUtils.put(UIUtils.getContext(), "gender", "未设置");
			} else {
				SPUtils.put(UIUtils.getContext(), "gender", "男");
			}
			SPUtils.put(UIUtils.getContext(), "buy_car_date",
					userInfoJsonObj.getString("buy_car_date"));
			SPUtils.put(UIUtils.getContext(), "invit_code",
					userInfoJsonObj.getString("invit_code"));
			SPUtils.put(UIUtils.getContext(), "head_url",
					userInfoJsonObj.getString("photo"));
			SPUtils.put(UIUtils.getContext(), "mobile",
					userInfoJsonObj.getString("mobile"));
			SPUtils.put(UIUtils.getContext(), "money",
					userInfoJsonObj.getString("money"));
			SPUtils.put(UIUtils.getContext(), "coupans",
					userInfoJsonObj.getString("coupans"));
			SPUtils.put(UIUtils.getContext(), "save_money",
					userInfoJsonObj.getString("save_money"));
			SPUtils.put(UIUtils.getContext(), "car_brand",
					userInfoJsonObj.getString("car_brand"));
			SPUtils.put(UIUtils.getContext(), "car_pailiang",
					userInfoJsonObj.getString("car_pailiang"));
			SPUtils.put(UIUtils.getContext(), "num_id",
					userInfoJsonObj.getString("num_id"));
			SPUtils.put(UIUtils.getContext(), "num",
					userInfoJsonObj.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position is in page widths from the centred page. Pages within one width shrink and fade as
	 * they leave the centre, and pages farther out keep MIN_ALPHA.
	 */
	private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(MIN_ALPHA);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// At position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈
				// 0.67. At 0.5 or beyond, the scale stays at 0.85 and the alpha at 0.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// The shift pulls each shrunken page back toward the centre by half its
					// horizontal margin loss, minus a quarter of the vertical one.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(MIN_ALPHA);
			}
		}

	}

	/**
	 * viewpager变化监听
	 * 
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Redraws the container on every scroll step, so the scaled neighbouring pages are
			// repainted while they move.
			if (mContainer != null) {
				mContainer.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
