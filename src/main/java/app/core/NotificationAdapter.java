/*
 * Fills a list of notification rows from NotificationItem data. Each row shows the date, the title
 * and an HTML-rendered body, and tints its border, background, icon and dividers with one random
 * opaque color. Its optional image is loaded through a main-looper post of
 * NotificationImageLoadTask, which asks Picasso to deliver the bitmap to a NotificationImageTarget
 * that sets it on the row's image view.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.shreerecharge.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import com.squareup.picasso.Target;

public final class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    public Context context;
    public int layoutRes;
    public ArrayList<NotificationItem> items;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
        super(context, R.layout.notification_view, items);
        this.context = context;
        this.layoutRes = R.layout.notification_view;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is never reused. Because the parent
        // passed is null, the row root gets no layout params from the list.
        convertView = inflater.inflate(layoutRes, null);

        RoundRectView notification_layout = convertView.findViewById(R.id.notif_layout);
        View background = convertView.findViewById(R.id.background);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        View vertical_divider = convertView.findViewById(R.id.vertical_divider);
        TextView tvNotificationDate = convertView.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = convertView.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = convertView.findViewById(R.id.tvNotificationBody);
        LinearLayout imageLayout = convertView.findViewById(R.id.image_layout);
        View horizontal_divider = convertView.findViewById(R.id.horizontal_divider);
        ImageView ivNotificationImage = convertView.findViewById(R.id.ivNotificationImage);
        // position indexes the same list handed to super, so it stays within the adapter's count.
        NotificationItem item = items.get(position);

        tvNotificationDate.setText(item.getDate());
        tvNotificationTitle.setText(item.getTitle());
        // The body is parsed as HTML in compact mode, so tags such as bold show as styling rather
        // than as text.
        tvNotificationBody.setText(android.text.Html.fromHtml(item.getBody(), android.text.Html.FROM_HTML_MODE_COMPACT));

        String imageUrl = item.getImage_url();
        // An empty URL hides the whole image area. The check calls equals on imageUrl, so a null
        // URL throws NullPointerException.
        if (!imageUrl.equals("")) {
            // Posting to the main looper makes the Picasso into call run on the main thread, where
            // Picasso requires it.
            Handler handler = new Handler(Looper.getMainLooper());
            NotificationImageTarget target = new NotificationImageTarget(ivNotificationImage);
            // Picasso holds targets weakly; the view's tag keeps this one alive with the row.
            ivNotificationImage.setTag(target);
            handler.post(new NotificationImageLoadTask(imageUrl, target));
        } else {
            imageLayout.setVisibility(View.GONE);
        }
        // Colors are picked again on each getView, so a row scrolled away and back is redrawn in a
        // different color.
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        // nextInt(256) gives 0 to 255 per channel, and an alpha of 255 is fully opaque. For
        // example, channels 255, 0 and 0 give pure red.
        int randomColor = Color.argb(255, red, green, blue);

        notification_layout.setBorderColor(randomColor);
        background.setBackgroundColor(randomColor);
        imageView.setColorFilter(randomColor);
        vertical_divider.setBackgroundColor(randomColor);
        horizontal_divider.setBackgroundColor(randomColor);

        return convertView;
    }

    /**
     * The load step is deferred: the Picasso request is built only when the posted run executes.
     */
    public static final class NotificationImageLoadTask implements Runnable {
        public final String url;
        public final Target target;

        public NotificationImageLoadTask(String url, Target target) {
            this.url = url;
            this.target = target;
        }

        @Override
        public final void run() {
            Picasso.get().load(url).into(target);
        }
    }

    /**
     * Only a successful load does anything. On failure or while loading, the image view keeps
     * whatever the layout gave it.
     */
    public static final class NotificationImageTarget implements Target {
        public final ImageView imageView;

        public NotificationImageTarget(ImageView ivNotificationImage) {
            this.imageView = ivNotificationImage;
        }

        @Override
        public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {}

        @Override
        public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {}

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
