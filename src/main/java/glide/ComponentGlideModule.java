/*
 * Abstract base that makes component registration a final empty method, so subclasses leave
 * Glide's Registry unchanged.
 */
package glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

public abstract class ComponentGlideModule implements GlideComponentModule {
  @Override
  public final void registerComponents(
      Context context,
      Glide glide,
      Registry registry) { }
}
