/*
 * Two no-argument callbacks, one for login success and one for exit.
 */
package com.qualelor.mall.io;

/*
 * 用于判断登录是否成功的接口
 */
public interface LoginDao {

	public void loginSuccess();

	public void exitLogin();
}
