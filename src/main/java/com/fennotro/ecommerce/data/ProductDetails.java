/*
 * One variant's strings, fixed at construction except cart_quantity, which has a setter so the
 * cart count can change while the rest of the variant stays the same.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One variant of a product: its size and unit, price, discount percent and how many of it are in
 * the customer's cart.
 */
public class ProductDetails implements Serializable {

    /**
     * Price, discount and cart quantity are strings. A cart count of "0" or "" is just text here,
     * and any code that reads it must parse it.
     */
    public String product_details_id, size, measurement_unit, unit_name, unit_price, discount, cart_quantity;

    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price, String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getSize() {
        return size;
    }

    public String getMeasurement_unit() {
        return measurement_unit;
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

    public String getCart_quantity() {
        return cart_quantity;
    }

    /**
     * The value is not checked, so any string is stored, even a negative or non-numeric one.
     */
    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }
}
