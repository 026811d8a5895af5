/*
 * Supplies the images for HTML shown in a TextView, loading each one with Picasso. getDrawable
 * returns an empty TextImageDrawable at once and starts a load into it, with the drawable as the
 * Picasso Target. When the bitmap arrives, onBitmapLoaded wraps it, gives both drawables the
 * bitmap's size and resets the TextView text, so the text is laid out again around the new bounds.
 */
package app.shop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public final class PicassoImageGetter implements Html.ImageGetter {
    public Context context;
    public TextView textView;

    public PicassoImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        TextImageDrawable imageDrawable = new TextImageDrawable();
        RequestCreator r = Picasso.get().load(source);
        r.placeholder(R.drawable.image_placeholder);
        r.into(imageDrawable);
        // Its bounds start empty, so it takes no space until the bitmap is loaded.
        return imageDrawable;
    }

    public final class TextImageDrawable extends BitmapDrawable implements Target {
        public Drawable drawable;

        /**
         * A failed load leaves drawable null, so draw paints nothing.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        /**
         * Paints nothing until onBitmapLoaded has stored a bitmap.
         */
        @Override
        public void draw(Canvas canvas) {
            if (this.drawable != null) {
                this.drawable.draw(canvas);
            }
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            int iw = drawable.getIntrinsicWidth();
            int ih = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, iw, ih);
            setBounds(0, 0, iw, ih);
            if (textView != null) {
                // Setting the same text again makes the TextView redo its layout with the new
                // size.
                textView.setText(textView.getText());
            }
        }
    }
}
