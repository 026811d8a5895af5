/*
 * Fills each page of the DTH screen's banner carousel with an image kept in Firebase Storage. For
 * a page position it asks the matching listed item for its download URL. Once that task succeeds,
 * it loads the URL into the page's image view. A failed lookup goes to LoadFailureListener.
 */
package app.adis.ui;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.core.AppUtils;

import com.fennotro.shreerecharge.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.ListResult;
import com.jama.carouselview.CarouselViewListener;


public final class DthBannerBinder implements CarouselViewListener {
    public final DthBannerLoadCallback loadCallback;
    public final ListResult images;
    public DthBannerBinder(DthBannerLoadCallback loadCallback, ListResult images) {
        this.loadCallback = loadCallback;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.slider_image);
        // The page position indexes straight into the listed items. DthBannerLoadCallback sets the
        // carousel size to this same item count, so the positions match the list.
        Task<Uri> downloadTask = (Task<Uri>) images.getItems().get(position).getDownloadUrl();
        // The success listener runs on the main thread because it writes into an image view. The
        // activity used for loading comes from the callback that built this binder.
        downloadTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object result) {
                Uri uri = (Uri) result;
                AppUtils.loadImage(loadCallback.activity, imageView, uri.toString());
            }
        });
        downloadTask.addOnFailureListener(new LoadFailureListener());
    }
}
