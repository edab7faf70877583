/*
 * Base for this app's fragments: on view creation it records the host activity as mContext, hides
 * the cube title bar and builds the content through the subclass's initView.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.mints.base.TitleBaseFragment;

public abstract class BaseFragment extends TitleBaseFragment{
    protected Context mContext;
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        hideTitlebar();
        return initView(inflater);
    }
    
    /**
     * Subclasses return their whole content view. mContext is already set when this runs.
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * 隐藏 cube TitleBaseFragment 自带的标题栏（各页面有自己的 title_bar）
     */
    protected void hideTitlebar() {
        mTitleHeaderBar.setVisibility(View.GONE);
    }
    
}
