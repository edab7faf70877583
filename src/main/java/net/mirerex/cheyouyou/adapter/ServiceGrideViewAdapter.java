/*
 * Feeds the service grid from the info list inside a ServicesModel, loading each icon from its
 * address through BitmapHelper. Rows reuse a Holder kept in the view tag. getView indexes the list
 * by position directly, while getServiceId takes a grid position that counts three header slots
 * first and subtracts them.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ServiceModel;
import net.mirerex.cheyouyou.domain.ServicesModel;
import net.mirerex.cheyouyou.utils.BitmapHelper;

/**
 * 服务页网格：每项一个图标和名称
 */
public class ServiceGrideViewAdapter extends BaseAdapter {

    /**
     * 网格头部占的位置数（一行 3 列）
     */
    private static final int HEADER_COUNT = 3;
    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 when no usable model is given.
     */
    private List<ServiceModel> mServices = new ArrayList<ServiceModel>();

    public ServiceGrideViewAdapter(Context context, ServicesModel model) {
        mContext = context;
        // Each level is checked in turn; a null at any level keeps the empty list.
        if (model != null && model.body != null && model.body.info != null) {
            mServices = model.body.info;
        }
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public Object getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position 网格中的位置（0-2 为头部一行）
     */
    public String getServiceId(int position) {
        // Position must be at least HEADER_COUNT: grid position 3, the first cell after the header
        // row, reads index 0.
        return mServices.get(position - HEADER_COUNT).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_service_grid_view, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.item_img_view);
            holder.mName = (TextView) convertView.findViewById(R.id.item_text_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ServiceModel info = mServices.get(position);
        holder.mName.setText(info.getName());
        if (!TextUtils.isEmpty(info.getIcon())) {
            BitmapHelper.getBitmapUtils().display(holder.mIcon, info.getIcon());
        } else {
            // Clearing the image keeps a recycled cell from showing the icon of the service it
            // held before.
            holder.mIcon.setImageDrawable(null);
        }
        return convertView;
    }

    private class Holder {
        ImageView mIcon;
        TextView mName;
    }
}
