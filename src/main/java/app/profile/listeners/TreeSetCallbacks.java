package app.profile.listeners;

import java.util.TreeSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class TreeSetCallbacks
  implements OnSuccessListener, OnFailureListener, com.google.gson.internal.ObjectConstructor, OnCompleteListener
{
  /**
   * One shared stateless instance serves all the implemented callbacks.
   */
  public static final TreeSetCallbacks INSTANCE = new TreeSetCallbacks();
  
  @Override
  public void onFailure(Exception exception)
  {
    // Failures are only printed and are not rethrown.
    exception.printStackTrace();
  }
  
  @Override
  public void onComplete(Task task) {}
  
  @Override
  public void onSuccess(Object result) {}
  
  @Override
  public Object construct()
  {
    // Each call returns a new empty TreeSet, so its elements must be mutually comparable.
    return new TreeSet();
  }
}
