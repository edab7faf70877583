/*
 * Subclasses GridViewWithHeaderAndFooter and adds no behavior. The three constructors only forward
 * to the parent, so the view can be built in code or inflated from XML, with or without a default
 * style.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * 可添加头部和尾部的 GridView：头部占满一行，一行有几列就占几个位置
 */
public class HeaderFooterGridView extends GridViewWithHeaderAndFooter {

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
