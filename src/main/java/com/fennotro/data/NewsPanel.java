package com.fennotro.data;

import java.io.Serializable;

/**
 * One news line from the details reply (a notification whose alert_type is "1"). Its text is HTML.
 * Lists of these travel to NewsList as a Serializable extra.
 */
public class NewsPanel implements Serializable {
    public String news;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
