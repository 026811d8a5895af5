package app.adis.ui;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.core.AppUtils;

import com.fennotro.shreerecharge.R;

import o7.v_2;

public final class MobileBannerBinder implements yc.i_2 {
    public final MobileBannerLoadCallback loadCallback;
    public final com.google.firebase.storage.d_2 images;
    public MobileBannerBinder(MobileBannerLoadCallback loadCallback, com.google.firebase.storage.d_2 images) {
        this.loadCallback = loadCallback;
        this.images = images;
    }

    /**
     * Fills carousel slot position from the item at the same index in images.b, so position must
     * be below that list's size.
     */
    @Override
    public final void a(View view, int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.slider_image);
        v_2<Uri> downloadTask = (v_2<Uri>) images.b.get(position).g();
        // The image is set only after the download task succeeds. A failure is only logged by
        // MobileLoadFailureListener, and the slot gets no image.
        downloadTask.i(o7.i_2.a, new o7.e_2() {
            @Override
            public final void onSuccess(Object result) {
                Uri uri = (Uri) result;
                AppUtils.loadImage(loadCallback.activity, imageView, uri.toString());
            }
        });
        downloadTask.g(new MobileLoadFailureListener());
    }
}
