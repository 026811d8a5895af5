package core;

/**
 * Marks a screen whose buttons are wired from its layout (android:onClick). Nothing is called
 * through this type.
 */
public interface ClickHandler {
}
