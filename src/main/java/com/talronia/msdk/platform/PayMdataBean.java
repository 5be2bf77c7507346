package com.talronia.msdk.platform;

/**
 * Pay data of an msdk order, as the msdk server returns it with the order id.
 */
public class PayMdataBean {
    private String notifyurl;
    private String productid;
    private String productname;
    private int goodscount;
    private String productdescription;
    private String rate;

    public String getNotifyurl() {
        return notifyurl;
    }

    public String getProductid() {
        return productid;
    }

    public String getProductname() {
        return productname;
    }

    public int getGoodscount() {
        return goodscount;
    }

    public String getProductdescription() {
        return productdescription;
    }

    public String getRate() {
        return rate;
    }
}
