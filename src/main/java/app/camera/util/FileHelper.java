package app.camera.util;

/**
 * Holds the logger that file writing reports its failures to.
 */
public final class FileHelper
{
  public static CameraLogger logger = new CameraLogger("FileHelper");
}
