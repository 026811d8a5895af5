/*
 * Deprecated contract for a module that registers components with Glide's Registry, given the
 * context and Glide instance.
 */
package glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

@Deprecated
public interface GlideComponentModule {
  void registerComponents(
      Context context, Glide glide, Registry registry);
}
