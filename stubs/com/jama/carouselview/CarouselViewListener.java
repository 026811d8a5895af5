// Stand-in for the CarouselView library (com.jama.carouselview), which is not served here.
package com.jama.carouselview;

import android.view.View;

/**
 * Fills the view of one carousel page.
 */
public interface CarouselViewListener {
    void onBindView(View view, int position);
}
