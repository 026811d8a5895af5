package glide;

import android.content.Context;

import com.bumptech.glide.Registry;

/**
 * Callback for component registration against a Registry. It is marked deprecated.
 */
@Deprecated
public interface GlideComponentModule {
  void registerComponents(
      Context context, com.bumptech.glide.b_2 glide, Registry registry);
}
