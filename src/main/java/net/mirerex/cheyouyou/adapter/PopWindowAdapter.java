/*
 * Shows an array of strings as TextView rows for a popup and passes a tapped row's position and
 * view to one optional listener. The listener is read when the tap happens, so it may be set after
 * the adapter is already attached.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;

/**
 * 下拉弹窗的选项列表，点击一项时回调 onItemClickListener
 */
public class PopWindowAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;
    private onItemClickListener mListener;

    public PopWindowAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast straight to TextView, so the item layout's root must itself be a
        // TextView.
        TextView item = (TextView) convertView;
        if (item == null) {
            item = (TextView) View.inflate(mContext, R.layout.myspinner_list_item, null);
        }
        item.setText(mItems[position]);
        // A fresh listener is set on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mListener != null) {
                    mListener.click(position, v);
                }
            }
        });
        return item;
    }

    public interface onItemClickListener {
        void click(int position, View view);
    }
}
