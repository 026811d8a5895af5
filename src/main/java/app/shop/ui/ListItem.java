/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package app.shop.ui;

public interface ListItem {}
