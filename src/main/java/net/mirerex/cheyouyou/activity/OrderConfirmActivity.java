/*
 * Lets the user confirm an order of up to two goods variants, pick a delivery address and a
 * payment method, then pay through Alipay or UnionPay. onCreate must build the views before
 * initData fills them from the launching Intent's extras. Picking Alipay first fetches the
 * merchant parameters into mZhifuInfo, and submitting posts goodsOrder to get an order number and
 * bank token. The Alipay result and the UnionPay launch both go through mHandler on the main
 * thread, while the UnionPay result comes back through onActivityResult. A successful payment is
 * reported with shakeHands, and refershUserData then reloads the user's profile into SPUtils.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.domain.ZhifubaoInfo;
import net.mirerex.cheyouyou.pay.alipay.PayResult;
import net.mirerex.cheyouyou.utils.ALiPayUtils;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The two address request codes tell address results apart in onActivityResult; any other
	 * request code that returns data is read as a UnionPay result.
	 */
	private static final int CHOOSE_ADDRESS_REQUEST_CODE = 1;
	private static final int EDIT_ADDRESS_REQUEST_CODE = 2;
	/**
	 * mHandler message codes: SDK_PAY_FLAG carries the Alipay result string, and YIN_LIAN_PAY (3)
	 * carries the bank token used to start the UnionPay plugin.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private final String mMode = "00";
	// "01": 开发 "00":生产

	private static final int YIN_LIAN_PAY = 3;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mPayWays;
	private TextView mTotalPriceCount;
	private ImageView mFirstGoodsImg;
	private TextView mFirstGoodsName;
	private TextView mFirstPrice;
	private TextView mFirstGoodsCount;
	private TextView mFirstUuCount;
	private ImageView mSecondGoodsImg;
	private TextView mSecondGoodsName;
	private TextView mSecondPrice;
	private TextView mSecondGoodsCount;
	private TextView mSecondUuCount;
	private TextView mSubmit;
	private RelativeLayout mPayWay;
	private TextView mAliPay;
	private RelativeLayout mChangeAddress;
	private RelativeLayout mChooseAdress;
	private TextView mUserName;
	private TextView mPhoneNumber;
	private TextView mAddressInfo;
	private AlertDialog alertDialog;
	private TextView mYinLianPay;
	private LinearLayout mZFBPay;
	private LinearLayout mYilPay;
	private View mFirstGoods;
	private View mSecondGoods;
	private static int position = -1;
	private Intent mIntent;
	/**
	 * Address currently shown. It is set from the default address fetched from the server or from
	 * the address screen's result, and its id is sent as addressId when the order is placed.
	 */
	private AddressInfo info;
	private ArrayList<AddressInfo> mAddressList;
	// 生成的订单号
	private String mOrderNumber;
	private String mExpressType;
	/**
	 * Filled only after the user picks Alipay and payAction succeeds; jumpToAliPay reads its key
	 * and fields to build and sign the order.
	 */
	private ZhifubaoInfo mZhifuInfo;
	private String mToken;
	private BrandGoodsModel.BrandGoodsInfo mGoodsinfo;
	/**
	 * Bank token returned by goodsOrder, passed to the UnionPay plugin and echoed back in
	 * shakeHands.
	 */
	private String mBankTn;
	/**
	 * Sum of both variants' counts parsed from the Intent. For example, first "2" and second "3"
	 * give 5, which is sent as "total". A count of "0" is never parsed, so the sum stays at its
	 * default 0.
	 */
	int mGoodsTotalNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	/**
	 * Reads goods_info and the per-variant counts; both count extras must be numeric strings,
	 * because Integer.parseInt runs on any value other than "0".
	 */
	private void initData() {
		mGoodsinfo = (BrandGoodsModel.BrandGoodsInfo) getIntent().getSerializableExtra("goods_info");
		BitmapHelper.getBitmapUtils().display(mFirstGoodsImg, mGoodsinfo.G_PHOTO);
		if("0".equals(getIntent().getStringExtra("firs_good_count"))){
			mFirstGoods.setVisibility(View.GONE);
		}else{
			mFirstGoods.setVisibility(View.VISIBLE);
			mFirstGoodsName.setText(mGoodsinfo.G_NAME+"/"+mGoodsinfo.list.get(0).getG_SPEC()+"L");
			mFirstUuCount.setText(mGoodsinfo.list.get(0).getG_UUB());
			mFirstPrice.setText("￥"+mGoodsinfo.list.get(0).getG_PRICE());
			mFirstGoodsCount.setText("x "+ getIntent().getStringExtra("firs_good_count"));
			mGoodsTotalNum = Integer.parseInt(getIntent().getStringExtra("firs_good_count"));
			// Stores the chosen count on the variant itself, so that JsonUtils.makeOrder can
			// include it when the order is submitted.
			mGoodsinfo.list.get(0).setGoodNumber(getIntent().getStringExtra("firs_good_count"));
		}
		// A second row is shown only when the goods have exactly two variants and the second count
		// is not "0".
		if(mGoodsinfo.list.size()==2){
			if("0".equals(getIntent().getStringExtra("second_good_count"))){
				mSecondGoods.setVisibility(View.GONE);
			}else{
				mSecondGoods.setVisibility(View.VISIBLE);
				BitmapHelper.getBitmapUtils().display(mSecondGoodsImg, mGoodsinfo.G_PHOTO);
				mSecondGoodsName.setText(mGoodsinfo.G_NAME+"/"+mGoodsinfo.list.get(1).getG_SPEC()+"L");
				mSecondPrice.setText("￥"+mGoodsinfo.list.get(1).getG_PRICE());
				mSecondUuCount.setText(mGoodsinfo.list.get(1).getG_UUB());
				mSecondGoodsCount.setText("x "+ getIntent().getStringExtra("second_good_count"));
				mGoodsinfo.list.get(1).setGoodNumber(getIntent().getStringExtra("second_good_count"));
				mGoodsTotalNum += Integer.parseInt(getIntent().getStringExtra("second_good_count"));
			}
		}else{
			mSecondGoods.setVisibility(View.GONE);
		}
		mTotalPriceCount.setText(getIntent().getStringExtra("total_price_count"));
		// With radio_id "2" both address rows are hidden, no address is fetched, and express type
		// "2" is sent with the order; checkDataValid then skips the address check.
		if("2".equals(getIntent().getStringExtra("radio_id"))){
			mChooseAdress.setVisibility(View.GONE);
			mChangeAddress.setVisibility(View.GONE);
			mExpressType = "2";
		}else{
			mExpressType = "1";
			getAddressInfo();
		}
	}

	/**
	 * Asks myAddress for the user's list and shows the default entry, or shows the "choose
	 * address" row when none is flagged default.
	 */
	private void getAddressInfo() {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "actions", "list");
		HttpHelper.sendPost("myAddress", requestJsonBody, new HttpHelper.SuccessCallBack() {

			public void onSuccess(ResponseInfo<String> responseResult) {
				try {
					String jsonResult = responseResult.result;
					int code = JsonUtils.getHeadStatusCode(jsonResult);
					if (Config.RESPONSE_CODE_SUCCESS == code) {
						mAddressList = parseJson(jsonResult);
						if (mAddressList != null && mAddressList.size() >= 0) {
							info = getDefaultAddress();
							if (info != null) {
								mChooseAdress.setVisibility(View.GONE);
								mChangeAddress.setVisibility(View.VISIBLE);
								mUserName.setText(info.getUsername());
								mPhoneNumber.setText(info.getPhonenumber());
								mAddressInfo.setText(info.getAdressdetail());
							} else {
								mChooseAdress.setVisibility(View.VISIBLE);
								mChangeAddress.setVisibility(View.GONE);
							}
						} else {
							mChooseAdress.setVisibility(View.VISIBLE);
							mChangeAddress.setVisibility(View.GONE);
						}

					} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == code) {
						DialogUtils.dismissProcessDialog();
						DialogUtils.showConfrimDialog(OrderConfirmActivity.this);
					} else {
						ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(jsonResult));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
			}
		});
	}

	/**
	 * Scans the whole list and returns the last entry flagged default in list order, or null when
	 * none is flagged.
	 */
	protected AddressInfo getDefaultAddress() {
		AddressInfo address = null;
		for (AddressInfo info : mAddressList) {
			if (info.isdefault()) {
				address = info;
			}
		}
		return address;
	}

	/**
	 * Decrypts the response and maps each body.info entry to an AddressInfo, putting default
	 * entries at index 0. If a JSONException occurs, the entries parsed so far are returned.
	 */
	protected static ArrayList<AddressInfo> parseJson(String jsonResult) {
		ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
		JSONObject object = JsonUtils.deEncryptJson(jsonResult);

		try {
			JSONArray infoArray = object.getJSONObject("body").getJSONArray(
					"info");
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject infoJson = infoArray.getJSONObject(i);
				AddressInfo info = new AddressInfo();
				info.setPhonenumber(infoJson.getString("PHONE"));
				info.setId(infoJson.getString("ID"));
				info.setdefualt(infoJson.getString("IS_DEFAULT"));
				info.setUserId(infoJson.getString("USER_ID"));
				info.setUsername(infoJson.getString("CONSIGNEE"));
				info.setAdressdetail(infoJson.getString("ADDRESS"));
				if (info.isdefault()) {
					list.add(0, info);
				} else {
					list.add(info);

				}

			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void initView() {
		setContentView(R.layout.activity_order_confirm);

		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mPayWays = (TextView) findViewById(R.id.pay_way);
		mPayWay = (RelativeLayout) findViewById(R.id.rl_choose_pay_way);
		mChooseAdress = (RelativeLayout) findViewById(R.id.choose_adress);
		mChangeAddress = (RelativeLayout) findViewById(R.id.rl_address_info);
		mUserName = (TextView) findViewById(R.id.user_name_info);
		mPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mAddressInfo = (TextView) findViewById(R.id.text_address_detail);
		mTotalPriceCount = (TextView) findViewById(R.id.price_count);
		// Both goods rows include the same item layout, so each child view is found inside its own
		// row container to keep the two rows apart.
		mFirstGoodsImg = (ImageView) findViewById(R.id.first_goods)
				.findViewById(R.id.icon_oil);
		mFirstGoodsName = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.oil_type);
		mFirstPrice = (TextView) findViewById(R.id.first_goods).findViewById(
				R.id.sigle_price);
		mFirstGoodsCount = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.goods_count);
		mFirstUuCount = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.uu_count);
		mSecondGoodsImg = (ImageView) findViewById(R.id.second_goods)
				.findViewById(R.id.icon_oil);
		mSecondGoodsName = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.oil_type);
		mSecondPrice = (TextView) findViewById(R.id.second_goods).findViewById(
				R.id.sigle_price);
		mSecondGoodsCount = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.goods_count);
		mSecondUuCount = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.uu_count);
		mSubmit = (TextView) findViewById(R.id.submit_btn);
		mFirstGoods= findViewById(R.id.first_goods);
		mSecondGoods =findViewById(R.id.second_goods);
		mTitle.setText("订单确认");
		mTitle.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		// Aligns the chosen payment label to the right and vertically centres it in its row.
		mPayWays.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mPayWay.setOnClickListener(this);
		mChooseAdress.setOnClickListener(this);
		mChangeAddress.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit_btn:
			// checkDataValid returns an empty string when the input is valid, or the message to
			// show when it is not.
			if (TextUtils.isEmpty(checkDataValid())) {
				getOrderNum(getPayMethod());
			} else {
				ToastUtils.showSafeTost(UIUtils.getContext(), checkDataValid());
			}

			break;
		case R.id.choose_adress:
			mIntent = new Intent(this, ManagementAdressActivity.class);
			startActivityForResult(mIntent, CHOOSE_ADDRESS_REQUEST_CODE);
			break;
		case R.id.rl_address_info:
			mIntent = new Intent(this, ManagementAdressActivity.class);
			if (info != null) {
				mIntent.putExtra("address_id", info.getId());
			}

			startActivityForResult(mIntent, EDIT_ADDRESS_REQUEST_CODE);
			break;
		case R.id.rl_choose_pay_way:
			showSelectDialog();
			break;
		// Alipay is not marked as chosen yet; getZhifuInfo sets the label only after payAction
		// succeeds.
		case R.id.ll_zhifubao_pay:
			alertDialog.dismiss();
			getZhifuInfo("1"); // 1:支付宝支付
			break;
		// UnionPay needs no setup request, so only the label is set.
		case R.id.ll_yinlian_pay:
			mPayWays.setText(mYinLianPay.getText().toString().trim());
			alertDialog.dismiss();
			break;
		}
	}

	/**
	 * Maps the displayed label to the paytype sent to goodsOrder. The UnionPay option's label
	 * gives "1", and any other label gives an empty string, which getOrderNum then treats as
	 * Alipay.
	 */
	private String getPayMethod() {
		String resule = "";
		if ("银联卡".equals(mPayWays.getText().toString())) {
			resule = "1";
		}
		return resule;
	}

	/**
	 * The address is required unless radio_id is "2", and it counts as filled only when the
	 * address-info row is visible. A payment method counts as chosen once the label text is
	 * non-empty.
	 */
	private String checkDataValid() {
		String result = "";
		if (!"2".equals(getIntent().getStringExtra("radio_id"))
				&& mChangeAddress.getVisibility() != View.VISIBLE) {
			result = "请填写地址";
		} else if (TextUtils.isEmpty(mPayWays.getText().toString())) {
			result = "请选择支付方式";
		}
		return result;
	}

	/**
	 * 获取订单编号
	 */
	private void getOrderNum(final String payType) {
		// Posts goodsOrder with the goods list, express type, displayed total, item count, address
		// id ("" when none) and paytype. The progress dialog is dismissed in both callbacks.
		DialogUtils.showProcessDialog(this, "提交中...");
		JSONObject requestJsonBody = JsonUtils.makeJson("token", 
				(String) SPUtils.get(UIUtils.getContext(), "token", ""),
				"goodslist", JsonUtils.makeOrder(mGoodsinfo),
				"type", mExpressType,
				"price",mTotalPriceCount.getText().toString(),
				"total", mGoodsTotalNum +"",
				"addressId",info!=null?info.getId():"",
				"paytype", payType					
				);
		HttpHelper.sendPost("goodsOrder", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						try {
							String jsonResult = responseResult.result;
							int code = JsonUtils
									.getHeadStatusCode(jsonResult);
							if (Config.RESPONSE_CODE_SUCCESS == code) {
								mOrderNumber = JsonUtils
										.deEncryptJson(jsonResult)
										.getJSONObject("body")
										.getString("order_sn");
								// The order number and bank token are both read from body, so a
								// missing key sends control to the catch below and no payment
								// starts.
								mBankTn = JsonUtils.deEncryptJson(jsonResult).getJSONObject("body")
										.getString("banktn");
								// Every paytype other than "1" goes to Alipay and relies on
								// mZhifuInfo having been filled by getZhifuInfo.
								if(!"1".equals(payType)){
									jumpToAliPay(mOrderNumber,mZhifuInfo.getPrivateKey());
								}else{
									// The UnionPay launch is routed through mHandler, and its
									// result returns in onActivityResult.
									Message msg = mHandler
											.obtainMessage();
									msg.obj = mBankTn;
									msg.what = YIN_LIAN_PAY;
									mHandler.sendMessage(msg);
									DialogUtils.dismissProcessDialog();
								}
								
							}  else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == code) {
								DialogUtils
										.showConfrimDialog(OrderConfirmActivity.this);
							} 
							
							else {
								ToastUtils
										.showSafeTost(
												UIUtils.getContext(),
												JsonUtils
														.getMsg(jsonResult));
							}

						} catch (JSONException e) {
							e.printStackTrace();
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
	 * Posts payAction with the paymode. For paymode "1" it stores partner, seller, privateKey and
	 * callBackUrl in a new ZhifubaoInfo and shows the Alipay label, which is what later lets
	 * checkDataValid pass the payment check.
	 */
	private void getZhifuInfo(final String payMethod) {
		// 查询支付宝支付信息
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject payMethodJson = JsonUtils.makeJson("token", mToken, "paymode", payMethod);
		HttpHelper.sendPost("payAction", payMethodJson,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseResult) {
						String result = responseResult.result;
						if (JsonUtils.getHeadStatusCode(result) == Config.RESPONSE_CODE_SUCCESS) {
							JSONObject deEncryptJson = JsonUtils
									.deEncryptJson(result);
							if ("1".equals(payMethod)) {
								mPayWays.setText(mAliPay.getText()
										.toString().trim());
								mZhifuInfo = new ZhifubaoInfo();
								try {
									JSONObject info = deEncryptJson
											.getJSONObject("body")
											.getJSONObject("info");
									String partner = info
											.getString("partner");
									mZhifuInfo.setPartner(partner);
									String seller = info
											.getString("seller");
									mZhifuInfo.setSeller(seller);
									String privateKey = info
											.getString("privateKey");
									mZhifuInfo
											.setPrivateKey(privateKey);
									String callBackUrl = info
											.getString("callBackUrl");
									mZhifuInfo
											.setCallBackUrl(callBackUrl);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else {
							ToastUtils.showSafeTost(
									OrderConfirmActivity.this,
									JsonUtils.getMsg(result));
						}
					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtils
								.showSafeTost(
										UIUtils.getContext(),
										UIUtils.getResource().getString(
												R.string.net_problem));
					}
				});
	}

	// 选择支付方式的Dialog
	private void showSelectDialog() {
		// Each call inflates a new dialog and replaces the option views and alertDialog, so
		// onClick always dismisses the most recent one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_select_pay_method, null);
		mAliPay = (TextView) v.findViewById(R.id.btn_alipay);
		mYinLianPay = (TextView) v.findViewById(R.id.btn_yinlian_pay);
		mYilPay = (LinearLayout) v.findViewById(R.id.ll_yinlian_pay);
		mZFBPay = (LinearLayout) v.findViewById(R.id.ll_zhifubao_pay);
		mZFBPay.setOnClickListener(this);
		mYilPay.setOnClickListener(this);
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
	}



	/**
	 * Reports a completed payment to payTure with the order number, bank token, displayed total
	 * and paytype ("1" after Alipay, "2" after UnionPay). Nothing is done with either callback.
	 */
	protected void shakeHands(String payType) {
		// 支付成功后，向服务器确认支付
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				SPUtils.get(this, "token", ""), "orderid", mOrderNumber,
				"banktn",mBankTn, 
				"price", mTotalPriceCount.getText().toString(), 
				"paytype", payType);
		HttpHelper.sendPost("payTure", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseResult) {

					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data changes nothing, for address codes and payment codes alike.
		if (data != null) {
			if (requestCode == EDIT_ADDRESS_REQUEST_CODE
					|| requestCode == CHOOSE_ADDRESS_REQUEST_CODE) {
				// Keeps the address shown if the returned extra is absent.
				info = (AddressInfo) data.getSerializableExtra("address_info");
				if (info != null) {
					mChooseAdress.setVisibility(View.GONE);
					mChangeAddress.setVisibility(View.VISIBLE);
					mUserName.setText(info.getUsername());
					mPhoneNumber.setText(info.getPhonenumber());
					mAddressInfo.setText(info.getAdressdetail());
				}
			} else {
				String msg = "";
				/*************************************************
				 * 1.银联返回参数为pay_result
				 */
				String str = data.getExtras().getString("pay_result");
				// The UnionPay plugin reports success, fail or cancel in pay_result. For any other
				// value the message stays empty, but the dialog is still shown.
				if (str.equalsIgnoreCase("success")) {
					shakeHands("2");
					msg = "支付成功";
					refershUserData();
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				showPayResultDialog(msg);
			}

		}
	}

	/**
	 * The OK button closes the activity only for the success message, so after a failure or cancel
	 * the user can try again.
	 */
	private void showPayResultDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (msg.equals("支付成功")) {
					finish();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void jumpToAliPay(final String orderNum,String rsa) {
		// 订单
		String orderInfo = ALiPayUtils.getOrderInfo("购买机油", "机油-"
				+ mFirstGoodsName.getText().toString(), mTotalPriceCount
				.getText().toString(), orderNum,mZhifuInfo);

		// 对订单做RSA 签名
		String sign = ALiPayUtils.sign(orderInfo, rsa);
		// The order info is signed with the key received from payAction, and only the signature is
		// URL-encoded. UTF-8 is always supported, so the catch is not reached in practice.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ ALiPayUtils.getSignType();

		// PayTask.pay blocks until Alipay returns, so it runs on a new thread, and its result
		// string is handed back to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderConfirmActivity.this);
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
	};
	/**
	 * Created on the main thread with the activity, so these cases run there and may touch views
	 * and start activities.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// PayResult splits the Alipay result string. Only status "9000" counts as success,
			// which triggers the payTure confirmation, the success dialog, finishing the activity
			// and a profile refresh.
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					shakeHands("1");
					showPayResultDialog("支付成功");
					OrderConfirmActivity.this.finish();
					refershUserData();
				} else {
					showPayResultDialog("支付失败");
				}
			}
				break;
			// No message with this code is sent here.
			case SDK_CHECK_FLAG:
				break;
			case YIN_LIAN_PAY:
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(this, tn, mMode); // 00 表示生产环境,01表示开发环境
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 银联支付
	 * 
	 * @param handler
	 * @param tn
	 * @param mode
	 */

	protected void doStartUnionPayPlugin(Handler handler, String tn, String mode) {

		// Launches the UnionPay payment activity with the bank token and mode. The plugin's
		// outcome arrives in onActivityResult under a request code that is not an address code.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
				mode);
	}
	
	/**
	 * Calls myInfo with the stored token and, on success, saves the returned profile. Failures are
	 * ignored.
	 */
	protected void refershUserData() {
		String token = (String) SPUtils.get(UIUtils.getContext(),"token", "");
		JSONObject requestJsonBody = JsonUtils.makeJson("token",token);
		HttpHelper.sendPost("myInfo", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseResult) {
						String jsonResult = responseResult.result;
						int code = JsonUtils.getHeadStatusCode(jsonResult);
						if (Config.RESPONSE_CODE_SUCCESS == code) {
							saveUserInfoToLocal(jsonResult);
						}
					}

				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}
	/**
	 * Copies the decrypted body.userinfo fields into SPUtils one key at a time. A missing field
	 * throws a JSONException, which stops the remaining writes but keeps the ones already made.
	 */
	protected void saveUserInfoToLocal(String jsonResult) {
		JSONObject object = JsonUtils.deEncryptJson(jsonResult);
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
			// Gender "F" is stored as the female label and "N" as the not-set label; any other
			// value is stored as the male label.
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

	
}
