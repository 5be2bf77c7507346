/*
 * Mutable order record for one payment: the product, the in-game coin, the price, a coin ratio,
 * extra text and the buyer's role. It is filled through setters and read through getters. toString
 * and debug flatten it, role included, into labelled lines for logging.
 */
package com.talronia.msdk.api;

import android.util.Log;

public class DSOrderBean {

    private String cpOrderID;
    private String productName;
    private String coinName;
    private float price;
    /**
     * The ratio starts at 10 unless it is set, so an order built without setRatio prints
     * "dradio=10".
     */
    private int ratio=10;
    private String cpExt;

    /**
     * Server and role details of the buyer. toString reads them, so the role must be set before
     * the order is printed or logged.
     */
    private DSRoleBean roleInfo;

    public void debug() {
        // Logs under the "DS" tag through toString, so it has the same need for a role.
        Log.d("DS",toString());
    }

    public String getCoinName() {
        return coinName;
    }

    public String getCpExt() {
        return cpExt;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public float getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public DSRoleBean getRoleInfo() {
        return roleInfo;
    }

    public void setCoinName(String coinName) {
        this.coinName=coinName;
    }

    public void setCpExt(String cpExt) {
        this.cpExt=cpExt;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID=cpOrderID;
    }

    public void setPrice(float price) {
        this.price=price;
    }

    public void setProductName(String productName) {
        this.productName=productName;
    }

    public void setRatio(int ratio) {
        this.ratio=ratio;
    }

    public void setRoleInfo(DSRoleBean roleInfo) {
        this.roleInfo=roleInfo;
    }

    @Override
    public String toString() {
        String result = "";
        // Each field becomes one indented "key=value" line. For example, a price of 6.0f gives "
        // dmoney=6.0", and an unset text field prints as "null".
        result += "  doid=" + getCpOrderID() + "\n";
        result += "  dpt=" + getProductName() + "\n";
        result += "  dcn=" + getCoinName() + "\n";
        result += "  dmoney=" + getPrice() + "\n";
        result += "  dradio=" + getRatio() + "\n";
        result += "  dext=" + getCpExt() + "\n";

        // The role's fields are read without a null check, so a missing role throws
        // NullPointerException here.
        result += "  dsid=" + getRoleInfo().getServerId() + "\n";
        result += "  dsname=" + getRoleInfo().getServerName() + "\n";
        result += "  drid=" + getRoleInfo().getRoleId() + "\n";
        result += "  drname=" + getRoleInfo().getRoleName() + "\n";
        result += "  drlevel=" + getRoleInfo().getRoleLevel() + "\n";

        return result;
    }
}
