/*
 * Shows two paged order lists in one screen, gasoline (cost_type 1) and engine oil (cost_type 2),
 * with a radio group that swaps which one is visible. Each list owns one index into three parallel
 * arrays: its adapter, its load-more container and its last loaded page. getData posts to
 * "myOrders" for one index and page, parseJson turns the answer into rows of the matching type,
 * and the adapter appends them. onCreate loads only gasoline page 1; the first successful gasoline
 * answer then requests oil page 1.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.domain.GasolineRecordInfo;
import net.mirerex.cheyouyou.domain.MachineOilInfo;
import net.mirerex.cheyouyou.domain.PurchaseMachineOilRecordModel;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的购买记录：加油记录（cost_type 1）和机油记录（cost_type 2），每页10条
 */
public class MyPurchaseRecordActivity extends BaseActivity {

    // Index 0 is gasoline, index 1 engine oil.
    private RecordsAdapter[] mAdapters = new RecordsAdapter[2];
    /**
     * Each container is its list's parent and receives the finish or error result of that list's
     * requests.
     */
    private LoadMoreListViewContainer[] mContainers = new LoadMoreListViewContainer[2];
    // Last page loaded of each list.
    private int[] mPageNumbers = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase_record);
        ((TextView) findViewById(R.id.title_text)).setText("购买记录");
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The index must match getData, where index 0 sends cost_type "1" and index 1 sends "2".
        initList(0, R.id.purchase_gasoline_list);
        initList(1, R.id.purchase_oil_list);
        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only visibility flips; both lists keep their rows and page counters
                        // across switches, and nothing is reloaded.
                        boolean oil = checkedId == R.id.oil_record;
                        mContainers[0].setVisibility(oil ? View.GONE : View.VISIBLE);
                        mContainers[1].setVisibility(oil ? View.VISIBLE : View.GONE);
                    }
                });
        // Oil page 1 is not requested here; it follows the first successful gasoline answer.
        getData(0, 1);
    }

    /**
     * index is final so the load-more handler keeps which list it belongs to; each call fills that
     * index's adapter and container slots.
     */
    private void initList(final int index, int listId) {
        ListView list = (ListView) findViewById(listId);
        mAdapters[index] = new RecordsAdapter();
        list.setAdapter(mAdapters[index]);
        mContainers[index] = (LoadMoreListViewContainer) list.getParent();
        mContainers[index].useDefaultFooter();
        mContainers[index].setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // mPageNumbers starts at 0, so after a failed page 1 the next load-more asks for
                // page 1 again.
                getData(index, mPageNumbers[index] + 1);
            }
        });
    }

    /**
     * index picks cost_type and the slots to update; pageNum is recorded only after a successful
     * parse.
     */
    private void getData(final int index, final int pageNum) {
        HttpHelper.sendPost("myOrders", JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                "cost_type", index == 0 ? "1" : "2", "page_num", pageNum + "", "page_size", "10"),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (200 == statusCode) {
                            try {
                                JSONObject result = JsonUtils.deEncryptJson(responseResult.result);
                                List<Object> rows = parseJson(index, result);
                                mPageNumbers[index] = pageNum;
                                // Rows are appended, never replaced, so each page follows those
                                // already shown.
                                mAdapters[index].mRows.addAll(rows);
                                mAdapters[index].notifyDataSetChanged();
                                // With total_page "2", page 1 leaves load-more on and page 2 turns
                                // it off; an empty page also marks the list as empty.
                                mContainers[index].loadMoreFinish(rows.isEmpty(), pageNum < Integer.parseInt(
                                        result.getJSONObject("body").getString("total_page")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The engine-oil list is asked for once the gasoline list has
                            // answered, so an expired session shows one dialog.
                            if (index == 0 && pageNum == 1 && mPageNumbers[1] == 0) {
                                // mPageNumbers[1] is 0 only while no oil page has loaded, so later
                                // gasoline pages do not repeat this. It sits outside the try, so
                                // it still runs after a gasoline parse error.
                                getData(1, 1);
                            }
                        } else if (417 == statusCode) {
                            DialogUtils.showConfrimDialog(MyPurchaseRecordActivity.this);
                        } else {
                            // The server's message goes into that list's footer as a load error.
                            mContainers[index].loadMoreError(0, JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        mContainers[index].loadMoreError(0, "网络错误");
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
    }

    /**
     * The two answers differ in shape. Gasoline rows are converted one by one from body.orders,
     * while the oil answer is converted whole and its body's order list is taken.
     */
    private List<Object> parseJson(int index, JSONObject result) throws JSONException {
        List<Object> rows = new ArrayList<Object>();
        if (index == 0) {
            JSONArray orders = result.getJSONObject("body").getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                rows.add(GsonUtils.fromJson(orders.getJSONObject(i).toString(), GasolineRecordInfo.class));
            }
        } else {
            rows.addAll(GsonUtils.fromJson(result.toString(), PurchaseMachineOilRecordModel.class).body
                    .getMyOrders());
        }
        return rows;
    }

    /**
     * Sets one TextView inside a row by id; the row's layout must contain that id or the cast and
     * call fail.
     */
    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /**
     * One class draws both lists. Each instance holds rows of a single type, because parseJson
     * fills a list from a single index.
     */
    private class RecordsAdapter extends BaseAdapter {
        /**
         * Filled directly by getData, which calls notifyDataSetChanged after each append.
         */
        private List<Object> mRows = new ArrayList<Object>();

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = mRows.get(position);
            // The row type picks the layout. A recycled view comes from the same list, so it has
            // the matching layout, because each adapter holds one type.
            if (item instanceof GasolineRecordInfo) {
                GasolineRecordInfo info = (GasolineRecordInfo) item;
                View row = convertView != null ? convertView : View.inflate(MyPurchaseRecordActivity.this,
                        R.layout.item_my_purchase_gasoline_record, null);
                setText(row, R.id.order_number, info.getORDER_SN());
                setText(row, R.id.oil_card_number, info.getO_NUM());
                setText(row, R.id.month, info.getR_MONTH() + "个月");
                setText(row, R.id.discount, info.getR_DISCOUNT() + "折");
                setText(row, R.id.recharge_money, info.getPRICE() + "元/月");
                setText(row, R.id.uucoin_number, info.getUUB() + "元");
                setText(row, R.id.pay_count, info.getORDER_MONRY() + "元");
                // The pay time stays empty until the order is paid.
                setText(row, R.id.statue, TextUtils.isEmpty(info.getPAY_TIME()) ? "未支付" : "已支付");
                setText(row, R.id.pay_date, info.getPAY_TIME());
                return row;
            }
            // Any row that is not a gasoline record is taken to be an oil order.
            PurchaseMachineOilRecordModel.PurchaseRecordInfo info = (PurchaseMachineOilRecordModel.PurchaseRecordInfo) item;
            View row = convertView != null ? convertView : View.inflate(MyPurchaseRecordActivity.this,
                    R.layout.item_my_purchase_engineoil_record, null);
            // Puts each item of the order on its own line, as name, spec with "L", then the count;
            // two items give "A 4L ×1\nB 1L ×2".
            StringBuilder goods = new StringBuilder();
            for (MachineOilInfo oil : info.getList()) {
                if (goods.length() > 0) {
                    goods.append("\n");
                }
                goods.append(oil.getG_NAME()).append(" ").append(oil.getG_SPEC()).append("L ×").append(oil.getNUM());
            }
            setText(row, R.id.order_number, info.getORDER_SN());
            setText(row, R.id.goods_info, goods.toString());
            setText(row, R.id.total_price, info.getORDER_MONRY() + "元");
            // Oil orders carry a pay status in which "1" means paid; gasoline rows use the pay
            // time instead.
            setText(row, R.id.statue, "1".equals(info.getPAY_STATUS()) ? "已支付" : "未支付");
            setText(row, R.id.pay_date, info.getPAY_TIME());
            return row;
        }
    }
}
