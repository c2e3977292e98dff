/*
 * Holds one purchase for doChannelPay: price, product name and order ID, all strings, the price
 * included. The 9917 test expects the order ID and price back in the result text.
 */
package com.gartavia.utils;

public class JuHePayInfo {
    private String productPrice;
    private String productName;
    private String juHeOrderId;

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }
}
