/*
 * A PopupWindow whose content is a plain ListView backed by PopWindowAdapter over the given items.
 * Item clicks come through the adapter's own listener, not ListView's. setOnItemClickListener
 * wraps the caller's listener so the window closes after each click.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.mirerex.cheyouyou.adapter.PopWindowAdapter;

/**
 * 下拉选择弹窗：列出 items，选中一项后回调并关闭
 */
public class MyPopupWindow extends PopupWindow {

    private PopWindowAdapter mAdapter;

    public MyPopupWindow(Context context, int width, int height, String[] items) {
        super(context);
        ListView listView = new ListView(context);
        mAdapter = new PopWindowAdapter(context, items);
        listView.setAdapter(mAdapter);
        setContentView(listView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // With focusable and outside-touchable set, a background drawable lets a tap outside or
        // the back key dismiss the window on older Android versions. Without one, those versions
        // ignore outside touches.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Each call replaces the adapter's listener. The caller's click runs first, then dismiss().
     * listener must not be null, since it is called without a check.
     */
    public void setOnItemClickListener(final PopWindowAdapter.onItemClickListener listener) {
        mAdapter.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
            @Override
            public void click(int position, View view) {
                listener.click(position, view);
                dismiss();
            }
        });
    }
}
