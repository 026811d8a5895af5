package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One operator of a service: its ID, name, icon file name and, once downloaded, the icon itself.
 * Lists of operators travel between screens as Serializable extras. The bitmap is not
 * serializable, so it is left out of the copy and arrives as null on the other side.
 */
public class Operator implements Serializable {
    public String operator_id;
    public String operator_name;
    public String image_name;
    public transient Bitmap operator_image;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    /**
     * The icon's file name, relative to the image base URL.
     */
    public String getImage_name() {
        return image_name;
    }

    /**
     * The downloaded icon, or null while it is loading, when the download failed, or after the
     * operator was passed to another screen.
     */
    public Bitmap getOperator_image() {
        return operator_image;
    }

    /** The name, as the mode lists and the receipts show the operator. */
    @Override
    public String toString() {
        return operator_name;
    }
}
