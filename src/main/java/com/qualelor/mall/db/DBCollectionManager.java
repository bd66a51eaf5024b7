/*
 * Stores goods rows in a FinalDb table through one lazily built shared instance, keyed by goods_id
 * plus a goodsDBType value, so one table holds several kinds of list. Each query uses a hand-built
 * where clause with quoted strings passed through escape. Every method checks db for null, and
 * reads return an empty list instead of null.
 */
package com.qualelor.mall.db;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/** 
 * @ClassName: DBCollectionManager 
 * @Description:收藏及购物车数据库操作管理类
 */
public class DBCollectionManager {

	/**
	 * Both fields are static and set by getInstance, so the methods only touch the database once
	 * getInstance has run.
	 */
	private static DBCollectionManager   manager = null;
	private static FinalDb              db = null;
	
	/** 
	 * @Description: 获取对象实例
	 */
	public static DBCollectionManager getInstance(){
		if( manager==null ){
		  	manager = new DBCollectionManager();
		}
		if( db==null )
			db = FinalDb.create(MyApplication.getMyApplication());
		return manager;
	}
	
	/** 
	 * @Description: 转义SQL字符串中的单引号
	 */
	private static String escape(Object value){
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}
	
	/** 
	 * @Description: 数据入库
	 */
	public void create( GoodsBean goodsBean ){
		if( db!=null && goodsBean!=null ){
			// A row with the same goods_id and type gets the incoming count added to its stored
			// count (stored 2 plus incoming 3 writes 5), and the stored row is written back; with
			// no match the bean is inserted as is.
			List<GoodsBean> l = db.findAllByWhere(GoodsBean.class, " goods_id = '"+escape(goodsBean.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
			if( l!=null && l.size()>0 ){
				GoodsBean good_copy = l.get(0);
				good_copy.setCount(good_copy.getCount()+goodsBean.getCount());
				db.update(good_copy, " goods_id = '"+escape(good_copy.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
			}else{
				db.save(goodsBean);
			}
		}
	}
	
	/** 
	 * @Description: 数据更新
	 */
	public void upDate(GoodsBean goodsBean){
		if( db!=null && goodsBean!=null ){
			List<GoodsBean> l = db.findAllByWhere(GoodsBean.class, " goods_id = '"+escape(goodsBean.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
			// Only existing rows are overwritten; a bean with no matching row is not inserted.
			if( l!=null && l.size()>0 )
				db.update(goodsBean, " goods_id = '"+escape(goodsBean.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
		}
	}
	
	/** 
	 * @Description: 删除表中所有数据
	 */
	public void deleteALL( int goodType ){
		if( db!=null ){
            // Rows are fetched through findAll and deleted one by one, so only rows of the given
            // type are removed.
            List<GoodsBean> goodList= findAll(goodType);
			if( goodList!=null && goodList.size()>0 ){
                for(GoodsBean bean : goodList){
                    db.delete(bean);
                }
            }
		}
	}

	/** 
	 * @Description: 数据删除
	 */
	public void delete(GoodsBean goodsBean){
		if( goodsBean!=null && db!=null ){
			List<GoodsBean> l = db.findAllByWhere(GoodsBean.class, " goods_id = '"+escape(goodsBean.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
			if( l!=null && l.size()>0 )
				db.deleteByWhere(GoodsBean.class, " goods_id = '"+escape(goodsBean.getGoods_id())+"' and goodsDBType = "+goodsBean.getGoodsDBType());
		}
	}
	
	/** 
	 * @Description: 获取所有收藏数据
	 */
	public List<GoodsBean> findAll( int type){
		List<GoodsBean> l = null;
		if( db!=null ){
			l = db.findAllByWhere(GoodsBean.class, " goodsDBType = "+type+" order by id desc");
			if( l!=null && l.size()>0 )
				return l;
		}
		return new ArrayList<GoodsBean>();
	}
	
	/** 
	 * @Description: 获取购物车物品的所有数据
	 */
	public List<GoodsBean> findAllCart(){
		List<GoodsBean> l = null;
		if( db!=null ){
			// No type filter is applied, so rows of every goodsDBType come back, highest id first.
			l = db.findAll(GoodsBean.class," id desc ");
			if( l!=null && l.size()>0 )
				return l;
		}
		return new ArrayList<GoodsBean>();
	}
	
	/** 
	 * @Description: 判断数据是否存在
	 */
	public boolean isExist( GoodsBean goodsBean){
		boolean flag = false;
		if( goodsBean!=null && db!=null ){
			// Matches on goods_id alone, then returns true only if one of those rows has type 2.
			List<GoodsBean> l = db.findAllByWhere(GoodsBean.class, " goods_id = '"+escape(goodsBean.getGoods_id())+"'");
			if( l!=null && l.size()>0 ){
                for (GoodsBean bean : l) {
                    if(2 == bean.getGoodsDBType()){
                        flag = true;
                        break;
                    }
                }
			}
		}
		return flag;
	}
}
