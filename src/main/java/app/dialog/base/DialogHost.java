package app.dialog.base;

/**
 * What a dialog button's action is handed: the dialog it sits on.
 */
public interface DialogHost {
}
