package app.camera.util;

/**
 * The default onEvent does nothing, so subclasses override only what they need.
 */
public abstract class CameraListener
{
  public CameraListener() {}
  
  public void onEvent(com.otaliastudios.cameraview.f_2 event) {}
}
