/*
 * Keeps saved user accounts in a FinalDb table and tracks the logged-in one through a login-state
 * flag on each row. create inserts or overwrites a user by mobile number or by email, then
 * changeUserState rewrites every row so only rows sharing that user's userId are flagged, which
 * find relies on to pick the current user.
 */
package com.qualelor.mall.db;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/** 
 * @ClassName: DBUserManager 
 * @Description:用户登录数据库操作管理类
 */
public class DBUserManager {

	private static DBUserManager   manager = null;
	private static FinalDb        db      = null;
	
	/** 
	 * @Description: 获得实例类
	 */
	public static DBUserManager getInstance(){
		if( manager==null )
		  	manager = new DBUserManager();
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
	 * @Description: 创建入库
	 */
	public void create( UserBean userBean ){
		if( db!=null ){
			// The lookup key follows isMobile: mobile accounts match on customerMobile, others on
			// customerEmail, and a match is overwritten rather than duplicated.
			if(userBean.isMobile()){
				List<UserBean> ls = db.findAllByWhere(UserBean.class, " customerMobile = '"+escape(userBean.getCustomerMobile())+"'");
				if( ls!=null && ls.size()>0 )
					db.update(userBean, " customerMobile = '"+escape(userBean.getCustomerMobile())+"'");
				else
					db.save(userBean);
			}else{
				List<UserBean> ls = db.findAllByWhere(UserBean.class, " customerEmail = '"+escape(userBean.getCustomerEmail())+"'");
				if( ls!=null && ls.size()>0 )
					db.update(userBean, " customerEmail = '"+escape(userBean.getCustomerEmail())+"'");
				else
					db.save(userBean);
			}
		}
		// Runs after the save so the new row is included in the flag rewrite.
		changeUserState(userBean);
	}
	
	/** 
	 * @Description: 更改用户登录状态
	 */
	private void changeUserState(UserBean userBean){
		if( db!=null ){
			List<UserBean> l= db.findAll(UserBean.class);
			for( UserBean bean : l ){
				if(userBean.getUserId().equals(bean.getUserId())){
					bean.setIsLoginState(true);				
				}else{
					bean.setIsLoginState(false);
				}
				// Each row is written back by its own userId, so n stored users cost n updates.
				db.update(bean, " userId = '"+escape(bean.getUserId())+"'");
			}
		}

	}
	
	/** 
	 * @Description: 删除用户
	 */
	public void delete(UserBean userBean){
		if( db!=null && userBean!=null ){
			List<UserBean> l = db.findAllByWhere(UserBean.class," userId = '"+escape(userBean.getUserId())+"'");
			if( l!=null && l.size()>0 )
				db.delete(userBean);
		}
	}
	
	/** 
	 * @Description: 获取用户列表
	 */
	public List<UserBean> findAll(){
		List<UserBean> l = null;
		if( db!=null ){
			l = db.findAll(UserBean.class);
			if( l!=null && l.size()>0 )
				return l;
		}
		return new ArrayList<UserBean>();
	}
	
	/** 
	 * @Description: 获取登录用户信息
	 */
	public UserBean find(){
		if( db!=null ){
			List<UserBean> l = db.findAll(UserBean.class);
			if( l!=null && l.size()>0 ){
                for (UserBean bean : l) {
                    // Returns the first flagged row, or null when no row is flagged or the table
                    // is empty.
                    if (bean.isLoginState())
                        return bean;
                }
			}
		}
		return null;
	}
}
