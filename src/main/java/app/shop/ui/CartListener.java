/*
 * Callback that receives four cart amount strings, such as total and delivery charge.
 */
package app.shop.ui;

public interface CartListener {
    void updateCartQuantity(String total, String priceWithGST, String deliveryCharge, String totalCartValue);
}
