/*
 * A plain serializable holder for one purchase. The game fills it through the setters before the
 * pay call, and the same object later carries the server's order number and the pay page's
 * choices, so one instance travels the whole purchase. No setter checks its input: every field
 * keeps whatever it is given, and unset fields stay null, or 0 for the ints.
 */
package com.galratro.core.common.bean;

import java.io.Serializable;

/**
 * One purchase as the game hands it to CoreSDK.pay. Field names are the server's parameter names;
 * order is the server's order number once the order is created, pay_type and union_extend are what
 * the pay page chose.
 */
public class PayInfo implements Serializable {

    /**
     * Fixed so that a serialized PayInfo reads back across builds as long as the fields keep their
     * names and types; changing it makes earlier serialized copies fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The game's own order number, distinct from order, which the server assigns.
     */
    private String out_trade_no;
    /**
     * total_charge, product_amount and rate are ints, so they are 0 until set and are stored
     * exactly as given, with no unit conversion in this class.
     */
    private int total_charge;
    private String access_token;
    private String async_callback_url;
    private String product_id;
    private String product_name;
    private int product_amount;
    private String product_desc;
    private int rate;
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;
    private String extend;
    private String currency_code;
    /**
     * Stays null until it is set after the order exists, and toString prints it as order='null'
     * before then.
     */
    private String order;
    /**
     * 0 until the pay page sets it, so a stored 0 cannot be told apart from no choice made yet.
     */
    private int pay_type;
    private String union_extend;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAsync_callback_url() {
        return async_callback_url;
    }

    public void setAsync_callback_url(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getUnion_extend() {
        return union_extend;
    }

    public void setUnion_extend(String union_extend) {
        this.union_extend = union_extend;
    }

    @Override
    public String toString() {
        // Leaves out access_token, async_callback_url, extend, union_extend, product_desc, rate,
        // currency_code and the role and server names, so a log line of it carries only ids,
        // amounts and the pay type. Null strings print as 'null' inside the quotes.
        return "PayInfo{out_trade_no='" + out_trade_no + "', order='" + order + "', total_charge=" + total_charge
                + ", product_id='" + product_id + "', product_name='" + product_name + "', product_amount="
                + product_amount + ", pay_type=" + pay_type + ", role_id='" + role_id + "', server_id='"
                + server_id + "'}";
    }
}
