/*
 * Holds the Integer on and off codes, with ENABLED as 1 and DISABLED as 0.
 */
package app.core;

public final class ToggleState {
    public static final Integer ENABLED = 1, DISABLED = 0;
}
