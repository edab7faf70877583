/*
 * Lists oil products in two titled sections: a header row, the recommended goods, a second header,
 * then the further goods. Positions map onto the two section lists through the recommended list's
 * size. getCount, getItem, getItemViewType and the buy button's click handler all share this
 * arithmetic. Header rows use view type 0 and a bare TextView, while product rows use type 1 with
 * a Holder. A product row shows one or two specs with price and coin gift, and its buy button
 * opens OrderDetailsActivity with the chosen goods. updateData appends to both section lists and
 * rebuilds the combined list.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.utils.BitmapHelper;

public class SelectedMachineOilDetailAdapter extends BaseAdapter {
	private Context mContext;
	// 产品的list
	private List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList;
	private List<BrandGoodsModel.BrandGoodsInfo> mMoreRecommentGoodsInfoList;
	/**
	 * Holds the recommended goods followed by the further goods, in that order; getItem reads the
	 * first section from here.
	 */
	private List<BrandGoodsModel.BrandGoodsInfo> mAllGoodsInfoList;

	private BitmapUtils bitmapUtils;
	private Intent mIntent;

	public SelectedMachineOilDetailAdapter(Context context,
			List<BrandGoodsModel.BrandGoodsInfo> recommentGoodsInfoList,
			List<BrandGoodsModel.BrandGoodsInfo> moreRecommentGoodsInfoList) {
		super();
		mContext = context;
		mRecommentGoodsInfoList = recommentGoodsInfoList;
		mMoreRecommentGoodsInfoList = moreRecommentGoodsInfoList;

		// The section lists are kept by reference and must not be null. The combined list is a new
		// list filled from both.
		mAllGoodsInfoList = new ArrayList<BrandGoodsModel.BrandGoodsInfo>();
		mAllGoodsInfoList.addAll(mRecommentGoodsInfoList);
		mAllGoodsInfoList.addAll(mMoreRecommentGoodsInfoList);
		bitmapUtils = BitmapHelper.getBitmapUtils();
	}

	@Override
	public int getCount() {
		// Adds two header rows whenever there is any product; with no products the list is empty
		// and no header shows. For example, 3 recommended and 2 further goods give 7 rows.
		return mAllGoodsInfoList.size() > 0 ? mAllGoodsInfoList.size() + 2 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 and position size+1 are headers and return null. With 3 recommended goods,
		// positions 1–3 map to combined indexes 0–2 and position 4 is the second header. Positions
		// 5–6 map to further-goods indexes 0–1 through position - 3 - 2.
		return (position != 0 && position <= mRecommentGoodsInfoList.size()) ? mAllGoodsInfoList
				.get(position - 1)
				: ((position >= mRecommentGoodsInfoList.size() + 2) ? mMoreRecommentGoodsInfoList
						.get(position - mRecommentGoodsInfoList.size() - 2)
						: null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks the two header positions and type 1 every product row. A view type count of
		// 2 lets the list recycle each kind separately.
		return (position == 0 || position == mRecommentGoodsInfoList.size() + 1) ? 0
				: 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				// The header row is the TextView with id tv itself, and that TextView is also
				// stored as its own tag.
				convertView = View.inflate(mContext,
						R.layout.single_text_view, null).findViewById(R.id.tv);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				if (position == 0) {
					tv.setText("根据您的爱车  为您推荐");
				}
				if (position == mRecommentGoodsInfoList.size() + 1) {
					tv.setText("更多选择");
				}
				convertView.setTag(tv);
				break;
			case 1:
				holder = new Holder();
				convertView = View.inflate(mContext,
						R.layout.item_recommned_oil, null);
				holder.mbuy = (TextView) convertView.findViewById(R.id.buy);
				holder.mGoodsName = (TextView) convertView
						.findViewById(R.id.oil_type);
				holder.mFirstPrice = (TextView) convertView
						.findViewById(R.id.price);
				holder.mFirstUuGiving = (TextView) convertView
						.findViewById(R.id.first_giving);
				holder.mSecondPrice = (TextView) convertView
						.findViewById(R.id.price_second);
				holder.mSecondUuGiving = (TextView) convertView
						.findViewById(R.id.sencond_giving);
				holder.mOliPic = (ImageView) convertView
						.findViewById(R.id.icon_oil);
				holder.mOilVolumeFirst = (TextView) convertView
						.findViewById(R.id.capacity);
				holder.mOilVolumeSecond = (TextView) convertView
						.findViewById(R.id.second_capacity);
				holder.mSecondLargessInfo = (RelativeLayout) convertView
						.findViewById(R.id.rr_second_price);
				convertView.setTag(holder);
				break;
			default:
				break;

			}

		} else {
			switch (getItemViewType(position)) {
			case 0:
				TextView tag = (TextView) convertView.getTag();
				// A recycled header may come from the other section, so its text is reset from
				// position.
				tag.setText(position == 0 ? "根据您的爱车  为您推荐" : "更多选择");
				break;
			case 1:
				holder = (Holder) convertView.getTag();
				break;
			default:
				break;

			}
		}

		if (getItemViewType(position) == 1) {
			BrandGoodsModel.BrandGoodsInfo info = (BrandGoodsModel.BrandGoodsInfo) getItem(position);
			bitmapUtils.display(holder.mOliPic, info.G_PHOTO);
			holder.mGoodsName.setText(info.G_NAME);
			// Expects each product to have at least one entry in list; the first entry fills the
			// main volume, price and coin gift.
			holder.mOilVolumeFirst.setText(info.list.get(0).getG_SPEC() + "L");
			holder.mFirstPrice.setText(info.list.get(0).getG_PRICE());

			// The second block shows only when there are exactly two entries. Otherwise it is made
			// INVISIBLE, which keeps its space in the layout.
			if (info.list.size() == 2) {
				holder.mSecondLargessInfo.setVisibility(View.VISIBLE);
				holder.mOilVolumeSecond.setText(info.list.get(1).getG_SPEC()
						+ "L");
				holder.mSecondPrice.setText(info.list.get(1).getG_PRICE());
				holder.mSecondUuGiving.setText(info.list.get(1).getG_UUB());
			} else {
				holder.mSecondLargessInfo.setVisibility(View.INVISIBLE);
			}

			holder.mFirstUuGiving.setText(info.list.get(0).getG_UUB());
			holder.mGoodsName.setText(info.G_NAME);
		}
		if (getItemViewType(position) == 1) {
			holder.mbuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntent = new Intent(mContext, OrderDetailsActivity.class);
					// Uses the same split as getItem. Positions up to the recommended size index
					// that list at position - 1, and later ones index the further list at position
					// - size - 2.
					if (position <= mRecommentGoodsInfoList.size()) {
						mIntent.putExtra("goods_info",
								mRecommentGoodsInfoList
										.get(position - 1));
					}
					if (position > mRecommentGoodsInfoList.size()) {
						mIntent.putExtra(
								"goods_info",
								mMoreRecommentGoodsInfoList
										.get(position
												- mRecommentGoodsInfoList.size()
												- 2));
					}

					mContext.startActivity(mIntent);
				}
			});
		}
		return convertView;
	}

	public void updateData(List<BrandGoodsModel.BrandGoodsInfo> recommentGoodsInfoList,
			List<BrandGoodsModel.BrandGoodsInfo> moreRecommentGoodsInfoList) {
		// New items are appended to the section lists held here, which are the lists given to the
		// constructor.
		mRecommentGoodsInfoList.addAll(recommentGoodsInfoList);
		mMoreRecommentGoodsInfoList.addAll(moreRecommentGoodsInfoList);
		// 重新汇总，避免旧数据重复加入
		mAllGoodsInfoList.clear();
		mAllGoodsInfoList.addAll(mRecommentGoodsInfoList);
		mAllGoodsInfoList.addAll(mMoreRecommentGoodsInfoList);
		notifyDataSetChanged();
	}

	/**
	 * The getters return the live lists, not copies.
	 */
	public List<BrandGoodsModel.BrandGoodsInfo> getRecommentGoodsInfoList() {
		return mRecommentGoodsInfoList;
	}

	public List<BrandGoodsModel.BrandGoodsInfo> getMoreRecommentGoodsInfoList() {
		return mMoreRecommentGoodsInfoList;
	}

	public List<BrandGoodsModel.BrandGoodsInfo> getAllGoodsInfoList() {
		return mAllGoodsInfoList;
	}

	private static class Holder {
		TextView mbuy;
		TextView mGoodsName;
		TextView mFirstPrice;
		TextView mFirstUuGiving;
		TextView mSecondPrice;
		TextView mSecondUuGiving;
		ImageView mOliPic;
		TextView mOilVolumeFirst;
		TextView mOilVolumeSecond;
		RelativeLayout mSecondLargessInfo;
	}

}
