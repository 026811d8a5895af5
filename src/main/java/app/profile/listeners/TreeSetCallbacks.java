package app.profile.listeners;

import com.google.android.gms.internal.measurement.a9_2;
import com.google.android.gms.measurement.internal.t2_2;
import com.google.android.gms.measurement.internal.u2_2;
import com.google.android.gms.measurement.internal.v2_2;

import java.util.TreeSet;

public final class TreeSetCallbacks
  implements o7.e_2, o7.d_2, t2_2, com.google.gson.internal.g_2, o7.c_2
{
  /**
   * One shared stateless instance serves all the implemented callbacks.
   */
  public static final TreeSetCallbacks INSTANCE = new TreeSetCallbacks();
  
  @Override
  public Object zza()
  {
    u2_2 flagHolder = v2_2.b;
    return a9_2.d.zza().k();
  }
  
  @Override
  public void e(Exception exception)
  {
    // Failures are only printed and are not rethrown.
    exception.printStackTrace();
  }
  
  @Override
  public void j(o7.g_2 task) {}
  
  @Override
  public void onSuccess(Object result) {}
  
  @Override
  public Object p()
  {
    // Each call returns a new empty TreeSet, so its elements must be mutually comparable.
    return new TreeSet();
  }
}
