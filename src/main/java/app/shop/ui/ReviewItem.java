package app.shop.ui;

/**
 * One customer review of a product: who wrote it, when ("yyyy-MM-dd HH:mm:ss"), the rating and the
 * text.
 */
public class ReviewItem {

    public String customerName, date, rating, reviewText;

    public ReviewItem(String customerName, String date, String rating, String reviewText) {
        this.customerName = customerName;
        this.date = date;
        this.rating = rating;
        this.reviewText = reviewText;
    }
}
