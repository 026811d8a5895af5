package shop;

/**
 * Marks the orders screen as the receiver of the order-count reply.
 */
public interface OrdersCallback {}
