/*
 * Shows the U-coin balance and two paged histories, income (type 1) and consume (type 2), switched
 * by a radio group. The balance starts from the "uub" value stored in preferences and is replaced
 * by body.uub on every successful answer. As on the purchase record screen, each list has an
 * adapter, a load-more container and a last-page counter at the same index. Consume page 1 is
 * requested only after income page 1 succeeds.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.adapter.RecordAdapter;
import net.mirerex.cheyouyou.domain.UCoinRecordModel;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 我的优优币：持有数，收入记录（type 1）和消费记录（type 2），每页10条
 */
public class MyUCionActivity extends BaseActivity {

    private TextView mUCoinCount;
    // Index 0 is income, index 1 consume.
    private RecordAdapter[] mAdapters = new RecordAdapter[2];
    private LoadMoreListViewContainer[] mContainers = new LoadMoreListViewContainer[2];
    // Last page loaded of each list.
    private int[] mPageNumbers = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_u_coin);
        ((TextView) findViewById(R.id.title_text)).setText("我的优优币");
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUCoinCount = (TextView) findViewById(R.id.u_coin_count);
        // Shows the stored count at once, or "0" when none is stored, until the server answers.
        mUCoinCount.setText((String) SPUtils.get(this, "uub", "0"));
        initList(0, R.id.income_record_list);
        initList(1, R.id.consume_record_list);
        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Switching only toggles visibility; neither list is reloaded.
                        boolean consume = checkedId == R.id.consume_record;
                        mContainers[0].setVisibility(consume ? View.GONE : View.VISIBLE);
                        mContainers[1].setVisibility(consume ? View.VISIBLE : View.GONE);
                    }
                });
        getData(0, 1);
    }

    /**
     * Builds an empty RecordAdapter for this index and ties the load-more handler to this index's
     * page counter.
     */
    private void initList(final int index, int listId) {
        ListView list = (ListView) findViewById(listId);
        mAdapters[index] = new RecordAdapter(this, new ArrayList<UCoinRecordModel.UCoinRecordInfo>());
        list.setAdapter(mAdapters[index]);
        mContainers[index] = (LoadMoreListViewContainer) list.getParent();
        mContainers[index].useDefaultFooter();
        mContainers[index].setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page after the last one that succeeded; the counter starts at 0, so this is
                // page 1 while nothing has loaded.
                getData(index, mPageNumbers[index] + 1);
            }
        });
    }

    private void getData(final int index, final int pageNum) {
        HttpHelper.sendPost("myUb", JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                "type", index == 0 ? "1" : "2", "page_num", pageNum + "", "page_size", "10"),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (200 == statusCode) {
                            // Decrypts the answer and maps it onto UCoinRecordModel, keeping its
                            // body with the balance, the rows and total_page.
                            UCoinRecordModel.Body body = GsonUtils.fromJson(JsonUtils.deEncryptJson(
                                    responseResult.result).toString(), UCoinRecordModel.class).body;
                            // An answer for either list refreshes the balance.
                            mUCoinCount.setText(body.uub);
                            mPageNumbers[index] = pageNum;
                            mAdapters[index].updateData(body.info);
                            // total_page arrives as text; with "1", the first page already ends
                            // load-more.
                            mContainers[index].loadMoreFinish(body.info.isEmpty(),
                                    pageNum < Integer.parseInt(body.total_page));
                            // The consume list is asked for once the income list has answered,
                            // so an expired session shows one dialog.
                            if (index == 0 && pageNum == 1 && mPageNumbers[1] == 0) {
                                // mPageNumbers[1] is 0 only until a consume page loads, so this
                                // runs once.
                                getData(1, 1);
                            }
                        } else if (417 == statusCode) {
                            // A 417 stops the chain, so the consume list is not requested.
                            DialogUtils.showConfrimDialog(MyUCionActivity.this);
                        } else {
                            mContainers[index].loadMoreError(0, JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // The footer shows the error and a toast repeats it; the page counter is
                        // unchanged, so the next load-more retries the same page.
                        mContainers[index].loadMoreError(0, "网络错误");
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
    }
}
