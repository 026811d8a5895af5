/*
 * A plain value holder: the constructor stores twelve strings in order, and each getter returns
 * its field unchanged. No prices, taxes or totals are computed here.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One line of the customer's cart: a product variant, its price, discount percent and GST rates,
 * and the quantity ordered. Serializable, because the cart is handed to the checkout screens as an
 * intent extra.
 */
public class Cart implements Serializable {

    /**
     * Every number, including price, discount, quantity and tax rates, is held as text, so code
     * that computes totals must parse it, and nothing here rejects an unparsable value. All twelve
     * constructor arguments are Strings in this order, so a swapped pair compiles without warning.
     */
    public String product_id, product_details_id, product_name, image, size, unit_name, unit_price, discount, quantity, cgst_rate, sgst_rate, igst_rate;

    public Cart(String product_id, String product_details_id, String product_name, String image, String size, String unit_name, String unit_price, String discount, String quantity, String cgst_rate, String sgst_rate, String igst_rate) {
        this.product_id = product_id;
        this.product_details_id = product_details_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.quantity = quantity;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
        this.igst_rate = igst_rate;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }

    public String getIgst_rate() {
        return igst_rate;
    }
}
