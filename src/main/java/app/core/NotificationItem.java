package app.core;

/**
 * One stored notification as the notification list shows it: when it came, its title, its body
 * and an optional image URL.
 */
public class NotificationItem {
    public String date;
    public String title;
    public String body;
    public String image_url;

    public NotificationItem(String date, String title, String body, String image_url) {
        this.date = date;
        this.title = title;
        this.body = body;
        this.image_url = image_url;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage_url() {
        return image_url;
    }
}
