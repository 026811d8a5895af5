package app.core;

/**
 * One tile of a service menu grid: an icon and the title shown under it. Screens match a tapped
 * tile by its title. The screens name the same two values differently (iconRes, icon or
 * iconResId; title, label or key), so each name is kept and set from the constructor.
 */
public class GridMenuItem {

    public int iconRes;
    public int icon;
    public int iconResId;
    public String title;
    public String label;
    public String key;
    /** Name of an icon file on the server, or null when the tile uses iconRes. */
    public String iconUrl;

    public GridMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.icon = iconRes;
        this.iconResId = iconRes;
        this.title = title;
        this.label = title;
        this.key = title;
    }

    public int getIconResId() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return iconUrl;
    }
}
