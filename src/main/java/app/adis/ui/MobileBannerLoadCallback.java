package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.Iterator;

public final class MobileBannerLoadCallback implements o7.e_2 {
    public final AdisMobileActivity activity;
    public MobileBannerLoadCallback(AdisMobileActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the carousel with one slot per item in images.b when there is at least one item. An
     * empty result hides the carousel.
     */
    @Override
    public final void onSuccess(Object result) {
        com.google.firebase.storage.d_2 images = (com.google.firebase.storage.d_2) result;
        Iterator<com.google.firebase.storage.f_2> iterator = images.a.iterator();
        while (iterator.hasNext()) {
            com.google.firebase.storage.f_2 prefix = iterator.next();
        }
        if (images.b.size() > 0) {
            activity.carouselView.setVisibility(View.VISIBLE);
            activity.carouselView.setSize(images.b.size());
            // The binder holds this callback so it can reach the activity once each image URI
            // arrives.
            activity.carouselView.setCarouselViewListener(new MobileBannerBinder(this, images));
            activity.carouselView.b();
            activity.carouselView.a();
        } else {
            activity.carouselView.setVisibility(View.GONE);
        }
    }
}
