/*
 * Builds an order for a branded oil product passed in as "goods_info", splitting the saved oil
 * volume into 4 L and 1 L items, and lets the user adjust the counts before submitting. The
 * TextViews hold the state: each +/- click parses the counts, unit prices and total back from
 * their text, recomputes and writes them back. Submit forwards the goods info, both counts, the
 * total and the chosen service to OrderConfirmActivity. Without a saved token it goes to
 * LoginActivity instead, naming OrderConfirmActivity as the next screen. initView must run before
 * initData, because initData writes into the views that initView binds.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mBack;
    private TextView mFirstMinus;
    private TextView mFirstAdd;
    private ImageView mFirstGoodsImg;
    private ImageView mSecondGoodsImg;
    private TextView mFirstPurchaseCount;
    private TextView mFirstSinglePrice;
    private TextView mFirstUuCount;
    private TextView mPriceCount;
    private View mSecondGoods;
    private TextView mSecondOrderAdd;
    private TextView mSecondOrderMinus;
    private TextView mSecondPurchaseCount;
    private TextView mSecondSinglePrice;
    private TextView mSecondUuCount;
    private TextView mSubmit;
    /**
     * Opening total computed in initData; later clicks recompute the total from view text instead
     * of updating this field.
     */
    private double mDefaultPrice;
    /**
     * Subtotals written by the +/- handlers; they are recomputed on each click, never accumulated.
     */
    private double mFirstTotalCount;
    private double mSecondTotalCount;
    /**
     * Saved oil volume in liters, split by caculateOilVolume into the two counts below.
     */
    private int mOilVolume;
    private int mFourLiterCount;
    private int mOneLiterCount;
    /**
     * Values sent under the "radio_id" extra: EXPRESS when the express radio button is checked,
     * EXCHANGE otherwise.
     */
    public static final String EXPRESS = "1" ;
    public static final String EXCHANGE = "2";
    private Intent mIntent;
    private RadioGroup mRadioGroup;
    private TextView mFirstGoodsName;
    private TextView mSecondGoodsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Reads "oil_volume" (stored as a String, default "4") and splits it into 4 L and 1 L counts.
     * The first entry of info.list always fills the first row, so the list needs at least one
     * entry. The second row is filled only when there is a remainder and at least two specs exist.
     */
    private void initData() {
        //1.获取主页面传递的数据
        BrandGoodsModel.BrandGoodsInfo info = (BrandGoodsModel.BrandGoodsInfo) getIntent().getSerializableExtra("goods_info");
        //2.获取存储的油的容量
        mOilVolume = Integer.parseInt((String) SPUtils.get(UIUtils.getContext(), "oil_volume", "4"));
        //3.转化成4L和1L的数量
        caculateOilVolume(mOilVolume);
        //4.显示第一个商品的信息
        mFirstGoodsName.setText(info.G_NAME + "/" + info.list.get(0).getG_SPEC() + "L");
        // Unit price and G_UUB text come straight from the model; the price text must parse as a
        // double for every later total.
        mFirstSinglePrice.setText(info.list.get(0).getG_PRICE());
        mFirstUuCount.setText(info.list.get(0).getG_UUB());
        BitmapHelper.getBitmapUtils().display(mFirstGoodsImg, info.G_PHOTO);
        //5.设置页面显示（最多显示两个商品，4L与1L）
        if(mOneLiterCount == 0){
            //只买4L
            if(Integer.parseInt(info.list.get(0).getG_SPEC()) == 4){
                // Volume divisible by 4: a 4 L product gets volume/4 (8 L gives 2); any other spec
                // gets the volume itself (8 L gives 8).
                mFirstPurchaseCount.setText(mFourLiterCount + "");
            }else{
                //只买1L
                mFirstPurchaseCount.setText(mOilVolume + "");
            }
            // Opening total equals unit price × count, both parsed back from the views just set.
            mDefaultPrice = Double.parseDouble(mFirstSinglePrice.getText().toString())
                    * Integer.parseInt(mFirstPurchaseCount.getText().toString());
            // With the second row hidden, the first row's +/- handlers total only the first
            // subtotal.
            mSecondGoods.setVisibility(View.GONE);
        }else if(info.list.size() == 1){//5.1L与4L都买
            //只有一种规格，只显示一个商品
            mSecondGoods.setVisibility(View.GONE);
            // With a remainder but only one spec, 4 L rounds up and 1 L buys the exact liters. For
            // example, 10 L gives 2 + 1 = 3 cans of 4 L, or 10 cans of 1 L.
            if(Integer.parseInt(info.list.get(0).getG_SPEC()) == 4){
                mFirstPurchaseCount.setText((mFourLiterCount + 1) + "");
            }else if(Integer.parseInt(info.list.get(0).getG_SPEC()) == 1){
                mFirstPurchaseCount.setText(mOilVolume + "");
            }
            mDefaultPrice = Double.parseDouble(mFirstSinglePrice.getText().toString())
                    * Integer.parseInt(mFirstPurchaseCount.getText().toString());
        }else if(info.list.size() >= 2){
            //展示两个商品
            mSecondGoods.setVisibility(View.VISIBLE);
            // Counts are assigned by position: entry 0 gets the 4 L count and entry 1 the 1 L
            // count, without checking G_SPEC. For example, 10 L gives 2 and 2.
            mFirstPurchaseCount.setText(mFourLiterCount + "");
            mSecondPurchaseCount.setText(mOneLiterCount + "");
            //设置第二个商品的信息
            mSecondGoodsName.setText(info.G_NAME + "/" + info.list.get(1).getG_SPEC() + "L");
            mSecondSinglePrice.setText(info.list.get(1).getG_PRICE());
            mSecondUuCount.setText(info.list.get(1).getG_UUB());
            // The second row shows the same G_PHOTO as the first.
            BitmapHelper.getBitmapUtils().display(mSecondGoodsImg, info.G_PHOTO);
            // Example: prices 30.00 and 10.00 with counts 2 and 2 give 2×30 + 2×10 = 80.0.
            mDefaultPrice = Double.parseDouble(mFirstSinglePrice.getText().toString())
                    * Integer.parseInt(mFirstPurchaseCount.getText().toString())
                    + Double.parseDouble(mSecondSinglePrice.getText().toString())
                    * Integer.parseInt(mSecondPurchaseCount.getText().toString());
        }
        // The total is shown with two decimals, for example "130.00". Later clicks parse the
        // counts and prices back from these TextViews, so every one of them must keep holding
        // plain numbers.
        mPriceCount.setText(String.format(Locale.US, "%.2f", mDefaultPrice));
    }

    /**
     * Integer split of the volume: 10 gives four=2, one=2; 12 gives four=3, one=0; 3 gives four=0,
     * one=3. Both branches amount to four = volume / 4 and one = volume % 4.
     */
    private void caculateOilVolume(int oilVolume) {
        //统计4L油的数量，不足4L加1L的数量
        if(oilVolume % 4 == 0){
            mFourLiterCount = oilVolume / 4;
            mOneLiterCount = 0;
        }else{
            mOneLiterCount = oilVolume % 4;
            mFourLiterCount = (oilVolume - mOneLiterCount) / 4 ;
        }
    }

    /**
     * Both rows are included layouts that share child ids (minus, add, price…), so each lookup is
     * scoped to its container, order_info_one or order_info_two.
     */
    private void initView() {
        setContentView(R.layout.activity_detail_order);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mTitle = (TextView) findViewById(R.id.title_text);
        mFirstMinus = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.minus);
        mFirstAdd = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.add);
        mFirstGoodsImg = (ImageView) findViewById(R.id.order_info_one).findViewById(R.id.icon_oil);
        mFirstPurchaseCount = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.purchase_count);
        mFirstSinglePrice = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.price);
        mFirstUuCount = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.uu_count);
        mFirstGoodsName = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.oil_type_name);
        mSecondGoods = findViewById(R.id.order_info_two);
        mSecondGoodsImg = (ImageView) findViewById(R.id.order_info_two).findViewById(R.id.icon_oil);
        mSecondOrderAdd = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.add);
        mSecondOrderMinus = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.minus);
        mSecondPurchaseCount = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.purchase_count);
        mSecondSinglePrice = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.price);
        mSecondUuCount = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.uu_count);
        mSecondGoodsName = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.oil_type_name);
        mPriceCount = (TextView) findViewById(R.id.price_count);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mSubmit = (TextView) findViewById(R.id.submit_btn);
        mTitle.setText("订单详情");
        mTitle.setTextColor(Color.BLACK);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        //注册事件监听
        mFirstMinus.setOnClickListener(this);
        mFirstAdd.setOnClickListener(this);
        mSecondOrderAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addSecondGoodsCount();
            }
        });
        mSecondOrderMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                minusSecondGoodsCount();
            }
        });
        mSubmit.setOnClickListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //减少第二个商品的数量
    protected void minusSecondGoodsCount() {
        // Floors the count at 0, then recomputes the total from the first row's text plus this
        // subtotal. For example, 30.00×2 + 10.00×1 gives "70.00".
        int goodsCount = Integer.parseInt(mSecondPurchaseCount.getText().toString());
        goodsCount--;
        if(goodsCount <= 0){
            goodsCount = 0;
        }
        mSecondPurchaseCount.setText(goodsCount + "");
        mSecondTotalCount = goodsCount * Double.parseDouble(mSecondSinglePrice.getText().toString());
        //重新设置油的总价格
        mPriceCount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(mFirstSinglePrice.getText().toString())
                * Integer.parseInt(mFirstPurchaseCount.getText().toString())
                + mSecondTotalCount));
    }

    /**
     * No upper limit; each tap adds one unit and its price to the total.
     */
    protected void addSecondGoodsCount() {
        int goodsCount = Integer.parseInt(mSecondPurchaseCount.getText().toString());
        mSecondPurchaseCount.setText(++goodsCount + "");
        //计算第二个商品的总价
        mSecondTotalCount = goodsCount * Double.parseDouble(mSecondSinglePrice.getText().toString());
        //重新设置油的总价格
        mPriceCount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(mFirstSinglePrice.getText().toString())
                * Integer.parseInt(mFirstPurchaseCount.getText().toString())
                + mSecondTotalCount));
    }

    @Override
    public void onClick(View v) {
        // R.id.minus and R.id.add reach here only from the first row, since those are the only
        // ones registered with this listener.
        switch (v.getId()) {
            case R.id.minus:
                minusGoodsCount();
                break;
            case R.id.add:
                addGoodsCount();
                break;
            case R.id.submit_btn:
                String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
                // The zero-total check below applies only when logged in; the login path carries
                // the same extras whatever the total.
                if(TextUtils.isEmpty(token)){
                    //没有登陆,首先跳转到登陆界面，然后再跳转到订单确认页面
                    mIntent = new Intent(UIUtils.getContext() ,LoginActivity.class);
                    mIntent.putExtra("intent_activity", OrderConfirmActivity.class.getName());
                }else{
                    // The total was written with Locale.US, so it parses back with a "." decimal
                    // point; "0.00" blocks the submit.
                    if(Double.parseDouble(mPriceCount.getText().toString()) <= 0){
                        ToastUtils.showSafeTost(UIUtils.getContext(), "请选择正确的商品数目");
                        return;
                    }
                    //登陆了，进行油的提交
                    mIntent = new Intent(this, OrderConfirmActivity.class);
                }
                //获取选择哪种服务
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.express){
                    mIntent.putExtra("radio_id", EXPRESS);
                }else{
                    mIntent.putExtra("radio_id", EXCHANGE);
                }
                mIntent.putExtra("goods_info",
                        getIntent().getSerializableExtra("goods_info"));
                // The key is spelled "firs_good_count" and the receiver must use that exact key;
                // the second count is sent even when its row is hidden.
                mIntent.putExtra("firs_good_count", mFirstPurchaseCount.getText().toString());
                mIntent.putExtra("second_good_count", mSecondPurchaseCount.getText().toString());
                mIntent.putExtra("total_price_count", mPriceCount.getText().toString());
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * No upper bound. When the second row is hidden the total is just this subtotal (30.00×3 gives
     * "90.00"); otherwise the second row's price × count is added.
     */
    private void addGoodsCount() {
        int goodsCount = Integer.parseInt(mFirstPurchaseCount.getText().toString());
        goodsCount++;
        mFirstPurchaseCount.setText(goodsCount + "");
        mFirstTotalCount = goodsCount * Double.parseDouble(mFirstSinglePrice.getText().toString());
        //重新设置油的总价格
        if(mSecondGoods.getVisibility() == View.GONE){//第二个商品不显示的时候，直接将第一个商品的加起来
            mPriceCount.setText(String.format(Locale.US, "%.2f", mFirstTotalCount));
        }else{
            mPriceCount.setText(String.format(Locale.US, "%.2f", mFirstTotalCount + Double.parseDouble(mSecondSinglePrice.getText().toString())
                    * Integer.parseInt(mSecondPurchaseCount.getText().toString())));
        }
    }

    /**
     * The count stops at 0, so the first row can never go negative. Reaching 0 with no second row
     * makes the total "0.00", which submit rejects for a logged-in user.
     */
    private void minusGoodsCount() {
        int goodsCount = Integer.parseInt(mFirstPurchaseCount.getText().toString());
        goodsCount--;
        if(goodsCount <= 0){
            goodsCount = 0;
        }
        mFirstPurchaseCount.setText(goodsCount + "");
        mFirstTotalCount = goodsCount * Double.parseDouble(mFirstSinglePrice.getText().toString());
        //重新设置油的总价格
        if(mSecondGoods.getVisibility() == View.GONE){//第二个商品不显示的时候，直接将第一个商品的加起来
            mPriceCount.setText(String.format(Locale.US, "%.2f", mFirstTotalCount));
        }else{
            mPriceCount.setText(String.format(Locale.US, "%.2f", mFirstTotalCount + Double.parseDouble(mSecondSinglePrice.getText().toString())
                    * Integer.parseInt(mSecondPurchaseCount.getText().toString())));
        }
    }
}
