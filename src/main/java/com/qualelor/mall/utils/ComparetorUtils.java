/*
 * Sorts goods, user and category lists in place with private comparators and returns the same list
 * so calls can be chained. sortGoodsList picks a comparator from one of four type constants; any
 * other type leaves the list unchanged. Goods prices are parsed from strings as floats, and upload
 * times as longs, on every comparison. A null or non-numeric price, or a non-numeric time,
 * therefore throws during the sort.
 */
package com.qualelor.mall.utils;

import com.qualelor.mall.bean.CategoryMenuBean;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * description:排序工具类
 */
public class ComparetorUtils {
	/** 商品价格升序排列 */
	public static final int PRICE_ASCENDING_GOODS = 0x000000001;
	/** 商品价格降序排列 */
	public static final int PRICE_DESCENDING_GOODS = 0x000000002;
	/** 商品销量降序排列 */
	public static final int SALES_DESCENDING_GOODS = 0x000000003;
	/** 商品上架时间降序排列 */
	public static final int UPTINE_DESCENDING_GOODS = 0x000000004;

	/**
	 * 根据商品价格升序或者降序排列 规则如下，type:PRICE_ASCENDING_GOODS 价格升序 type:
	 * PRICE_DESCENDING_GOODS 价格降序 type: SALES_DESCENDING_GOODS 销售量降序 type:
	 * UPTINE_DESCENDING_GOODS 上架时间降序
	 * 
	 * @param data
	 * @param type
	 */
	public static List<GoodsBean> sortGoodsList(List<GoodsBean> data, int type) {

		// For example, SALES_DESCENDING_GOODS orders sales 5, 12, 7 as 12, 7, 5.
		switch (type) {
		case PRICE_ASCENDING_GOODS:
			Collections.sort(data, new PriceAscendingGoods());
			break;
		case PRICE_DESCENDING_GOODS:
			Collections.sort(data, new PriceDescendingGoods());
			break;
		case SALES_DESCENDING_GOODS:
			Collections.sort(data, new SalesDescendingGoods());
			break;
		case UPTINE_DESCENDING_GOODS:
			Collections.sort(data, new UptimeDescendingGoods());
			break;

		}
		return data;
	}

	/**
	 * Sorts users in place, most recent login first.
	 */
	public static List<UserBean> sortUserLoginTime(List<UserBean> data) {
		Collections.sort(data, new UserLoginTimeComparator());
		return data;
	}

	/**
	 * Sorts categories in place by catSort, smallest first.
	 */
	public static List<CategoryMenuBean> sortCategoryMenuBean(
			List<CategoryMenuBean> data) {
		Collections.sort(data, new CategorySort());
		return data;
	}

	/** 商品价格升序 */
	private static class PriceAscendingGoods implements Comparator<GoodsBean> {

		public int compare(GoodsBean lhs, GoodsBean rhs) {

			float price0 = Float.parseFloat(lhs.getNewPrice());
			float price1 = Float.parseFloat(rhs.getNewPrice());

			// Prices 9.9 and 12 give -1, so 9.9 comes first. Equal prices give 0 and keep their
			// order, because Collections.sort is stable.
			return price0 > price1 ? 1 : (price0 < price1) ? -1 : 0;
		}
	}

	/** 商品价格降序排列 */
	private static class PriceDescendingGoods implements Comparator<GoodsBean> {

		public int compare(GoodsBean lhs, GoodsBean rhs) {

			float price0 = Float.parseFloat(lhs.getNewPrice());
			float price1 = Float.parseFloat(rhs.getNewPrice());

			// Same rule with the signs reversed, so 12 sorts before 9.9.
			return price0 > price1 ? -1 : (price0 < price1) ? 1 : 0;
		}
	}

	/** 商品上架时间降序 */
	private static class UptimeDescendingGoods implements Comparator<GoodsBean> {

		public int compare(GoodsBean lhs, GoodsBean rhs) {

			// Goods without an upload time go after all the others.
			if (lhs.getGoodsUptime() == null || rhs.getGoodsUptime() == null) {
				// If only lhs lacks a time, the first test fails and the result is 1, which places
				// lhs after rhs. If only rhs lacks one, the result is -1. If both lack one, the
				// result is 0.
				return lhs.getGoodsUptime() != null ? -1 : (rhs.getGoodsUptime() != null) ? 1 : 0;
			}

			long uptime0 = Long.parseLong(lhs.getGoodsUptime());
			long uptime1 = Long.parseLong(rhs.getGoodsUptime());

			// Larger, later timestamps sort first.
			return uptime0 > uptime1 ? -1 : (uptime0 < uptime1) ? 1 : 0;
		}
	}

	/** 商品销量降序 */
	private static class SalesDescendingGoods implements Comparator<GoodsBean> {

		public int compare(GoodsBean lhs, GoodsBean rhs) {
			long t0 = lhs.getSalesNum();
			long t1 = rhs.getSalesNum();

			// Higher sales counts sort first; equal counts keep their order.
			return t0 > t1 ? -1 : (t0 < t1) ? 1 : 0;
		}
	}

	/** 用户登录时间降序 */
	private static class UserLoginTimeComparator implements Comparator<UserBean> {

		public int compare(UserBean lhs, UserBean rhs) {

			long t0 = lhs.getLoginTime();
			long t1 = rhs.getLoginTime();

			// A later login time, the larger value, sorts first.
			return t0 > t1 ? -1 : (t0 < t1) ? 1 : 0;
		}
	}

	/** 商城一级类目 升序排列 */
	private static class CategorySort implements Comparator<CategoryMenuBean> {

		@Override
		public int compare(CategoryMenuBean lhs, CategoryMenuBean rhs) {
			int sort0 = lhs.getCatSort();
			int sort1 = rhs.getCatSort();

			// Smaller catSort values come first; for example, 3, 1, 2 becomes 1, 2, 3.
			return sort0 > sort1 ? 1 : (sort0 < sort1) ? -1 : 0;
		}
	}
}
