/*
 * Receives the listing of banner images from Firebase Storage for the DTH screen and sets up the
 * activity's carousel from it. When at least one item is listed, the carousel is shown with one
 * page per item, and a DthBannerBinder loads each page's image. With an empty listing the carousel
 * is hidden.
 */
package app.adis.ui;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

import java.util.Iterator;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.jama.carouselview.CarouselView;
import com.fennotro.shreerecharge.R;

public final class DthBannerLoadCallback implements OnSuccessListener {
    public final AdisDTHActivity activity;
    public DthBannerLoadCallback(AdisDTHActivity activity) {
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
            // The page count must equal the item count, since DthBannerBinder indexes the items by
            // page position.
            activity.carouselView.setSize(images.getItems().size());
            activity.carouselView.setCarouselViewListener(new DthBannerBinder(this, images));
            // Each page is inflated from this layout, and the binder looks up slider_image inside
            // it.
            activity.carouselView.setResource(R.layout.slider_image_layout);
            activity.carouselView.show();
        } else {
            // GONE rather than INVISIBLE, so an empty listing takes up no room in the layout.
            activity.carouselView.setVisibility(View.GONE);
        }
    }
}
