package app.core;

/**
 * Marks a screen that sends a ConsentRequest for itself (the refer-and-earn screen). The request
 * shows its outcome on its own, so nothing is called through this type.
 */
public interface ConnectionListener {
}
