package app.shop.ui;

/**
 * One row of the orders list: the order's id (used to open its details), the order number shown to
 * the customer, its date ("yyyy-MM-dd"), status code (shop.OrderStatus) and total amount.
 */
public class Order {

    public String id, orderId, orderDate, status, totalPrice;

    public Order(String id, String orderId, String orderDate, String status, String totalPrice) {
        this.id = id;
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.status = status;
        this.totalPrice = totalPrice;
    }
}
