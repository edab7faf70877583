/*
 * Walks a three-level picker on one activity: brand, then model, then displacement. Each level
 * fetches its rows from car_model using the previous level's id. The chosen brand and model rows
 * are kept in fields so the detail header and the final result can show them. mType tracks which
 * level is listed and drives both row clicks and back navigation. Brands and models are cached
 * after loading, so going back re-lists them without a request, while each new selection refetches
 * the level below.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型：品牌 -> 车型 -> 排量，数据来自 car_model（type 1/2/3，cartype 为上一级的 id）。
 * 选中排量后以 RESULT_OK 返回 car_brand, car_model, car_model_id, car_pailiang, pailiang_info。
 */
public class SelectCarTypeBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // car_model 的 type：品牌、车型、排量
    private static final String TYPE_BRAND = "1";
    private static final String TYPE_MODEL = "2";
    private static final String TYPE_PAILIANG = "3";

    private TextView mTitle;
    private ImageView mBack;
    private ListView mListView;
    private TextView mSelectedInfo;
    private ProgressBar mProgressBar;
    private LinearLayout mRequestInfo;
    private ImageButton mRetry;

    // 当前列表显示的级别
    private String mType;
    /**
     * Brand rows kept after the first load so returning to the brand page skips the request; they
     * are never cleared.
     */
    private List<JSONObject> mBrands;
    /**
     * Models of the current brand, reused when going back from displacements and replaced each
     * time a brand is chosen.
     */
    private List<JSONObject> mModels;
    private JSONObject mBrand;
    private JSONObject mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBrands();
    }

    // 品牌列表页
    private void showBrands() {
        // The brand page has its own layout, so every view reference is refreshed here after
        // setContentView.
        mType = TYPE_BRAND;
        setContentView(R.layout.activity_car_type_choose);
        initTitle("选择品牌");
        mListView = (ListView) findViewById(R.id.car_type_list);
        mListView.setOnItemClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);
        // After choosing a brand and going back, mBrands is already filled, so the cached list is
        // shown and the spinner hidden at once.
        if (mBrands == null) {
            getCarTypes(TYPE_BRAND, "");
        } else {
            mProgressBar.setVisibility(View.GONE);
            mListView.setAdapter(new CarTypeAdapter(mBrands, TYPE_BRAND));
        }
    }

    // 车型、排量列表页
    private void showDetail(String type, List<JSONObject> items) {
        // The detail layout is inflated only when leaving the brand page. Moving from models to
        // displacements, or back, reuses the same list and header and only swaps the adapter.
        if (TYPE_BRAND.equals(mType)) {
            setContentView(R.layout.activity_car_type_detail);
            initTitle("选择车型");
            mListView = (ListView) findViewById(R.id.car_type_names);
            mListView.setOnItemClickListener(this);
            mSelectedInfo = (TextView) findViewById(R.id.car_brand_name);
        }
        // The old level must be checked before this assignment, because it decides whether the
        // layout needs inflating.
        mType = type;
        if (TYPE_MODEL.equals(type)) {
            // mBrand must already be set here; the displacement header also needs mModel.
            mSelectedInfo.setText(mBrand.optString("B_NAME") + "  请选择车型");
        } else {
            mSelectedInfo.setText(mBrand.optString("B_NAME") + "  " + mModel.optString("S_NAME") + "  请选择排量");
        }
        mListView.setAdapter(new CarTypeAdapter(items, type));
    }

    private void initTitle(String title) {
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText(title);
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    // 返回上一级，品牌页时关闭
    private void goBack() {
        // Going back from displacements re-lists the cached models without a request; going back
        // from models rebuilds the brand page from mBrands.
        if (TYPE_PAILIANG.equals(mType)) {
            showDetail(TYPE_MODEL, mModels);
        } else if (TYPE_MODEL.equals(mType)) {
            showBrands();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's JSON object comes from the adapter's getItem, so no separate lookup is needed.
        JSONObject item = (JSONObject) parent.getItemAtPosition(position);
        // A click only sends the next request; mType and the list change in the success callback,
        // so a failed request leaves the current level on screen.
        if (TYPE_BRAND.equals(mType)) {
            mBrand = item;
            getCarTypes(TYPE_MODEL, item.optString("B_ID"));
        } else if (TYPE_MODEL.equals(mType)) {
            mModel = item;
            getCarTypes(TYPE_PAILIANG, item.optString("S_ID"));
        } else {
            returnCarType(item);
        }
    }

    private void returnCarType(JSONObject pailiang) {
        // M_ID and M_PAILIANG of the chosen displacement become the PaiLiangInfo; the brand and
        // model names come from the saved rows.
        PaiLiangInfo paiLiangInfo = new PaiLiangInfo(pailiang.optString("M_ID"), pailiang.optString("M_PAILIANG"));
        Intent intent = new Intent();
        intent.putExtra("car_brand", mBrand.optString("B_NAME"));
        intent.putExtra("car_model", mModel.optString("S_NAME"));
        // M_ID is parsed as an int for car_model_id; a non-numeric id throws NumberFormatException
        // here, before any result is set.
        intent.putExtra("car_model_id", Integer.parseInt(paiLiangInfo.getId()));
        intent.putExtra("car_pailiang", paiLiangInfo.getPailiang());
        intent.putExtra("pailiang_info", paiLiangInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 请求一级列表：品牌（id 为空）、某品牌的车型、某车型的排量
     */
    private void getCarTypes(final String type, String id) {
        // The brand level uses the inline spinner and retry panel of the brand page. Deeper levels
        // use a modal dialog over the list that stays visible.
        if (TYPE_BRAND.equals(type)) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRequestInfo.setVisibility(View.GONE);
        } else {
            DialogUtils.showProcessDialog(this, "加载中...");
        }
        // For brands, the id sent is the empty string.
        JSONObject requestJsonBody = JsonUtils.makeJson(Config.KEY_CAR_TYPE, type, Config.KEY_CAR_TYPE_ID, id);
        HttpHelper.sendPost(Config.ACTION_GET_CAR_MODEL, requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                mProgressBar.setVisibility(View.GONE);
                String result = responseResult.result;
                if (JsonUtils.getHeadStatusCode(result) == 200) {
                    List<JSONObject> items = parseJson(result);
                    // Brand results go straight into the current list. Model and displacement
                    // results go through showDetail, which also moves mType to the new level.
                    if (TYPE_BRAND.equals(type)) {
                        mBrands = items;
                        mListView.setAdapter(new CarTypeAdapter(items, type));
                    } else {
                        // Only models are cached; displacements are fetched again each time a
                        // model is chosen.
                        if (TYPE_MODEL.equals(type)) {
                            mModels = items;
                        }
                        showDetail(type, items);
                    }
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                // Only the brand page has a retry panel. Deeper levels show a toast and stay on
                // the current list, where tapping the row again repeats the request.
                if (TYPE_BRAND.equals(type)) {
                    mProgressBar.setVisibility(View.GONE);
                    mRequestInfo.setVisibility(View.VISIBLE);
                    mRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCarTypes(TYPE_BRAND, "");
                        }
                    });
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                }
            }
        });
    }

    /**
     * Decrypts the response with JsonUtils.deEncryptJson and collects the body.info rows. A JSON
     * error stops the loop and returns the rows read so far, possibly none.
     */
    protected List<JSONObject> parseJson(String result) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            JSONArray info = JsonUtils.deEncryptJson(result).getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                list.add(info.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 品牌行（按首字母分组）、车型行、排量行
     */
    private class CarTypeAdapter extends BaseAdapter {

        private List<JSONObject> mItems;
        private String mItemType;

        CarTypeAdapter(List<JSONObject> items, String itemType) {
            mItems = items;
            mItemType = itemType;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = mItems.get(position);
            // Each adapter serves a single level, so a recycled convertView always comes from the
            // same row layout and needs no type check.
            if (TYPE_BRAND.equals(mItemType)) {
                if (convertView == null) {
                    convertView = View.inflate(SelectCarTypeBrandActivity.this, R.layout.item_brand_list, null);
                }
                // 同一首字母的第一个品牌上方显示字母
                String letter = item.optString("B_LETTER");
                TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
                alpha.setText(letter);
                // With letters A, A, B, the header shows on rows 0 and 2. Visibility is set on
                // every call, so a recycled row never keeps an old header state.
                alpha.setVisibility(position == 0 || !letter.equals(mItems.get(position - 1).optString("B_LETTER"))
                        ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.car_brand_name)).setText(item.optString("B_NAME"));
            } else if (TYPE_MODEL.equals(mItemType)) {
                if (convertView == null) {
                    convertView = View.inflate(SelectCarTypeBrandActivity.this, R.layout.item_car_type_info, null);
                }
                ((TextView) convertView.findViewById(R.id.car_type_name)).setText(item.optString("S_NAME"));
            } else {
                if (convertView == null) {
                    convertView = View.inflate(SelectCarTypeBrandActivity.this, R.layout.item_select_cartype, null);
                }
                ((TextView) convertView.findViewById(R.id.choose_car_type)).setText(item.optString("M_PAILIANG"));
            }
            return convertView;
        }
    }
}
