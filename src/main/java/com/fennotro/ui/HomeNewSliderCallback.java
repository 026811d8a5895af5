/*
 * Fills each HomeFragmentNew carousel page's slider_image view by running the fragment's image
 * loading task on the base URL joined with that position's path.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;
import app.core.ApiUrls;

public final class HomeNewSliderCallback implements CarouselViewListener {

    public final HomeFragmentNew fragment;
    public final ArrayList images;

    public HomeNewSliderCallback(HomeFragmentNew fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int i) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        // A new task runs on every bind, and entries are cast to String, so a non-string entry
        // throws ClassCastException.
        fragment.new ImageLoadTask(imageView).execute((ApiUrls.IMAGE_BASE_URL + ((String) images.get(i))));
    }
}
