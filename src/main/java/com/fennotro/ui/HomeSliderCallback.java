/*
 * Loads each HomeFragment carousel page's image, from the base URL plus the list entry at that
 * position, into the page's slider_image view.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;
import app.core.ApiUrls;

public final class HomeSliderCallback implements CarouselViewListener {

    public final HomeFragment fragment;
    public final ArrayList images;

    public HomeSliderCallback(HomeFragment fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int i) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        // The URL is passed as an explicit one-element array to the task's varargs execute;
        // entries are cast to String, so non-string entries throw ClassCastException.
        fragment.new ImageLoadTask(imageView).execute(new String[]{ApiUrls.IMAGE_BASE_URL + ((String) images.get(i))});
    }
}
