package glide;

import android.content.Context;

import com.bumptech.glide.Registry;

public abstract class ComponentGlideModule implements GlideComponentModule {
  /**
   * Final and empty, so subclasses cannot register any components.
   */
  @Override
  public final void registerComponents(
      Context context,
      com.bumptech.glide.b_2 glide,
      Registry registry) { }
}
