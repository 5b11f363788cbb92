/*
 * Converts an order to and from a flat JSON object with the keys orderId, sku, extraData,
 * customerOrderId and pay. toString gives the same JSON, so logging an order prints exactly its
 * stored form.
 */
package com.tortetix.gamesdk.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order: the game's order id, the SKU, the game's extra data, the server's customer order id
 * (verification id) and whether it is paid. Kept as JSON while unfinished.
 */
public class OrderInfo {
    private String orderId;
    private String sku;
    private String extraData;
    private String customerOrderId;
    private boolean pay;

    public OrderInfo(String orderId, String sku, String extraData, String customerOrderId, boolean pay) {
        this.orderId = orderId;
        this.sku = sku;
        this.extraData = extraData;
        this.customerOrderId = customerOrderId;
        this.pay = pay;
    }

    public String getSku() {
        return sku;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    /**
     * Malformed JSON gives null. A missing key gives "" for a string field and false for pay, so
     * an order saved with a null field comes back with "" in its place.
     */
    public static OrderInfo jsonToItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new OrderInfo(o.optString("orderId"), o.optString("sku"), o.optString("extraData"),
                    o.optString("customerOrderId"), o.optBoolean("pay"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String itemToJson(OrderInfo info) {
        try {
            // A null field is left out of the object, because JSONObject.put with a null value
            // removes the key.
            return new JSONObject().put("orderId", info.orderId).put("sku", info.sku).put("extraData", info.extraData)
                    .put("customerOrderId", info.customerOrderId).put("pay", info.pay).toString();
        } catch (JSONException e) {
            // String and boolean values cannot make put throw, so this empty result is not
            // expected in practice.
            return "";
        }
    }

    @Override
    public String toString() {
        return itemToJson(this);
    }
}
