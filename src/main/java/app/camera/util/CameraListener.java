package app.camera.util;

/**
 * The default onEvent does nothing, so subclasses override only what they need.
 */
public abstract class CameraListener
  extends com.otaliastudios.cameraview.CameraListener
{
  public CameraListener() {}
  
  public void onEvent(com.otaliastudios.cameraview.PictureResult event) {}
  
  /**
   * Hands each taken picture to onEvent.
   */
  @Override
  public void onPictureTaken(com.otaliastudios.cameraview.PictureResult result)
  {
    onEvent(result);
  }
}
