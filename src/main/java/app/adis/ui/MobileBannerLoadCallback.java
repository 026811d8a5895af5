/*
 * Receives the listing of banner images from Firebase Storage for the mobile screen and sets up
 * that activity's carousel from it. When at least one item is listed, the carousel is shown with
 * one page per item, and a MobileBannerBinder loads each page's image. With an empty listing the
 * carousel is hidden.
 */
package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.Iterator;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.jama.carouselview.CarouselView;

public final class MobileBannerLoadCallback implements OnSuccessListener {
    public final AdisMobileActivity activity;
    public MobileBannerLoadCallback(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        ListResult images = (ListResult) result;
        Iterator<StorageReference> iterator = images.getPrefixes().iterator();
        while (iterator.hasNext()) {
            StorageReference prefix = iterator.next();
        }
        if (images.getItems().size() > 0) {
            activity.carouselView.setVisibility(View.VISIBLE);
            // The page count must equal the item count, since MobileBannerBinder indexes the items
            // by page position.
            activity.carouselView.setSize(images.getItems().size());
            activity.carouselView.setCarouselViewListener(new MobileBannerBinder(this, images));
            // Each page is inflated from this layout, and the binder looks up slider_image inside
            // it.
            activity.carouselView.setResource(com.fennotro.shreerecharge.R.layout.slider_image_layout);
            activity.carouselView.show();
        } else {
            // GONE rather than INVISIBLE, so an empty listing takes up no room in the layout.
            activity.carouselView.setVisibility(View.GONE);
        }
    }
}
