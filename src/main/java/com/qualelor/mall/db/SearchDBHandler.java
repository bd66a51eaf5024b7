/*
 * Records search keywords in a FinalDb table through one shared instance, storing a keyword again
 * on each search and listing them highest id first.
 */
package com.qualelor.mall.db;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/** 
 * @ClassName: SearchDBHandler 
 * @Description:搜索内容数据库操作管理类
 */
public class SearchDBHandler {

	private static SearchDBHandler   manager = null;
	private static FinalDb db = null;
	
	/** 
	 * @Description: 获取数据库实例
	 */
	public static SearchDBHandler getInstance(){
		if( manager==null ){
		  	manager = new SearchDBHandler();
		}
		if( db==null )
			db = FinalDb.create(MyApplication.getMyApplication());
		return manager;
	}
	
	/** 
	 * @Description: 转义SQL字符串中的单引号
	 */
	private static String escape(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/** 
	 * @Description: 数据入库
	 */
	public void create( SearchBean searchBean ){
		if( db!=null && searchBean!=null ){
			List<SearchBean> l = db.findAllByWhere(SearchBean.class, " search_Key = '"+escape(searchBean.getSearch_Key())+"'");
			if( l!=null && l.size()>0 ){
				// Only the first row with the same key is removed before the new row is saved, so
				// a repeated search is stored again and, under findAll's id-descending order,
				// reads as the latest.
				db.deleteById(SearchBean.class, l.get(0).getId());
			}
			db.save(searchBean);
		}
	}
	
	/** 
	 * @Description: 所有搜索数据删除
	 */
	public void deleteALL(){
		if( db!=null ){
            // Clears by deleting each row returned by findAll one at a time.
            List<SearchBean> list = findAll();
            if(list!=null && list.size() > 0 ){
                for(SearchBean bean : list){
                    db.delete(bean);
                }
            }
		}
	}
	
	/** 
	 * @Description: 获取所有搜索内容数据
	 */
	public List<SearchBean> findAll(){
		List<SearchBean> l = null;
		if( db!=null ){
			l = db.findAll(SearchBean.class," id desc");
			if( l!=null && l.size()>0 )
				return l;
		}
		// An empty list rather than null comes back when db is unset or nothing is stored.
		return new ArrayList<SearchBean>();
	}
}
