/*
 * Fills the personal-center list from a string-array resource and pairs each row's text with the
 * icon at the same index in ICONS. Each row is inflated once, its icon and text views cached in a
 * Holder kept as the view's tag, so recycled rows skip findViewById.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;

/**
 * 个人中心列表：文字来自 R.array.self_center_items，列表位置 1-8 对应这里的 0-7
 */
public class SelfCenterAdapter extends BaseAdapter {

    /**
     * Index-aligned with the string array: entry 0 is the first row's icon and entry 7 the eighth.
     */
    private static final int[] ICONS = {R.drawable.icon_my_u_coin, R.drawable.icon_coupons,
            R.drawable.icon_my_purchase_record, R.drawable.icon_scan_pay, R.drawable.icon_usual_questions,
            R.drawable.icon_feedback, R.drawable.icon_about, R.drawable.icon_logout};
    private Context mContext;
    private String[] mItems;

    public SelfCenterAdapter(Context context) {
        mContext = context;
        mItems = context.getResources().getStringArray(R.array.self_center_items);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_self_center, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.item_img_view);
            holder.mText = (TextView) convertView.findViewById(R.id.item_text_view);
            // The tag lets the else branch recover this Holder when the view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mText.setText(mItems[position]);
        // If the array has more rows than ICONS, those rows leave the icon untouched instead of
        // indexing past the end.
        if (position < ICONS.length) {
            holder.mIcon.setImageResource(ICONS[position]);
        }
        return convertView;
    }

    private class Holder {
        ImageView mIcon;
        TextView mText;
    }
}
