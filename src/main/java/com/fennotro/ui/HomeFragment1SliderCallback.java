/*
 * Binds each carousel page of HomeFragment1 by loading the image at that list position, prefixed
 * with ApiUrls.IMAGE_BASE_URL, through the fragment's image loading task.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;
import app.core.ApiUrls;

public final class HomeFragment1SliderCallback implements CarouselViewListener {

    public final HomeFragment1 fragment;
    public final ArrayList images;

    public HomeFragment1SliderCallback(HomeFragment1 fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int i) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        // Entries are cast to String, so a non-string entry throws ClassCastException.
        fragment.new ImageLoadTask(imageView).execute((ApiUrls.IMAGE_BASE_URL + ((String) images.get(i))));
    }
}
