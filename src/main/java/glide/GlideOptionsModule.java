package glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Callback for setting options on Glide's builder before Glide is built.
 */
public interface GlideOptionsModule {
    void applyOptions(Context context, GlideBuilder builder);
}
