package app.core;

public interface DetailsListener {
    /**
     * Each of the two back images arrives as a value, name and type.
     */
    void onDetailsReady(String back_1_image, String back_1_image_name, String back_1_image_type, String back_2_image, String back_2_image_name, String back_2_image_type, String mobile_number);
}
