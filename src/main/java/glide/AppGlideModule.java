/*
 * Abstract Glide module base whose options hook is a final no-op, so subclasses cannot change the
 * GlideBuilder.
 */
package glide;

import android.content.Context;
import com.bumptech.glide.GlideBuilder;

public abstract class AppGlideModule extends ComponentGlideModule implements GlideOptionsModule {

    /** No-op. */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) { }
}
