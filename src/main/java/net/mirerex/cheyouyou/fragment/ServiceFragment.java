/*
 * Shows the service tab: a banner that opens the check-form upload screen, and a grid of services
 * built from a ServicesModel. The model comes from the service_info string cached in SPUtils. The
 * server is asked only when that cache is empty, and a successful reply is cached before it is
 * shown, so later views skip the request. Grid taps from position 3 on open the screen that
 * ServiceIntentFactory returns for the item's service id. When an item requires login and no token
 * is stored, the tap goes through LoginActivity with the target class name instead.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.adapter.ServiceGrideViewAdapter;
import net.mirerex.cheyouyou.domain.ServiceModel;
import net.mirerex.cheyouyou.domain.ServicesModel;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ServiceIntentFactory;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.HeaderFooterGridView;

import org.json.JSONObject;

public class ServiceFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private ImageView mBannder;
    private HeaderFooterGridView mGridView;
    private Intent mIntent;
    /**
     * Extra key under which the tapped service's name is passed to the screen that opens.
     */
    public static final String TITLE = "title";
    private ServiceGrideViewAdapter adapter;
    private ServicesModel model;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Decrypts the raw reply with JsonUtils, then maps the JSON onto ServicesModel with Gson; it
     * handles both cached strings and fresh replies because the cache holds the undecrypted reply.
     */
    protected ServicesModel jsonToModel(String result) {
        JSONObject json = JsonUtils.deEncryptJson(result);
        return GsonUtils.fromJson(json.toString(), ServicesModel.class);
    }

    /**
     * A fresh adapter is built on each call, and the item listener is attached only here, so grid
     * taps do nothing until data has been shown.
     */
    protected void refreshData(ServicesModel model) {
        adapter = new ServiceGrideViewAdapter(getActivity(), model);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_service, null);
        mBannder = (ImageView) view.findViewById(R.id.banner);
        mGridView = (HeaderFooterGridView) view
                .findViewById(R.id.service_grid_view);

        mGridView.addHeaderView(View.inflate(getActivity(),
                R.layout.trans_footer, null));
        // The footer is added as not selectable, so taps on it produce no item click.
        mGridView.addFooterView(View.inflate(getActivity(),
                R.layout.trans_footer, null), null, false);

        mBannder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = (String) SPUtils.get(UIUtils.getContext(),
                        "token", "");
                // 判断是否已登陆，已登录跳转至上传定检表，没登陆跳转至登录界面，成功后跳转至上传定检表单
                if (TextUtils.isEmpty(token)) {
                    mIntent = new Intent(UIUtils.getContext(),
                            LoginActivity.class);
                    mIntent.putExtra("intent_activity",
                            UploadCheckFormActivity.class.getName());
                } else {
                    mIntent = new Intent(getActivity(),
                            UploadCheckFormActivity.class);
                }
                startActivity(mIntent);
            }
        });

        // Runs during view creation, so cached data fills the grid before the view is returned,
        // while a server request fills it later from the callback.
        refreshNewData();

        return view;
    }

    private void refreshNewData() {
        String results = (String) SPUtils.get(getActivity(),
                "service_info", "");
        if (!TextUtils.isEmpty(results)) {
            model = jsonToModel(results);
            refreshData(model);
        } else {
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        // The service list request sends no parameters of its own.
        JSONObject requestJsonBody = JsonUtils.makeJson("");
        HttpHelper.sendPost("service", requestJsonBody,
                new HttpHelper.SuccessCallBack() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        int code = JsonUtils.getHeadStatusCode(responseResult.result);
                        // Only a success code is cached and shown; other codes leave the grid
                        // empty without any message.
                        if (Config.RESPONSE_CODE_SUCCESS == code) {
                            SPUtils.put(UIUtils.getContext(),
                                    "service_info",
                                    responseResult.result);

                            model = jsonToModel(responseResult.result);
                            refreshData(model);
                        }
                    }
                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Network failure only shows a toast; the cache stays empty, so the next
                        // refreshNewData call asks the server again.
                        ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                    }

                });
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The token is read on every tap, so a login or logout made elsewhere takes effect at
        // once.
        String token = (String) SPUtils.get(UIUtils.getContext(),
                "token", "");
        // Positions below 3 do nothing; from 3 on, the item is read through the grid, and the same
        // position is passed to adapter.getServiceId.
        if (position >= 3) {
            ServiceModel info = (ServiceModel) mGridView.getItemAtPosition(position);
            // Items that don't require login open directly, whether or not a token is stored.
            if (!info.getIs_login()) {
                String itemText = info.getName();// 传递对应标题
                mIntent = ServiceIntentFactory.getServiceIntent(adapter.getServiceId(position));
                mIntent.putExtra(TITLE, itemText);
            } else {
                if (TextUtils.isEmpty(token)) {
                    mIntent = new Intent(UIUtils.getContext(),
                            LoginActivity.class);
                    // Without a token, LoginActivity receives the class name from the factory
                    // intent's component, plus the title, so it knows which screen to open
                    // afterwards.
                    mIntent.putExtra(
                            "intent_activity",
                            ServiceIntentFactory.getServiceIntent(
                                    adapter.getServiceId(position))
                                    .getComponent().getClassName());
                    mIntent.putExtra(TITLE, info.getName());

                } else {
                    String itemText = info.getName();// 传递对应标题
                    mIntent = ServiceIntentFactory.getServiceIntent(adapter.getServiceId(position));
                    mIntent.putExtra(TITLE, itemText);
                }
            }
            startActivity(mIntent);
        }
    }
}
