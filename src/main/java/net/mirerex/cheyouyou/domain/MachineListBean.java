/*
 * Bundles two product lists into one event object so a single post delivers both; the lists are
 * stored as given, not copied.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * buyoil 一页数据的事件：推荐商品和其他商品
 */
public class MachineListBean {

    public List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList;
    public List<BrandGoodsModel.BrandGoodsInfo> mMoreRecommentGoodsInfoList;

    public MachineListBean(List<BrandGoodsModel.BrandGoodsInfo> recommentGoodsInfoList,
            List<BrandGoodsModel.BrandGoodsInfo> moreRecommentGoodsInfoList) {
        mRecommentGoodsInfoList = recommentGoodsInfoList;
        mMoreRecommentGoodsInfoList = moreRecommentGoodsInfoList;
    }
}
