package app.profile.listeners;

import com.google.android.gms.internal.measurement.a9_2;
import com.google.android.gms.measurement.internal.t2_2;
import com.google.android.gms.measurement.internal.u2_2;
import com.google.android.gms.measurement.internal.v2_2;

import java.util.TreeSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class TreeSetCallbacks
  implements OnSuccessListener, OnFailureListener, t2_2, com.google.gson.internal.g_2, OnCompleteListener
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
  public void j(Task task) {}
  
  @Override
  public void onSuccess(Object result) {}
  
  @Override
  public Object p()
  {
    // Each call returns a new empty TreeSet, so its elements must be mutually comparable.
    return new TreeSet();
  }
}
