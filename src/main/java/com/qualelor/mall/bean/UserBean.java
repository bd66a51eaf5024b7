/*
 * Holds the logged-in user's identity, token, contact details, nickname, avatar, payment account
 * and login state as plain fields. Most fields have a getter and a setter, while id and createTime
 * cannot be read through the class's methods. The boolean and long fields start as false and 0
 * until a caller sets them.
 */
package com.qualelor.mall.bean;

/**
 * 用户登录信息，存在本地数据库（FinalDb）中；id 为主键，
 * customerMobile、customerEmail、userId 是 DBUserManager 查询用的列名
 */
public class UserBean {
    /**
     * The class has no getter or setter for id, so code working through its methods can neither
     * read nor assign the key.
     */
    private int id;
    private String userId;
    private String userToken;
    private String customerMobile;
    private String customerEmail;
    private String customerNickname;
    private String customerImg;
    private String createTime;
    private String paymentAccount;
    /**
     * isMobile and isLoginState default to false, so a freshly built bean reads as not logged in.
     */
    private boolean isMobile;
    private boolean isLoginState;
    /**
     * loginTime stays 0 until setLoginTime is called, and nothing here checks or converts the
     * value.
     */
    private long loginTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerNickname() {
        return customerNickname;
    }

    public void setCustomerNickname(String customerNickname) {
        this.customerNickname = customerNickname;
    }

    public String getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }

    /**
     * createTime has only a setter, so once it is stored the class offers no way to read it back.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public boolean isMobile() {
        return isMobile;
    }

    /**
     * The setters for the two booleans are named setIsMobile and setIsLoginState, while their
     * getters are isMobile and isLoginState.
     */
    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean isLoginState() {
        return isLoginState;
    }

    public void setIsLoginState(boolean isLoginState) {
        this.isLoginState = isLoginState;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
