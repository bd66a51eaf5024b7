/*
 * Models an order-creation result as two parts, a price-and-number result and a delivery address,
 * each in its own inner class. The getters create an empty part on first access, so reads through
 * them never return null. toString reads the fields directly and can print null for a part nobody
 * set or fetched.
 */
package com.qualelor.mall.bean;

public class OrderAddNew{
    /**
     * Public and null until set or until getResult runs, so reading the field directly skips the
     * lazy creation.
     */
    public ResultEntity result;
    public AddressEntity address;
    public void setResult(ResultEntity result){
        this.result = result;
    }
    public void setAddress(AddressEntity address){
        this.address = address;
    }
    /**
     * Returns the stored result, first creating an empty one (allPrice 0.0, orderNo null) if none
     * was set. The new instance is kept, so later calls return the same object.
     */
    public ResultEntity getResult(){

        if(result == null){
            // ResultEntity is a non-static inner class, so this construction binds it to this
            // OrderAddNew; an instance cannot be created without an enclosing one.
            result = new ResultEntity();
        }

        return result;
    }
    /**
     * Same lazy pattern as getResult: an empty address is created once and reused. Its strings are
     * null and both longs are 0.
     */
    public AddressEntity getAddress(){

        if(address == null){
            address = new AddressEntity();
        }

        return address;
    }
    public class ResultEntity{
        private double allPrice;
        private String orderNo;
        public void setAllPrice(double allPrice){
            this.allPrice = allPrice;
        }
        public void setOrderNo(String orderNo){
            this.orderNo = orderNo;
        }
        public double getAllPrice(){
            return allPrice;
        }
        public String getOrderNo(){
            return orderNo;
        }
        @Override
        public String toString(){
            // orderNo is quoted but allPrice is not, so 12.5 with number A1 prints as
            // ResultEntity{allPrice=12.5, orderNo='A1'}.
            return "ResultEntity{" + "allPrice=" + allPrice + ", " + "orderNo='" + orderNo + "'}";
        }
    }
    /**
     * Flat address record where every value is a string except createTime and delTime, which are
     * longs that stay 0 when never set.
     */
    public class AddressEntity{
        private String addressProvince;
        private String addressCounty;
        private String isDefault;
        private String addressDetail;
        private String consignee;
        private long createTime;
        private String customerId;
        private long delTime;
        private String addressMoblie;
        private String id;
        private String delFlag;
        private String addressCity;
        public void setAddressProvince(String addressProvince){
            this.addressProvince = addressProvince;
        }
        public void setAddressCounty(String addressCounty){
            this.addressCounty = addressCounty;
        }
        public void setIsDefault(String isDefault){
            this.isDefault = isDefault;
        }
        public void setAddressDetail(String addressDetail){
            this.addressDetail = addressDetail;
        }
        public void setConsignee(String consignee){
            this.consignee = consignee;
        }
        public void setCreateTime(long createTime){
            this.createTime = createTime;
        }
        public void setCustomerId(String customerId){
            this.customerId = customerId;
        }
        public void setDelTime(long delTime){
            this.delTime = delTime;
        }
        public void setAddressMoblie(String addressMoblie){
            this.addressMoblie = addressMoblie;
        }
        public void setId(String id){
            this.id = id;
        }
        public void setDelFlag(String delFlag){
            this.delFlag = delFlag;
        }
        public void setAddressCity(String addressCity){
            this.addressCity = addressCity;
        }
        public String getAddressProvince(){
            return addressProvince;
        }
        public String getAddressCounty(){
            return addressCounty;
        }
        public String getIsDefault(){
            return isDefault;
        }
        public String getAddressDetail(){
            return addressDetail;
        }
        public String getConsignee(){
            return consignee;
        }
        public long getCreateTime(){
            return createTime;
        }
        public String getCustomerId(){
            return customerId;
        }
        public long getDelTime(){
            return delTime;
        }
        public String getAddressMoblie(){
            return addressMoblie;
        }
        public String getId(){
            return id;
        }
        public String getDelFlag(){
            return delFlag;
        }
        public String getAddressCity(){
            return addressCity;
        }
        @Override
        public String toString(){
            return "AddressEntity{" + "addressProvince='" + addressProvince + "', " + "addressCounty='" + addressCounty + "', " + "isDefault='" + isDefault + "', " + "addressDetail='" + addressDetail + "', " + "consignee='" + consignee + "', " + "createTime=" + createTime + ", " + "customerId='" + customerId + "', " + "delTime=" + delTime + ", " + "addressMoblie='" + addressMoblie + "', " + "id='" + id + "', " + "delFlag='" + delFlag + "', " + "addressCity='" + addressCity + "'}";
        }
    }

    /**
     * Uses the fields rather than the getters, so calling getAddress first changes the output from
     * address=null to an empty AddressEntity.
     */
    @Override
    public String toString() {
        return "OrderAddNew{" +
                "result=" + result +
                ", address=" + address +
                '}';
    }
}
