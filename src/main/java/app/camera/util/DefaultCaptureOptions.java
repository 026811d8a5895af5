package app.camera.util;

/**
 * Shared settings of the camera screens: the logger their picture saving reports to.
 */
public final class DefaultCaptureOptions
{
  public static CameraLogger logger = new CameraLogger("CameraCapture");
}
