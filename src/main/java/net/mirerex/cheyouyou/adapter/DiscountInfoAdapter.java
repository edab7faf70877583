/*
 * Builds one ViewPager page per DiscountInfo from a list held by reference, splitting the discount
 * text into a whole part and a decimal part and showing the rule message below them.
 * instantiateItem inflates a page, adds it to the container and returns that same View as the page
 * key, so isViewFromObject compares identity and destroyItem removes exactly that object.
 */
package net.mirerex.cheyouyou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.DiscountInfo;

/**
 * 加油优惠规则的 ViewPager 适配器：每页显示折扣（如 9.5 折）和规则说明
 */
public class DiscountInfoAdapter extends PagerAdapter {

    private List<DiscountInfo> mDiscountInfo;

    public DiscountInfoAdapter(List<DiscountInfo> discountInfo) {
        mDiscountInfo = discountInfo;
    }

    @Override
    public int getCount() {
        return mDiscountInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent; the page is attached by container.addView below.
        View view = View.inflate(container.getContext(), R.layout.item_discount, null);
        DiscountInfo info = mDiscountInfo.get(position);
        // "9.5" 显示为 9 . 5，整数折扣不显示小数点
        String[] parts = info.getDiscount().split("\\.");
        ((TextView) view.findViewById(R.id.discount_ten)).setText(parts[0]);
        // "9" splits into the single part "9", so the dot is hidden and the second text is cleared
        // rather than left holding a value from another page.
        boolean hasDecimal = parts.length > 1;
        view.findViewById(R.id.dot).setVisibility(hasDecimal ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.discount_ge)).setText(hasDecimal ? parts[1] : "");
        ((TextView) view.findViewById(R.id.month)).setText(info.getMsg());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
