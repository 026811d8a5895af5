/*
 * Binds one carousel page at a time by finding the page's image view and handing the page's URL to
 * a new fragment-owned image loading task.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;
import app.core.ApiUrls;

/**
 * Carousel binder for the ecommerce fragment. Each page is a relative image path joined to
 * ApiUrls.IMAGE_BASE_URL.
 */
public final class EcommerceSliderCallback implements CarouselViewListener {

    public final EcommerceFragmentNew fragment;
    public final ArrayList images;

    public EcommerceSliderCallback(EcommerceFragmentNew fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int i) {
        ImageView imageView = view.findViewById(R.id.sliderImage);
        // Entries of the raw-typed list are cast to String here, so a non-string entry throws
        // ClassCastException; a fresh task starts on every bind, so a re-bound page loads again.
        fragment.new ImageLoadTask(imageView).execute((ApiUrls.IMAGE_BASE_URL + ((String) images.get(i))));
    }
}
